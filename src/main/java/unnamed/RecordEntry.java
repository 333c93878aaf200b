/*
 * MessageListPanel row: id -1 marks body text, and tail -1 means no suffix.
 */
package unnamed;

final class RecordEntry {
    short slot_id;
    String text;
    byte tail;

    byte id;
    byte group;
    short parentId;
    int lineCount;
}
