package unnamed;

/**
 * One mail entry: kind, time stamp, title and body.
 */
final class MailRecord {
    byte kind;
    long stamp;
    String title;
    String body;
}
