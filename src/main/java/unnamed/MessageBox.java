package unnamed;

import cn.jalbevik.spacetime.control.GameScreen;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 消息框 (GameScreen.messageBox). A box shown while another is open waits in the queue as a
 * DialogInfo. The type decides the buttons and what a confirm does: a question type has
 * 确定/取消 and runs its action on confirm; type 20 lists the options it was given and hands the
 * chosen index to the task screen; every other type is a notice that only closes.
 */
public final class MessageBox {
    private final Vector queue = new Vector();
    private DialogInfo current;
    private String[] lines;
    private int selected;
    private int top;
    private int[] rect;

    public MessageBox() {
    }

    public final void show(String title, String text, byte type) {
        queue.addElement(new DialogInfo(title, text, type));
        if (current == null) {
            next();
        }
    }

    public final void show(String title, String[] options, byte type) {
        queue.addElement(new DialogInfo(title, options, type));
        if (current == null) {
            next();
        }
    }

    private void next() {
        current = null;
        lines = null;
        rect = null;
        selected = 0;
        top = 0;
        if (queue.size() > 0) {
            current = (DialogInfo) queue.elementAt(0);
            queue.removeElementAt(0);
        }
    }

    public final boolean isVisible() {
        return current != null;
    }

    /**
     * The connection and login boxes are the ones that take keys above the loading screen.
     */
    public final boolean isTopmost() {
        return current != null && (current.type <= 10 || current.type == 17 || current.type == 28 || current.type == 30);
    }

    /** The type of the open box, or -1 when none is open. */
    public final byte getType() {
        return current == null ? -1 : current.type;
    }

    private static boolean isQuestion(byte type) {
        switch (type) {
            case 1:
            case 2:
            case 17:
            case 22:
            case 28:
            case 29:
            case 36:
            case 39:
            case 41:
            case 44:
            case 48:
            case 55:
            case 57:
            case 60:
                return true;
            default:
                return false;
        }
    }

    public final void keyPressed(int key) {
        if (current == null) {
            return;
        }
        if (current.kind == 1) {
            switch (key) {
                case -1:
                    if (selected > 0) {
                        selected--;
                    }
                    return;
                case -2:
                    if (selected < current.options.length - 1) {
                        selected++;
                    }
                    return;
                case -5:
                case -6:
                    confirm();
                    return;
                case -7:
                    next();
                    return;
                default:
                    // Number keys pick an option directly: "1" is the first.
                    if (key >= Canvas.KEY_NUM1 && key <= Canvas.KEY_NUM9 && key - Canvas.KEY_NUM1 < current.options.length) {
                        selected = key - Canvas.KEY_NUM1;
                        confirm();
                    }
                    return;
            }
        }
        switch (key) {
            case -1:
            case Canvas.KEY_NUM2:
                if (top > 0) {
                    top--;
                }
                return;
            case -2:
            case Canvas.KEY_NUM8:
                if (lines != null && top < lines.length - 1) {
                    top++;
                }
                return;
            case -5:
            case -6:
                confirm();
                return;
            case -7:
                if (isQuestion(current.type)) {
                    cancel();
                } else {
                    next();
                }
                return;
            default:
                return;
        }
    }

    public final void pointerPressed(int x, int y) {
        if (current == null) {
            return;
        }
        int softKey = UiRenderer.softKeyAt(x, y);
        if (softKey != 0) {
            keyPressed(softKey);
            return;
        }
        // A tap on an option row picks it.
        if (current.kind == 1 && rect != null) {
            int row = (y - rect[1]) / UiConfig.lineHeight;
            if (UiRenderer.isInsideRect(x, y, rect[0], rect[1], rect[2], rect[3]) && row >= 0 && row < current.options.length) {
                selected = row;
                confirm();
            }
        }
    }

    private void confirm() {
        DialogInfo box = current;
        int index = selected;
        next();
        GameScreen screen = GameScreen.getInstance();
        switch (box.type) {
            case 1:
                // 网络断开: connect again.
                screen.gameLogic.onReset();
                return;
            case 2:
                // 版本错误: open the download page.
                try {
                    screen.gameLogic.openHomePage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case 3:
            case 4:
            case 5:
                // 创建失败 / 登陆失败: back to the account screen to try again.
                screen.setGameState((byte) 2);
                return;
            case 17:
                // Give up and go back to the login screen.
                screen.gameLogic.resetSession();
                return;
            case 15:
                // The NPC dialog's notice was read: ask again for the page the server asked for.
                screen.getMessageListPanel().resendPending();
                return;
            case 18:
                // The task screen's last word (result 2): it closes.
                TaskListScreen.closeScreen();
                return;
            case 20:
                screen.getTaskListScreen().openOption(index);
                return;
            case 21:
                // A task notice was read: the reply's second confirm button acts.
                screen.getTaskListScreen().openExtra();
                return;
            case 22:
                // The repair cost was accepted: repair.
                screen.getShopMenu().repairItem();
                return;
            case 29:
                // 立刻前往商城: the mall list.
                screen.getTopupScreen().open(2);
                return;
            case 30:
                // Kicked by a game master: the program ends.
                GameScreen.getInstance().gameLogic.exitGame();
                return;
            case 36:
                // Selling the one selected item was confirmed.
                screen.getShopMenu().sellItem(1);
                return;
            case 39:
                // 打孔 cost confirmed.
                screen.getDrillScreen().submit();
                return;
            case 41:
                screen.warehouse.discardSelected();
                return;
            case 44:
                // 精炼 cost confirmed.
                screen.getRefinePanel().sendRefine();
                return;
            case 55:
                // Points too few for the mall: the top-up menu, leaving the mall as its back key
                // (ShopMenu -7) does.
                screen.shopMenu = null;
                screen.getTopupScreen();
                screen.setGameState((byte) 79);
                return;
            case 57:
                // The bag is full: open the bag to clear it.
                screen.dealMenu = new DealMenu((byte) 0);
                screen.setGameState((byte) 34);
                return;
            case 60:
                // The purchase was confirmed: buy with the quantity already chosen.
                screen.getShopMenu().buyItem(0, true);
                return;
            default:
                return;
        }
    }

    private void cancel() {
        byte type = current.type;
        next();
        if (type == 1 || type == 2) {
            // Without a connection, or in another edition than the server's, the game cannot go on.
            GameScreen.getInstance().gameLogic.exitGame();
        }
    }

    public final void paint(Graphics g) {
        // Keys close the box on another thread, so the box and its lines are read once.
        DialogInfo current = this.current;
        if (current == null || g == null) {
            return;
        }
        int sw = GameScreen.getScreenWidth();
        int sh = GameScreen.getScreenHeight();
        int w = sw - 20;
        int lh = UiConfig.lineHeight;
        String[] lines = this.lines;
        if (lines == null) {
            lines = this.lines = current.kind == 1 ? current.options : UiRenderer.wrapText(current.body == null ? "" : current.body, w - 12, UiConfig.font);
        }
        int rows = Math.min(lines.length, Math.max(1, (sh >> 1) / lh));
        int h = (current.title != null ? lh : 0) + rows * lh + 12;
        int x = (sw - w) >> 1;
        int y = (sh - h) >> 1;
        UiRenderer.drawTiledImage(x, y, w, h, ImageCache.messageBlankImage, 0, 0, ImageCache.messageBlankImage.getWidth(), ImageCache.messageBlankImage.getHeight(), g);
        g.setFont(UiConfig.font);
        int ty = y + 6;
        if (current.title != null) {
            g.setColor(UiConfig.colors[3]);
            g.drawString(current.title, sw >> 1, ty, Graphics.HCENTER | Graphics.TOP);
            ty += lh;
        }
        if (current.kind == 1) {
            rect = new int[]{x + 6, ty, w - 12, rows * lh};
        }
        int first = current.kind == 1 ? Math.max(0, selected - rows + 1) : Math.min(top, Math.max(0, lines.length - rows));
        for (int i = first; i < lines.length && i < first + rows; i++) {
            if (current.kind == 1 && i == selected) {
                g.setColor(UiConfig.colors[2]);
                g.fillRect(x + 6, ty, w - 12, lh);
            }
            g.setColor(UiConfig.colors[0]);
            UiRenderer.drawColoredString(lines[i], x + 8, ty + 1, UiConfig.colors[0], g);
            ty += lh;
        }
        g.setColor(UiConfig.colors[0]);
        g.drawString("确定", 2, sh - 2, Graphics.LEFT | Graphics.BOTTOM);
        if (current.kind == 1 || isQuestion(current.type)) {
            g.drawString("取消", sw - 2, sh - 2, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }
}
