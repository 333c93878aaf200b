/*
 * Carries the data for one dialog in one of three shapes, chosen by the constructor: a title and
 * body text, a title and an option list, or a full record with code, value, body, detail and flag.
 * The kind field records which constructor ran, and fields that constructor does not set keep Java
 * defaults.
 */
package unnamed;

final class DialogInfo {
    byte kind; // 0=文本, 1=选项, 2=完整信息
    byte type;
    byte code;
    String title;
    String body;
    String detail;
    String[] options; // 选项列表
    int value;
    boolean flag;

    public DialogInfo(String title, String content, byte type) {
        this.kind = 0;
        this.title = title;
        this.body = content;
        this.type = type;
    }

    public DialogInfo(String title, String[] options, byte type) {
        this.kind = 1;
        this.title = title;
        this.options = options;
        this.type = type;
    }

    public DialogInfo(byte code, int value, String title, String body, String detail, boolean flag, byte type) {
        this.kind = 2;
        this.code = code;
        this.value = value;
        this.title = title;
        this.body = body;
        this.detail = detail;
        this.flag = flag;
        this.type = type;
    }
}
