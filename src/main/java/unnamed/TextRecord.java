package unnamed;

/**
 * Plain field holder; code in the package sets and reads fields directly.
 */
final class TextRecord {
    long stamp;
    String prefix;
    String suffix;
    String text;
    String detail;
    String note;
    boolean effective;
}
