package unnamed;

/**
 * Field-only record with package-private fields and no behaviour of its own.
 */
final class RecordEntry {
    short slot_id;
    String fileline;
    byte srcpos;

    byte char_id;
    byte slot_idx;
    short parentId;
    int slot_len;
}
