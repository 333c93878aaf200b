/*
 * Runs a shop's two screens: an option list and a paged item grid. Both are filled by server
 * messages read here, and both send request packets through the controller's game logic. readShop
 * starts the flow: ids in [1000,2000) go straight to the buy grid, and other ids go to the option
 * list (state 43). Picking an option either asks for a repair cost from the list or switches to
 * the grid (state 44) and requests its contents, which the item readers load into items. On the
 * grid, paintItems turns the page and the cursor cell into selectedItem each frame, and the buy,
 * sell and repair actions and their reply handlers all act on that index. The grid's column and
 * row counts are computed separately in paintItems, handleCommand, handlePointerClick and the
 * pageCount formulas, so they must change together.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import cn.jalbevik.mgup.client.GameClientBase;
import cn.jalbevik.mgup.client.Message;
import cn.jalbevik.spacetime.control.GameScreen;

/**
 * The shop has two screens. One is the option list (paint, handleKey, handlePointer), the other
 * the item grid (paintItems, handleCommand, handlePointerClick). Senders set GameScreen.waitingReply,
 * every read method clears it, and input handlers return while it is set, so only one request is
 * in flight.
 */
public final class ShopMenu {

    /**
     * The GameScreen singleton, set in the constructor. It supplies the message box, state
     * changes, the shared buttonRects touch areas and the game logic that sends packets.
     */
    GameScreen controller;

    /**
     * Created lazily by getInputBox. It is the quantity prompt opened from the grid for multi-unit
     * buys and for selling stacks.
     */
    private InputBox inputBox;

    /**
     * Creates the box on first use and returns the same instance afterwards, so callers that go
     * through this method never see null.
     */
    public final InputBox getInputBox() {
        if (inputBox == null) {
            inputBox = new InputBox();
        }

        return inputBox;
    }
    /**
     * Labels of the option list. The default five keep the index order that sendRequest maps: 0
     * and 1 and 2 open a grid, while 3 and 4 ask for a repair cost. readOptions replaces them with
     * a server list.
     */
    private String[] options;
    /**
     * The highlighted option. Once the grid is open, the same value picks its mode: 0 buys, 1
     * sells and 2 repairs one item. handleRepairCost also reads 3 and 4.
     */
    public int selected;

    /**
     * Copied once from GameScreen.bigScreen. It switches cells from 20 to 24 pixels, and grids to
     * 9 columns and mostly 5 rows.
     */
    private boolean bigScreen;
    /**
     * page is zero-based. pageCount starts at 1 and is set by readItems and readInventory, always
     * to at least 1, so the '#' modulo never divides by zero.
     */
    private int page;
    private int pageCount;

    /**
     * Cursor column and row within the current page. paintItems rebuilds selectedItem from them
     * every frame, so a key handler acts on the index computed at the last paint.
     */
    public int cursorCol;
    public int cursorRow;
    public int selectedItem;

    /**
     * Shop id from readShop. Ids in [1000,2000) change the grid size, the currency icon, the back
     * action and, on channel 1019, price parsing and the confirmation step.
     */
    private short shopId;
    private String title;
    /**
     * Currency balance shown in the grid header. It is replaced by every list read and by
     * successful buy, sell and repair replies.
     */
    private int coins;
    /**
     * Grid contents indexed by position. A null entry is an empty slot left by an item that ran
     * out, and a null array means the list is still loading.
     */
    Sprite[] items;

    /**
     * Set by readOptions. It makes paint show the fixed title and makes handleKey treat options as
     * server entries addressed by itemIds.
     */
    private boolean loaded;
    /**
     * Server ids parallel to options after readOptions; handleKey sends itemIds[selected] with
     * 10906.
     */
    private short[] itemIds;

    /**
     * Quantity used by buyItem. A non-positive argument leaves the previous value, so a later call
     * can reuse the quantity from an earlier one.
     */
    private byte quantity;

    public ShopMenu() {
        this.controller = null;
        this.inputBox = null;
        // The order must match the indices tested in sendRequest, handleRepairCost and the grid
        // handlers.
        this.options = new String[]{"1 mua", "2 bán", "3-piece sửa chữa", "4 cơ thể sửa chữa", "5 Tất cả các sửa chữa"};
        this.selected = 0;
        this.items = null;
        this.loaded = false;
        this.itemIds = null;
        this.quantity = 1;
        this.controller = GameScreen.getInstance();
        this.bigScreen = GameScreen.bigScreen;
        this.page = 0;
        // pageCount starts at 1 so that the '#' modulo in handleCommand is valid before any list
        // has been read.
        this.pageCount = 1;
        this.cursorCol = 0;
        this.cursorRow = 0;
        this.selectedItem = 0;
    }

    /**
     * Reads a signed byte count, then a short id and a string label for each entry, replacing both
     * arrays, and moves to the option list (state 43) in server-list mode.
     */
    public final void readOptions(Message m) {
        byte count = m.readByte();
        this.itemIds = new short[count];
        this.options = new String[count];
        byte i = 0;
        while (i < count) {
            this.itemIds[i] = m.readShort();
            this.options[i] = m.readString();
            i++;
        }
        this.loaded = true;
        GameScreen.waitingReply = false;
        this.controller.setGameState((byte) 43);
    }

    /**
     * Resets the selection to 0 (buy) before reading the shop's short id and title, so shops in
     * [1000,2000) skip the option list and open straight on the buy grid.
     */
    public final void readShop(Message m) {
        this.selected = 0;
        this.shopId = m.readShort();
        this.title = m.readString();
        if (this.shopId >= 1000 && this.shopId < 2000) {
            // With selected at 0, sendRequest switches to state 44 and sends 10901 with this
            // shopId.
            sendRequest();
        } else {
            this.controller.setGameState((byte) 43);
        }
        GameScreen.waitingReply = false;
    }

    /**
     * Each item is read as long id, byte maxStack, byte count, string text, byte iconId, then byte
     * type. This order must match the sender byte for byte. pageCount follows the buy grid's size.
     */
    public final void readItems(Message paramMessage) {
        // Cleared first, so the array is rebuilt from scratch for the new list.
        this.items = null;
        this.coins = paramMessage.readInt();
        // Masked to 0..255 so that a count byte above 127 does not turn negative.
        int b = paramMessage.readByte() & 0xFF;
        this.items = new Sprite[b];
        int b1 = 0;
        while (b1 < b) {
            Sprite item = new Sprite();
            item.spriteId = paramMessage.readLong();
            item.mode = paramMessage.readByte();
            item.count = paramMessage.readByte();
            item.label = paramMessage.readString();
            // In special shops on channel 1019 the label carries a number and a name between the
            // "ξ" and "Ψ" markers. The number goes to offsetX, which buyItem multiplies by
            // quantity, and the name goes to spriteName. A missing marker makes substring throw,
            // and the catch leaves both fields at their defaults.
            if (this.shopId >= 1000 && this.shopId < 2000 && this.controller.gameLogic.getChannel() == 1019) {
                try {
                    int i = item.label.indexOf("ξ");
                    int j = item.label.indexOf("Ψ");
                    item.offsetX = Integer.parseInt(item.label.substring(3, i));
                    item.spriteName = item.label.substring(i + 3, j);
                } catch (Exception exception) {
                }
            }
            item.iconId = paramMessage.readByte();
            // The icon path uses the unsigned icon id. For example, a byte of -1 becomes 255 and
            // loads /image/item/255.png.
            item.image = ImageCache.loadImage(new StringBuffer("/image/item/").append(item.iconId & 0xFF).append(".png").toString());
            // A value of 2 here enables the '*' command and the extra touch buttons in
            // handlePointerClick, and changes the bottom bar drawn by paintItems.
            item.sprite = paramMessage.readByte();
            this.items[b1] = item;
            b1++;
        }
        // The buy grid holds 8x4 or 9x5 in [1000,2000) and 8x5 or 9x5 otherwise; 0 items give 1 page.
        this.pageCount = (b - 1) / (this.bigScreen ? 45 : this.shopId >= 1000 && this.shopId < 2000 ? 32 : 40) + 1;
        GameScreen.waitingReply = false;
    }

    /**
     * Reads a status byte. Status 4 is the success reply, with the new balance, the item id and
     * then the item's remaining count. Every other status only shows a message.
     */
    public final void handleBuyResponse(Message paramMessage) {
        byte b = paramMessage.readByte();
        if (b == 4) {
            this.coins = paramMessage.readInt();
            long l = paramMessage.readLong();
            int b1 = 0;
            // The remaining count is read only when an item with that id is found. With no match,
            // that byte stays unread and no success box appears.
            while (b1 < this.items.length) {
                if (this.items[b1] != null && this.items[b1].spriteId == l) {
                    this.items[b1].count = paramMessage.readByte();
                    if (this.items[b1].count == 0) {
                        // A sold-out entry becomes null rather than being removed, so the other
                        // items keep their grid positions.
                        this.items[b1] = null;
                    }
                    MessageBox messageBox = this.controller.messageBox;
                    messageBox.show(null, "Mua thành công", (byte) 19);
                    break;
                }
                b1++;
            }
        } else if (b == 3) {
            // Status 3 means the buyer cannot pay. Special shops show box 55 with a
            // channel-specific text; other shops show a plain box 11.
            if (this.shopId >= 1000 && this.shopId < 2000) {
                if (this.controller.gameLogic.getChannel() == 1019) {
                    MessageBox messageBox = this.controller.messageBox;
                    messageBox.show("Mẹo", "Bạn không có đủ điểm, nạp tiền ngay cho trung tâm mua nó?", (byte) 55);
                } else {
                    MessageBox messageBox = this.controller.messageBox;
                    messageBox.show("Mẹo", "Bạn không có đủ thời gian và tiền tệ không gian, nạp tiền ngay cho trung tâm mua nó?", (byte) 55);
                }
            } else {
                MessageBox messageBox = this.controller.messageBox;
                messageBox.show("Nếu không mua", "Bạn không có đủ tiền.", (byte) 11);
            }
        } else if (b == 2) {
            MessageBox messageBox = this.controller.messageBox;
            messageBox.show("Nếu không mua", "Không đủ số sản phẩm, xin vui lòng lưu trữ thông tin làm mới.", (byte) 11);
        } else if (b == 1) {
            MessageBox messageBox = this.controller.messageBox;
            messageBox.show("Nếu không mua", "Nếu không có sản phẩm này!", (byte) 11);
        } else if (b == 0) {
            MessageBox messageBox = this.controller.messageBox;
            messageBox.show(null, "Nếu không có cửa hàng này", (byte) 11);
        } else if (b == 5) {
            MessageBox messageBox = this.controller.messageBox;
            // Status 5 shows box 57 instead of the plain error box.
            messageBox.show("Mẹo", "Túi đồ của bạn là hoàn toàn không thể mua các sản phẩm, bạn cần phải ngay lập tức làm sạch túi?", (byte) 57);
        } else if (b == 6) {
            MessageBox messageBox = this.controller.messageBox;
            // Status 6 carries an extra short, which is appended to the message text.
            short s = paramMessage.readShort();
            StringBuffer stringBuffer = new StringBuffer("Ít hơn giá trị đóng góp của bạn, để:");
            stringBuffer.append(s);
            String str = stringBuffer.toString();
            messageBox.show("Nếu không mua", str, (byte) 11);
        } else if (b == 7) {
            MessageBox messageBox = this.controller.messageBox;
            messageBox.show("Nếu không mua", "Phi tinh xảy ra khi một lỗi, hãy thử lại sau!", (byte) 11);
        }
        // waitingReply is cleared for every status, including unlisted ones, so input is never left
        // blocked.
        GameScreen.waitingReply = false;
    }

    /**
     * Reads the balance, then four groups, each a kind byte and an unsigned count followed by
     * records. The groups are flattened into items in arrival order. The first group's records
     * give id, equipped flag, text, icon and two flags; the second's give id, an int, a lock flag,
     * count, text and icon; the third and fourth give id, count, text and icon.
     */
    public final void readInventory(Message m) {
        this.items = null;
        // A Vector collects the items because the total is known only after all four groups are
        // read.
        Vector vector = new Vector();
        this.coins = m.readInt();
        byte firstKind = m.readByte();
        int firstCount = m.readByte() & 0xFF;
        long id = 0L;
        String text = null;
        byte icon = 0;
        byte count = 0;
        boolean equipped = false;
        int i;
        for (i = 0; i < firstCount; i++) {
            id = m.readLong();
            // Any nonzero byte counts as equipped. paintItems marks such items, and selling
            // refuses them when the count is 1 or less.
            equipped = m.readByte() != 0;

            text = m.readString();
            icon = m.readByte();
            // marked becomes hidden, which draws the mark overlay. broken becomes mirrored, which
            // allows a single repair. A successful single repair clears both flags.
            boolean marked = m.readBoolean();
            boolean broken = m.readBoolean();
            // The group's kind byte goes to the Sprite constructor. Each group fills only the
            // fields its records carry.
            Sprite item = new Sprite(firstKind);
            item.spriteId = id;
            item.solid = equipped;
            item.label = text;
            item.iconId = icon;
            item.hidden = marked;
            item.mirrored = broken;
            vector.addElement(item);
        }
        byte secondKind = m.readByte();
        int secondCount = m.readByte() & 0xFF;
        for (i = 0; i < secondCount; i++) {
            id = m.readLong();
            int value = m.readInt();
            boolean locked = m.readBoolean();
            count = m.readByte();
            text = m.readString();
            icon = m.readByte();
            Sprite item = new Sprite(secondKind);
            item.spriteId = id;
            // The second group's int is stored in offsetY.
            item.offsetY = value;
            item.locked = locked;
            item.count = count;
            item.label = text;
            item.iconId = icon;
            vector.addElement(item);
        }
        byte thirdKind = m.readByte();
        int thirdCount = m.readByte() & 0xFF;
        for (i = 0; i < thirdCount; i++) {
            id = m.readLong();
            count = m.readByte();
            text = m.readString();
            icon = m.readByte();
            Sprite item = new Sprite(thirdKind);
            item.spriteId = id;
            item.count = count;
            item.label = text;
            item.iconId = icon;
            vector.addElement(item);
        }
        byte fourthKind = m.readByte();
        int fourthCount = m.readByte() & 0xFF;
        for (i = 0; i < fourthCount; i++) {
            id = m.readLong();
            count = m.readByte();
            text = m.readString();
            icon = m.readByte();
            Sprite item = new Sprite(fourthKind);
            item.spriteId = id;
            item.count = count;
            item.label = text;
            item.iconId = icon;
            vector.addElement(item);
        }
        int total = vector.size();
        // Images are loaded only after every group is read, so the message is consumed in one pass
        // before any image work.
        this.items = new Sprite[total];
        int j = 0;
        while (j < total) {
            Sprite item = (Sprite) vector.elementAt(j);
            item.image = ImageCache.loadImage(new StringBuffer("/image/item/").append(item.iconId & 0xFF).append(".png").toString());
            this.items[j] = item;
            j++;
        }
        // 24 and 45 are the sell and repair grid sizes, 8x3 and 9x5. For example, 30 items on a
        // small screen gives 29/24+1 = 2 pages, exactly 24 gives 1, and 0 gives 1.
        if (!this.bigScreen) {
            this.pageCount = (this.items.length - 1) / 24 + 1;
        } else {
            this.pageCount = (this.items.length - 1) / 45 + 1;
        }
        GameScreen.waitingReply = false;
    }

    /**
     * Status 3 is the success reply: the item id, then the remaining count, then the new balance.
     * Coins come last here, while in the buy reply they come first.
     */
    public final void handleSellResponse(Message m) {
        byte status = m.readByte();
        if (status == 3) {
            long id = m.readLong();
            int i = 0;
            // The count and the balance are read only when the id matches an item, so with no
            // match the balance is left unchanged.
            while (i < this.items.length) {
                if (this.items[i] != null && this.items[i].spriteId == id) {
                    this.items[i].count = m.readByte();
                    if (this.items[i].count == 0) {
                        // Like buying, selling the last unit leaves an empty slot instead of
                        // shifting the grid.
                        this.items[i] = null;
                    }
                    this.coins = m.readInt();
                    break;
                }
                i++;
            }
        } else if (status == 2) {
            this.controller.messageBox.show("Sai số", "Thiết bị chỉ có thể được một số", (byte) 11);
        } else if (status == 1) {
            this.controller.messageBox.show(null, "Không đủ số lượng có thể được bán", (byte) 11);
        } else if (status == 0) {
            this.controller.messageBox.show(null, "Sự vắng mặt của các đạo cụ", (byte) 11);
        }
        GameScreen.waitingReply = false;
    }

    /**
     * Reply to a 10904 cost request. Status 1 carries the cost as an int, labelled by the current
     * option. Box 22 then lets repairItem confirm.
     */
    public final void handleRepairCost(Message m) {
        byte status = m.readByte();
        if (status == 1) {
            // The cost int is read only when selected is 2, 3 or 4, the three options that send
            // 10904.
            if (this.selected == 2) {
                StringBuffer stringBuffer = new StringBuffer("Chi phí sửa chữa đơn:");
                stringBuffer.append(m.readInt());
                this.controller.messageBox.show(null, stringBuffer.toString(), (byte) 22);
            } else if (this.selected == 3) {
                StringBuffer stringBuffer = new StringBuffer("Chi phí sửa chữa cơ thể:");
                stringBuffer.append(m.readInt());
                this.controller.messageBox.show(null, stringBuffer.toString(), (byte) 22);
            } else if (this.selected == 4) {
                StringBuffer stringBuffer = new StringBuffer("Tất cả các chi phí sửa chữa:");
                stringBuffer.append(m.readInt());
                this.controller.messageBox.show(null, stringBuffer.toString(), (byte) 22);
            }
        } else if (status == 0) {
            this.controller.messageBox.show(null, "Sự vắng mặt của các đạo cụ", (byte) 11);
        } else if (status == 4) {
            this.controller.messageBox.show(null, "Thiết bị sửa chữa tốt mà không cần", (byte) 11);
        } else if (status == 5) {
            this.controller.messageBox.show(null, "Núi không thể được sửa chữa.", (byte) 11);
        }
        GameScreen.waitingReply = false;
    }

    /**
     * Status 3 is success: the new balance, then the repair mode byte. Mode 0 (single repair) also
     * carries the item id and its new label.
     */
    public final void handleRepairResult(Message m) {
        byte status = m.readByte();
        if (status == 3) {
            this.coins = m.readInt();
            if (m.readByte() == 0) {
                long id = m.readLong();
                int i = 0;
                while (i < this.items.length) {
                    if (this.items[i] != null && this.items[i].spriteId == id) {
                        this.items[i].label = m.readString();
                        // Clearing hidden and mirrored removes the overlay, and the item no longer
                        // passes the grid's single-repair check.
                        if (this.items[i].hidden) {
                            this.items[i].hidden = false;
                        }
                        if (this.items[i].mirrored) {
                            this.items[i].mirrored = false;
                        }
                        break;
                    }
                    i++;
                }
            }
            // The success box is shown for every repair mode, including a single repair whose id
            // matched no item.
            this.controller.messageBox.show(null, "Sửa chữa thành công", (byte) 19);
        } else if (status == 2) {
            this.controller.messageBox.show(null, "Không đủ tiền", (byte) 11);
        } else if (status == 0) {
            this.controller.messageBox.show(null, "Không như đạo cụ", (byte) 11);
        } else if (status == 5) {
            this.controller.messageBox.show(null, "Núi không thể được sửa chữa.", (byte) 11);
        }
        GameScreen.waitingReply = false;
    }

    /**
     * Writes the label of whatever selectedItem holds when the reply is read. No id is checked, so
     * the cursor cell at that moment decides which item changes.
     */
    public final void updateItemText(Message m) {
        this.items[this.selectedItem].label = m.readString();
        GameScreen.waitingReply = false;
    }

    /**
     * Draws the option list: background, title, the panel above the soft-key bar, each option with
     * the selected row highlighted, and the soft-key labels.
     */
    public final void paint(Graphics g) {
        int width = GameScreen.getScreenWidth();
        g.setColor(5995907);
        g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
        // After readOptions the title is a fixed text; before, it is the shop title from readShop.
        if (this.loaded) {
            UiRenderer.drawLabelWithIcon("Siêu thị", 0, 0, g);
        } else {
            UiRenderer.drawLabelWithIcon(this.title, 0, 0, g);
        }
        // y starts under the title bar. The panel stops at the soft-key image's height plus 6
        // above the bottom.
        int y = ImageCache.titleBar.getHeight();
        UiRenderer.drawTiledImage(0, y, width, GameScreen.getScreenHeight() - y - (ImageCache.softKeyImage.getHeight() + 6), ImageCache.panelTile, 0, 0, ImageCache.panelTile.getWidth(), ImageCache.panelTile.getHeight(), g);
        y += 12;
        boolean buildRects = false;
        // Areas are built only while buttonRects is null, so they are laid out by the first paint
        // after it is cleared and sized to options.length.
        if (this.controller.buttonRects == null && GameScreen.pointerEventsSupported) {
            this.controller.buttonRects = new int[this.options.length][4];
            buildRects = true;
        }
        byte i = 0;
        while (i < this.options.length) {
            if (i == this.selected) {
                // The highlight is drawn before the text so that the label stays on top of it.
                UiRenderer.drawPanel(21, y, width - 30, UiConfig.lineHeight - 2, g);
                UiRenderer.drawCursor(6, y + 3, g);
            }
            g.setColor(0);
            // Anchor 20 is Graphics.TOP | Graphics.LEFT (16 + 4), so y is the top edge of the
            // text.
            g.drawString(this.options[i], 22, y, 20);
            if (buildRects) {
                this.controller.buttonRects[i][0] = 21;
                this.controller.buttonRects[i][1] = y;
                this.controller.buttonRects[i][2] = width - 30;
                this.controller.buttonRects[i][3] = UiConfig.lineHeight - 2;
            }
            // The step is lineHeight-3 while the highlight is lineHeight-2 tall, so neighbouring
            // highlights overlap by one pixel.
            y += UiConfig.lineHeight - 3;
            i++;
        }
        UiRenderer.drawNameTags("Tiếp tục", "Quay trở lại", g);
    }

    /**
     * The first tap on a row selects it, and a second tap on the same row acts as key -6.
     * buttonRects needs at least options.length rows.
     */
    public final void handlePointer(int x, int y) {
        byte i = 0;
        while (i < this.options.length) {
            if (UiRenderer.isInsideRect(x, y, this.controller.buttonRects[i][0], this.controller.buttonRects[i][1], this.controller.buttonRects[i][2], this.controller.buttonRects[i][3])) {
                if (this.selected == i) {
                    handleKey(-6);
                } else {
                    this.selected = i;
                }
                return;
            }
            i++;
        }
    }

    /**
     * Key handling for the option list. It is ignored while a reply is awaited. The two branches
     * serve the server list (after readOptions) and the fixed five options.
     */
    public final void handleKey(int key) {
        if (GameScreen.waitingReply) {
            return;
        }
        if (this.loaded) {
            switch (key) {
                case -7:
                    // Leaving drops this menu from the controller. The server list returns to
                    // state 79; the fixed list, further down, returns to state 30.
                    this.controller.shopMenu = null;
                    this.controller.setGameState((byte) 79);
                    break;
                case -6:
                case -5:
                    // With an empty server list, confirming sends nothing. Otherwise 10906 carries
                    // the short id paired with the selected label.
                    if (this.itemIds.length > 0) {
                        Message message = GameClientBase.newPacket(10906);
                        message.writeShort(this.itemIds[this.selected]);
                        GameScreen.getInstance().gameLogic.sendPacket(message);
                        GameScreen.waitingReply = true;
                    }
                    break;
                // Up and down wrap around the list. For example, with five options, down from
                // index 4 goes to 0 and up from 0 goes to 4.
                case -2:
                    if (this.selected == this.options.length - 1) {
                        this.selected = 0;
                    } else {
                        this.selected++;
                    }
                    break;
                case -1:
                    if (this.selected == 0) {
                        this.selected = this.options.length - 1;
                    } else {
                        this.selected--;
                    }
                    break;
            }
        } else {
            switch (key) {
                case 49:
                case 50:
                case 51:
                case 52:
                case 53:
                    // Digit keys '1' to '5' are codes 49 to 53, and key - 48 - 1 maps them to
                    // indices 0 to 4. For example, '3' (51) selects 2 and sends that request at
                    // once.
                    this.selected = (key - 48 - 1);
                    sendRequest();
                    break;
                case -2:
                    if (this.selected == this.options.length - 1) {
                        this.selected = 0;
                    } else {
                        this.selected++;
                    }
                    break;
                case -1:
                    if (this.selected == 0) {
                        this.selected = this.options.length - 1;
                    } else {
                        this.selected--;
                    }
                    break;
                case -6:
                case -5:
                    sendRequest();
                    break;
                case -7:
                    this.controller.shopMenu = null;
                    this.controller.setGameState((byte) 30);
                    break;
            }
        }
    }

    /**
     * Options 3 and 4 ask for a repair cost with mode 1 or 2 and stay on the list, where
     * handleRepairCost shows the cost. Options 0 to 2 first switch to the grid (state 44) and then
     * request its contents.
     */
    private void sendRequest() {
        if (this.selected == 3) {
            Message message = GameClientBase.newPacket(10904);
            message.writeByte((byte) 1);
            GameScreen.getInstance().gameLogic.sendPacket(message);
            GameScreen.waitingReply = true;
        } else if (this.selected == 4) {
            Message message = GameClientBase.newPacket(10904);
            message.writeByte((byte) 2);
            GameScreen.getInstance().gameLogic.sendPacket(message);
            GameScreen.waitingReply = true;
        } else {
            // The grid opens before the reply arrives. paintItems shows the loading overlay while
            // items is null or a reply is pending.
            this.controller.setGameState((byte) 44);
            if (this.selected == 0) {
                Message message = GameClientBase.newPacket(10901);
                message.writeShort(this.shopId);
                GameScreen.getInstance().gameLogic.sendPacket(message);
                GameScreen.waitingReply = true;
            } else if (this.selected == 1 || this.selected == 2) {
                // One request type serves both the sell grid (1) and the repair grid (2). The byte
                // tells them apart.
                Message message = GameClientBase.newPacket(10907);
                message.writeByte((byte) this.selected);
                GameScreen.getInstance().gameLogic.sendPacket(message);
                GameScreen.waitingReply = true;
            }
        }
    }

    /**
     * Draws the grid screen, in order: header with balance, two panels, slot frames, the current
     * page's items, the page indicator, the selected item's text, the cursor, the loading overlay
     * and last the input box, which is drawn on top.
     */
    public final void paintItems(Graphics g) {
        g.setColor(5995907);
        g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
        if (this.shopId >= 1000) {
            short s = this.shopId;
        }
        UiRenderer.drawLabelWithIcon(this.title, 0, 0, g);
        // Special shops draw icon 14 of the icon sheet before the balance; other shops draw
        // coinIcon at a slightly different height.
        if (this.shopId >= 1000 && this.shopId < 2000) {
            UiRenderer.drawImageRegion((this.bigScreen ? 150 : 113) - ImageCache.coinIcon.getWidth() - 2, this.bigScreen ? 13 : 6, ImageCache.iconSheet, UiConfig.iconRects[14][0], UiConfig.iconRects[14][1], UiConfig.iconRects[14][2], UiConfig.iconRects[14][3], g);
            UiRenderer.drawNumberImages(this.coins, this.bigScreen ? 150 : 113, this.bigScreen ? 13 : 8, ImageCache.digits, this.bigScreen ? 8 : 6, g, 20);
        } else {
            UiRenderer.drawImageRegion((this.bigScreen ? 150 : 113) - ImageCache.coinIcon.getWidth() - 2, this.bigScreen ? 17 : 12, ImageCache.coinIcon, 0, 0, ImageCache.coinIcon.getWidth(), ImageCache.coinIcon.getHeight(), g);
            UiRenderer.drawNumberImages(this.coins, this.bigScreen ? 150 : 113, this.bigScreen ? 16 : 12, ImageCache.digits, this.bigScreen ? 8 : 6, g, 20);
        }
        int top = ImageCache.titleBar.getHeight();
        int width = GameScreen.getScreenWidth();
        int panelHeight = GameScreen.getScreenHeight() - top - (ImageCache.softKeyImage.getHeight() + 6);
        // gridHeight is the height of the upper grid panel. The lower panel gets the rest, panelHeight-gridHeight, for the
        // item text.
        int gridHeight = 74 + UiConfig.lineHeight + 2 + 20;
        if (this.bigScreen) {
            gridHeight = 116 + UiConfig.lineHeight + 4 + 24;
        }
        UiRenderer.drawTiledImage(0, top, width, gridHeight, ImageCache.panelTile, 0, 0, ImageCache.panelTile.getWidth(), ImageCache.panelTile.getHeight(), g);
        UiRenderer.drawTiledImage(0, top + gridHeight, width, panelHeight - gridHeight, ImageCache.panelTile, 0, 0, ImageCache.panelTile.getWidth(), ImageCache.panelTile.getHeight(), g);
        // grid size: n columns, m rows
        int n;
        int m;
        // Grid sizes are 8x4 or 9x5 for buying in special shops, 8x5 or 9x5 for buying elsewhere,
        // and 8x3 or 9x5 for selling and repairing. These match the divisors 32, 40, 24 and 45
        // used for pageCount.
        if (this.selected == 0) {
            if (this.shopId >= 1000 && this.shopId < 2000) {
                n = this.bigScreen ? 9 : 8;
                m = this.bigScreen ? 5 : 4;
                UiRenderer.drawNameTags("Mua", "Quay trở lại", g);
            } else {
                n = this.bigScreen ? 9 : 8;
                m = 5;
                UiRenderer.drawNameTags("Mua", "Quay trở lại", g);
            }
        } else {
            n = this.bigScreen ? 9 : 8;
            m = this.bigScreen ? 5 : 3;
            if (this.selected == 1) {
                UiRenderer.drawNameTags("Bán", "Quay trở lại", g);
            }
            if (this.selected == 2) {
                UiRenderer.drawNameTags("S\u01b0\u0309a", "Quay trở lại", g);
            } else if (this.selected == 3) {
                UiRenderer.drawNameTags("S\u01b0\u0309a", "Quay trở lại", g);
            }
        }
        // The page indicator shows page+1, then a separator glyph cut from the digit strip at 10
        // glyph widths (80 or 60), then pageCount. It sits just under the grid: on a small screen
        // with 3 rows its y is top + 67.
        UiRenderer.drawNumberImages(this.page + 1, this.bigScreen ? 198 : 146, m * (this.bigScreen ? 24 : 20) + top + (this.bigScreen ? 10 : 7), ImageCache.digits, this.bigScreen ? 8 : 6, g, 20);
        UiRenderer.drawImageRegion(this.bigScreen ? 206 : 152, m * (this.bigScreen ? 24 : 20) + top + (this.bigScreen ? 10 : 7), ImageCache.digits, this.bigScreen ? 80 : 60, 0, this.bigScreen ? 8 : 6, this.bigScreen ? 12 : 9, g);
        UiRenderer.drawNumberImages(this.pageCount, this.bigScreen ? 214 : 158, m * (this.bigScreen ? 24 : 20) + top + (this.bigScreen ? 10 : 7), ImageCache.digits, this.bigScreen ? 8 : 6, g, 20);
        // The bottom bar changes when the selected item has sprite 2, the case in which
        // handlePointerClick checks extra buttons.
        if (this.items == null || this.selectedItem >= this.items.length || this.items[this.selectedItem] == null || this.items[this.selectedItem].sprite != 2)
            UiRenderer.drawBottomAligned(GameScreen.getScreenWidth() / 2, 5, 17, g);
        else {
            UiRenderer.drawBottomAligned((GameScreen.getScreenWidth()) / 2, 5, 20, g);
            UiRenderer.drawBottomAligned((GameScreen.getScreenWidth()) / 2, 8, 24, g);
        }
        // Only the left half of the slot image is drawn as the frame.
        byte slotWidth = (byte) (ImageCache.slot.getWidth() >> 1);
        byte slotHeight = (byte) ImageCache.slot.getHeight();

        boolean buildRects = false;
        // Touch rects are sized m*n and stored column-major at col*m + row, the order
        // handlePointerClick decodes.
        if (this.controller.buttonRects == null && GameScreen.pointerEventsSupported) {
            this.controller.buttonRects = new int[m * n][4];
            buildRects = true;
        }
        for (int col = 0; col < n; col++) {
            for (int row = 0; row < m; row++) {
                // Cells are centred horizontally. For example, a 176-pixel width with 8 columns of
                // 20 gives a margin of (176-160)>>1 = 8, so column 3 starts at 68.
                int x = col * (this.bigScreen ? 24 : 20) + ((width - n * (this.bigScreen ? 24 : 20)) >> 1);
                int y = top + row * (this.bigScreen ? 24 : 20) + (this.bigScreen ? 10 : 7);
                if (this.items != null) {
                    // Slot frames are drawn only once a list has arrived, but touch rects are
                    // built either way.
                    UiRenderer.drawImageRegion(x, y, ImageCache.slot, 0, 0, slotWidth, slotHeight, g);
                }
                if (buildRects) {
                    this.controller.buttonRects[col * m + row][0] = x;
                    this.controller.buttonRects[col * m + row][1] = y;
                    this.controller.buttonRects[col * m + row][2] = slotWidth;
                    this.controller.buttonRects[col * m + row][3] = slotHeight;
                }
            }
        }

        // The first item index on the page. For example, page 1 of an 8x3 grid starts at 24.
        int first = this.page * n * m;

        for (int index = first; this.items != null && index < this.items.length && index < first + n * m; index++) {
            if (this.items[index] != null) {
                // Items are placed row-major within a page. For example, index 27 with n=8 and m=3
                // gives column 3, row 27 % 24 / 8 = 0.
                int col = index % n;
                int row = index % (n * m) / n;
                int x = col * (this.bigScreen ? 24 : 20) + ((width - n * (this.bigScreen ? 24 : 20)) >> 1) + 1;
                UiRenderer.drawImageRegion(x, top + row * (this.bigScreen ? 24 : 20) + (this.bigScreen ? 10 : 7) + (this.bigScreen ? 1 : 0), this.items[index].image, 0, 0, this.items[index].image.getWidth(), this.items[index].image.getHeight(), g);
                if (this.items[index].hidden) {
                    UiRenderer.drawImageRegion(x + (this.bigScreen ? 1 : 0), top + row * (this.bigScreen ? 24 : 20) + (this.bigScreen ? 10 : 7) + (this.bigScreen ? 1 : 0), ImageCache.markIcon, 0, 0, ImageCache.markIcon.getWidth() >> 1, ImageCache.markIcon.getHeight(), g);
                }
                // Counts are drawn with 5-pixel glyphs, and the tens digit only above 9. For
                // example, 37 draws glyph 3 at strip offset 15 and glyph 7 at offset 35; counts of
                // 100 or more show only their last two digits.
                if (this.items[index].count > 1) {
                    if (this.items[index].count > 9)
                        UiRenderer.drawImageRegion(x + this.items[index].image.getWidth() - 10 + (this.bigScreen ? 2 : 0), top + row * (this.bigScreen ? 24 : 20) + (this.bigScreen ? 10 : 7) + this.items[index].image.getHeight() - ImageCache.smallDigits.getHeight() + (this.bigScreen ? 2 : 0), ImageCache.smallDigits, 5 * (this.items[index].count / 10 % 10), 0, 5, ImageCache.smallDigits.getHeight(), g);
                    UiRenderer.drawImageRegion(x + this.items[index].image.getWidth() - 5 + (this.bigScreen ? 2 : 0), top + row * (this.bigScreen ? 24 : 20) + (this.bigScreen ? 10 : 7) + this.items[index].image.getHeight() - ImageCache.smallDigits.getHeight() + (this.bigScreen ? 2 : 0), ImageCache.smallDigits, this.items[index].count % 10 * 5, 0, 5, ImageCache.smallDigits.getHeight(), g);
                }
                // Equipped items get the glyph at offset 65 of the small digit strip in the slot's
                // lower left.
                if (this.items[index].solid) {
                    UiRenderer.drawImageRegion(x + (this.bigScreen ? 2 : 0), top + row * (this.bigScreen ? 24 : 20) + (this.bigScreen ? 10 : 7) + this.items[index].image.getHeight() - ImageCache.smallDigits.getHeight() + (this.bigScreen ? 2 : 0), ImageCache.smallDigits, 65, 0, 5, ImageCache.smallDigits.getHeight(), g);
                }
            }
        }
        if (this.items != null) {
            // selectedItem is rebuilt row-major from the cursor and the page. For example, row 1,
            // column 2 on page 1 of an 8x3 grid gives 8 + 2 + 24 = 34. Every grid handler uses
            // this value.
            this.selectedItem = this.cursorRow * n + this.cursorCol;
            this.selectedItem += this.page * (n * m);
            // An empty slot or a cell beyond the list shows no text.
            if (this.selectedItem < this.items.length && this.items[this.selectedItem] != null) {
                g.setColor(1326079);
                UiRenderer.drawScrollList(this.items[this.selectedItem].label, (this.bigScreen ? 14 : 9) + 0, top + gridHeight + (this.bigScreen ? 10 : 8), width - ((this.bigScreen ? 14 : 9) << 1), panelHeight - gridHeight - ((this.bigScreen ? 10 : 8) << 1), g);
            }
        }
        // The cursor corners are drawn 2 pixels outside the slot and 3 pixels larger, around the
        // cursor cell on the current page.
        UiRenderer.drawMiniCorners(this.cursorCol * (this.bigScreen ? 24 : 20) + ((width - n * (this.bigScreen ? 24 : 20)) >> 1) - 2, top + this.cursorRow * (this.bigScreen ? 24 : 20) + (this.bigScreen ? 10 : 7) - 2, slotWidth + 3, slotHeight + 3, g);
        if (this.items == null || GameScreen.waitingReply) {
            UiRenderer.drawCenteredMessage(null, g);
        }
        if (getInputBox().isOpen()) {
            getInputBox().paint(g);
        }
    }

    /**
     * Grid key handling. It is ignored while a reply is pending, and every key goes to the input
     * box while that box is open. The column and row counts must match those in paintItems.
     */
    public final void handleCommand(int key) {
        if (GameScreen.waitingReply) {
            return;
        }
        int cols = 8;
        int rows = 4;
        if (this.selected == 0) {
            if (this.shopId >= 1000 && this.shopId < 2000) {
                cols = this.bigScreen ? 9 : 8;
                rows = this.bigScreen ? 5 : 4;
            } else {
                cols = this.bigScreen ? 9 : 8;
                rows = 5;
            }
        } else {
            cols = this.bigScreen ? 9 : 8;
            rows = this.bigScreen ? 5 : 3;
        }
        if (!getInputBox().isOpen()) {
            switch (key) {
                case -4:
                    // Horizontal moves wrap within the row. For example, with 8 columns, right
                    // from 7 gives (7+1)%8 = 0 and left from 0 gives (0+8-1)%8 = 7.
                    this.cursorCol = (this.cursorCol + 1) % cols;
                    break;
                case -3:
                    this.cursorCol = (this.cursorCol + cols - 1) % cols;
                    break;
                case -2:
                    if (this.selected == 0) {
                        if (this.shopId >= 1000 && this.shopId < 2000) {

                            this.cursorRow = (this.cursorRow + 1) % rows;
                        } else {
                            this.cursorRow = (this.cursorRow + 1) % rows;
                        }
                    } else {
                        this.cursorRow = (this.cursorRow + 1) % rows;
                    }
                    break;
                case -1:
                    if (this.selected == 0) {
                        if (this.shopId >= 1000 && this.shopId < 2000) {
                            this.cursorRow = (this.cursorRow + rows - 1) % rows;
                        } else {
                            this.cursorRow = (this.cursorRow + rows - 1) % rows;
                        }
                    } else {
                        this.cursorRow = (this.cursorRow + rows - 1) % rows;
                    }
                    break;
                // Confirm acts on selectedItem by mode. Buying a mode 0 item takes one unit at
                // once, and other items open the quantity prompt.
                case -6:
                case -5:
                    if (this.selected == 0) {
                        if (this.selectedItem < this.items.length && this.items[this.selectedItem] != null) {
                            if (this.items[this.selectedItem].mode == 0) {
                                buyItem(1, false);
                            } else {
                                InputBox inputBox = getInputBox();
                                inputBox.open("Xin vui lòng nhập số lượng mua", (byte) 1, false, 1);
                                break;
                            }
                        }
                    } else if (this.selected == 1) {
                        // Selling a single unit needs a confirm box (36) unless the item is
                        // equipped, which is refused. A stack opens the quantity prompt with its
                        // count as the last argument.
                        if (this.selectedItem < this.items.length && this.items[this.selectedItem] != null) {
                            if (this.items[this.selectedItem].count <= 1) {
                                if (this.items[this.selectedItem].solid) {
                                    this.controller.messageBox.show(null, "Xin vui lòng loại bỏ các thiết bị và bán", (byte) 11);
                                    break;
                                }
                                this.controller.messageBox.show(null, "Thực sự muốn bán các mặt hàng?", (byte) 36);
                                break;
                            }
                            InputBox inputBox = getInputBox();
                            inputBox.open("Xin vui lòng nhập số bán", (byte) 1, false, this.items[this.selectedItem].count);
                            break;
                        }
                    } else if (this.selected == 2 &&
                            this.selectedItem < this.items.length && this.items[this.selectedItem] != null) {
                        if (this.items[this.selectedItem].mirrored) {
                            Message message = GameClientBase.newPacket(10904);
                            message.writeByte((byte) 0);
                            message.writeLong(this.items[this.selectedItem].spriteId);
                            GameScreen.getInstance().gameLogic.sendPacket(message);
                            GameScreen.waitingReply = true;
                        } else {
                            this.controller.messageBox.show(null, "mục này không bị hư hỏng hay cần sửa chữa", (byte) 11);
                        }
                    }
                    break;
                // Special shops open the top-up screen. Other shops return to the option list and
                // reset the cursor and the page. items is cleared in both cases.
                case -7:
                    if (this.shopId >= 1000 && this.shopId < 2000) {
                        this.controller.getTopupScreen().open(2);
                    } else {
                        this.controller.setGameState((byte) 43);
                        this.items = null;
                        this.cursorCol = 0;
                        this.cursorRow = 0;
                        this.page = 0;
                    }
                    this.items = null;
                    break;
                case 35:
                    // '#' moves to the next page and wraps. For example, with two pages, page 1
                    // goes back to 0.
                    this.page = (this.page + 1) % this.pageCount;
                    break;
                case 42:
                    // '*' asks once per item for items with sprite 2. It sends 11016 with the shop
                    // id when buying, and 10717 otherwise. Setting visible blocks a repeat request
                    // for the same item.
                    if (this.items != null && this.selectedItem < this.items.length && this.items[this.selectedItem] != null && this.items[this.selectedItem].sprite == 2 && !this.items[this.selectedItem].visible) {
                        Message message;
                        if (this.selected == 0) {
                            message = GameClientBase.newPacket(11016);
                            message.writeShort(this.shopId);
                        } else {
                            message = GameClientBase.newPacket(10717);
                        }
                        message.writeLong(this.items[this.selectedItem].spriteId);
                        GameScreen.getInstance().gameLogic.sendPacket(message);
                        GameScreen.waitingReply = true;
                        this.items[this.selectedItem].visible = true;
                    }
                    break;
            }
        } else {
            getInputBox().keyPressed(key);
        }
    }

    /**
     * A positive count replaces quantity. Special shops on channel 1019 first show confirmation
     * box 60 unless the second argument is true. For example, a price of 5 and a quantity of 3
     * shows a total of 15.
     */
    public final void buyItem(int paramInt, boolean paramBoolean) {
        if (paramInt > 0)
            this.quantity = (byte) paramInt;
        // selectedItem must point to a non-null item, because the item is read before any check.
        Sprite item2 = this.items[this.selectedItem];
        if (!paramBoolean &&
                this.shopId >= 1000 && this.shopId < 2000 && this.controller.gameLogic.getChannel() == 1019) {
            MessageBox messageBox1 = this.controller.messageBox;
            StringBuffer stringBuffer = new StringBuffer("Bạn sẽ mua");
            stringBuffer.append(item2.spriteName);
            stringBuffer.append(this.quantity);
            stringBuffer.append("Tháng, tổng giá hàng hoá");
            stringBuffer.append(item2.offsetX * this.quantity);
            stringBuffer.append("Điểm, nếu những điểm ít hơn số dư sẽ được tự động trừ vào hóa đơn điện thoại của bạn cho, muốn tiếp tục không?");
            String str = stringBuffer.toString();
            messageBox1.show("Mẹo", str, (byte) 60);
        } else {
            Message message;
            // A confirmed buy uses 10928 in special shops on channel 1019 and 10902 elsewhere.
            // Both carry shop id, item id and quantity.
            if (this.shopId >= 1000 && this.shopId < 2000 &&
                    this.controller.gameLogic.getChannel() == 1019) {
                message = GameClientBase.newPacket(10928);
            } else {
                message = GameClientBase.newPacket(10902);
            }
            message.writeShort(this.shopId);
            message.writeLong(item2.spriteId);
            message.writeByte(this.quantity);
            this.controller.gameLogic.sendPacket(message);
            GameScreen.waitingReply = true;
        }
    }

    /**
     * Sells count of the selected item (confirm box 36 or the sell quantity box): 10903 with
     * the item id and the quantity; handleSellResponse reads the reply.
     */
    public final void sellItem(int count) {
        Message message = GameClientBase.newPacket(10903);
        message.writeLong(this.items[this.selectedItem].spriteId);
        message.writeByte((byte) count);
        this.controller.gameLogic.sendPacket(message);
        GameScreen.waitingReply = true;
    }

    /**
     * Confirms the repair whose cost handleRepairCost showed (box 22): 10905 with the fields of
     * that 10904, mode selected - 2 and the item id for the single repair.
     */
    public final void repairItem() {
        Message message = GameClientBase.newPacket(10905);
        // The mode is selected - 2: 0, 1 or 2 for options 2, 3 and 4, the same bytes written to
        // 10904. Only mode 0 adds the item id.
        message.writeByte((byte) (this.selected - 2));
        if (this.selected == 2) {
            message.writeLong(this.items[this.selectedItem].spriteId);
        }
        this.controller.gameLogic.sendPacket(message);
        GameScreen.waitingReply = true;
    }

    /**
     * Taps are ignored while a reply is pending and go to the input box while it is open. Next
     * come the extra buttons, whose meaning depends on the mode and on sprite 2. Last come the
     * grid cells, where the first tap moves the cursor and a second tap on the same cell confirms.
     */
    public final void handlePointerClick(int x, int y) {
        if (GameScreen.waitingReply)
            return;
        if (getInputBox().isOpen()) {
            getInputBox().pointerPressed(x, y);
            return;
        }
        if (this.selected == 0) {
            // In buy mode, button 1 acts as '*' only for sprite 2 items. Otherwise the tap falls
            // through to the grid cells.
            if (this.items != null && this.selectedItem < this.items.length && this.items[this.selectedItem] != null && this.items[this.selectedItem].sprite == 2 &&
                    UiRenderer.isInsideRect(x, y, UiConfig.buttonBounds[1][0], UiConfig.buttonBounds[1][1], UiConfig.buttonBounds[1][2], UiConfig.buttonBounds[1][3])) {
                handleCommand(42);
                return;
            }
        } else if (this.items != null && this.selectedItem < this.items.length && this.items[this.selectedItem] != null && this.items[this.selectedItem].sprite == 2) {
            if (UiRenderer.isInsideRect(x, y, UiConfig.buttonBounds[0][0], UiConfig.buttonBounds[0][1], UiConfig.buttonBounds[0][2], UiConfig.buttonBounds[0][3])) {
                handleCommand(42);
                return;
            }
            if (UiRenderer.isInsideRect(x, y, UiConfig.buttonBounds[2][0], UiConfig.buttonBounds[2][1], UiConfig.buttonBounds[2][2], UiConfig.buttonBounds[2][3])) {
                handleCommand(35);
                return;
            }
        } else if (UiRenderer.isInsideRect(x, y, UiConfig.buttonBounds[1][0], UiConfig.buttonBounds[1][1], UiConfig.buttonBounds[1][2], UiConfig.buttonBounds[1][3])) {
            handleCommand(35);
            return;
        }
        // Each rect index is decoded with the same row count m that paintItems used to build it.
        for (int index = 0; index < this.controller.buttonRects.length; index++) {
            if (UiRenderer.isInsideRect(x, y, this.controller.buttonRects[index][0], this.controller.buttonRects[index][1], this.controller.buttonRects[index][2], this.controller.buttonRects[index][3])) {
                int col;
                int row;
                if (this.selected == 0) {
                    if (this.shopId >= 1000 && this.shopId < 2000) {
                        // This decodes the column-major touch index. For example, with m=4, index=9
                        // gives column 2 and row 1.
                        col = index / (this.bigScreen ? 5 : 4);
                        row = index % (this.bigScreen ? 5 : 4);
                    } else {
                        // Buy grids of ordinary shops have 5 rows on both screen sizes.
                        col = index / 5;
                        row = index % 5;
                    }
                } else {
                    // Sell and repair grids have 3 rows on small screens and 5 on big ones.
                    col = index / (this.bigScreen ? 5 : 3);
                    row = index % (this.bigScreen ? 5 : 3);
                }
                // A tap on the current cursor cell confirms through handleCommand(-6), so the item
                // acted on is the selectedItem of the last paint.
                if (this.cursorCol == col && this.cursorRow == row) {
                    handleCommand(-6);
                } else {
                    this.cursorCol = col;
                    this.cursorRow = row;
                }
                return;
            }
        }
    }
}
