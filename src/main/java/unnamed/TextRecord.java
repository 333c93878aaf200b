package unnamed;

/**
 * One line of DialogPanel's chat log. Plain field holder; code in the package sets and reads
 * fields directly.
 */
final class TextRecord {
    long senderId;
    String senderName;
    String suffix;
    String text;
    String channel;
    String note;
    boolean effective;
}
