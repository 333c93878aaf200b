package unnamed;

/**
 * One mail of MailWindow: its read state (0 unread), id, title and body, then the sender and the
 * attachment count.
 */
final class MailRecord {
    byte readState;
    long mailId;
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
