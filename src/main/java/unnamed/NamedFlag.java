package unnamed;

/**
 * Pairs a name with a byte code. Package-private, with no checks.
 */
final class NamedFlag {
    String key;  //名字
    byte code; //编号
}
