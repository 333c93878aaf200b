package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import cn.jalbevik.mgup.client.GameClientBase;
import cn.jalbevik.mgup.client.Message;
import cn.jalbevik.spacetime.control.GameScreen;

/**
 * Scrolling list page sent by the server: wrapped body text followed by
 * selectable rows. Choosing a row sends a request for the next page.
 */
public final class MessageListPanel {
    /** Server-supplied panel title (drawn in the header). */
    private String title;
    /** Page body text (wrapped into non-selectable rows when the page is built). */
    private String body;
    /** Display rows. Long row texts are split into several rows of one group; each of them carries the group's line count. */
    private RecordEntry[] items;
    /** Id sent back when the page is left with the cancel key; -1 closes the list instead. */
    private byte cancelId = -1;
    /** Id of the request that opened the current page; resent by resendPending. */
    private byte replyId = 0;
    /** Id of the most recent outgoing request. */
    private byte lastSentId = 0;
    /** Index into items[] of the currently highlighted row. */
    private int cursor;
    /** Position of the cursor within the visible rows, so the list can scroll. */
    private int scrollOffset;
    /** Cached number of rows that fit on screen for the layout in use. */
    private int visibleRows = 0;
    /** Set when the server asks for the current page to be requested again. */
    private boolean resendRequested;
    /** Index in items where the option rows start (rows before it are body text). */
    private int groupStart;

    /** Extra rows scrolled so that a multi-line row at the bottom is fully visible. */
    private int extraScroll;
    /** Index into GameScreen.buttonRects of the highlighted row group. */
    private int selectedSlot = 0;

    public MessageListPanel() {
    }

    /** Keyboard / softkey routing for the list. */
    public final void onKey(int keyCode) {
        // Input is dropped while a request is outstanding: every send in this class sets
        // GameScreen.waitingReply and onPacket clears it.
        if (!GameScreen.waitingReply) {
            if (items == null)
                return;

            switch(keyCode) {
                // Both keys select; rows with id -1 are body text and never selectable.
                case -6:
                case -5: /* select the current row if it's selectable */
                    if (cursor >= 0 && cursor < items.length) {
                        if (items[cursor].id >= 0) {
                            openItem(items[cursor], "");
                        }
                    }
                    break;
                case -7: /* cancel key: leave the page */
                    // With no cancel id the page closes locally and nothing is sent.
                    if (cancelId == -1) {
                        closeList();
                    } else {
                        GameScreen game = GameScreen.getInstance();
                        // Same request layout as openItem and resendPending: player id, one id
                        // byte, then a string argument, empty here.
                        Message msg = GameClientBase.newPacket(10101);
                        msg.writeInt(game.player.dialogNpcId);
                        msg.writeByte(cancelId);
                        msg.writeString("");
                        game.gameLogic.sendPacket(msg);
                        // Unlike openItem, items is kept, so the current page stays drawn until
                        // the reply arrives.
                        lastSentId = cancelId;
                        GameScreen.waitingReply = true;
                    }
                    break;
                case Canvas.KEY_STAR: /* star: select the current row if it has a status */
                    // Star works only on rows whose tail maps to a status label, and it sends "*"
                    // as the argument. The tail sits on the group's last row, lineCount - 1 below
                    // the cursor's first row.
                    if (cursor >= 0 && cursor < items.length && items[cursor].id >= 0 && statusLabel(items[cursor + items[cursor].lineCount - 1].tail) != null) {
                        openItem(items[cursor], "*");
                    }
                    break;
                case Canvas.KEY_NUM1:
                case Canvas.KEY_NUM2:
                case Canvas.KEY_NUM3:
                case Canvas.KEY_NUM4:
                case Canvas.KEY_NUM5:
                case Canvas.KEY_NUM6:
                case Canvas.KEY_NUM7:
                case Canvas.KEY_NUM8:
                case Canvas.KEY_NUM9: /* number shortcut: jump to row by digit */
                    // Digit 1 maps to group groupStart, digit 2 to the next group, and so on. For
                    // example, KEY_NUM3 with groupStart 4 picks group 6.
                    int actionIdx = groupStart + (keyCode - Canvas.KEY_NUM1);
                    if (actionIdx >= 0 && actionIdx < items.length) {
                        // Find the first row of that group.
                        int findIdx = actionIdx;
                        // A group's first row sits at or after its group id, since wrapped rows
                        // only push indices up. The scan therefore starts at actionIdx and moves
                        // forward; if no row matches, nothing opens.
                        while (findIdx < items.length) {
                            if (items[findIdx].group != actionIdx) {
                                findIdx++;
                                continue;
                            }
                            if (items[findIdx].id >= 0) {
                                openItem(items[findIdx], "");
                            }
                            break;
                        }
                        // Reflow the menu rectangles for the new screen content.
                        GameScreen.getInstance().buttonRects = null;
                    }
                    break;
                case -1: /* up */
                    if (cursor > 0) {
                        if (cursor == groupStart) {
                            // The window top (cursor - scrollOffset) is already row 0, so there is
                            // nothing above to show.
                            if (cursor - scrollOffset == 0) {
                                break;
                            }
                            // Scroll the body text above the first option into view.
                            if (cursor - scrollOffset > 0
                                && scrollOffset < visibleRows - 1) {
                                scrollOffset++;
                                break;
                            }
                        }
                        // Inside the body text, up pages back: the cursor moves to one row above
                        // the window top and the window starts there. For example, cursor 6 with
                        // scrollOffset 4 gives cursor 1 and scrollOffset 0.
                        if (cursor <= groupStart && scrollOffset > 0) {
                            cursor -= scrollOffset;
                            if (cursor > 0) cursor--;
                            scrollOffset = 0;
                            break;
                        }
                        // Single step. scrollOffset drops until the cursor reaches the window top,
                        // after which the window scrolls with it.
                        cursor--;
                        if (scrollOffset > 0) scrollOffset--;
                        // Reflow the menu rectangles for the new screen content.
                        GameScreen.getInstance().buttonRects = null;
                    }
                    break;
                case -2: /* down */
                    if (cursor < items.length - 1) {
                        // Down moves only from a body row or from an option outside the last
                        // group; on the last option it does nothing.
                        boolean scrollDone = items[cursor].id == -1;
                        if (!scrollDone) {
                            for (int i = cursor + 1; i < items.length; i++) {
                                if (items[cursor].group != items[i].group) {
                                    scrollDone = true;
                                    break;
                                }
                            }
                        }
                        if (scrollDone) {
                            // In body text with room below, down pages forward: to the first
                            // option if it fits in the window, else to the bottom visible row. For
                            // example, visibleRows 5, cursor 0, offset 0 and groupStart 7 give
                            // cursor 4 and offset 4.
                            if (cursor < groupStart && scrollOffset < visibleRows - 1) {
                                if (cursor + (visibleRows - 1 - scrollOffset) >= groupStart) {
                                    scrollOffset += groupStart - cursor;
                                    cursor = groupStart;
                                    break;
                                } else {
                                    cursor += (visibleRows - 1 - scrollOffset);
                                    scrollOffset = visibleRows - 1;
                                    break;
                                }
                            } else {
                                // Single step; once the cursor is on the bottom visible row, the
                                // window scrolls instead.
                                cursor++;
                                if (scrollOffset < visibleRows - 1)
                                    scrollOffset++;
                            }
                        }
                        // Reflow the menu rectangles for the new screen content.
                        GameScreen.getInstance().buttonRects = null;
                    }
                    break;
            }

            // Landing on a continuation row of a wrapped option repeats the move, so the cursor
            // rests on a group's first row.
            if (keyCode == -2) {
                extraScroll = 0;
                if (cursor > 0 && cursor < items.length - 1 && items[cursor].group == items[cursor - 1].group) {
                    onKey(keyCode);
                }
                // A multi-line option on the bottom visible row scrolls the window by its extra
                // lines so the whole group shows. For example, lineCount 3 adds 2.
                if (scrollOffset == visibleRows - 1 && items[cursor].lineCount > 1) {
                    extraScroll = items[cursor].lineCount - 1;
                }
            }

            // Up also skips continuation rows, stopping on the first row of the group above.
            if (keyCode == -1) {
                extraScroll = 0;
                if (cursor > 0 && items[cursor].group == items[cursor - 1].group) {
                    onKey(keyCode);
                }
            }
        }
    }

    /**
     * Clearing items stops key input and row drawing until onPacket builds the next page. A null
     * item just closes the list.
     */
    private void openItem(RecordEntry item, String arg) {
        if (item != null) {
            GameScreen game = GameScreen.getInstance();
            Message msg = GameClientBase.newPacket(10101);
            msg.writeInt(game.player.dialogNpcId);
            // Send the chosen row's id.
            msg.writeByte(item.id);
            msg.writeString(arg);
            game.gameLogic.sendPacket(msg);
            lastSentId = item.id;
            items = null;
            GameScreen.waitingReply = true;
        } else {
            closeList();
        }
    }

    /** Pointer routing for touch screens. A button tap acts as the star key; menu rect taps move the cursor to that row by key presses, or select it if it is already highlighted. */
    public final void onPointer(int x, int y) {
        // Star button
        if (UiRenderer.isInsideRect(x, y, UiConfig.buttonRects[1][0], UiConfig.buttonRects[1][1], UiConfig.buttonRects[1][2], UiConfig.buttonRects[1][3])) {
            onKey(Canvas.KEY_STAR);
            return;
        }

        GameScreen game = GameScreen.getInstance();
        // buttonRects holds one hit rect per visible option group, top to bottom, as built by paint.
        // selectedSlot is the highlighted group's index.
        for (int i = 0; i < game.buttonRects.length; i++) {
            if (UiRenderer.isInsideRect(x, y, game.buttonRects[i][0], game.buttonRects[i][1], game.buttonRects[i][2], game.buttonRects[i][3])) {
                // One up or down press is sent per slot between the tap and the highlight, since
                // each press moves by a whole option group.
                int slot = selectedSlot;
                if (i < slot) {
                    for (int j = 0; j < slot - i; j++) {
                        GameScreen.getInstance().keyPressed(-1);
                    }
                } else if (i > slot) {
                    for (int j = 0; j < i - slot; j++) {
                        GameScreen.getInstance().keyPressed(-2);
                    }
                } else {
                    // Click landed on the already-selected slot: open it.
                    GameScreen.getInstance().keyPressed(-5);
                }
                break;
            }
        }
    }

    public final void paint(Graphics g) {
        final int screenW = GameScreen.getScreenWidth();
        final int screenH = GameScreen.getScreenHeight();
        final int lineH = UiConfig.lineHeight;

        // === 1. Backdrop fill ===
        g.setColor(0x5B7D83);
        g.fillRect(0, 0, screenW, screenH);
        // Title strip at top
        UiRenderer.drawTiledImage(0, 0, screenW, lineH, ImageCache.background, 0, 0, ImageCache.background.getWidth(), ImageCache.background.getHeight(), g);

        // === 2. Title text ===
        if (title != null && !title.equals("")) {
            g.setColor(0x5D1188);
            g.drawString(title, 8, 1, Graphics.LEFT | Graphics.TOP);
        }

        // === 3. List body area ===
        int listY = 0 + lineH;
        // Subtract footer height plus its bordering row margin
        int listH = screenH - listY - (ImageCache.softKeyImage.getHeight() + 6);
        UiRenderer.drawTiledImage(0, listY, screenW, listH, ImageCache.listBackground, 0, 0, ImageCache.listBackground.getWidth(), ImageCache.listBackground.getHeight(), g);

        // Body text starts a few pixels under the list top edge
        int rowY = listY + 6;
        g.setColor(0x0);

        // === 4. Compute visible slice (scroll-aware) ===
        int firstRow = cursor - scrollOffset + extraScroll;
        if (firstRow < 0) firstRow = 0;

        // When touch hit areas are needed, allocate one rect per visible option group.
        GameScreen game = GameScreen.getInstance();
        int menuCount = 0;
        byte lastGroupId = -1;
        // Hit rects are rebuilt only after key handling cleared them and hints are on. The first
        // pass counts visible option groups to size the array; the second fills it while drawing.
        boolean menuPendingRects = (game.buttonRects == null) && GameScreen.pointerEventsSupported;
        if (menuPendingRects) {
            int groups = 0;
            lastGroupId = -1;
            for (int r = firstRow; items != null && r < firstRow + visibleRows && r < items.length; r++) {
                if (r >= groupStart && items[r].id != -1) {
                    if (lastGroupId != items[r].group) {
                        groups++;
                    }
                    lastGroupId = items[r].group;
                }
            }
            game.buttonRects = new int[groups][4];
            menuPendingRects = true;
            lastGroupId = -1;
            // Reset here and set again below when the cursor row starts a group.
            selectedSlot = 0;
        }

        // === 5. Paint visible rows ===
        for (int r = firstRow; items != null && r < firstRow + visibleRows && r < items.length; r++) {
            if (items[r].id != -1) {
                if (r == cursor) {
                    // Selected row highlight + leading icon.
                    UiRenderer.drawPanel(21, rowY, screenW - 30, UiConfig.lineHeight * items[r].lineCount - 2, g);
                    UiRenderer.drawCursor(6, rowY + 3, g);
                    g.setColor(0x0);
                }
                // One rect per group, taken from its first visible row; continuation rows share
                // the group id and are skipped.
                if (r >= groupStart && menuPendingRects) {
                    if (lastGroupId != items[r].group) {
                        if (r == cursor)
                            selectedSlot = menuCount;

                        // Stage hit rect for tap hit-test.
                        game.buttonRects[menuCount][0] = 21;
                        game.buttonRects[menuCount][1] = rowY;
                        game.buttonRects[menuCount][2] = screenW - 30;
                        game.buttonRects[menuCount][3] = UiConfig.lineHeight * items[r].lineCount - 2;
                        lastGroupId = items[r].group;
                        menuCount++;
                    }
                }
            }
            if (items[r].id == -1) {
                // Body text: no icon column
                UiRenderer.drawColoredString(items[r].text, 10, rowY, 0, g);
            } else {
                // Selectable row: indented past the icon
                UiRenderer.drawColoredString(items[r].text, 25, rowY, 0, g);
            }

            // Status suffix of the row, if any.
            String hint = statusLabel(items[r].tail);
            // Only an option's last segment carries its tail, so the suffix sits on the group's
            // last line. Body rows have tail -1 and get none.
            if (hint != null) {
                // Right-align the suffix
                g.drawString(hint, screenW - 12 - UiConfig.font.stringWidth(hint), rowY, Graphics.LEFT | Graphics.TOP);
            }
            rowY += UiConfig.lineHeight;
        }

        // Vertical scrollbar, only when the list overflows the visible window.
        if (items != null && visibleRows < items.length) {
            // Scroll bar position and range count groups, not rows: the current group out of the
            // last group id + 1.
            UiRenderer.drawScrollThumb(screenW + 0 - 8, UiConfig.lineHeight + 8, 7, listH - 16, items[cursor].group, items[items.length - 1].group + 1, g);
        }

        // === 6. Bottom strip ===
        if (items != null && cursor >= 0 && cursor < items.length && items[cursor].id >= 0 && actionLabel(items[cursor + items[cursor].lineCount - 1].tail) != null) {
            // Action reminder for the star key, from the tail on the group's last row
            UiRenderer.drawOutlinedString(actionLabel(items[cursor + items[cursor].lineCount - 1].tail), screenW >> 1, screenH - lineH + 2, 0xA83503, 0xffffff, Graphics.TOP | Graphics.HCENTER, g);
        }

        if (items == null) {
            UiRenderer.drawCenteredMessage(null, g);
        }

        // Confirm softkey only when a selectable row is highlighted; back is always shown.
        if (items != null && cursor >= 0 && cursor < items.length && items[cursor].id >= 0) {
            UiRenderer.drawNameTags("X\u00e1c \u0111\u1ecbnh", "Quay tr\u1edf l\u1ea1i", g);
        } else {
            UiRenderer.drawNameTags(null, "Quay tr\u1edf l\u1ea1i", g);
        }
    }

    public final void onPacket(Message msg) {
        GameScreen.waitingReply = false;
        // The packet starts with a flags byte and a notice flag; the notice string follows only
        // when the flag is set.
        byte flags = msg.readByte();
        boolean hasNotice = msg.readBoolean();
        if (hasNotice) {
            GameScreen game = GameScreen.getInstance();
            game.messageBox.show(null, msg.readString(), (byte) 0xf);
        }

        // Cleared on every reply, so a resend request from an earlier packet is dropped.
        resendRequested = false;
        switch(flags) {
            case 1: /* new page */
                // The request just answered is the one resendPending repeats.
                replyId = lastSentId;
                // Page layout: cancel id, title, body, option count, then for each option its
                // text, id byte and tail byte.
                byte type = (cancelId = msg.readByte());
                title = msg.readString();
                body = msg.readString();
                byte descRowCount = msg.readByte();
                GameScreen game = GameScreen.getInstance();
                // With no options and no cancel id, the body is shown over the map as a notice
                // instead of a page, and the list closes.
                if (descRowCount == 0 && type == -1 /* no body no rows */) {
                    game.gameMap.showNotice(body);
                    closeList();
                    return;
                }
                // closeList only leaves state 40, so the list must enter it here.
                game.setGameState((byte) 40);
                // Computed once, from the first page. For example, screen height 320, line height
                // 20 and footer 24 give (320 - 20 - 30) / 20 = 13 rows.
                if (visibleRows == 0) {
                    visibleRows = (GameScreen.getScreenHeight() - UiConfig.lineHeight - (ImageCache.softKeyImage.getHeight() + 6)) / UiConfig.lineHeight;
                }

                // Wrap the body text into screen-width lines.
                String[] bodyLines = null;
                if (body != null && !body.equals("")) {
                    bodyLines = UiRenderer.wrapText(body, GameScreen.getScreenWidth() - 20, UiConfig.font);
                    // Group ids run over body lines first, then options. For example, 3 body lines
                    // and 4 options give groups 0-6, with options at 3-6.
                    descRowCount += bodyLines.length;
                }

                Vector wrapped = new Vector();
                groupStart = -1;
                for (int i = 0; i < descRowCount; i++) {
                    if (bodyLines == null || i >= bodyLines.length) {
                        // groupStart equals the number of body lines. That is also the item index
                        // of the first option, since body lines are never split.
                        if (groupStart == -1) {
                            groupStart = i;
                        }
                        // Read one option, then wrap its text into screen-width rows of one group.
                        String rowText = msg.readString();
                        byte rowType = msg.readByte();
                        byte tail = msg.readByte();
                        // Options wrap 15 px narrower than body text, matching their wider indent.
                        String[] segments = UiRenderer.wrapText(rowText, GameScreen.getScreenWidth() - 35, UiConfig.font);
                        for (int j = 0; j < segments.length; j++) {
                            RecordEntry newItem = new RecordEntry();
                            newItem.text = segments[j];
                            newItem.id = rowType;
                            if (j < segments.length - 1) {
                                // Only the last segment of a wrap carries the row's text suffix.
                                newItem.tail = -1;
                            } else {
                                newItem.tail = tail;
                            }
                            // Every segment carries the group's line count, which sets the
                            // highlight height and extraScroll.
                            newItem.lineCount = (byte) segments.length;
                            newItem.group = (byte) i;
                            wrapped.addElement(newItem);
                        }
                    } else {
                        // Body line: non-selectable.
                        RecordEntry bodyLine = new RecordEntry();
                        bodyLine.text = bodyLines[i];
                        bodyLine.id = -1;
                        bodyLine.tail = -1;
                        bodyLine.group = (byte) i;
                        wrapped.addElement(bodyLine);
                    }
                }

                // Copy the growable vector to a flat array for indexed access in onKey/paint.
                items = new RecordEntry[wrapped.size()];
                for (int i = 0; i < wrapped.size(); i++) {
                    items[i] = (RecordEntry) wrapped.elementAt(i);
                }
                if (groupStart == -1) {
                    // No menu rows: cursor lands at the start of the (body-only) page.
                    groupStart = 0;
                }
                // Cursor / scroll come from groupStart, clamped to the visible window.
                cursor = Math.min(groupStart, visibleRows - 1);
                scrollOffset = Math.min(groupStart, visibleRows - 1);
                return;
            case 2: /* close */
                items = null;
                closeList();
                return;
            case 3: /* server asks for the page again */
                // The page is kept. If a notice is showing, resendRequested stays set and the request
                // waits for a later resendPending call.
                resendRequested = true;
                // Request it at once unless a notice is being shown.
                if (!hasNotice) {
                    resendPending();
                }
        }
    }

    /** Re-send the request for the current page after the server asked for it. */
    public final void resendPending() {
        // Acts only after a flag-3 packet; the next packet clears the flag.
        if (!resendRequested)
            return;

        GameScreen game = GameScreen.getInstance();
        Message msg = GameClientBase.newPacket(10101);
        msg.writeInt(game.player.dialogNpcId);
        // replyId is the request that opened the current page, so the same page comes back.
        msg.writeByte(replyId);
        msg.writeString("");
        game.gameLogic.sendPacket(msg);
        items = null;
        GameScreen.waitingReply = true;
    }

    private static void closeList() {
        GameScreen game = GameScreen.getInstance();
        // Only state 40 changes to 30; pendingAction is cleared whatever the state.
        if (game.getGameState() == 40) {
            game.setGameState((byte) 30);
        }
        game.pendingAction = null;
    }

    // Status suffix shown at the right end of a row.
    private static String statusLabel(byte rowType) {
        // Keyed on the option's tail byte. Values outside 0-8 give null, which hides the suffix
        // and disables the star key.
        switch(rowType) {
            case 1:
                return "(\u0110\u00e3 ho\u00e0n th\u00e0nh)";
            case 2:
                return "(Ch\u01b0a xong)";
            case 3:
                return "(Nv ch\u00ednh tuy\u1ebfn)";
            case 4:
                return "(Nv M\u1edf r\u1ed9ng)";
            case 5:
                return "(Nv h\u00e0ng ng\u00e0y)";
            case 6:
                return "(Copy)";
            case 7:
                return "(S\u1ef1 ki\u1ec7n)";
            case 8:
                return "(Ring)";
            case 0: {
                return "(N\u00e0o c\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c truy c\u1eadp)";
            }
        }
        return null;
    }

    private static String actionLabel(byte actionId) {
        // Null for -1 and 1 hides the star reminder; every other value, unknown ones included,
        // gets the default label.
        switch(actionId) {
            case 2:
                return "Nh\u1eb7t (*)";
            case 7:
                return "Xem (*)";
            case -1:
            case 1:
                return null;
            default:
                return "Ch\u1ea5p nh\u1eadn (*)";
        }
    }
}
