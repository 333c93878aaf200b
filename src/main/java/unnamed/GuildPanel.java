/*
 * Lists guilds or guild members and runs the guild menus. open and submitGuildName send a request;
 * handleResult reads the reply into three parallel arrays, sets the mode and enters state 75.
 * While a request is pending, send sets GameScreen.waitingReply and the handleMessage methods
 * clear it. That flag blocks keyPressed and makes paint draw a waiting message. The key and touch
 * handlers move a cursor split into selected and scrollOffset, and the OK key opens a row menu;
 * selectMenu, selectManage and selectRow act on indexes chosen from the menus this class shows.
 * close returns to state 30 and clears screen.guildPanel.
 */
package unnamed;

import cn.jalbevik.mgup.client.GameClientBase;
import cn.jalbevik.mgup.client.Message;
import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Graphics;

/**
 * 帮派界面 (game state 75, GameScreen.getGuildPanel()). The guild menu that 20471 opens (menu 34)
 * leads here: the guild list (10461, 20461; searched by name from InputForm mode 11), the member
 * list (10469, 20469) and the members to mail (11031, 21031, from ActionMenu's "Guild"), each row
 * a long id, a name and a line of detail; and the management menu with the guild's own requests.
 * The results come back as 2046x/2047x/20480.
 */
public final class GuildPanel {
    /** Menu id of the guild menu that MessageQueue opens on 20471. */
    public static final byte MENU_GUILD = 34;
    /** Menu id of the management choices. */
    public static final byte MENU_MANAGE = 60;
    /** Menu id of the choices on the selected row. */
    public static final byte MENU_ROW = 61;

    /**
     * Indexed by mode in paint, so entry 0 is shown only if mode is 0, which only a handleResult
     * kind of 0 could set.
     */
    private final String[] titles = new String[]{"帮派", "帮派列表", "帮派成员", "选择收件人"};
    /**
     * paint draws nothing while this is false; open and submitGuildName set it before the reply
     * arrives, and close clears it.
     */
    public boolean visible = false;
    /** 1: guild list, 2: members, 3: members to mail to. */
    private byte mode = 1;
    /**
     * ids, names and details always have the same length, and index i of each describes one row;
     * they stay null until the first handleResult.
     */
    private long[] ids = null;
    private String[] names = null;
    private String[] details = null;
    private int selected = 0;
    /**
     * This is the cursor's position inside the visible window, not the first drawn row: paint
     * starts at selected - scrollOffset, so with selected 7 and offset 3 the window begins at row
     * 4.
     */
    private int scrollOffset = 0;
    /**
     * -1 means not yet measured; paint computes it once from the screen height and keeps it.
     */
    private int visibleRows = -1;

    public GuildPanel() {
    }

    /** Asks the server for the list of the given mode; the reply opens state 75. */
    public final void open(byte newMode) {
        this.visible = true;
        Message message;
        // The guild list writes an empty name string, the same field submitGuildName fills with
        // search text; the other modes send no body.
        if (newMode == 1) {
            message = GameClientBase.newPacket(10461);
            message.writeString("");
        } else {
            // Any mode other than 1 or 2 asks for the members to mail to (11031).
            message = GameClientBase.newPacket(newMode == 2 ? 10469 : 11031);
        }
        this.send(message);
    }

    /** InputForm mode 11 (搜索帮派): the guild list of the guilds whose name holds the text. */
    public final void submitGuildName(String name) {
        this.visible = true;
        Message message = GameClientBase.newPacket(10461);
        // A null search becomes an empty string, and surrounding spaces are trimmed before
        // sending.
        message.writeString(name == null ? "" : name.trim());
        this.send(message);
    }

    private void send(Message message) {
        GameScreen.getInstance().gameLogic.sendPacket(message);
        // Stays true until a reply handler clears it; until then keyPressed ignores every key.
        GameScreen.waitingReply = true;
    }

    private void sendId(int type, long id) {
        Message message = GameClientBase.newPacket(type);
        message.writeLong(id);
        this.send(message);
    }

    private static void show(String title, String text) {
        GameScreen.getInstance().messageBox.show(title, text, (byte) 19);
    }

    /** A chosen row of the guild menu (34): 贡献, 帮派列表, 帮派成员, 帮派管理, 选举投票. */
    public final void selectMenu(int index) {
        GameScreen screen = GameScreen.getInstance();
        Contribution contribution = screen.contribution;
        // Only the guild list (1) and the management menu (3) work outside a guild, since the
        // latter then offers create and search; for example index 2 while not in a guild shows the
        // notice and sends nothing.
        if (!contribution.inGuild && index != 1 && index != 3) {
            show(null, "您还没有加入任何帮派.");
            return;
        }

        switch (index) {
            case 0:
                // Shows text already held in Contribution; no packet is sent.
                screen.messageBox.show("贡献", contribution.contributionText, (byte) 11);
                return;
            case 1:
                this.open((byte) 1);
                return;
            case 2:
                this.open((byte) 2);
                return;
            case 3:
                if (!contribution.inGuild) {
                    // All three menus share MENU_MANAGE, so selectManage tells the two-row menu
                    // apart by checking inGuild again.
                    screen.menu.show(new String[]{"(1)创建帮派", "(2)搜索帮派"}, MENU_MANAGE, false, true);
                } else if (contribution.canManage) {
                    screen.menu.show(new String[]{"(1)帮派信息", "(2)帮派邮件", "(3)帮派仓库", "(4)退出帮派", "(5)修改描述", "(6)解散帮派"}, MENU_MANAGE, false, true);
                } else {
                    screen.menu.show(new String[]{"(1)帮派信息", "(2)帮派邮件", "(3)帮派仓库", "(4)退出帮派"}, MENU_MANAGE, false, true);
                }
                return;
            case 4:
                this.send(GameClientBase.newPacket(10480));
                return;
            default:
        }
    }

    /** A chosen row of the management menu. */
    public final void selectManage(int index) {
        GameScreen screen = GameScreen.getInstance();
        // Outside a guild the menu has two rows: 0 creates, any other index searches. The search
        // text comes back through InputForm mode 11.
        if (!screen.contribution.inGuild) {
            if (index == 0) {
                screen.gameLogic.inputForm.setMode("创建帮派", (byte) 9, null);
            } else {
                screen.gameLogic.inputForm.setMode("搜索帮派", (byte) 11, null);
            }
            return;
        }

        switch (index) {
            case 0:
                this.send(GameClientBase.newPacket(10470));
                return;
            case 1:
                screen.gameLogic.inputForm.setMode("帮派邮件", (byte) 10, null);
                return;
            case 2:
                // The warehouse is opened directly on the screen with no request from here.
                screen.warehouse = new Warehouse((byte) 1);
                return;
            case 3:
                this.send(GameClientBase.newPacket(10468));
                return;
            case 4:
                screen.gameLogic.inputForm.setMode("修改描述", (byte) 10, new String[]{""});
                return;
            case 5:
                this.send(GameClientBase.newPacket(10472));
                return;
            default:
        }
    }

    /** A chosen row of the row menu: guilds 申请加入/查看描述; members 聊天/邮件/投票 and, for managers, 任命/开除/转让. */
    public final void selectRow(int index) {
        // Guards against no list yet, or a cursor left past the end after the list shrank.
        if (this.ids == null || this.selected >= this.ids.length) {
            return;
        }

        long id = this.ids[this.selected];
        // The guild list's row menu has two entries: 0 sends 10463 and any other index sends
        // 10462, both with the row's id.
        if (this.mode == 1) {
            this.sendId(index == 0 ? 10463 : 10462, id);
            return;
        }

        switch (index) {
            case 0:
                // Chat input gets "2", the member id and the member name as its initial values.
                GameScreen.getInstance().gameLogic.inputForm.setMode("聊天模式", (byte) 8, new String[]{Integer.toString(2), Long.toString(id), this.names[this.selected]});
                return;
            case 1:
                this.mailTo();
                return;
            case 2:
                this.sendId(10475, id);
                return;
            case 3:
                this.sendId(10465, id);
                return;
            case 4:
                this.sendId(10466, id);
                return;
            case 5:
                this.sendId(10467, id);
                return;
            default:
        }
    }

    private void mailTo() {
        GameScreen screen = GameScreen.getInstance();
        // Mailing is refused when the selected id equals the player's own roleId.
        if (this.ids[this.selected] == screen.player.roleId) {
            show("温馨提示", "你不能给自己发邮件");
            return;
        }

        screen.gameLogic.inputForm.setMode("邮件内容", (byte) 6, new String[]{this.names[this.selected], Long.toString(this.ids[this.selected]), "帮派来信"});
        // Closing after setMode leaves state 30 while the input form is up.
        this.close();
    }

    private void close() {
        GameScreen screen = GameScreen.getInstance();
        this.visible = false;
        screen.setGameState((byte) 30);
        // After this the panel is no longer reachable through the screen, and visible is false, so
        // paint stops.
        screen.guildPanel = null;
    }

    /** 20461 (kind 1), 20469 (kind 2), 21031 (kind 3): u8 n, n×(l id, S name, S detail). */
    public final void handleResult(Message message, int kind) {
        GameScreen.waitingReply = false;
        // The count is an unsigned byte, so a list holds 0 to 255 rows.
        int count = message.readByte() & 0xFF;
        // The kind becomes the mode, which picks the title, the soft-key label and what OK does.
        this.mode = (byte) kind;
        this.ids = new long[count];
        this.names = new String[count];
        this.details = new String[count];
        for (int i = 0; i < count; ++i) {
            this.ids[i] = message.readLong();
            this.names[i] = message.readString();
            this.details[i] = message.readString();
        }

        this.selected = 0;
        this.scrollOffset = 0;
        GameScreen screen = GameScreen.getInstance();
        // Nulling the touch rectangles makes the next paint rebuild them for the new list.
        screen.buttonRects = null;
        // An empty reply shows a notice and does not enter state 75; the empty arrays make the OK
        // key return early.
        if (count == 0) {
            show("温馨提示", kind == 1 ? "没有找到帮派." : "帮派中没有成员.");
            return;
        }

        this.visible = true;
        screen.setGameState((byte) 75);
    }

    /** 20462, the description of a guild in the list (10462): S text. */
    public final void handleMessage20462(Message message) {
        GameScreen.waitingReply = false;
        // The title is the selected guild's name while the list still has that row; otherwise it
        // is null.
        GameScreen.getInstance().messageBox.show(this.names != null && this.selected < this.names.length ? this.names[this.selected] : null, message.readString(), (byte) 11);
    }

    /** 20465, appointment (10465): B ok, S text. */
    public final void handleMessage20465(Message message) {
        GameScreen.waitingReply = false;
        // The success flag is read only to reach the text field and is then ignored.
        message.readBoolean();
        show(null, message.readString());
    }

    /** 20466, expulsion (10466): B ok, S text; the member leaves the list. */
    public final void handleMessage20466(Message message) {
        GameScreen.waitingReply = false;
        // The expelled member is taken to be the selected row, because 10466 was sent with that
        // row's id.
        if (message.readBoolean()) {
            this.removeSelected();
        }

        show(null, message.readString());
    }

    /** 20467, leadership handed over (10467): B ok, S text; the player no longer manages. */
    public final void handleMessage20467(Message message) {
        GameScreen.waitingReply = false;
        if (message.readBoolean()) {
            GameScreen.getInstance().contribution.canManage = false;
        }

        show(null, message.readString());
    }

    /** 20470, the player's own guild (10470): S text. */
    public final void handleMessage20470(Message message) {
        GameScreen.waitingReply = false;
        GameScreen.getInstance().messageBox.show("帮派信息", message.readString(), (byte) 11);
    }

    /** 20472, the guild disbanded (10472): B ok, S text. */
    public final void handleMessage20472(Message message) {
        GameScreen.waitingReply = false;
        if (message.readBoolean()) {
            GameScreen.getInstance().contribution.inGuild = false;
            GameScreen.getInstance().contribution.canManage = false;
            // Close runs before the message is shown, so the message appears over state 30.
            this.close();
        }

        show(null, message.readString());
    }

    /** 20475, a vote cast (10475): B ok, S text. */
    public final void handleMessage20475(Message message) {
        GameScreen.waitingReply = false;
        message.readBoolean();
        show(null, message.readString());
    }

    /** 20480, the election (10480): B open, S text; while it is open the members are listed to vote for. */
    public final void handleMessage20480(Message message) {
        GameScreen.waitingReply = false;
        boolean open = message.readBoolean();
        show("选举投票", message.readString());
        if (open) {
            // Requests the member list again (10469), so its reply opens state 75 with the members
            // to vote for.
            this.open((byte) 2);
        }
    }

    private void removeSelected() {
        if (this.ids == null || this.selected >= this.ids.length) {
            return;
        }

        // n is the new length. The loop visits all n+1 old rows and copies every row except the
        // selected one; for example, 4 rows with row 1 selected keep old rows 0, 2 and 3.
        int n = this.ids.length - 1;
        long[] ids = new long[n];
        String[] names = new String[n];
        String[] details = new String[n];
        for (int i = 0, j = 0; i <= n; ++i) {
            if (i != this.selected) {
                ids[j] = this.ids[i];
                names[j] = this.names[i];
                details[j++] = this.details[i];
            }
        }

        this.ids = ids;
        this.names = names;
        this.details = details;
        // When the last row was removed, the cursor steps up. For example, 3 rows with row 2
        // selected leave 2 rows and move the cursor to row 1, lowering the window offset if
        // possible.
        if (this.selected >= n && this.selected > 0) {
            --this.selected;
            if (this.scrollOffset > 0) {
                --this.scrollOffset;
            }
        }

        GameScreen.getInstance().buttonRects = null;
    }

    public final void keyPressed(int key) {
        // While a request is pending, every key, including a back key, is ignored.
        if (GameScreen.waitingReply) {
            return;
        }

        GameScreen screen = GameScreen.getInstance();
        switch (key) {
            case -7:
                this.close();
                return;
            case -6:
            case -5:
                if (this.ids == null || this.ids.length == 0) {
                    return;
                }
                // In the mail-recipient mode OK mails directly, with no row menu.
                if (this.mode == 3) {
                    this.mailTo();
                } else if (this.mode == 1) {
                    screen.menu.show(new String[]{"(1)申请加入", "(2)查看描述"}, MENU_ROW, false, true);
                } else if (screen.contribution.canManage) {
                    screen.menu.show(new String[]{"(1)聊天", "(2)邮件", "(3)投票", "(4)任命", "(5)开除", "(6)转让"}, MENU_ROW, false, true);
                } else {
                    screen.menu.show(new String[]{"(1)聊天", "(2)邮件", "(3)投票"}, MENU_ROW, false, true);
                }
                return;
            case -1:
                // Moving up shrinks scrollOffset until it reaches 0; after that the first drawn
                // row moves up with the cursor.
                if (this.selected > 0) {
                    --this.selected;
                    if (this.scrollOffset > 0) {
                        --this.scrollOffset;
                    }
                }
                return;
            case -2:
                // Moving down grows scrollOffset up to visibleRows-1; after that the window
                // scrolls. For example, with 5 visible rows and the cursor at row 6, the offset is
                // 4 and row 2 is drawn first.
                if (this.ids != null && this.selected < this.ids.length - 1) {
                    ++this.selected;
                    if (this.scrollOffset < this.visibleRows - 1) {
                        ++this.scrollOffset;
                    }
                }
                return;
            default:
        }
    }

    /** A tap on a row steps the cursor there; a tap on the cursor's row acts as the OK key. */
    public final void pointerPressed(int x, int y) {
        GameScreen screen = GameScreen.getInstance();
        // The back soft key is checked before the rows so a tap there is never read as a row.
        if (UiRenderer.softKeyAt(x, y) == -7) {
            this.keyPressed(-7);
            return;
        }

        for (int row = 0; screen.buttonRects != null && row < screen.buttonRects.length; ++row) {
            if (UiRenderer.isInsideRect(x, y, screen.buttonRects[row][0], screen.buttonRects[row][1], screen.buttonRects[row][2], screen.buttonRects[row][3])) {
                // Touch rectangles are screen rows, so the difference from scrollOffset is how
                // many up or down presses reach the tapped row. For example, offset 2 and a tap on
                // screen row 4 gives two down presses; a tap on the cursor's row sends OK.
                int steps = row - this.scrollOffset;
                for (int i = 0; i < Math.abs(steps); ++i) {
                    this.keyPressed(steps < 0 ? -1 : -2);
                }
                if (steps == 0) {
                    this.keyPressed(-5);
                }
                return;
            }
        }
    }

    public final void paint(Graphics g) {
        if (!this.visible) {
            return;
        }

        GameScreen screen = GameScreen.getInstance();
        int width = GameScreen.getScreenWidth();
        int height = GameScreen.getScreenHeight();
        g.setColor(5995907);
        g.fillRect(0, 0, width, height);
        g.setColor(592137);
        UiRenderer.drawLabelWithIcon(this.titles[this.mode], 0, 0, g);
        // Rows start 5 pixels below the title bar.
        int top = ImageCache.titleBar.getHeight() + 5;
        int lineHeight = UiConfig.lineHeight;
        if (this.visibleRows == -1) {
            // At least one row; for example, a 320-pixel screen with a 35-pixel title top, a
            // 30-pixel soft-key image and 20-pixel lines gives (320-35-30-10)/20 = 12.
            this.visibleRows = Math.max(1, (height - top - ImageCache.softKeyImage.getHeight() - 10) / lineHeight);
        }

        if (screen.buttonRects == null && GameScreen.pointerEventsSupported) {
            // One rectangle is made per window row even when the list is shorter; extra down
            // presses from a tap below the list stop at the last row.
            screen.buttonRects = new int[this.visibleRows][4];
            for (int row = 0; row < this.visibleRows; ++row) {
                screen.buttonRects[row] = new int[]{21, top + row * lineHeight, width - 30, lineHeight - 2};
            }
        }

        // The first drawn row is clamped at 0 in case scrollOffset exceeds selected.
        int start = Math.max(0, this.selected - this.scrollOffset);
        int y = top;
        for (int row = start; this.ids != null && row < this.ids.length && row < start + this.visibleRows; ++row) {
            if (row == this.selected) {
                UiRenderer.drawPanel(21, y, width - 30, lineHeight - 2, g);
                UiRenderer.drawCursor(6, y + 3, g);
            }
            g.setColor(6099336);
            // Anchor 20 is Graphics.TOP|LEFT for the name; anchor 24 (TOP|RIGHT) puts the detail
            // flush against the right edge at width-10.
            g.drawString(this.names[row], 24, y, 20);
            g.drawString(this.details[row], width - 10, y, 24);
            y += lineHeight;
        }

        // The left soft key reads "选择" in the mail mode because OK acts at once there instead of
        // opening a menu.
        UiRenderer.drawNameTags(this.mode == 3 ? "选择" : "菜单", "返回", g);
        if (GameScreen.waitingReply) {
            UiRenderer.drawCenteredMessage(null, g);
        }
    }
}
