/*
 * Collects a positive amount of up to nine digits from the number keys or a tapped digit row, then
 * routes it by the box id. The box opened by server message 20816 is kept in serverBox. Confirming
 * that box sends packet 10817 and sets GameScreen.waitingReply, which the 20817 answer clears
 * while showing its text. Other boxes act on the shop, mail panel or warehouse according to id.
 * Taps on the digit row only work after paint has recorded its rectangle.
 */
package unnamed;

import cn.jalbevik.mgup.client.GameClientBase;
import cn.jalbevik.mgup.client.Message;
import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Graphics;

/**
 * 数量输入框. Digits typed on the keypad (or tapped on the pad drawn under the field) build text;
 * confirm hands the amount to the screen the box id belongs to, cancel just closes.
 */
public final class InputBox {
    /** The digits typed so far. */
    public String text = "";
    private String title;
    private byte id;
    private boolean pad;
    private boolean open;
    /**
     * Holds {x, y, width, height} of the digit row. paint writes it and each open resets it to
     * null, so taps before the next paint are ignored.
     */
    private int[] padRect;

    /** The box the server opens (20816); its confirm sends the amount back as 10817. */
    public static InputBox serverBox;

    public InputBox() {
    }

    /** 20816: S title, b id. */
    public static void onOpen(Message m) {
        serverBox = new InputBox();
        serverBox.open(m.readString(), m.readByte(), true);
    }

    /** 20817: the answer to 10817, S text. */
    public static void onConfirm(Message m) {
        GameScreen.waitingReply = false;
        GameScreen.getInstance().messageBox.show(null, m.readString(), (byte) 11);
    }

    /** 20818: the server takes the box away. */
    public static void onClose(Message m) {
        serverBox = null;
    }

    public final void open(String title, byte id, boolean pad) {
        open(title, id, pad, 0);
    }

    /**
     * value is the amount shown at first; 0 starts with an empty field.
     */
    public final void open(String title, byte id, boolean pad, int value) {
        this.title = title;
        this.id = id;
        this.pad = pad;
        // Only a positive value is shown: open(..., 25) starts with "25", while 0 or a negative
        // value starts empty.
        this.text = value > 0 ? String.valueOf(value) : "";
        this.padRect = null;
        this.open = true;
    }

    public final boolean isOpen() {
        return open;
    }

    public final void keyPressed(int key) {
        // 48 to 57 are the codes of '0' to '9'. The nine-digit cap keeps the largest entry,
        // 999999999, under Integer.MAX_VALUE, so parseInt cannot overflow.
        if (key >= 48 && key <= 57) {
            if (text.length() < 9) {
                text = text + (char) key;
            }
            return;
        }
        switch (key) {
            case -8:
            case 35:
                if (text.length() > 0) {
                    text = text.substring(0, text.length() - 1);
                }
                return;
            case -5:
            case -6:
                // -5 and -6 are the standard confirm and left soft key codes in KeyMap. Text such
                // as "000" parses to 0 and is refused, which leaves the box open.
                if (text.length() > 0 && Integer.parseInt(text) > 0) {
                    open = false;
                    confirm();
                }
                return;
            case -7:
                // -7, the right soft key, closes without confirming and keeps the text.
                open = false;
                return;
            default:
                return;
        }
    }

    private void confirm() {
        GameScreen screen = GameScreen.getInstance();
        int amount = Integer.parseInt(text);
        if (this == serverBox) {
            Message packet = GameClientBase.newPacket(10817);
            // Packet 10817 carries the box id as a byte, then the amount as an int.
            packet.writeByte(id);
            packet.writeInt(amount);
            screen.gameLogic.sendPacket(packet);
            GameScreen.waitingReply = true;
            return;
        }
        switch (id) {
            case 1:
                // Shop selection 0 buys and selection 1 sells; any other selection ignores the
                // amount.
                if (screen.getShopMenu().selected == 0) {
                    screen.getShopMenu().buyItem(amount, false);
                } else if (screen.getShopMenu().selected == 1) {
                    screen.getShopMenu().sellItem(amount);
                }
                return;
            case 6:
                screen.getMailPanel().attachGold = amount;
                return;
            case 11:
                screen.warehouse.takeOutInputQuantity();
                return;
            case 12:
                screen.warehouse.buy((byte) amount);
                return;
            case 13:
                screen.warehouse.onAmountInput(0, amount);
                return;
            default:
                return;
        }
    }

    public final void pointerPressed(int x, int y) {
        int softKey = UiRenderer.softKeyAt(x, y);
        if (softKey != 0) {
            keyPressed(softKey);
            return;
        }
        // The pad is one row of eleven cells: 0 to 9, then delete.
        if (padRect != null && UiRenderer.isInsideRect(x, y, padRect[0], padRect[1], padRect[2], padRect[3])) {
            // Multiplying before dividing keeps the cell exact. With a row width of 198, a tap 100
            // pixels in gives 1100 / 198 = 5, the digit '5'; 190 pixels in gives 10, delete.
            int cell = (x - padRect[0]) * 11 / padRect[2];
            keyPressed(cell < 10 ? 48 + cell : -8);
        }
    }

    public final void paint(Graphics g) {
        if (!open || g == null) {
            return;
        }
        int sw = GameScreen.getScreenWidth();
        int sh = GameScreen.getScreenHeight();
        int lh = UiConfig.lineHeight;
        int w = sw - 20;
        // Three lines, or four with the digit row, plus 8 pixels: with lineHeight 16 that is 56 or
        // 72.
        int h = lh * (pad ? 4 : 3) + 8;
        int x = 10;
        int y = (sh - h) >> 1;
        UiRenderer.drawTiledImage(x, y, w, h, ImageCache.messageBlankImage, 0, 0, ImageCache.messageBlankImage.getWidth(), ImageCache.messageBlankImage.getHeight(), g);
        g.setFont(UiConfig.font);
        g.setColor(UiConfig.colors[0]);
        if (title != null) {
            g.drawString(title, sw >> 1, y + 4, Graphics.HCENTER | Graphics.TOP);
        }
        g.setColor(0xffffff);
        g.fillRect(x + 8, y + 4 + lh, w - 16, lh);
        g.setColor(0);
        g.drawRect(x + 8, y + 4 + lh, w - 16, lh);
        // The caret blinks with the frame counter.
        g.drawString((GameScreen.frameTick & 4) == 0 ? text + "|" : text, x + 10, y + 5 + lh, Graphics.LEFT | Graphics.TOP);
        if (pad) {
            // The row is trimmed to cw * 11 so that pointerPressed's division lands on the drawn
            // cells; on a 240-wide screen w is 220, cw is 18 and the row is 198.
            int cw = (w - 16) / 11;
            padRect = new int[]{x + 8, y + 8 + lh * 2, cw * 11, lh};
            for (int i = 0; i < 11; i++) {
                g.setColor(UiConfig.colors[2]);
                g.drawRect(padRect[0] + i * cw, padRect[1], cw - 1, lh - 1);
                g.setColor(UiConfig.colors[0]);
                g.drawString(i < 10 ? String.valueOf(i) : "<", padRect[0] + i * cw + (cw >> 1), padRect[1] + 1, Graphics.HCENTER | Graphics.TOP);
            }
        }
        g.setColor(UiConfig.colors[0]);
        g.drawString("确定", 2, sh - 2, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString("取消", sw - 2, sh - 2, Graphics.RIGHT | Graphics.BOTTOM);
    }
}
