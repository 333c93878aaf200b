package unnamed;

/**
 * One mentor or apprentice of MentorScreen: role id, name, the relation shown (师傅 or 徒弟) and a
 * flag that picks the name's colour.
 */
final class ChatRecord {
    long roleId;
    String name;
    String relation;
    boolean read;

    ChatRecord(MentorScreen mentorScreen) {
    }
}
