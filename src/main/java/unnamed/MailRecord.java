package unnamed;

/**
 * One mail entry: kind, time stamp, title and body.
 * In MailWindow: stamp is the mail id, kind the read state (0 unread), then the sender and the
 * attachment count.
 */
final class MailRecord {
    byte kind;
    long stamp;
    String title;
    String body;
    String senderName;
    long senderId;
    byte attachmentCount;

    /** Mails the system sends carry "系统" as sender; a reply to them goes to a GM. */
    boolean isSystemMail() {
        return "系统".equals(senderName);
    }
}
