package unnamed;

/**
 * Field-only record; fields start at Java defaults of zero, false or null.
 */
final class NoticeRecord {
    byte deque_flags;
    long time;
    short slot_idx;
    String name;
    boolean action;
}
