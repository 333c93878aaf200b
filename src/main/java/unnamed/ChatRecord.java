package unnamed;

/**
 * One message with time stamp, title, body and a read flag.
 */
final class ChatRecord {
    long stamp;
    String title;
    String body;
    boolean read;

    ChatRecord(MentorScreen mentorScreen) {
    }
}
