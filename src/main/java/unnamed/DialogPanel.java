package unnamed;

import java.util.Vector;

import cn.jalbevik.mgup.client.GameClientBase;
import cn.jalbevik.mgup.client.Message;
import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Graphics;

/**
 * 聊天记录 (GameScreen.dialogPanel): the chat log and the chat box that shows it. InputForm mode 8
 * writes each line the player sends (addMessage); the lines of others arrive as 20815 world,
 * 20803 near, 20802 private, 20805 team, 20807 guild and 20814 system (handleDialog, with the same
 * channel codes 0-5). The map shows the newest lines (paintBox); game state 38 lists the whole log,
 * where a line's sender can be answered or added as a friend. 20801/20804/20806 answer the
 * private, team and guild sends (10801/10804/10806).
 */
public final class DialogPanel {
    /** Menu id of the choices on the selected line. */
    public static final byte MENU_CHAT = 62;
    private static final String[] PREFIXES = new String[]{"[综合]", "[近聊]", null, "[队聊]", "[帮聊]", "[系统]"};
    private static final int[] COLORS = new int[]{16777215, 16777215, 16744703, 65535, 65280, 16776960};
    private static final int MAX_LINES = 30;

    /** TextRecord per line: the sender's id and name, the line's text and its channel. */
    private Vector lines = new Vector();
    private int selected = 0;
    private int scrollOffset = 0;
    private int visibleRows = -1;

    public DialogPanel() {
    }

    /** One line into the log; the oldest goes once 30 are held. */
    public final void addMessage(long id, String name, String text, int channel) {
        TextRecord line = new TextRecord();
        line.senderId = id;
        line.senderName = name;
        line.text = text;
        line.channel = String.valueOf(channel);
        this.lines.addElement(line);
        if (this.lines.size() > MAX_LINES) {
            this.lines.removeElementAt(0);
            if (this.selected > 0) {
                --this.selected;
            }
        }
    }

    /** A chat line of another player: l sender id, S sender name, S text. */
    public final void handleDialog(int channel, Message message) {
        long id = message.readLong();
        String name = message.readString();
        String text = message.readString();
        if (channel == 2) {
            text = "[" + name + "]对你说:" + text;
        } else if (channel == 5) {
            text = PREFIXES[channel] + text;
        } else {
            text = PREFIXES[channel] + "[" + name + "]:" + text;
        }

        this.addMessage(id, name, text, channel);
    }

    /** 20801/20804/20806: S text; empty when the line went out, else why it did not. */
    public final void handleSendResult(Message message) {
        String text = message.readString();
        if (text != null && text.length() > 0) {
            GameScreen.getInstance().messageBox.show(null, text, (byte) 19);
        }
    }

    private TextRecord line(int index) {
        return (TextRecord) this.lines.elementAt(index);
    }

    /** The newest lines over the map, above the soft keys. */
    public final void paintBox(Graphics g) {
        int count = Math.min(3, this.lines.size());
        if (count == 0) {
            return;
        }

        int lineHeight = UiConfig.lineHeight;
        int y = GameScreen.getScreenHeight() - ImageCache.softKeyImage.getHeight() - 6 - count * lineHeight;
        for (int i = this.lines.size() - count; i < this.lines.size(); ++i) {
            TextRecord line = this.line(i);
            drawLine(line, y, g);
            y += lineHeight;
        }
    }

    /** State 38: the whole log, newest at the bottom. */
    public final void paint(Graphics g) {
        GameScreen screen = GameScreen.getInstance();
        int width = GameScreen.getScreenWidth();
        int height = GameScreen.getScreenHeight();
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        g.setColor(592137);
        UiRenderer.drawLabelWithIcon("聊天", 0, 0, g);
        int top = ImageCache.titleBar.getHeight() + 5;
        int lineHeight = UiConfig.lineHeight;
        if (this.visibleRows == -1) {
            this.visibleRows = Math.max(1, (height - top - ImageCache.softKeyImage.getHeight() - 10) / lineHeight);
        }

        if (screen.buttonRects == null && GameScreen.pointerEventsSupported) {
            screen.buttonRects = new int[this.visibleRows][4];
            for (int row = 0; row < this.visibleRows; ++row) {
                screen.buttonRects[row] = new int[]{0, top + row * lineHeight, width, lineHeight};
            }
        }

        int start = Math.max(0, this.selected - this.scrollOffset);
        int y = top;
        for (int row = start; row < this.lines.size() && row < start + this.visibleRows; ++row) {
            TextRecord line = this.line(row);
            if (row == this.selected) {
                g.setColor(UiConfig.colors[6]);
                g.fillRect(0, y, width, lineHeight);
            }
            g.setClip(0, y, width, lineHeight);
            drawLine(line, y, g);
            g.setClip(0, 0, width, height);
            y += lineHeight;
        }

        UiRenderer.drawNameTags("菜单", "返回", g);
    }

    public final void keyPressed(int key) {
        GameScreen screen = GameScreen.getInstance();
        switch (key) {
            case -7:
                screen.setGameState((byte) 30);
                return;
            case -6:
            case -5:
                if (this.lines.size() > 0 && this.line(this.selected).senderId != screen.player.roleId && !"5".equals(this.line(this.selected).channel)) {
                    screen.menu.show(new String[]{"(1)发言", "(2)私聊", "(3)加为好友"}, MENU_CHAT, false, true);
                } else {
                    screen.menu.show(new String[]{"(1)发言"}, MENU_CHAT, false, true);
                }
                return;
            case -1:
                if (this.selected > 0) {
                    --this.selected;
                    if (this.scrollOffset > 0) {
                        --this.scrollOffset;
                    }
                }
                return;
            case -2:
                if (this.selected < this.lines.size() - 1) {
                    ++this.selected;
                    if (this.scrollOffset < this.visibleRows - 1) {
                        ++this.scrollOffset;
                    }
                }
                return;
            default:
        }
    }

    /** Menu MENU_CHAT: speak on a channel, answer the line's sender, or add the sender as a friend. */
    public final void selectMenu(int index) {
        GameScreen screen = GameScreen.getInstance();
        if (index == 0) {
            screen.gameLogic.inputForm.setMode("聊天", (byte) 8, null);
            return;
        }

        TextRecord line = this.line(this.selected);
        if (index == 1) {
            screen.gameLogic.inputForm.setMode("聊天模式", (byte) 8, new String[]{Integer.toString(2), Long.toString(line.senderId), line.senderName});
            return;
        }

        Message message = GameClientBase.newPacket(10417);
        message.writeByte((byte) 1);
        message.writeString(line.senderName);
        screen.gameLogic.sendPacket(message);
    }

    /** A line in its channel's colour, which g holds before the call as drawColoredString's callers set it. */
    private static void drawLine(TextRecord line, int y, Graphics g) {
        int color = COLORS[Integer.parseInt(line.channel)];
        g.setColor(color);
        UiRenderer.drawColoredString(line.text, 2, y, color, g);
    }

    /** A tap on a line steps the cursor there; a tap on the cursor's line opens the menu. */
    public final void pointerPressed(int x, int y) {
        GameScreen screen = GameScreen.getInstance();
        int softKey = UiRenderer.softKeyAt(x, y);
        if (softKey != 0) {
            this.keyPressed(softKey);
            return;
        }

        for (int row = 0; screen.buttonRects != null && row < screen.buttonRects.length; ++row) {
            if (UiRenderer.isInsideRect(x, y, screen.buttonRects[row][0], screen.buttonRects[row][1], screen.buttonRects[row][2], screen.buttonRects[row][3])) {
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
}
