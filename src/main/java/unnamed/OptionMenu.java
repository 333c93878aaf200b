/*
 * Drives a modal settings menu. open sets the mode, the items and a centred geometry, and paint
 * draws it. On the first paint, and only when pointer events are supported, paint also builds the
 * hit boxes that pointerPressed tests. pointerPressed turns taps into the same command codes
 * onCommand takes for keys: -1 up, -2 down, -5 toggle or confirm, -6 confirm label, -7 back. A
 * command that sends a packet sets GameScreen.waitingReply, which blocks all input until onReply
 * clears it.
 */
package unnamed;

import cn.jalbevik.mgup.client.GameClientBase;
import cn.jalbevik.mgup.client.Message;
import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Modal menu with two layouts. Mode 4 picks one of three items, and the current choice is
 * player.rank - 1. Mode 5 is a scrolling list of on/off switches. selected indexes items. cursor is the
 * highlighted row inside the visible window, and in mode 4 it always equals selected.
 */
public final class OptionMenu {
    /**
     * Captured once at construction; onCommand fetches GameScreen.getInstance() again instead.
     */
    private GameScreen controller = null;
    /**
     * open stores any value, but paint and onCommand act only on 4 and 5.
     */
    private byte mode = 0;
    private String[] items = null;
    /**
     * Set by open and centred on the screen; paint and the touch tests read them.
     */
    private int x, y, width, height;
    public boolean visible = false;
    private Image icon = null;
    /**
     * One {x, y, width, height} box per item, then the confirm label and the back label as the
     * last two entries.
     */
    private int[][] hitBoxes = null;
    /**
     * Equals items.length unless the panel had to be shortened to fit the screen.
     */
    private int visibleRows = 0;
    private int selected;
    private int cursor;
    private byte rowHeight;

    public OptionMenu() {
        controller = GameScreen.getInstance();
    }

    public final void open(byte newMode) {
        visible = true;
        mode = newMode;
        if (mode == 4) {
            if (icon == null) {
                // The check-mark image is loaded on the first mode-4 open and then reused.
                icon = ImageCache.loadImage("/image/selectblank-4.png");
            }
            items = new String[]{"平民模式", "侠客模式", "枭雄模式"};
            // Assumes player.rank is 1 to 3, so that the index lands inside the three items.
            selected = cursor = controller.player.rank - 1;
            // Each row is tall enough for the image plus 4 pixels and never shorter than a text
            // line.
            rowHeight = (byte) Math.max(icon.getHeight() + 4, UiConfig.lineHeight);
            // Wide enough for padding, the image and eight characters.
            width = 30 + icon.getWidth() + (UiConfig.charWidth << 3);
        } else {
            items = new String[]{"昵称显示", "玩家显示", "地图显示", "近聊频道", "队聊频道", "帮派频道", "世界频道", "装备效果", "音效开关"};
            cursor = 0;
            selected = 0;
            rowHeight = UiConfig.lineHeight;
            width = 52 + (UiConfig.charWidth << 3);
        }
        // One row per item, one more for the confirm and back labels, and 20 pixels of padding.
        // For example, 9 items at lineHeight 16 give 16 * 9 + 16 + 20 = 180.
        height = rowHeight * items.length + rowHeight + 20;
        if (height > GameScreen.getScreenHeight() - 10) {
            height = GameScreen.getScreenHeight() - 10;
            // With the 180 from above on a 160-pixel screen, the height is capped at 150 and
            // visibleRows = (150 - 15 - 16) / 16 = 7, so the list scrolls.
            visibleRows = (height - 15 - rowHeight) / rowHeight;
        } else {
            visibleRows = items.length;
        }
        // The width never exceeds the screen width minus a sixth of it.
        width = Math.min(width, GameScreen.getScreenWidth() - (GameScreen.getScreenWidth() / 6));
        // Subtraction binds before >>, so this is (screenWidth - width) / 2, which centres the
        // panel.
        x = GameScreen.getScreenWidth() - width >> 1;
        y = GameScreen.getScreenHeight() - height >> 1;
    }

    public final void paint(Graphics g) {
        if (!visible) {
            return;
        }
        UiRenderer.drawTiledImage(x, y, width, height, ImageCache.panelTile, 0, 0, ImageCache.panelTile.getWidth(), ImageCache.panelTile.getHeight(), g);
        g.setColor(0x9DEE);
        boolean fillHitBoxes = false;
        // Boxes are built only when none exist yet, so they keep the positions of the first paint.
        if (hitBoxes == null && GameScreen.pointerEventsSupported) {
            hitBoxes = new int[items.length + 2][4];
            fillHitBoxes = true;
        }
        // The highlight is drawn at the cursor's row inside the visible window, not at selected.
        UiRenderer.drawPanel(x + 21, y + 10 + rowHeight * cursor, width - 30, rowHeight - 2, g);
        UiRenderer.drawCursor(x + 6, (y + 10 + rowHeight * cursor) + 3, g);
        g.setColor(0);
        int rowY = y + 10;
        int first = 0;
        switch (mode) {
            case 4:
                for (int j = 0; j < items.length; j++) {
                    // The check image marks the player's current rank, so moving the selection
                    // does not move the check.
                    g.drawImage(j != controller.player.rank - 1 ? ImageCache.blankBox : icon, x + 23, rowY + 2, 20);
                    g.drawString(items[j], x + 25 + icon.getWidth(), rowY + 2, 20);
                    if (fillHitBoxes) {
                        hitBoxes[j][0] = x + 21;
                        hitBoxes[j][1] = rowY;
                        hitBoxes[j][2] = width - 30;
                        hitBoxes[j][3] = rowHeight - 2;
                    }
                    rowY += rowHeight;
                }

                break;

            case 5:
                int halfWidth = ImageCache.switchImage.getWidth() >> 1;
                // The top visible row is selected - cursor. For example, selected 8 and cursor 6
                // give first = 2, so rows 2 to 8 show when visibleRows is 7.
                if ((first = selected - cursor) < 0) {
                    first = 0;
                }
                for (int row = first; row < first + visibleRows && row < items.length; row++) {
                    g.drawString(items[row], x + 23, rowY, 20);
                    int buttonX;
                    // switchImage holds two halves side by side, each halfWidth wide. The right
                    // half sits at the panel's right edge and the left half further left.
                    UiRenderer.drawImageRegion(buttonX = x + 21 + (width - 30) - halfWidth - 3, rowY + 3, ImageCache.switchImage, halfWidth, 0, halfWidth, ImageCache.switchImage.getHeight(), g);
                    // Row 8 reads flags[9], not flags[8]. Anchor 24 is TOP|RIGHT, so the
                    // label ends just left of the right image.
                    g.drawString(controller.gameLogic.saveData.flags[row == 8 ? 9 : row] ? "开" : "关", buttonX - 3, rowY, 24);
                    // The left half is drawn further left, leaving room for halfWidth + 6 + one
                    // character between the two images.
                    UiRenderer.drawImageRegion(buttonX = buttonX - (halfWidth + 6 + UiConfig.charWidth), rowY + 3, ImageCache.switchImage, 0, 0, halfWidth, ImageCache.switchImage.getHeight(), g);
                    if (fillHitBoxes) {
                        hitBoxes[row][0] = x + 21;
                        hitBoxes[row][1] = rowY;
                        hitBoxes[row][2] = width - 30;
                        hitBoxes[row][3] = UiConfig.lineHeight - 2;
                    }
                    rowY += rowHeight;
                }

                break;
        }
        // The two labels sit 5 pixels below the last drawn row.
        rowY += 5;
        g.drawString("【确定】", x + 8, rowY, 20);
        // The back label is right-aligned, using the width of the confirm label as its own width.
        g.drawString("【返回】", (x + width) - 8 - UiConfig.font.stringWidth("【确定】"), rowY, 20);
        if (fillHitBoxes) {
            hitBoxes[items.length][0] = x + 15;
            hitBoxes[items.length][1] = rowY;
            hitBoxes[items.length][2] = UiConfig.font.stringWidth("【确定】");
            hitBoxes[items.length][3] = UiConfig.lineHeight;
            hitBoxes[items.length + 1][0] = (x + width) - 16 - UiConfig.font.stringWidth("【确定】");
            hitBoxes[items.length + 1][1] = rowY;
            hitBoxes[items.length + 1][2] = UiConfig.font.stringWidth("【确定】");
            hitBoxes[items.length + 1][3] = UiConfig.lineHeight;
        }
        // scroll arrows, shifted by the animation frame
        if (visibleRows < items.length) {
            if (selected != 0) {
                g.setColor(0x2EF6FF);
                int offset = GameScreen.getInstance().getFrameFlag();
                for (int i = 0; i < 3; i++) {
                    // Line i spans 2(i+1) pixels and moves one pixel down per step, so the lines
                    // widen downward into an upward arrow. The frame offset lifts it.
                    g.drawLine((x + (width >> 1)) - (i + 1), ((
                            y + 6) - offset) + i, (x + (width >> 1)) + (i + 1), ((
                            y + 6) - offset) + i);
                }

            }
            if (selected < items.length - 1) {
                g.setColor(0x2EF6FF);
                int offset = GameScreen.getInstance().getFrameFlag();
                for (int i = 0; i < 3; i++) {
                    // Here line i spans 6 - 2i pixels, so the lines narrow downward into a
                    // downward arrow. The frame offset lowers it.
                    g.drawLine(((
                            x + (width >> 1)) - 3) + i, ((
                            y + height) - 6) - rowHeight + i + offset, ((
                            x + (width >> 1)) + 3) - i, ((
                            y + height) - 6) - rowHeight + i + offset);
                }

            }
        }
        if (GameScreen.waitingReply) {
            // While a reply is pending, a centred message with null text is drawn over the menu.
            UiRenderer.drawCenteredMessage(null, g);
        }
    }


    public final void pointerPressed(int px, int py) {
        if (GameScreen.waitingReply) {
            return;
        }
        // When hitBoxes is null the loop is skipped and only the panel-area test below applies.
        for (int i = 0; hitBoxes != null && i < hitBoxes.length; i++) {
            if (UiRenderer.isInsideRect(px, py, hitBoxes[i][0], hitBoxes[i][1], hitBoxes[i][2], hitBoxes[i][3])) {
                // The last two boxes are the labels: the second-to-last confirms with -6 and the
                // last goes back with -7.
                if (i == hitBoxes.length - 2) {
                    onCommand(-6);
                    return;
                }
                if (i == hitBoxes.length - 1) {
                    onCommand(-7);
                    return;
                }
                switch (mode) {
                    case 4:
                        // In mode 4 the first tap on a row selects it and a second tap on the same
                        // row confirms it.
                        if (i != selected) {
                            selected = cursor = i;
                        } else {
                            onCommand(-5);
                        }
                        return;

                    case 5:
                    {
                        // A tap on another row becomes repeated up or down steps, so selected and
                        // the scroll window stay in step. For example, cursor 2 and a tap on row 5
                        // give three -2 commands; a tap on the cursor row toggles it.
                        int start = cursor;
                        if (i < start) {
                            for (int j = 0; j < start - i; j++) {
                                onCommand(-1);
                            }

                            return;
                        }
                        if (i > start) {
                            for (int k = 0; k < i - start; k++) {
                                onCommand(-2);
                            }

                            return;
                        }
                        onCommand(-5);
                        return;
                    }
                }
                return;
            }
        }

        // A tap inside the panel but on no box scrolls up in the top 10 pixels and down in the
        // band above the labels. A tap outside the panel goes back.
        if (UiRenderer.isInsideRect(px, py, x, y, width, height)) {
            if (py < y + 10) {
                onCommand(-1);
            } else if (py > (y + height) - 6 - rowHeight) {
                onCommand(-2);
            }
        } else {
            onCommand(-7);
        }
    }

    public final void onCommand(int commandType) {
        // Every command is ignored until onReply clears waitingReply.
        if (GameScreen.waitingReply) {
            return;
        }
        GameScreen screen = GameScreen.getInstance();
        Message packet;
        switch (mode) {
            case 4:
                switch (commandType) {
                    case -7:
                    case -6:
                        // Both -6 and -7 close the menu and set game state 30 without sending
                        // anything.
                        screen.releaseOptionMenu();
                        screen.setGameState((byte) 30);
                        return;

                    case -5:
                        // The request goes out only if the choice differs from the current rank.
                        // The rank itself changes only in onReply.
                        if (selected != screen.player.rank - 1) {
                            (packet = GameClientBase.newPacket(11002)).writeByte((byte) (selected + 1));
                            screen.gameLogic.sendPacket(packet);
                            GameScreen.waitingReply = true;
                        }
                        return;

                    case -1:
                        if (selected > 0) {
                            // In mode 4 the cursor simply mirrors selected, since all three items
                            // always fit.
                            cursor = --selected;
                        }
                        return;

                    case -2:
                        if (selected + 1 < items.length) {
                            cursor = ++selected;
                        }
                        return;

                    case -3:
                    case -4:
                    default:
                        return;
                }

            case 5:
                switch (commandType) {
                    case -7:
                    case -6:
                        screen.releaseOptionMenu();
                        screen.setGameState((byte) 30);
                        return;

                    case -2:
                        // The cursor stops at the last visible row and the window scrolls instead.
                        // For example, with visibleRows 7, cursor 6 and selected 6, a step down
                        // gives selected 7 and cursor 6, so paint starts at row 1.
                        if (selected < items.length - 1) {
                            selected++;
                            if (cursor < visibleRows - 1) {
                                cursor++;
                            }
                        }
                        return;

                    case -1:
                        // Moving up, the cursor stops at row 0 and the window scrolls back.
                        if (selected > 0) {
                            selected--;
                            if (cursor > 0) {
                                cursor--;
                            }
                        }
                        return;

                    case -5:
                    case -4:
                    case -3:
                        // Rows 0, 2, 7 and 8 change only local state, and row 8 maps to
                        // flags[9]. Rows 1 and 3 to 6 also notify the server and wait.
                        switch (selected) {
                            case 0:
                                screen.gameLogic.saveData.flags[0] = !screen.gameLogic.saveData.flags[0];
                                return;

                            case 2:
                                screen.gameLogic.saveData.flags[2] = !screen.gameLogic.saveData.flags[2];
                                return;

                            case 1:
                                (packet = GameClientBase.newPacket(11003)).writeByte(screen.gameLogic.saveData.flags[1] ? (byte) 3 : 2);
                                screen.gameLogic.saveData.flags[1] = !screen.gameLogic.saveData.flags[1];
                                screen.gameLogic.sendPacket(packet);
                                GameScreen.waitingReply = true;
                                return;

                            case 7:
                                screen.gameLogic.saveData.flags[7] = !screen.gameLogic.saveData.flags[7];
                                // Row 7 also makes the screen release its equipment frames after
                                // the flip.
                                screen.releaseEquipFrames();
                                return;

                            case 8:
                                screen.gameLogic.saveData.flags[9] = !screen.gameLogic.saveData.flags[9];
                                return;

                            case 3:
                            case 4:
                            case 5:
                            case 6:
                                // The flag flips locally before the server answers. The packet
                                // carries the row minus 3, so rows 3 to 6 send 0 to 3.
                                screen.gameLogic.saveData.flags[selected] = !screen.gameLogic.saveData.flags[selected];
                                (packet = GameClientBase.newPacket(10821)).writeByte((byte) (selected - 3));
                                screen.gameLogic.sendPacket(packet);
                                GameScreen.waitingReply = true;
                                return;
                        }
                        return;
                }
                return;
        }
    }

    public final void onReply(Message packet, byte messageType) {
        // waitingReply is cleared for every reply, before its type is checked.
        GameScreen.waitingReply = false;
        switch (messageType) {
            case 4:
                switch (packet.readByte()) {
                    case 0:
                        // This is the only place the rank changes, to the choice that was sent.
                        // Result bytes other than 0 to 3 show no message.
                        controller.player.rank = (byte) (selected + 1);
                        controller.messageBox.show("温馨提示", "修改成功", (byte) 19);
                        break;

                    case 1:
                        controller.messageBox.show("温馨提示", "已经是该模式", (byte) 19);
                        break;

                    case 2:
                        controller.messageBox.show("温馨提示", "PK值非0的枭雄不能转其他模式", (byte) 19);
                        break;

                    case 3:
                        controller.messageBox.show("温馨提示", "错误的PK模式", (byte) 19);
                        break;
                }
                break;
            case 5:
                // Result 0 only shows a notice. Result 1 passes the rest of the packet to the map
                // with type 0, and other results are ignored.
                switch (packet.readByte()) {
                    case 0:
                        // The success notice shows only while optionMenu is visible.
                        if (controller.optionMenu != null && controller.optionMenu.visible) {
                            controller.messageBox.show("温馨提示", "修改成功", (byte) 19);
                        }
                        break;
                    case 1:
                        controller.gameMap.handleReply(packet, (byte) 0);
                        break;

                    default:
                }
                break;
        }

        // If the menu is no longer visible when the reply arrives, it is released here.
        if (!visible) {
            controller.releaseOptionMenu();
        }
    }
}
