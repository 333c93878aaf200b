/*
 * Runs the client's refine screen. sendOpenRequest switches the game state and asks the server for
 * the item list, loadItems fills the grid from the reply, and paint draws the grid, a tool slot,
 * four catalyst slots and the current success rate. Key and pointer input move a cursor over
 * either the grid or the five slots, as chosen by toolboxFocused. Menu choices reach handleSelect
 * and handleAction, which place or remove items and ask for confirmation. sendRefine posts the
 * tool and catalyst ids, and onRefineResult applies the reply to the tool's level, cost and rate.
 * GameScreen.waitingReply is shared: each send sets it, each reply handler clears it, and the key
 * and pointer handlers return early while it is set.
 */
package unnamed;

import cn.jalbevik.mgup.client.GameClientBase;
import cn.jalbevik.mgup.client.Message;
import cn.jalbevik.spacetime.control.GameScreen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds one refine session: the server's item list, the tool and catalysts taken from it, and the
 * cursor and page used to browse it.
 */
public final class RefineScreen {
    /**
     * bigScreen is read once when this object is built, so every layout choice below uses the
     * value from that moment.
     */
    private GameScreen screen = GameScreen.getInstance();
    private boolean bigScreen = GameScreen.bigScreen;

    /**
     * page is zero-based. After loadItems, pageCount is at least 1, and command 35 keeps page
     * below it.
     */
    private int page = 0, pageCount = 1;
    /**
     * selectedIndex is recomputed in paint from the cursor and page, so between a cursor move and
     * the next paint it still points at the previously shown item.
     */
    private int cursorColumn = 0, cursorRow = 0, selectedIndex = 0;
    /**
     * Five x,y pairs for the tool slot (index 0) and catalyst slots 1 to 4, filled on every paint
     * and read by the focus frame and the pointer hit boxes.
     */
    private int[][] slotPositions = new int[5][2];
    /**
     * Slot under focus while toolboxFocused is true, in the range 0 to 4. Slot n above 0 shows
     * scrap[n - 1].
     */
    private int selectedSlot;

    private Image frameImage, starImage;

    /**
     * When true, arrows and taps act on the five slots; otherwise they act on the item grid.
     */
    private boolean toolboxFocused = false;

    /**
     * successRate is the percentage shown on screen. gold comes from the server and is reduced
     * locally after a success. costBase scales each tool's refine cost.
     */
    private int successRate, gold, costBase;

    /**
     * items keeps the server's order. An entry with enabled false is hidden from the grid, for
     * example while it sits in a slot.
     */
    private Sprite[] items;
    /**
     * tool is not a copy: it is the same Sprite object as the grid entry it was taken from, so
     * changes to level or label show on both.
     */
    private Sprite tool;
    /**
     * scrap holds up to four catalysts and may contain null holes left by removal. catalystBuffer
     * is only a scratch array used while scrap grows.
     */
    private Sprite[] scrap, catalystBuffer;

    public RefineScreen() {
        frameImage = ImageCache.loadImage("/image/stiletto_studded.png");
        starImage = ImageCache.loadImage("/image/littlestar.png");
    }

    //Show the refine screen and request its items.

    public final void sendOpenRequest() {
        GameScreen.waitingReply = false;
        screen.setGameState((byte) 71);
        // Packet 12001 carries a single byte, 2, and loadItems parses the reply.
        Message msg = GameClientBase.newPacket(12001);
        msg.writeByte((byte) 2);
        GameScreen.getInstance().gameLogic.sendPacket(msg);
        // waitingReply stays set until loadItems clears it, and input handlers return early while it is
        // set.
        GameScreen.waitingReply = true;
    }

    //Load items for refinment.
    //@param msg Message.

    public final void loadItems(Message msg) {
        // The first byte of the reply is read and dropped. The reads that follow must keep the
        // server's field order: gold, item count, then costBase.
        msg.readByte();
        gold = msg.readInt();
        byte itemCount = msg.readByte();
        costBase = msg.readInt();
        // The count is a signed byte, so a value above 127 arrives negative and makes this
        // allocation throw NegativeArraySizeException.
        items = new Sprite[itemCount];
        int index = 0;
        while (index < itemCount) {
            Sprite item = new Sprite();
            item.sprite = msg.readByte();
            item.spriteId = msg.readLong();
            item.count = msg.readByte();
            item.iconId = msg.readByte();
            // The mask reads the icon id as unsigned, so a byte of -56 loads /image/item/200.png.
            item.image = ImageCache.loadImage(new StringBuffer("/image/item/").append(item.iconId & 255).append(".png").toString());
            // Type 0 is a tool, with a level and a refinable flag. Type 2 is a catalyst, whose
            // rateBonus is added to the success rate. These fields are present only for their own
            // type.
            if (item.sprite == 0) {
                item.level = msg.readByte();
                item.solid = msg.readBoolean();
                if (item.solid) {
                    // Refine cost grows with the square of the next level number. For example, a
                    // level 2 tool with costBase 50 costs 3 * 3 * 50 = 450 gold.
                    item.offsetX = (item.level + 1) * (item.level + 1) * costBase;
                }
                item.successRate = chanceForLevel(item.level);
            } else if (item.sprite == 2) {
                item.rateBonus = msg.readByte();
            }
            item.label = msg.readString();
            item.enabled = true;
            items[index] = item;
            index++;
        }
        // Every fresh list starts on the first page, because the old page index may exceed the new
        // pageCount.
        page = 0;
        if (!bigScreen) {
            // pageCount is never below 1, which keeps the modulo in handleCommand(35) from
            // dividing by zero. For example, 16 items on the 16-cell layout give 1 page and 20
            // give 2.
            pageCount = (items.length - 1) / 16 + 1;
        } else {
            // The big layout shows 30 cells per page, 5 columns by 6 rows. For example, 31 items
            // give 2 pages.
            pageCount = (items.length - 1) / 30 + 1;
        }
        // Clearing this flag re-enables input and removes the waiting overlay in paint.
        GameScreen.waitingReply = false;
    }

    //Success chance in percent for a tool of the given level
    private static byte chanceForLevel(byte level) {
        // Levels 0 to 4 give 20, 10, 5, 2 and 1 percent. Any other level, including 5 and negative
        // values, gives 0.
        if (level == 0) return 20;
        if (level == 1) return 10;
        if (level == 2) return 5;
        if (level == 3) return 2;
        if (level == 4) return 1;
        return 0;
    }

    /**
     * Handles the server's refine outcome byte. Codes 2 and 3 change the tool and use up the
     * catalysts, codes 0, 1 and 4 to 7 only show a message box, and any other code only clears
     * waitingReply. Codes 2 and 3 dereference tool, so they expect a tool to be in place.
     */
    public final void onRefineResult(Message msg) {
        byte result;
        if ((result = msg.readByte()) == 0) {
            screen.messageBox.show("Hoạt động không thành công", "Tinh chỉnh tình trạng thiếu tiền là cần thiết", (byte) 19);
        } else if (result == 1) {
            screen.messageBox.show("Hoạt động không thành công", "Không phải bài viết", (byte) 19);
        } else if (result == 2) {
            screen.messageBox.show("Hoạt động không thành công", "Xin lỗi, tinh chỉnh không, hãy thử!", (byte) 19);
            // After a failure, level 4 falls to 0, and levels 2, 3 and 5 fall by one, while levels
            // 0 and 1 stay. For example, a level 3 tool drops to 2, its rate becomes 5 and its
            // cost 9 * costBase.
            if (tool.level == 4) {
                tool.level = 0;
            } else if (tool.level > 1) {
                tool.level--;
            }
            tool.successRate = chanceForLevel(tool.level);
            tool.offsetX = (tool.level + 1) * (tool.level + 1) * costBase;
            // Catalysts are consumed on failure as well as on success, and the rate shown falls
            // back to the tool's own chance.
            clearCatalysts();
        } else if (result == 3) {
            screen.messageBox.show("Hoạt động thành công", "Xin chúc mừng, tinh chế thành công các mục! Giữ", (byte) 19);
            // Gold is charged before the tool's cost is recomputed for the new level, so the
            // charge is the confirmed cost. For example, with costBase 100, going from level 1
            // to 2 takes 400 gold and then sets offsetX to 900.
            gold -= tool.offsetX;
            // Level 5 is the top level. At 5, level, rate and cost stay unchanged, although gold
            // is still charged above.
            if (tool.level != 5) {
                tool.level++;
                tool.successRate = chanceForLevel(tool.level);
                tool.offsetX = (tool.level + 1) * (tool.level + 1) * costBase;
            }
            clearCatalysts();
        } else if (result == 4) {
            screen.messageBox.show("Hoạt động không thành công", "Thiết bị đã đạt đến đỉnh, không cần phải tiếp tục tinh chế!", (byte) 19);
        } else if (result == 5) {
            screen.messageBox.show("Hoạt động không thành công", "Có thể không sử dụng chất xúc tác không tinh chế!", (byte) 19);
        } else if (result == 6) {
            screen.messageBox.show("Hoạt động không thành công", "Thiết bị cấp không đáp ứng được phạm vi sử dụng chất xúc tác!", (byte) 19);
        } else if (result == 7) {
            screen.messageBox.show("Hoạt động không thành công", "Không được, không có vật liệu chế biến nó!", (byte) 19);
        }
        // Runs for every result code, including unknown ones, so input is never left blocked after
        // a reply.
        GameScreen.waitingReply = false;
    }

    /**
     * Drops every placed catalyst without re-enabling its grid entry, because the server has used
     * it up. It needs tool to be non-null, since the rate falls back to tool.successRate.
     */
    private void clearCatalysts() {
        scrap = null;
        successRate = tool.successRate;
    }

    //Set item detail.
    //@param msg Message.

    public final void setItemDetail(Message msg) {

        // The label goes to the placed tool when the slots are focused, and otherwise to the grid
        // item at selectedIndex. This relies on focus not having moved since the request, which
        // the early return on waitingReply in the input handlers keeps true.
        if (toolboxFocused) tool.label = msg.readString();
        else
            items[selectedIndex].label = msg.readString();

        GameScreen.waitingReply = false;
    }

    //This one paints refine screen.
    //@param g Graphics.
    public final void paint(Graphics g) {
        g.setColor(0x5B7D83);
        g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
        UiRenderer.drawLabelWithIcon("Tinh chỉnh", 0, 0, g);
        // top is the title bar height, and every panel, slot and grid row is placed below it.
        int x = 0, y = 0, top = ImageCache.titleBar.getHeight();
        int gridY;
        //Left and right panel
        int halfWidth = GameScreen.getScreenWidth() / 2;
        // The body ends above the soft-key bar plus 3 pixels of margin on each side.
        int bodyHeight = GameScreen.getScreenHeight() - top - (ImageCache.softKeyImage.getHeight() + 3 * 2);
        // Height of the upper panels, which hold the slots and the rate text. With a lineHeight of
        // 12, the small layout gives 74 + 12 + 2 + 20 = 108 and the big layout gives 116 + 12 + 4
        // + 24 = 156.
        int upperHeight = bigScreen ? 116 + UiConfig.lineHeight + 2 * 2 + 8 * 3 : 74 + UiConfig.lineHeight + 2 + 5 * 4;

        // Two half-width panels cover the upper area and one full-width panel covers the rest of
        // the body.
        UiRenderer.drawTiledImage(x, top, halfWidth, upperHeight, ImageCache.panelTile, 0, 0, ImageCache.panelTile.getWidth(), ImageCache.panelTile.getHeight(), g);
        UiRenderer.drawTiledImage(x + halfWidth, top, halfWidth, upperHeight, ImageCache.panelTile, 0, 0, ImageCache.panelTile.getWidth(), ImageCache.panelTile.getHeight(), g);
        UiRenderer.drawTiledImage(x, top + upperHeight, GameScreen.getScreenWidth(), bodyHeight - upperHeight, ImageCache.panelTile, 0, 0, ImageCache.panelTile.getWidth(), ImageCache.panelTile.getHeight(), g);

        int i, j, cellIndex;

        //Level stars of the placed tool or the selected item
        if (toolboxFocused) {
            // Stars appear only for the tool slot, one per level. Catalyst slots show none.
            if (tool != null && selectedSlot == 0) {
                // Stars sit 14 pixels apart (12 wide plus a 2-pixel gap), starting at width - 76.
                // On a 176-pixel screen a level 3 tool draws stars at x 100, 114 and 128.
                for (i = 0; i < tool.level; i++)
                    UiRenderer.drawImageRegion(GameScreen.getScreenWidth() - 20 - 7 * 8 + 12 * i + i * 2, top / 2, starImage, 9, 0, 12, 11, g);
            }
        } else if (items != null && selectedIndex < items.length && items[selectedIndex] != null && items[selectedIndex].enabled) {
            // selectedIndex here still holds the value from the previous paint, because it is
            // recomputed further down.
            for (i = 0; i < items[selectedIndex].level; i++) {
                UiRenderer.drawImageRegion(GameScreen.getScreenWidth() - 20 - 7 * 8 + 12 * i + i * 2, top / 2, starImage, 9, 0, 12, 11, g);
            }
        }
        //Facility grid

        int rows = bigScreen ? 6 : 4;
        int cols = bigScreen ? 5 : 4;
        // Only the left half of slotFrame is used as the cell image. The byte cast keeps the low 8
        // bits of each size.
        byte cellWidth = (byte) (ImageCache.slotFrame.getWidth() >> 1);
        byte cellHeight = (byte) (ImageCache.slotFrame.getHeight());

        boolean refreshHitBoxes = false;
        //Allocate memory for refine panel elements
        if (screen.buttonRects == null && GameScreen.pointerEventsSupported) { //Just refresh buttonRects only if no hit box available
            screen.buttonRects = new int[rows * cols + 5][4];
            refreshHitBoxes = true;
        }
        // The tool slot is centered horizontally in the left panel and sits vertically in the
        // middle of the upper panel, above the text line.
        slotPositions[0][0] = halfWidth / 2 - 7 - 3;
        slotPositions[0][1] = top + (upperHeight - UiConfig.lineHeight) / 2 - 10;

        // The tool frame uses the region at x 0 of frameImage, and the catalyst frames use the
        // region at x 40. Each region is 20 by 20.
        UiRenderer.drawImageRegion(slotPositions[0][0], slotPositions[0][1], frameImage, 0, 0, 20, 20, g);
        if (tool != null) {
            UiRenderer.drawImageRegion(slotPositions[0][0] + 2, slotPositions[0][1] + 2, tool.image, 0, 0, tool.image.getWidth(), tool.image.getHeight(), g);
        }
        // Catalyst slots form a 2 by 2 block around the tool slot: 1 and 2 above it, 3 and 4 below
        // it. On the small layout with halfWidth 88, the left column is at x 44 - 35 = 9 and the
        // right column at x 44 + 15 = 59.
        slotPositions[1][0] = bigScreen ? halfWidth / 2 - 80 / 2 : halfWidth / 2 - 70 / 2;
        slotPositions[1][1] = bigScreen ? top + (upperHeight - UiConfig.lineHeight) / 2 - 25 - 20 : top + (upperHeight - UiConfig.lineHeight) / 2 - 80 / 2;

        UiRenderer.drawImageRegion(slotPositions[1][0], slotPositions[1][1], frameImage, 40, 0, 20, 20, g);
        slotPositions[2][0] = bigScreen ? halfWidth / 2 + 40 / 2 : halfWidth / 2 + 30 / 2;
        slotPositions[2][1] = bigScreen ? top + (upperHeight - UiConfig.lineHeight) / 2 - 25 - 20 : top + (upperHeight - UiConfig.lineHeight) / 2 - 80 / 2;

        UiRenderer.drawImageRegion(slotPositions[2][0], slotPositions[2][1], frameImage, 40, 0, 20, 20, g);
        slotPositions[3][0] = bigScreen ? halfWidth / 2 - 80 / 2 : halfWidth / 2 - 70 / 2;
        slotPositions[3][1] = bigScreen ? top + (upperHeight - UiConfig.lineHeight) / 2 + 20 + 5 : top + (upperHeight - UiConfig.lineHeight) / 2 + 40 / 2;

        UiRenderer.drawImageRegion(slotPositions[3][0], slotPositions[3][1], frameImage, 40, 0, 20, 20, g);
        slotPositions[4][0] = bigScreen ? halfWidth / 2 + 40 / 2 : halfWidth / 2 + 30 / 2;
        slotPositions[4][1] = bigScreen ? top + (upperHeight - UiConfig.lineHeight) / 2 + 20 + 5 : top + (upperHeight - UiConfig.lineHeight) / 2 + 40 / 2;

        UiRenderer.drawImageRegion(slotPositions[4][0], slotPositions[4][1], frameImage, 40, 0, 20, 20, g);

        //Draw catalysts

        if (scrap != null) {
            // scrap[i] is drawn in slot i + 1, so with at most four catalysts the index stays
            // within slotPositions. Null holes leave their slot empty.
            for (i = 0; i < scrap.length; i++) {
                if (scrap[i] != null)
                    UiRenderer.drawImageRegion(slotPositions[i + 1][0] + 1, slotPositions[i + 1][1] + 1, scrap[i].image, 0, 0, scrap[i].image.getWidth(), scrap[i].image.getHeight(), g);
            }
        }

        //If we just need to refresh hitBoxes(for pointer)
        if (refreshHitBoxes) for (i = (rows * cols); i < (rows * cols) + 5; i++) {
            screen.buttonRects[i][0] = slotPositions[i - (rows * cols)][0];
            screen.buttonRects[i][1] = slotPositions[i - (rows * cols)][1];
            screen.buttonRects[i][2] = 20;
            screen.buttonRects[i][3] = 20;
        }
        int colOffset = 0;
        int rowOffset = 0;
        gridY = top + rowOffset;
        // The outer loop walks columns and the inner loop walks rows, so j resets for every column
        // while colOffset accumulates.
        for (i = 0; i < cols; i++) {
            for (j = 0; j < rows; j++) {
                // Subtraction binds tighter than the shift, so the whole width expression is
                // halved. For example, with halfWidth 88 on the small layout, (264 - 80) >> 1 =
                // 92, plus 3 gives 95 for the first column, and each further column adds 19.
                x = colOffset + (halfWidth * 3 - cols * (bigScreen ? 24 : 20) >> 1) + (bigScreen ? 8 : 3);
                // On the small layout the first row starts at top + 17 and each further row adds
                // 20. On the big layout it starts at top + 9 and rows are 24 apart.
                y = gridY + rowOffset + (bigScreen ? 10 : 7) + (bigScreen ? -1 : 10);
                //Paint cell bg
                // Cell backgrounds are skipped while a request is pending; the overlay is drawn at
                // the end instead.
                if (!GameScreen.waitingReply) {
                    UiRenderer.drawImageRegion(x, y, ImageCache.slotFrame, 0, 0, cellWidth, cellHeight, g);
                }
                if (refreshHitBoxes) { //Refresh hit boxes
                    // Hit boxes are stored column by column: index = rows * column + row.
                    // handlePointer decodes them with index / rows and index % rows, so both places must
                    // keep the same order. The five slot boxes always follow the rows * cols
                    // cells.
                    cellIndex = rows * i + j;
                    screen.buttonRects[cellIndex][0] = x;
                    screen.buttonRects[cellIndex][1] = y;
                    screen.buttonRects[cellIndex][2] = cellWidth;
                    screen.buttonRects[cellIndex][3] = cellHeight;
                }
                rowOffset += bigScreen ? 24 : 20;
            }
            colOffset += bigScreen ? 21 : 19;
            rowOffset = 0;
        }
        //Items of the current page
        int start = page * (bigScreen ? 30 : 16);
        int itemIndex = start;
        for (; items != null && itemIndex < items.length && itemIndex < start + (bigScreen ? 30 : 16); itemIndex++) {
            if ((items[itemIndex] != null) && (items[itemIndex].enabled)) {
                // Items are laid out row by row: column = index % cols, row = (index % (cols *
                // rows)) / cols. For example, item 21 on the small layout lands in column 1, row
                // 1.
                i = itemIndex % cols;
                j = itemIndex % (cols * rows) / cols;

                // The icon is drawn 1 pixel right of the cell origin, and 1 pixel lower on both
                // layouts.
                UiRenderer.drawImageRegion((bigScreen ? 21 : 19) * i + (halfWidth * 3 - cols * (bigScreen ? 24 : 20) >> 1) + (bigScreen ? 10 : 4), (bigScreen ? 24 : 20) * j + top + (bigScreen ? 10 : 7) + (bigScreen ? 1 : 11), items[itemIndex].image, 0, 0, items[itemIndex].image.getWidth(), items[itemIndex].image.getHeight(), g);
                // Counts of 2 or more are drawn at the icon's lower-right corner from 5-pixel-wide
                // glyphs in smallDigits. A count of 23 draws the tens glyph from x 10 and the
                // units glyph from x 15. Counts above 99 show only their last two digits.
                if (items[itemIndex].count > 1) {
                    if (items[itemIndex].count > 9) {
                        UiRenderer.drawImageRegion((bigScreen ? 21 : 19) * i + (halfWidth * 3 - cols * (bigScreen ? 24 : 20) >> 1) + (bigScreen ? 9 : 4) + items[itemIndex].image.getWidth() - 5 * 2, (bigScreen ? 24 : 20) * j + top + (bigScreen ? 10 : 7) + items[itemIndex].image.getHeight() - ImageCache.smallDigits.getHeight() + (bigScreen ? 0 : 11), ImageCache.smallDigits, 5 * (items[itemIndex].count / 10 % 10), 0, 5,
                                ImageCache.smallDigits.getHeight(), g);
                    }
                    UiRenderer.drawImageRegion((bigScreen ? 21 : 19) * i + (halfWidth * 3 - cols * (bigScreen ? 24 : 20) >> 1) + (bigScreen ? 9 : 4) + items[itemIndex].image.getWidth() - 5, (bigScreen ? 24 : 20) * j + top + (bigScreen ? 10 : 7) + items[itemIndex].image.getHeight() - ImageCache.smallDigits.getHeight() + (bigScreen ? 0 : 11), ImageCache.smallDigits, 5 * (items[itemIndex].count % 10), 0, 5, ImageCache.smallDigits.getHeight(),
                            g);
                }
            }
        }
        //Selected object name and description
        if (toolboxFocused) {
            if (selectedSlot == 0) {
                if (tool != null) {
                    g.setColor(0x143BFF);
                    UiRenderer.drawScrollList(tool.label, (0 + (bigScreen ? 14 : 9)), top + upperHeight + (bigScreen ? 10 : 8), GameScreen.getScreenWidth() - ((bigScreen ? 14 : 9) * 2), bodyHeight - upperHeight - ((bigScreen ? 10 : 8) * 2), g);
                }
            } else if (scrap != null && selectedSlot - 1 < scrap.length && scrap[selectedSlot - 1] != null) {
                g.setColor(0x143BFF);
                UiRenderer.drawScrollList(scrap[selectedSlot - 1].label, (0 + (bigScreen ? 14 : 9)), top + upperHeight + (bigScreen ? 10 : 8), GameScreen.getScreenWidth() - ((bigScreen ? 14 : 9) * 2), bodyHeight - upperHeight - ((bigScreen ? 10 : 8) * 2), g);
            }
        } else {
            if (items != null) {
                // The cursor maps into the row-by-row item order. For example, page 1, row 2,
                // column 3 on the small layout gives 2 * 4 + 3 + 16 = 27.
                selectedIndex = cursorRow * cols + cursorColumn + page * (cols * rows);
                if (selectedIndex < items.length && items[selectedIndex] != null && items[selectedIndex].enabled) {
                    g.setColor(0x143BFF);
                    UiRenderer.drawScrollList(items[selectedIndex].label, (0 + (bigScreen ? 14 : 9)), top + upperHeight + (bigScreen ? 10 : 8), GameScreen.getScreenWidth() - ((bigScreen ? 14 : 9) * 2), bodyHeight - upperHeight - ((bigScreen ? 10 : 8) * 2), g);
                }
            }
        }
        // The focus frame surrounds either the focused slot or the cursor cell, 2 pixels larger on
        // every side than a cell.
        if (toolboxFocused) {
            UiRenderer.drawMiniCorners(slotPositions[selectedSlot][0] - 2, slotPositions[selectedSlot][1] - 2, cellWidth + 2 * 2, cellHeight + 2 * 2, g);
        } else {
            UiRenderer.drawMiniCorners((bigScreen ? 21 : 19) * cursorColumn + (halfWidth * 3 - cols * (bigScreen ? 24 : 20) >> 1) + (bigScreen ? 8 : 3) - 2, (bigScreen ? 24 : 20) * cursorRow + top + (bigScreen ? 10 : 7) + (bigScreen ? -1 : 10) - 2, cellWidth + 2 * 2, cellHeight + 2 * 2, g);
        }
        g.setColor(0x143BFF);
        // The rate text is centered in the left panel, just above the lower panel.
        g.drawString("Tỷ lệ thành công" + successRate + "%", halfWidth / 2, top + upperHeight - (bigScreen ? 23 : 21), Graphics.HCENTER | Graphics.TOP);
        //Draw page selector
        UiRenderer.drawNumberImages(page + 1, GameScreen.getScreenWidth() - 18 - (bigScreen ? 8 : 6) * 2, top + upperHeight - (bigScreen ? 18 : 15), ImageCache.pageDigits, bigScreen ? 8 : 6, g, Graphics.TOP | Graphics.LEFT);
        UiRenderer.drawImageRegion(GameScreen.getScreenWidth() - 18 - (bigScreen ? 8 : 6), top + upperHeight - (bigScreen ? 18 : 15), ImageCache.pageDigits, bigScreen ? 10 * 8 : 10 * 6, 0, bigScreen ? 8 : 6, bigScreen ? 12 : 9, g);
        UiRenderer.drawNumberImages(pageCount, GameScreen.getScreenWidth() - 18, top + upperHeight - (bigScreen ? 18 : 15), ImageCache.pageDigits, bigScreen ? 8 : 6, g, Graphics.TOP | Graphics.LEFT);

        //Draw soft keys
        UiRenderer.drawNameTags("Menu", "Quay trở lại", g);

        // This condition matches the soft key check in handlePointer and command 42. It holds when
        // a loaded tool is selected in the focused grid, or when the placed tool is focused.
        if ((!toolboxFocused && items != null && (selectedIndex < items.length && items[selectedIndex] != null && items[selectedIndex].sprite == 0
                && items[selectedIndex].enabled))
                || ((tool != null) && (selectedSlot == 0) && (toolboxFocused))){
            UiRenderer.drawBottomAligned(GameScreen.getScreenWidth() >> 1, 8, 24, g);
            UiRenderer.drawBottomAligned(GameScreen.getScreenWidth() >> 1, 5, 20, g); 
        }
        else {
            UiRenderer.drawBottomAligned(GameScreen.getScreenWidth() / 2, 5, 17, g);
        }

        // Drawn last so it covers the whole screen while a request is pending.
        if (GameScreen.waitingReply) UiRenderer.drawCenteredMessage(null, g);
    }

    //Pointer handler
    //@param x,y Pointer coordinates.

    public final void handlePointer(int x, int y) {
        // Taps are ignored until the pending reply arrives.
        if (GameScreen.waitingReply) return;
        //Soft key check
        if (((!toolboxFocused && items != null && (selectedIndex < items.length && items[selectedIndex] != null && items[selectedIndex].sprite == 0 && items[selectedIndex].enabled)) || ((tool != null) && (selectedSlot == 0) && (toolboxFocused)))) {
            if (UiRenderer.isInsideRect(x, y, UiConfig.buttonBounds[0][0], UiConfig.buttonBounds[0][1], UiConfig.buttonBounds[0][2], UiConfig.buttonBounds[0][3])) {
                handleCommand(42);
                return;
            } else if (UiRenderer.isInsideRect(x, y, UiConfig.buttonBounds[2][0], UiConfig.buttonBounds[2][1], UiConfig.buttonBounds[2][2], UiConfig.buttonBounds[2][3])) {
                handleCommand(35);
                return;
            }
        } else {
            if (UiRenderer.isInsideRect(x, y, UiConfig.buttonBounds[1][0], UiConfig.buttonBounds[1][1], UiConfig.buttonBounds[1][2], UiConfig.buttonBounds[1][3])) {
                handleCommand(35);
                return;
            }
        }
        //Check grid cells and refine slots
        for (int index = 0; index < screen.buttonRects.length; index++) {
            if (UiRenderer.isInsideRect(x, y, screen.buttonRects[index][0], screen.buttonRects[index][1], screen.buttonRects[index][2], screen.buttonRects[index][3])) {
                // The last five boxes are the slots, and the slot number is 5 - (length - index).
                // On the small layout, with 21 boxes, index 16 gives slot 0 and index 20 gives
                // slot 4.
                if (index >= screen.buttonRects.length - 5) {
                    toolboxFocused = true;
                    //A second tap on the selected slot opens its menu
                    if (selectedSlot == 5 - (screen.buttonRects.length - index)) {
                        handleCommand(-6);
                        return;
                    } else {
                        selectedSlot = 5 - (screen.buttonRects.length - index);
                        return;
                    }
                }
                toolboxFocused = false;
                // Grid boxes decode column-first, as they were stored: column = index / rows, row
                // = index % rows. For example, index 9 on the small layout is column 2, row 1.
                if (cursorColumn == index / (bigScreen ? 6 : 4) && cursorRow == index % (bigScreen ? 6 : 4)) {
                    handleCommand(-6);
                    return;
                }
                cursorColumn = index / (bigScreen ? 6 : 4);
                cursorRow = index % (bigScreen ? 6 : 4);
                return;
            }
        }

    }

    //Command handler
    //@param command Command to handle.

    public final void handleCommand(int command) {
        // Keys are ignored until the pending reply arrives.
        if (GameScreen.waitingReply) return;
        switch (command) {
            case -7:
                // Leaving the screen switches the game state and clears the screen's reference to
                // this panel.
                screen.setGameState((byte) 30);
                screen.refinePanel = null;
                break;

            // Select opens a two-entry menu. It uses menu id 32 when the slots have focus and 31
            // when the grid has focus, so the caller can tell which set of choices was shown.
            case -6:
            case -5:
                if (toolboxFocused) {
                    String[] options = new String[2];
                    options[0] = "(1) Loại bỏ";
                    options[1] = "(2) Tinh chỉnh";
                    GameScreen.getInstance().menu.show(options, (byte) 32, false, true);
                } else {
                    String[] options = new String[2];
                    options[0] = "(1) Đặt";
                    options[1] = "(2) Tinh chỉnh";
                    GameScreen.getInstance().menu.show(options, (byte) 31, false, true);
                }
                break;

            // Moving right goes from slot 1 to 2 and from 3 to 4. From slots 0, 2 and 4 it leaves
            // the slots and returns to the grid's top-left cell. In the grid it wraps, so on the
            // small layout column 3 goes to 0.
            case -4:
                if (toolboxFocused) {
                    if (selectedSlot == 0) {
                        toolboxFocused = false;
                        cursorColumn = cursorRow = 0;
                    } else if (selectedSlot == 1) selectedSlot = 2;
                    else if (selectedSlot == 2) {
                        toolboxFocused = false;
                        cursorColumn = cursorRow = 0;
                    } else if (selectedSlot == 3) selectedSlot = 4;
                    else if (selectedSlot == 4) {
                        toolboxFocused = false;
                        cursorColumn = cursorRow = 0;
                    }
                } else {
                    cursorColumn = (cursorColumn + 1) % (bigScreen ? 5 : 4);
                }
                break;

            // Moving left from grid column 0 enters the tool slot rather than wrapping. Any other
            // column moves back by one, and adding the column count first keeps the modulo
            // non-negative.
            case -3:
                if (toolboxFocused) {
                    if (selectedSlot == 2) selectedSlot = 1;
                    else if (selectedSlot == 4) selectedSlot = 3;
                } else if (cursorColumn == 0) {
                    toolboxFocused = true;
                    selectedSlot = 0;
                } else {
                    cursorColumn = ((cursorColumn + (bigScreen ? 5 : 4)) - 1) % (bigScreen ? 5 : 4);
                }
                break;

            // Moving down goes from slot 0 to 3 and from slots 1 and 2 to 0. Slots 3 and 4 stay.
            // In the grid, rows wrap, so on the small layout row 3 goes to 0.
            case -2:
                if (toolboxFocused) {
                    if (selectedSlot == 0) selectedSlot = 3;
                    else if (selectedSlot == 1) selectedSlot = 0;
                    else if (selectedSlot == 2) selectedSlot = 0;
                } else {
                    cursorRow = (cursorRow + 1) % (bigScreen ? 6 : 4);
                }
                break;

            // Moving up goes from slot 0 to 1 and from slots 3 and 4 to 0. In the grid, row 0
            // wraps to the last row, which is row 3 on the small layout.
            case -1:
                if (toolboxFocused) {
                    if (selectedSlot == 0) selectedSlot = 1;
                    else if (selectedSlot == 3) selectedSlot = 0;
                    else if (selectedSlot == 4) selectedSlot = 0;
                } else {
                    cursorRow = ((cursorRow + (bigScreen ? 6 : 4)) - 1) % (bigScreen ? 6 : 4);
                }
                break;

            // Pages cycle, so with 2 pages the index goes 0, 1, 0. pageCount is at least 1, so the
            // modulo never divides by zero.
            case 35:
                page = (page + 1) % pageCount;
                break;

            // The guard matches the soft-key condition. The packet carries the id of either the
            // placed tool or the tool under the grid cursor, and input stays blocked until a reply
            // clears waitingReply.
            case 42:
                if ((!toolboxFocused && items != null && (selectedIndex < items.length && items[selectedIndex] != null && items[selectedIndex].sprite == 0 && items[selectedIndex].enabled)) || ((tool != null) && (selectedSlot == 0) && (toolboxFocused))) {
                    Message msg = GameClientBase.newPacket(10717);
                    if (toolboxFocused) {
                        msg.writeLong(tool.spriteId);
                    } else {
                        msg.writeLong(items[selectedIndex].spriteId);
                    }
                    GameScreen.getInstance().gameLogic.sendPacket(msg);
                    GameScreen.waitingReply = true;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Action 0 takes the item out of the focused slot and action 1 asks to confirm a refine.
     * Removal looks up the grid entry by spriteId and acts on the first match, so it assumes items
     * is loaded.
     */
    public final void handleAction(int action) {
        switch (action) {
            case 0:
                if (selectedSlot == 0) {
                    if (tool != null) {
                        long id = tool.spriteId;
                        for (int k = 0; k < items.length; k++) {
                            if ((items[k] != null) && (items[k].spriteId == id)) {
                                items[k].enabled = true;
                                break;
                            }
                        }
                        tool = null;
                    } else {
                        screen.messageBox.show(null, "thiết bị lọc không đưa vào ở trên", (byte) 19);
                    }
                } else if (scrap != null && selectedSlot - 1 < scrap.length && scrap[selectedSlot - 1] != null) {
                    long id = scrap[selectedSlot - 1].spriteId;
                    for (int k = 0; k < items.length; k++) {
                        if ((items[k] != null) && (items[k].spriteId == id)) {
                            // This undoes takeSelectedItem. A stack of 3 became 2 when placed and
                            // returns to 3. A single item was hidden with its count left at 1, so
                            // it is shown again instead.
                            if (items[k].enabled) items[k].count++;
                            else items[k].enabled = true;
                            break;
                        }
                    }
                    // Removal leaves a null hole rather than shrinking the array, so the other
                    // catalysts keep their slots and handleSelect can refill the hole later.
                    scrap[selectedSlot - 1] = null;
                } else {
                    screen.messageBox.show(null, "Đừng để khoan trên chất xúc tác", (byte) 19);
                }
                //Re compute success rate
                updateSuccessRate();
                break;

            case 1:
                confirmRefine();
                break;

            default:
                break;
        }
    }

    /**
     * Choice 0 places the grid item under the cursor into the tool slot or a catalyst slot,
     * depending on its type, and choice 1 asks to confirm a refine. Disabled entries are ignored.
     */
    public final void handleSelect(int selectedId) {
        switch (selectedId) {
            case 0:
                if (items != null && selectedIndex < items.length && items[selectedIndex] != null && !items[selectedIndex].enabled) {
                    return;
                }
                if (items != null && selectedIndex < items.length && items[selectedIndex] != null) {
                    if (items[selectedIndex].sprite == 0) {
                        if (items[selectedIndex].solid) {
                            if (tool == null) {
                                // The slot takes the grid entry itself. Its enabled flag is
                                // cleared before takeSelectedItem, so a tool entry leaves the grid
                                // even when its count is above 1.
                                tool = new Sprite();
                                tool = items[selectedIndex];
                                items[selectedIndex].enabled = false;
                                takeSelectedItem();
                            } else {
                                screen.messageBox.show(null, "Tinh chỉnh các thiết bị chỉ có thể đặt một", (byte) 19);
                            }
                        } else {
                            screen.messageBox.show(null, "thiết bị không thể được tinh chế mà không có tinh chế", (byte) 19);
                        }
                    } else if (items[selectedIndex].sprite == 2) {
                        // The catalyst array starts with one entry and grows by one per placement
                        // up to four. Once it has four entries, only null holes left by removal
                        // can be refilled. For example, two catalysts plus one more give an array
                        // of length 3.
                        if (scrap == null) {
                            scrap = new Sprite[1];
                            scrap[0] = items[selectedIndex];
                            takeSelectedItem();
                        } else if (scrap.length < 4) {
                            //Grow the catalyst array by one slot
                            catalystBuffer = new Sprite[scrap.length];
                            // The old entries are copied out to catalystBuffer and then into a new
                            // array one element longer, and the new catalyst goes into that last
                            // element.
                            copyItems(scrap, catalystBuffer);
                            scrap = new Sprite[catalystBuffer.length + 1];
                            copyItems(catalystBuffer, scrap);
                            scrap[catalystBuffer.length] = items[selectedIndex];
                            takeSelectedItem();
                        } else {
                            boolean hasEmpty = false;
                            for (int k = 0; k < scrap.length; k++) {
                                if (scrap[k] == null) {
                                    hasEmpty = true;
                                    break;
                                }
                            }

                            if (hasEmpty) {
                                for (int k = 0; k < scrap.length; k++) {
                                    if (scrap[k] == null) {
                                        // Fills only the first hole, so one selection places
                                        // exactly one catalyst.
                                        scrap[k] = items[selectedIndex];
                                        takeSelectedItem();
                                        break;
                                    }
                                }

                            } else {
                                screen.messageBox.show(null, "Chất xúc tác chỉ có thể đưa 4 bài", (byte) 19);
                            }
                        }
                    }
                }
                break;

            case 1://Refine
                confirmRefine();
                break;

            default:
                break;
        }
    }

    //Recomputes the success rate from the tool and the catalysts, capped at 100
    private void updateSuccessRate() {
        // The total starts from the tool's own chance, or from 0 when no tool is placed, and adds
        // each catalyst's rateBonus, capped at 100. For example, a level 0 tool (20) with bonuses
        // 30, 30 and 30 gives 110, which is shown as 100.
        int total = 0;
        if (tool != null) {
            total = 0 + tool.successRate;
        }
        if (scrap != null) {
            for (int k = 0; k < scrap.length; k++) {
                if (scrap[k] != null) total += scrap[k].rateBonus;
            }
        }
        if (total > 100) total = 100;
        successRate = total;
    }

    //Checks the gold and asks for confirmation before refining
    private void confirmRefine() {
        // A tool is needed, and gold must cover offsetX. The confirmation box uses type 44; the
        // other boxes here use 19.
        if (tool != null) {
            // Example: a level 1 tool with costBase 100 costs 400, so with 350 gold the shortage
            // box appears and nothing is sent.
            if (tool.offsetX > gold) {
                screen.messageBox.show(null, "Tinh chỉnh chi phí ít hơn! Cần vàng" + tool.offsetX, (byte) 19);
                return;
            }
            screen.messageBox.show(null, "Tiêu thụ vàng tinh chế, các mặt hàng sẽ" + tool.offsetX + "Tiếp tục không?", (byte) 44);
            return;
        }
        screen.messageBox.show(null, "Xin vui lòng đặt các thiết bị cần tinh chỉnh", (byte) 19);
    }

    //Sends the refine request
    public final void sendRefine() {
        // Dereferences tool, so a tool must be placed first. The packet carries the tool id as a
        // long, a byte with the number of non-null catalysts, and then their ids in slot order
        // with holes skipped. For example, scrap [A, null, B] sends 2, A, B.
        Message msg = GameClientBase.newPacket(12005);
        //Tool part
        msg.writeLong(tool.spriteId);
        //Chip part
        if (scrap != null && countCatalysts(scrap) != 0) { //Have chips to push
            msg.writeByte((byte) countCatalysts(scrap));
            for (int k = 0; k < scrap.length; k++) {
                if (scrap[k] != null) msg.writeLong(scrap[k].spriteId);
            }
        } else { //Have no chips
            msg.writeByte((byte) 0);
        }
        GameScreen.getInstance().gameLogic.sendPacket(msg);
        GameScreen.waitingReply = true;
    }

    /**
     * Counts the non-null entries, so null holes are not sent as catalysts.
     */
    private static int countCatalysts(Sprite[] arr) {
        int n = 0;
        for (int j = 0; j < arr.length; j++) {
            if (arr[j] != null) n++;
        }
        return n;
    }

    //Updates the success rate and takes one piece of the selected item out of the grid
    private void takeSelectedItem() {
        // The rate is recomputed first, so the tool or scrap entry must already be in place when
        // this runs.
        updateSuccessRate();
        // A stack above one stays visible with one fewer piece. A single piece is hidden instead,
        // with its count left at 1.
        if (items[selectedIndex].count > 1) {
            items[selectedIndex].count--;
            return;
        }
        items[selectedIndex].enabled = false;
    }

    /**
     * Copies from.length entries by reference, so the destination must be at least as long as the
     * source.
     */
    private static void copyItems(Sprite[] from, Sprite[] to) {
        for (int k = 0; k < from.length; k++) {
            to[k] = from[k];
        }
    }
}
