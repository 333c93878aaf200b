package unnamed;

/**
 * Plain field holder with package access and no behaviour.
 */
final class PlayerInfo {
    String name;
    String tag;
    long serial;
    byte level;
    byte rank;
    byte kind;
    short count;
}
