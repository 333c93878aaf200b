/*
 * Field-only record with no methods; Java defaults apply until assigned.
 */
package unnamed;

final class NoticeRecord {
    byte gender;
    long roleId;
    short favor;
    String name;
    boolean online;
}
