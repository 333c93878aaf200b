/*
 * Runs a refine screen that loads an inventory from the server, lets the player place one
 * equipment item and up to four catalysts, and sends a refine request. openRefine asks for the
 * list, loadItems turns the reply into Sprite entries and a page count, and paint redraws
 * everything each frame from the shared fields. Key and pointer handlers move either the grid
 * cursor and page or, in refine mode, focusSlot among five slots. onFireKey and onSoftKey move
 * entries between items, refineItem and stones and recompute successRate. showRefineConfirm checks
 * the cost against gold, sendRefine sends the ids, and onRefineResult applies the outcome to
 * level, cost and gold.
 */
package unnamed;

import cn.jalbevik.mgup.client.GameClientBase;
import cn.jalbevik.mgup.client.Message;
import cn.jalbevik.spacetime.control.GameScreen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Refine screen. The left panel holds one equipment slot and up to four catalyst slots, the right
 * panel a paged inventory grid, and the bottom area a label for the focused entry. All server
 * replies clear GameScreen.waitingReply, and input is ignored while it is set.
 */
public final class RefineScreen2 {

    /**
     * Shared screen singleton; this class reads its messageBox, menu and buttonRects, and changes
     * its game state.
     */
    private GameScreen control = GameScreen.getInstance();

    /**
     * Read once at construction. It picks a 5-column by 6-row grid (30 cells) over a 4 by 4 grid
     * (16 cells), and the pixel offsets used throughout paint and input.
     */
    private boolean largeScreen = GameScreen.bigScreen;

    /**
     * Inventory entries in server order from the last loadItems. Entries placed in a slot stay in
     * this array, hidden (enabled false) or with a reduced count.
     */
    private Sprite[] items;

    /**
     * Holds the same Sprite object as the items entry it was taken from, so level and cost changes
     * after a result also apply to that grid entry.
     */
    private Sprite refineItem;
    /**
     * Catalysts, drawn with stones[i] in slot i + 1. The array grows one element at a time up to
     * four, and a removed catalyst leaves a null hole so the other indices keep their slots.
     */
    private Sprite[] stones;
    /**
     * Scratch copy used only while stones is enlarged by one element.
     */
    private Sprite[] tempStones;

    /**
     * Zero-based page of the grid; shown as pageIndex + 1.
     */
    private int pageIndex = 0;

    private int pageCount = 1;

    /**
     * Cursor column within the current page, 0 to columns - 1.
     */
    private int cursorColumn = 0;

    /**
     * Cursor row within the current page, 0 to rows - 1.
     */
    private int cursorRow = 0;

    /**
     * Absolute index into items. In grid mode paint recomputes it from page and cursor, so
     * onFireKey, consumeStone and updateDescription use the value from the last frame drawn.
     */
    private int selectedIndex = 0;

    /**
     * Top-left corners of the five refine slots: 0 is the equipment slot and 1 to 4 are the
     * catalyst slots. Paint refills them every frame.
     */
    private int[][] slotPositions = new int[5][2];

    /**
     * Focused refine slot, 0 to 4, used as an index into slotPositions while refineMode is true.
     */
    private int focusSlot;

    private Image studImage;

    private Image starImage;

    /**
     * True while focus is on the left panel's slots, false while it is on the inventory grid.
     */
    private boolean refineMode = false;

    /**
     * Percentage shown on screen, kept in the range 0 to 100 by the two places that sum it.
     */
    private int successRate;

    /**
     * Gold from the last loadItems, lowered locally after a successful refine.
     */
    private int gold;

    /**
     * Cost factor from loadItems; an item's refine cost is (level + 1) squared times this.
     */
    private int baseCost;

    /**
     * studImage is a sheet: paint takes the 20 by 20 cell at x 0 for the equipment slot and the
     * one at x 40 for catalyst slots. starImage supplies the 12 by 11 level star at x 9.
     */
    public RefineScreen2() {
        studImage = ImageCache.loadImage("/image/stiletto_studded.png");

        starImage = ImageCache.loadImage("/image/littlestar.png");
    }

    /**
     * Switches to game state 71 and requests the item list with a type byte of 2. waitingReply is
     * set after sending, so keys and taps are ignored until loadItems clears it.
     */
    public final void openRefine() {
        GameScreen.waitingReply = false;
        control.setGameState((byte) 71);
        Message packet = GameClientBase.newPacket(12001);
        packet.writeByte((byte) 2);
        GameScreen.getInstance().gameLogic.sendPacket(packet);
        GameScreen.waitingReply = true;
    }

    /**
     * Fields are read in the exact order the message carries them; reading one out of order shifts
     * every later value. Items with sprite 0 carry a level and a solid flag, items with sprite 2 a
     * rateBonus, and all items end with a label string.
     */
    public final void loadItems(Message msg) {
        // The first byte of the reply is read and discarded.
        msg.readByte();
        gold = msg.readInt();
        int count = msg.readByte();
        baseCost = msg.readInt();
        items = new Sprite[count];
        for (int i = 0; i < count; i++) {
            Sprite item = new Sprite();
            item.sprite = msg.readByte();
            item.spriteId = msg.readLong();
            item.count = msg.readByte();
            item.iconId = msg.readByte();
            // The icon file name is the iconId byte taken as unsigned 0..255.
            item.image = ImageCache.loadImage(new StringBuffer().append("/image/item/").append(item.iconId & 0xFF).append(".png").toString());
            if (item.sprite == 0) {
                item.level = msg.readByte();
                item.solid = msg.readBoolean();
                if (item.solid) {
                    // Refine cost grows with the square of the next level: at level 2 with
                    // baseCost 100 it is 3 * 3 * 100 = 900. Items that are not solid keep offsetX
                    // unset, and onFireKey rejects them before any cost is checked.
                    item.offsetX = (item.level + 1) * (item.level + 1) * baseCost;
                }
                // Every equipment entry gets its base chance from its level, whether or not it can
                // be refined.
                item.successRate = levelChance(item.level);
            } else if (item.sprite == 2) {
                item.rateBonus = msg.readByte();
            }
            item.label = msg.readString();
            // enabled true means the entry is drawn in the grid and can be picked.
            item.enabled = true;
            items[i] = item;
        }
        // Pages hold 16 cells on a small screen and 30 on a large one. 0 items give 1 page, 16
        // items on a small screen give 1 and 20 give 2.
        pageIndex = 0;
        if (!largeScreen) {
            pageCount = (items.length - 1) / 16 + 1;
        } else {
            pageCount = (items.length - 1) / 30 + 1;
        }
        GameScreen.waitingReply = false;
    }

    /**
     * Base chance in percent by level: 0 gives 20, 1 gives 10, 2 gives 5, 3 gives 2, 4 gives 1,
     * and any other level, 5 included, gives 0.
     */
    private static byte levelChance(byte level) {
        if (level == 0) {
            return 20;
        }
        if (level == 1) {
            return 10;
        }
        if (level == 2) {
            return 5;
        }
        if (level == 3) {
            return 2;
        }
        if (level == 4) {
            return 1;
        }
        return 0;
    }

    /**
     * Each result code 0 to 7 shows a message box of type 19, and only codes 2 and 3 change item
     * state. Any other code shows nothing, though waitingReply is still cleared below.
     */
    public final void onRefineResult(Message msg) {
        byte result = msg.readByte();
        if (result == 0) {
            MessageBox box = control.messageBox;
            String title = "\u64cd\u4f5c\u5931\u8d25";
            String content = "\u7cbe\u70bc\u6240\u9700\u7684\u91d1\u94b1\u4e0d\u8db3";
            box.show(title, content, (byte) 19);
        } else if (result == 1) {
            MessageBox box = control.messageBox;
            String title = "\u64cd\u4f5c\u5931\u8d25";
            String content = "\u6ca1\u6709\u8be5\u7269\u54c1";
            box.show(title, content, (byte) 19);
        } else if (result == 2) {
            MessageBox box = control.messageBox;
            String title = "\u64cd\u4f5c\u5931\u8d25";
            String content = "\u5f88\u62b1\u6b49\uff0c\u7cbe\u70bc\u5931\u8d25\uff0c\u8bf7\u7ee7\u7eed\u5c1d\u8bd5\uff01";
            box.show(title, content, (byte) 19);
            // On failure, level 4 falls to 0, levels 2 and 3 drop by one, and levels 0 and 1 stay.
            // Chance and cost are then recomputed: level 3 with baseCost 100 becomes level 2,
            // chance 5, cost 900. Gold is not changed here.
            if (refineItem.level == 4) {
                refineItem.level = 0;
            } else if (refineItem.level > 1) {
                refineItem.level = (byte) (refineItem.level - 1);
            }
            refineItem.successRate = levelChance(refineItem.level);
            refineItem.offsetX = (refineItem.level + 1) * (refineItem.level + 1) * baseCost;
            // The catalysts are dropped from their slots. Their grid entries keep the reduced
            // counts or hidden state they got when placed.
            resetSelection();
        } else if (result == 3) {
            MessageBox box = control.messageBox;
            String title = "\u64cd\u4f5c\u6210\u529f";
            String content = "\u606d\u559c\u4f60\uff0c\u7cbe\u70bc\u7269\u54c1\u6210\u529f!";
            box.show(title, content, (byte) 19);
            // The deduction uses offsetX before it is recomputed for the new level, the cost the
            // player confirmed. With baseCost 100, going from level 1 to 2 deducts 2 * 2 * 100 =
            // 400.
            gold -= refineItem.offsetX;
            // An item at level 5 keeps its level, chance and cost. Below 5 the level rises by one
            // and the next cost is computed for it.
            if (refineItem.level != 5) {
                refineItem.level = (byte) (refineItem.level + 1);
                refineItem.successRate = levelChance(refineItem.level);
                refineItem.offsetX = (refineItem.level + 1) * (refineItem.level + 1) * baseCost;
            }
            resetSelection();
        } else if (result == 4) {
            MessageBox box = control.messageBox;
            String title = "\u64cd\u4f5c\u5931\u8d25";
            String content = "\u88c5\u5907\u5df2\u8fbe\u5230\u9876\u7ea7\uff0c\u65e0\u9700\u7ee7\u7eed\u7cbe\u70bc\uff01";
            box.show(title, content, (byte) 19);
        } else if (result == 5) {
            MessageBox box = control.messageBox;
            String title = "\u64cd\u4f5c\u5931\u8d25";
            String content = "\u4e0d\u53ef\u4ee5\u4f7f\u7528\u975e\u7cbe\u70bc\u50ac\u5316\u5242\uff01";
            box.show(title, content, (byte) 19);
        } else if (result == 6) {
            MessageBox box = control.messageBox;
            String title = "\u64cd\u4f5c\u5931\u8d25";
            String content = "\u88c5\u5907\u7b49\u7ea7\u4e0d\u7b26\u5408\u8be5\u50ac\u5316\u5242\u4f7f\u7528\u8303\u56f4\uff01";
            box.show(title, content, (byte) 19);
        } else if (result == 7) {
            MessageBox box = control.messageBox;
            String title = "\u64cd\u4f5c\u5931\u8d25";
            String content = "\u975e\u6cd5\u64cd\u4f5c\uff0c\u5df2\u7ecf\u6ca1\u6709\u50ac\u5316\u7269\u54c1\u4e86\uff01";
            box.show(title, content, (byte) 19);
        }
        GameScreen.waitingReply = false;
    }

    /**
     * Clears every catalyst slot and resets the shown rate to the placed item's base chance.
     * refineItem must not be null.
     */
    private void resetSelection() {
        stones = null;
        successRate = refineItem.successRate;
    }


    /**
     * Handles the reply to the detail request sent by key 42. It writes the label to refineItem in
     * refine mode, otherwise to items[selectedIndex]. Input is blocked while waiting, so neither
     * the mode nor the cursor can change in between.
     */
    public final void updateDescription(Message msg) {
        if (refineMode) {
            refineItem.label = msg.readString();
        } else {
            items[selectedIndex].label = msg.readString();
        }
        GameScreen.waitingReply = false;
    }

    /**
     * Draws in a fixed order: background, the three panels, level stars, the five slots, grid
     * frames, item icons and counts, the focused label, focus corners, rate, page numbers, soft
     * key labels, and the waiting overlay last so it sits on top.
     */
    public final void paint(Graphics g) {
        int upperHeight;
        int itemRow;
        int itemColumn;
        g.setColor(5995907);
        g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
        UiRenderer.drawLabelWithIcon("\u7cbe\u70bc", 0, 0, g);
        int header = ImageCache.titleBar.getHeight();
        int softKeyHeight = ImageCache.softKeyImage.getHeight();
        int halfWidth = GameScreen.getScreenWidth() / 2;
        // Height of the area between the title bar and the soft key strip, minus a 6 px margin.
        // The lower panel gets what is left after upperHeight.
        int height = GameScreen.getScreenHeight() - header - (softKeyHeight + 6);
        if (!largeScreen) {
            upperHeight = 74 + UiConfig.lineHeight + 2 + 20;
        } else {
            upperHeight = 116 + UiConfig.lineHeight + 4 + 24;
        }
        UiRenderer.drawTiledImage(0, header, halfWidth, upperHeight, ImageCache.panelTile, 0, 0, ImageCache.panelTile.getWidth(), ImageCache.panelTile.getHeight(), g);
        UiRenderer.drawTiledImage(halfWidth + 0, header, halfWidth, upperHeight, ImageCache.panelTile, 0, 0, ImageCache.panelTile.getWidth(), ImageCache.panelTile.getHeight(), g);
        UiRenderer.drawTiledImage(0, header + upperHeight, GameScreen.getScreenWidth(), height - upperHeight, ImageCache.panelTile, 0, 0,
                ImageCache.panelTile.getWidth(), ImageCache.panelTile.getHeight(), g);
        if (refineMode) {
            if (refineItem != null && focusSlot == 0) {
                // One star per level, 14 px apart (i * 12 + i * 2), starting 76 px from the right
                // edge. The third star, i = 2, sits at width - 76 + 28.
                for (int i = 0; i < refineItem.level; i++) {
                    UiRenderer.drawImageRegion(GameScreen.getScreenWidth() - 20 - 56 + (i * 12 + (i << 1)),
                            header / 2, starImage, 9, 0, 12, 11, g);
                }
            }
        } else if (items != null && selectedIndex < items.length && items[selectedIndex] != null && items[selectedIndex].enabled) {
            for (int i = 0; i < items[selectedIndex].level; i++) {
                UiRenderer.drawImageRegion(GameScreen.getScreenWidth() - 20 - 56 + (i * 12 + (i << 1)),
                        header / 2, starImage, 9, 0, 12, 11, g);
            }
        }
        int rows = largeScreen ? 6 : 4;
        int columns = largeScreen ? 5 : 4;
        byte iconW = (byte) (ImageCache.slotFrame.getWidth() >> 1);
        byte iconH = (byte) ImageCache.slotFrame.getHeight();
        boolean updateSlots = false;
        // Touch regions are built only on the first frame that finds buttonRects null on a
        // pointer-capable device. Later frames reuse them.
        if (control.buttonRects == null && GameScreen.pointerEventsSupported) {
            // grid cells first, then the five refine slots
            control.buttonRects = new int[rows * columns + 5][4];
            updateSlots = true;
        }
        // The equipment slot is a 20 px cell centred in the left panel, placed 10 px up and left
        // of the midpoint above the label line.
        slotPositions[0][0] = halfWidth / 2 - 10;
        slotPositions[0][1] = header + (upperHeight - UiConfig.lineHeight) / 2 - 10;
        UiRenderer.drawImageRegion(slotPositions[0][0], slotPositions[0][1], studImage, 0, 0, 20, 20, g);
        if (refineItem != null) {
            UiRenderer.drawImageRegion(slotPositions[0][0] + 2, slotPositions[0][1] + 2, refineItem.image, 0, 0,
                    refineItem.image.getWidth(), refineItem.image.getHeight(), g);
        }
        // The catalyst slots sit around slot 0 as upper-left (1), upper-right (2), lower-left (3)
        // and lower-right (4). On a small screen they are 25 px off sideways and 30 px vertically;
        // on a large screen, 30 px and 35 px.
        slotPositions[1][0] = largeScreen ? halfWidth / 2 - 40 : halfWidth / 2 - 35;
        slotPositions[1][1] = largeScreen ? header + (upperHeight - UiConfig.lineHeight) / 2 - 45 : header + (upperHeight - UiConfig.lineHeight) / 2 - 40;
        UiRenderer.drawImageRegion(slotPositions[1][0], slotPositions[1][1], studImage, 40, 0, 20, 20, g);
        slotPositions[2][0] = largeScreen ? halfWidth / 2 + 20 : halfWidth / 2 + 15;
        slotPositions[2][1] = largeScreen ? header + (upperHeight - UiConfig.lineHeight) / 2 - 45 : header + (upperHeight - UiConfig.lineHeight) / 2 - 40;
        UiRenderer.drawImageRegion(slotPositions[2][0], slotPositions[2][1], studImage, 40, 0, 20, 20, g);
        slotPositions[3][0] = largeScreen ? halfWidth / 2 - 40 : halfWidth / 2 - 35;
        slotPositions[3][1] = largeScreen ? header + (upperHeight - UiConfig.lineHeight) / 2 + 25 : header + (upperHeight - UiConfig.lineHeight) / 2 + 20;
        UiRenderer.drawImageRegion(slotPositions[3][0], slotPositions[3][1], studImage, 40, 0, 20, 20, g);
        slotPositions[4][0] = largeScreen ? halfWidth / 2 + 20 : halfWidth / 2 + 15;
        slotPositions[4][1] = largeScreen ? header + (upperHeight - UiConfig.lineHeight) / 2 + 25 : header + (upperHeight - UiConfig.lineHeight) / 2 + 20;
        UiRenderer.drawImageRegion(slotPositions[4][0], slotPositions[4][1], studImage, 40, 0, 20, 20, g);
        // Catalyst icons are inset 1 px inside their slot frames.
        for (int i = 0; stones != null && i < stones.length; i++) {
            if (stones[i] != null) {
                UiRenderer.drawImageRegion(slotPositions[i + 1][0] + 1, slotPositions[i + 1][1] + 1, stones[i].image, 0, 0,
                        stones[i].image.getWidth(), stones[i].image.getHeight(), g);
            }
        }
        // Slot regions fill the last five buttonRects entries, so subtracting rows * columns gives
        // the slot number back. onPointerPressed gets the same number as 5 - (length - i).
        if (updateSlots) {
            for (int idx = rows * columns; idx < rows * columns + 5; idx++) {
                control.buttonRects[idx][0] = slotPositions[idx - rows * columns][0];
                control.buttonRects[idx][1] = slotPositions[idx - rows * columns][1];
                control.buttonRects[idx][2] = 20;
                control.buttonRects[idx][3] = 20;
            }
        }
        int startX = 0;
        int offsetY = 0;
        int column = 0;
        for (; column < columns; column++) {
            for (int row = 0; row < rows; row++) {
                // The outer loop steps x and the inner loop steps y. The touch region for the frame
                // in column c and row r is stored at c * rows + r; onPointerPressed relies on that
                // when it splits an index with / rows and % rows.
                int x = startX + (halfWidth * 3 - columns * (largeScreen ? 24 : 20) >> 1) + (largeScreen ? 8 : 3);
                int y = header + offsetY + (largeScreen ? 10 : 7) + (largeScreen ? -1 : 10);
                // Grid frames are hidden while a reply is pending.
                if (!GameScreen.waitingReply) {
                    UiRenderer.drawImageRegion(x, y, ImageCache.slotFrame, 0, 0, iconW, iconH, g);
                }
                if (updateSlots) {
                    control.buttonRects[column * rows + row][0] = x;
                    control.buttonRects[column * rows + row][1] = y;
                    control.buttonRects[column * rows + row][2] = iconW;
                    control.buttonRects[column * rows + row][3] = iconH;
                }
                // Rows step 20 px down on a small screen and 24 px on a large one.
                offsetY += largeScreen ? 24 : 20;
            }
            // Columns step 19 px across on a small screen and 21 px on a large one.
            startX += largeScreen ? 21 : 19;
            offsetY = 0;
        }
        // First item index of the current page; page 1 on a small screen starts at 16.
        int pageStart = pageIndex * (largeScreen ? 30 : 16);
        int pageSlots = largeScreen ? 30 : 16;
        for (int i = pageStart; items != null && i < items.length && i < pageStart + pageSlots; i++) {
            if (items[i] != null && items[i].enabled) {
                // Within a page, item i goes to x-step i % columns and y-step i / columns. On a
                // small screen, item 6 of a page lands at x-step 2, y-step 1. This matches
                // selectedIndex = cursorRow * columns + cursorColumn.
                itemColumn = i % columns;
                // Taking i modulo the page size keeps the row page-relative. Page sizes are
                // multiples of columns, so i % columns is page-relative as well: item 22 on a
                // small screen lands at x-step 2, y-step 1 of page 1.
                itemRow = i % (columns * rows) / columns;
                UiRenderer.drawImageRegion(itemColumn * (largeScreen ? 21 : 19) + (halfWidth * 3 - columns * (largeScreen ? 24 : 20) >> 1) + (largeScreen ? 10 : 4),
                        header + itemRow * (largeScreen ? 24 : 20) + (largeScreen ? 10 : 7) + (largeScreen ? 1 : 11),
                        items[i].image, 0, 0, items[i].image.getWidth(), items[i].image.getHeight(), g);
                // Stack counts are drawn only for count above 1. The units digit comes from
                // smallDigits at 5 * (count % 10), and the tens digit appears only above 9. Count
                // 23 uses the cells at x 10 and 15.
                if (items[i].count <= 1) continue;
                if (items[i].count > 9) {
                    UiRenderer.drawImageRegion(itemColumn * (largeScreen ? 21 : 19) + (halfWidth * 3 - columns * (largeScreen ? 24 : 20) >> 1) + (largeScreen ? 9 : 4)
                                    + items[i].image.getWidth() - 10,
                            header + itemRow * (largeScreen ? 24 : 20) + (largeScreen ? 10 : 7)
                                    + items[i].image.getHeight() - ImageCache.smallDigits.getHeight() + (largeScreen ? 0 : 11),
                            ImageCache.smallDigits, 5 * (items[i].count / 10 % 10), 0, 5, ImageCache.smallDigits.getHeight(), g);
                }
                UiRenderer.drawImageRegion(itemColumn * (largeScreen ? 21 : 19) + (halfWidth * 3 - columns * (largeScreen ? 24 : 20) >> 1) + (largeScreen ? 9 : 4)
                                + items[i].image.getWidth() - 5,
                        header + itemRow * (largeScreen ? 24 : 20) + (largeScreen ? 10 : 7)
                                + items[i].image.getHeight() - ImageCache.smallDigits.getHeight() + (largeScreen ? 0 : 11),
                        ImageCache.smallDigits, 5 * (items[i].count % 10), 0, 5, ImageCache.smallDigits.getHeight(), g);
            }
        }
        if (refineMode) {
            if (focusSlot == 0) {
                if (refineItem != null) {
                    g.setColor(1326079);
                    UiRenderer.drawScrollList(refineItem.label, 0 + (largeScreen ? 14 : 9), header + upperHeight + (largeScreen ? 10 : 8),
                            GameScreen.getScreenWidth() - ((largeScreen ? 14 : 9) << 1), height - upperHeight - ((largeScreen ? 10 : 8) << 1), g);
                }
            } else if (stones != null && focusSlot - 1 < stones.length && stones[focusSlot - 1] != null) {
                g.setColor(1326079);
                UiRenderer.drawScrollList(stones[focusSlot - 1].label, 0 + (largeScreen ? 14 : 9), header + upperHeight + (largeScreen ? 10 : 8),
                        GameScreen.getScreenWidth() - ((largeScreen ? 14 : 9) << 1), height - upperHeight - ((largeScreen ? 10 : 8) << 1), g);
            }
        } else if (items != null) {
            // Turns the cursor back into an absolute index. On a small screen, page 1, row 2,
            // column 3 gives 2 * 4 + 3 + 16 = 27. An empty cell past the end of items shows no
            // label.
            selectedIndex = cursorRow * columns + cursorColumn + pageIndex * (columns * rows);
            if (selectedIndex < items.length && items[selectedIndex] != null && items[selectedIndex].enabled) {
                g.setColor(1326079);
                UiRenderer.drawScrollList(items[selectedIndex].label, 0 + (largeScreen ? 14 : 9), header + upperHeight + (largeScreen ? 10 : 8),
                        GameScreen.getScreenWidth() - ((largeScreen ? 14 : 9) << 1), height - upperHeight - ((largeScreen ? 10 : 8) << 1), g);
            }
        }
        if (refineMode) {
            // The focus corners extend 2 px past the 20 px slot on every side.
            UiRenderer.drawMiniCorners(slotPositions[focusSlot][0] - 2, slotPositions[focusSlot][1] - 2, iconW + 4, iconH + 4, g);
        } else {
            // Uses the same position formula as the grid frames, so the corners frame the cursor
            // cell.
            UiRenderer.drawMiniCorners(cursorColumn * (largeScreen ? 21 : 19) + (halfWidth * 3 - columns * (largeScreen ? 24 : 20) >> 1) + (largeScreen ? 8 : 3) - 2,
                    header + cursorRow * (largeScreen ? 24 : 20) + (largeScreen ? 10 : 7) + (largeScreen ? -1 : 10) - 2,
                    iconW + 4, iconH + 4, g);
        }
        g.setColor(1326079);
        // Anchor 17 is Graphics.HCENTER | TOP, which centres the rate text in the left panel.
        g.drawString(new StringBuffer().append("\u6210\u529f\u7387").append(successRate).append("%").toString(), halfWidth / 2,
                header + upperHeight - (largeScreen ? 23 : 21), 17);
        // Draws the current page number, then the pageDigits cell at index 10 (x 80 or 60 for 8 or
        // 6 px wide cells), then the page count at the right edge.
        UiRenderer.drawNumberImages(pageIndex + 1, GameScreen.getScreenWidth() - 18 - ((largeScreen ? 8 : 6) << 1),
                header + upperHeight - (largeScreen ? 18 : 15), ImageCache.pageDigits, largeScreen ? 8 : 6, g, 20);
        UiRenderer.drawImageRegion(GameScreen.getScreenWidth() - 18 - (largeScreen ? 8 : 6),
                header + upperHeight - (largeScreen ? 18 : 15), ImageCache.pageDigits, largeScreen ? 80 : 60, 0,
                largeScreen ? 8 : 6, largeScreen ? 12 : 9, g);
        UiRenderer.drawNumberImages(pageCount, GameScreen.getScreenWidth() - 18,
                header + upperHeight - (largeScreen ? 18 : 15), ImageCache.pageDigits, largeScreen ? 8 : 6, g, 20);
        UiRenderer.drawNameTags("\u83dc\u5355", "\u8fd4\u56de", g);
        // The same test as in onPointerPressed and key 42: either an equipment entry is selected
        // in the grid, or an item sits in the focused equipment slot. It picks which soft-button
        // set is drawn.
        if ((!refineMode && items != null && selectedIndex < items.length && items[selectedIndex] != null && items[selectedIndex].sprite == 0
                && items[selectedIndex].enabled) || (refineItem != null && focusSlot == 0 && refineMode)) {
            UiRenderer.drawBottomAligned(GameScreen.getScreenWidth() >> 1, 8, 24, g);
            UiRenderer.drawBottomAligned(GameScreen.getScreenWidth() >> 1, 5, 20, g);
        } else {
            UiRenderer.drawBottomAligned(GameScreen.getScreenWidth() / 2, 5, 17, g);
        }
        if (GameScreen.waitingReply) {
            UiRenderer.drawCenteredMessage(null, g);
        }
    }

    /**
     * Soft-button areas are tested first, then the grid and slot regions that paint built.
     * buttonRects must already exist, which only happens on pointer-capable devices after a frame.
     * Tapping the cell or slot that already has focus acts like key -6.
     */
    public final void onPointerPressed(int x, int y) {
        if (GameScreen.waitingReply) {
            return;
        }
        if ((!refineMode && items != null && selectedIndex < items.length && items[selectedIndex] != null && items[selectedIndex].sprite == 0
                && items[selectedIndex].enabled) || (refineItem != null && focusSlot == 0 && refineMode)) {
            // With equipment selected, button area 0 asks for details (key 42) and area 2 turns
            // the page (key 35). Otherwise only area 1 is checked, and it turns the page.
            if (UiRenderer.isInsideRect(x, y, UiConfig.buttonBounds[0][0], UiConfig.buttonBounds[0][1],
                    UiConfig.buttonBounds[0][2], UiConfig.buttonBounds[0][3])) {
                onKeyAction(42);
                return;
            } else if (UiRenderer.isInsideRect(x, y, UiConfig.buttonBounds[2][0], UiConfig.buttonBounds[2][1],
                    UiConfig.buttonBounds[2][2], UiConfig.buttonBounds[2][3])) {
                onKeyAction(35);
                return;
            }
        } else if (UiRenderer.isInsideRect(x, y, UiConfig.buttonBounds[1][0], UiConfig.buttonBounds[1][1],
                UiConfig.buttonBounds[1][2], UiConfig.buttonBounds[1][3])) {
            onKeyAction(35);
            return;
        }
        for (int i = 0; i < control.buttonRects.length; i++) {
            if (UiRenderer.isInsideRect(x, y, control.buttonRects[i][0], control.buttonRects[i][1], control.buttonRects[i][2], control.buttonRects[i][3])) {
                // The last five regions are the refine slots; earlier ones are grid cells.
                if (i >= control.buttonRects.length - 5) {
                    refineMode = true;
                    if (focusSlot == 5 - (control.buttonRects.length - i)) {
                        onKeyAction(-6);
                        return;
                    }
                    focusSlot = 5 - (control.buttonRects.length - i);
                    return;
                } else {
                    // A tap on a grid cell moves only the cursor. The page stays, and
                    // selectedIndex follows on the next paint.
                    refineMode = false;
                    // Splits a grid region index back into cursor coordinates with the same row
                    // count used to build it. On a small screen, index 9 gives cursorColumn 2 and
                    // cursorRow 1.
                    if (cursorColumn == i / (largeScreen ? 6 : 4) && cursorRow == i % (largeScreen ? 6 : 4)) {
                        onKeyAction(-6);
                        return;
                    }
                    cursorColumn = i / (largeScreen ? 6 : 4);
                    cursorRow = i % (largeScreen ? 6 : 4);
                    return;
                }
            }
        }
    }

    public final void onKeyAction(int keyCode) {
        if (GameScreen.waitingReply) {
            return;
        }
        switch (keyCode) {
            case 35: {
                // Turns the page, wrapping from the last back to the first. pageCount is at least
                // 1, so the modulo is defined; with 2 pages the index goes 0, 1, 0.
                pageIndex = (pageIndex + 1) % pageCount;
                return;
            }
            case 42: {
                // Asks for the selected equipment's details and blocks input until a reply clears
                // waitingReply. Refine mode uses the placed item's id, otherwise the inventory
                // entry's id.
                if ((!refineMode && items != null && selectedIndex < items.length && items[selectedIndex] != null && items[selectedIndex].sprite == 0
                        && items[selectedIndex].enabled) || (refineItem != null && focusSlot == 0 && refineMode)) {
                    Message packet = GameClientBase.newPacket(10717);
                    if (refineMode) {
                        packet.writeLong(refineItem.spriteId);
                    } else {
                        packet.writeLong(items[selectedIndex].spriteId);
                    }
                    GameScreen.getInstance().gameLogic.sendPacket(packet);
                    GameScreen.waitingReply = true;
                }
                break;
            }
            // In refine mode slot 0 moves to 1, slots 3 and 4 move to 0, and slots 1 and 2 stay.
            // In the grid the row moves back one, wrapping from row 0 to the last row.
            case -1: {
                if (refineMode) {
                    if (focusSlot == 0) {
                        focusSlot = 1;
                    } else if (focusSlot == 3) {
                        focusSlot = 0;
                    } else if (focusSlot == 4) {
                        focusSlot = 0;
                    }
                } else {
                    cursorRow = (cursorRow + (largeScreen ? 6 : 4) - 1) % (largeScreen ? 6 : 4);
                }
                return;
            }
            // In refine mode slot 0 moves to 3, slots 1 and 2 move to 0, and slots 3 and 4 stay.
            // In the grid the row moves forward one and wraps.
            case -2: {
                if (refineMode) {
                    if (focusSlot == 0) {
                        focusSlot = 3;
                    } else if (focusSlot == 1) {
                        focusSlot = 0;
                    } else if (focusSlot == 2) {
                        focusSlot = 0;
                    }
                } else {
                    cursorRow = (cursorRow + 1) % (largeScreen ? 6 : 4);
                }
                return;
            }
            // In refine mode slot 2 moves to 1 and slot 4 to 3. In the grid, column 0 hands focus
            // to the equipment slot; any other column moves one left.
            case -3: {
                if (refineMode) {
                    if (focusSlot == 2) {
                        focusSlot = 1;
                    } else if (focusSlot == 4) {
                        focusSlot = 3;
                    }
                } else if (cursorColumn == 0) {
                    refineMode = true;
                    focusSlot = 0;
                } else {
                    cursorColumn = (cursorColumn + (largeScreen ? 5 : 4) - 1) % (largeScreen ? 5 : 4);
                }
                return;
            }
            // The right-hand and centre slots (0, 2 and 4) return focus to the grid at its
            // top-left cell; slots 1 and 3 move to their right neighbours. In the grid the column
            // moves right and wraps.
            case -4: {
                if (refineMode) {
                    if (focusSlot == 0) {
                        refineMode = false;
                        cursorColumn = 0;
                        cursorRow = 0;
                    } else if (focusSlot == 1) {
                        focusSlot = 2;
                    } else if (focusSlot == 2) {
                        refineMode = false;
                        cursorColumn = 0;
                        cursorRow = 0;
                    } else if (focusSlot == 3) {
                        focusSlot = 4;
                    } else if (focusSlot == 4) {
                        refineMode = false;
                        cursorColumn = 0;
                        cursorRow = 0;
                    }
                } else {
                    cursorColumn = (cursorColumn + 1) % (largeScreen ? 5 : 4);
                }
                return;
            }
            // Opens a two-option menu: type 32 for a focused slot, type 31 for the grid.
            case -5:
            case -6: {
                if (refineMode) {
                    Menu menu = GameScreen.getInstance().menu;
                    String[] options = {"(1)\u53d6\u4e0b", "(2)\u7cbe\u70bc"};
                    menu.show(options, (byte) 32, false, true);
                } else {
                    Menu menu = GameScreen.getInstance().menu;
                    String[] options = {"(1)\u653e\u4e0a", "(2)\u7cbe\u70bc"};
                    menu.show(options, (byte) 31, false, true);
                }
                return;
            }
            // Leaves for game state 30 and drops the screen's reference to this panel.
            case -7: {
                control.setGameState((byte) 30);
                control.refinePanel = null;
                return;
            }
            default:
                return;
        }
    }

    /**
     * keyCode 0 takes off whatever the focused slot holds and recomputes the rate; keyCode 1 goes
     * to the cost check.
     */
    public final void onSoftKey(int keyCode) {
        switch (keyCode) {
            case 0: {
                if (focusSlot == 0) {
                    // The first items entry with the same id is shown again, and the slot is
                    // emptied.
                    if (refineItem != null) {
                        long targetId = refineItem.spriteId;
                        Sprite[] itemList = items;
                        for (int i = 0; i < itemList.length; i++) {
                            if (itemList[i] == null || itemList[i].spriteId != targetId) continue;
                            itemList[i].enabled = true;
                            break;
                        }
                        refineItem = null;
                    } else {
                        MessageBox box = control.messageBox;
                        String title = null;
                        String content = "\u6ca1\u6709\u653e\u7cbe\u70bc\u7684\u88c5\u5907\u5728\u4e0a\u9762";
                        box.show(title, content, (byte) 19);
                    }
                } else if (stones != null && focusSlot - 1 < stones.length && stones[focusSlot - 1] != null) {
                    Sprite[] itemList = items;
                    long targetId = stones[focusSlot - 1].spriteId;
                    boolean removed = false;
                    for (int i = 0; !removed && i < itemList.length; i++) {
                        if (itemList[i] == null || itemList[i].spriteId != targetId) continue;
                        if (itemList[i].enabled) {
                            itemList[i].count = (byte) (itemList[i].count + 1);
                        } else {
                            itemList[i].enabled = true;
                        }
                        removed = true;
                    }
                    // Leaves a null hole, so stones keeps its length and the other catalysts keep
                    // their slots.
                    stones[focusSlot - 1] = null;
                } else {
                    MessageBox box = control.messageBox;
                    String title = null;
                    String content = "\u6ca1\u6709\u653e\u6253\u5b54\u7684\u50ac\u5316\u5242\u5728\u4e0a\u9762";
                    box.show(title, content, (byte) 19);
                }
                // Rate = item base chance + sum of catalyst rateBonus values, capped at 100. A base
                // of 10 with catalysts of 30, 40 and 50 gives 130, shown as 100.
                int totalRate = 0;
                if (refineItem != null) {
                    totalRate = 0 + refineItem.successRate;
                }
                if (stones != null) {
                    for (int i = 0; i < stones.length; i++) {
                        if (stones[i] != null) {
                            totalRate += stones[i].rateBonus;
                        }
                    }
                }
                if (totalRate > 100) {
                    totalRate = 100;
                }
                successRate = totalRate;
                return;
            }
            case 1: {
                showRefineConfirm();
                return;
            }
        }
    }

    /**
     * keyCode 0 places the selected grid entry into a slot; keyCode 1 goes to the cost check.
     */
    public final void onFireKey(int keyCode) {
        switch (keyCode) {
            case 0: {
                // A hidden entry, whose last item is already placed, cannot be picked again.
                if (items != null && selectedIndex < items.length && items[selectedIndex] != null
                        && !items[selectedIndex].enabled) {
                    return;
                }
                if (items != null && selectedIndex < items.length && items[selectedIndex] != null) {
                    if (items[selectedIndex].sprite == 0) {
                        // Only solid equipment can be placed, and only while the equipment slot is
                        // empty.
                        if (items[selectedIndex].solid) {
                            if (refineItem == null) {
                                refineItem = new Sprite();
                                refineItem = items[selectedIndex];
                                items[selectedIndex].enabled = false;
                                consumeStone();
                                return;
                            } else {
                                MessageBox box = control.messageBox;
                                String title = null;
                                String content = "\u7cbe\u70bc\u7684\u88c5\u5907\u53ea\u80fd\u653e\u4e00\u4e2a";
                                box.show(title, content, (byte) 19);
                                return;
                            }
                        } else {
                            MessageBox box = control.messageBox;
                            String title = null;
                            String content = "\u8be5\u88c5\u5907\u4e0d\u7528\u7cbe\u70bc\u6216\u4e0d\u80fd\u7cbe\u70bc";
                            box.show(title, content, (byte) 19);
                            return;
                        }
                    }
                    // Only entries with sprite 2 are catalysts. Entries with other sprite values
                    // are ignored.
                    if (items[selectedIndex].sprite == 2) {
                        if (stones == null) {
                            stones = new Sprite[1];
                            stones[0] = items[selectedIndex];
                            consumeStone();
                        } else if (stones.length < 4) {
                            tempStones = new Sprite[stones.length];
                            copyArray(stones, tempStones);
                            stones = new Sprite[tempStones.length + 1];
                            copyArray(tempStones, stones);
                            stones[tempStones.length] = items[selectedIndex];
                            // Runs after the catalyst is stored, so the recomputed rate already
                            // includes its rateBonus.
                            consumeStone();
                        } else {
                            // With four elements the first null hole takes the catalyst. If there
                            // is none, a message is shown instead.
                            Sprite[] itemList = stones;
                            boolean hasFree = false;
                            for (int i = 0; i < itemList.length; i++) {
                                if (itemList[i] == null) {
                                    hasFree = true;
                                    break;
                                }
                            }
                            if (hasFree) {
                                for (int i = 0; i < stones.length; i++) {
                                    if (stones[i] != null) continue;
                                    stones[i] = items[selectedIndex];
                                    consumeStone();
                                    break;
                                }
                            } else {
                                MessageBox box = control.messageBox;
                                String title = null;
                                String content = "\u6700\u591a\u53ea\u80fd\u653e4\u4e2a\u50ac\u5316\u5242\u7269\u54c1";
                                box.show(title, content, (byte) 19);
                            }
                        }
                    }
                }
                return;
            }
            case 1: {
                showRefineConfirm();
                return;
            }
        }
    }

    /**
     * Recomputes the shown rate with the same capped sum as onSoftKey, then takes the selected
     * entry off the grid.
     */
    private void consumeStone() {
        int totalRate = 0;
        if (refineItem != null) {
            totalRate = 0 + refineItem.successRate;
        }
        if (stones != null) {
            for (int i = 0; i < stones.length; i++) {
                if (stones[i] != null) {
                    totalRate += stones[i].rateBonus;
                }
            }
        }
        if (totalRate > 100) {
            totalRate = 100;
        }
        successRate = totalRate;
        // Placing an entry takes one off its stack. When count is 1 or less the entry is hidden
        // instead, so a single item cannot be picked twice. This reads selectedIndex, so it must
        // run before the cursor moves.
        if (items[selectedIndex].count > 1) {
            items[selectedIndex].count = (byte) (items[selectedIndex].count - 1);
        } else {
            items[selectedIndex].enabled = false;
        }
    }

    /**
     * Copies src.length references; dest must be at least that long.
     */
    private static void copyArray(Sprite[] src, Sprite[] dest) {
        for (int i = 0; i < src.length; i++) {
            dest[i] = src[i];
        }
    }

    /**
     * Compares the item's cost with the gold known locally. Too little gold shows a type 19 box
     * with the required amount; enough gold shows a type 44 box with the cost. An empty equipment
     * slot shows a type 19 box.
     */
    private void showRefineConfirm() {
        if (refineItem != null) {
            if (refineItem.offsetX > gold) {
                MessageBox box = control.messageBox;
                String title = null;
                StringBuffer content = new StringBuffer().append("\u7cbe\u70bc\u8d39\u7528\u4e0d\u591f!\u9700\u8981\u91d1\u5e01").append(refineItem.offsetX);
                String contentStr = content.toString();
                box.show(title, contentStr, (byte) 19);
            } else {
                MessageBox box = control.messageBox;
                String title = null;
                StringBuffer content = new StringBuffer().append("\u7cbe\u70bc\u8be5\u7269\u54c1\u5c06\u6d88\u8d39\u91d1\u5e01").append(refineItem.offsetX).append("\uff0c\u662f\u5426\u7ee7\u7eed\uff1f");
                String contentStr = content.toString();
                box.show(title, contentStr, (byte) 44);
            }
        } else {
            MessageBox box = control.messageBox;
            String title = null;
            String content = "\u8bf7\u653e\u4e0a\u9700\u8981\u7cbe\u70bc\u7684\u88c5\u5907";
            box.show(title, content, (byte) 19);
        }
    }

    /**
     * Packet layout: the item id as a long, a count byte, then that many catalyst ids in slot
     * order with holes skipped. stones [A, null, B] gives count 2 followed by A and B. refineItem
     * must not be null.
     */
    public final void sendRefine() {
        Message packet = GameClientBase.newPacket(12005);
        packet.writeLong(refineItem.spriteId);
        if (stones == null || countStones(stones) == 0) {
            packet.writeByte((byte) 0);
        } else {
            // The count comes from countStones, so it matches the number of ids written below.
            packet.writeByte((byte) countStones(stones));
            for (int i = 0; i < stones.length; i++) {
                if (stones[i] != null) {
                    packet.writeLong(stones[i].spriteId);
                }
            }
        }
        GameScreen.getInstance().gameLogic.sendPacket(packet);
        GameScreen.waitingReply = true;
    }

    /**
     * Counts the non-null catalyst slots; [A, null, B] gives 2.
     */
    private static int countStones(Sprite[] stones) {
        int count = 0;
        for (int i = 0; i < stones.length; i++) {
            if (stones[i] != null) {
                count++;
            }
        }
        return count;
    }
}
