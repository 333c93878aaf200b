/*
 * Drives a list menu in two modes: the loot of a drop next to the player (state 31, handlePickup)
 * and the player's revive items (handleUse). Server replies fill the rows. loadPickupItems and
 * loadItems build items with a synthetic row 0, updateItemInfo fills one row's label, and
 * applyItemUpdate trims or closes the list after a pickup or use. The key and tap handlers move
 * cursor, toggle detailOpen and send packets, setting GameScreen.waitingReply so input is ignored
 * until a reply reader clears it. paintItemList lays the list out and, whenever hitBoxes is null,
 * records the tap areas that handlePointerPressed tests, so any layout change must reset hitBoxes.
 */
package unnamed;

import cn.jalbevik.mgup.client.GameClientBase;
import cn.jalbevik.mgup.client.Message;
import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Graphics;

/**
 * 道具菜单控制类
 */
public final class ItemMenu
{
    // 道具数据
    private Sprite[] items = null;
    // 光标位置
    private int cursor = 1;
    // 目标物品
    public LootSource target = null;
    // 是否显示详细信息
    private boolean detailOpen = false;
    // 道具选项的生效区域
    private int[][] hitBoxes = null;

    /**
     * Opens the loot of a drop on the player's tile or next to it (state 31): 10705 with the drop's
     * id asks for its contents, which loadPickupItems reads. False when no drop is in reach.
     */
    public final boolean openLoot()
    {
        GameScreen controller = GameScreen.getInstance();
        for (int i = 0; i < controller.mapData.objects.length; i++) {
            MapBlock drop = (MapBlock) controller.mapData.objects[i];
            // Takes the first drop with objectType 4 at Manhattan distance 0 or 1 from the player:
            // a player at (5,5) reaches (5,5), (4,5) and (5,6), but not (4,4), whose distance is
            // 2.
            if (drop != null && drop.objectType == 4 && Math.abs(drop.colIndex - controller.player.colIndex) + Math.abs(drop.rowIndex - controller.player.rowIndex) <= 1) {
                this.target = new LootSource(drop);
                // Clearing items makes paint show only the waiting message and makes every handler
                // ignore input until loadPickupItems builds the rows.
                this.items = null;
                Message packet = GameClientBase.newPacket(10705);
                packet.writeInt(drop.objectId);
                // No wait flag: the reply's reader (loadPickupItems) does not clear one; the list
                // takes no keys until its items arrive.
                controller.gameLogic.sendPacket(packet);
                controller.setGameState((byte) 31);
                return true;
            }
        }
        return false;
    }

    /**
     * 响应使用复活道具时的按键事件
     * @param keyCode 键盘码
     */
    public final void handleUse(int keyCode)
    {
        // 等待服务器响应时不接受任何用户操作
        if (this.items == null || GameScreen.waitingReply){
            return;
        }
        GameScreen controller = GameScreen.getInstance();
        // In this mode row 0 is the title row, so the cursor stays in 1..items.length-1. Cases
        // that break fall to the hitBoxes reset below, and cases that return keep the current tap
        // areas.
        switch(keyCode) {
            // 详细
            case 35:
                // detailOpen is set before the spriteId checks, so the title row still opens the
                // panel with its fixed label and sends no request.
                this.detailOpen = true;
                // 如果是全部或者金币则不加载
                if (this.items[this.cursor].spriteId == -1L || this.items[this.cursor].spriteId == -2L){
                    return;
                }
                // 如果详细没有加载则向服务器请求加载
                if (this.items[this.cursor].label == null) {
                    // The flag blocks keys and taps until updateItemInfo stores the reply's text
                    // on the row under the cursor. Since the cursor cannot move meanwhile, the
                    // text lands on the row that asked for it.
                    GameScreen.waitingReply = true;
                    Message packet = GameClientBase.newPacket(10708);//请求获取使用道具详细信息
                    packet.writeInt(this.target.source.objectId);
                    packet.writeLong(this.items[this.cursor].spriteId);
                    controller.gameLogic.sendPacket(packet);
                }
                break;
            // 关闭
            case -7:
                // The first close press only hides the detail panel. A second press drops the
                // list, resets the cursor and leaves to state 30 with exitRequested set.
                if (this.detailOpen){
                    this.detailOpen = false;
                } else {
                    this.cursor = 1;
                    this.items = null;
                    controller.gameMap.exitRequested = true;
                    controller.setGameState((byte) 30);
                    return;
                }
                break;
            // 复活
            case -6:
            case -5:
                if (this.detailOpen){
                    this.detailOpen = false;
                } else {
                    if (this.cursor < 0 || this.cursor >= this.items.length){
                        return;
                    }
                    // Sends the item id kept in itemId, then the player's roleId.
                    Message packet = GameClientBase.newPacket(10712);// 使用复活道具
                    packet.writeInt(this.items[this.cursor].itemId);
                    packet.writeLong(controller.player.roleId);
                    controller.gameLogic.sendPacket(packet);
                    // The state changes at once. The result is read by applyItemUpdate with
                    // pickupMode false, which removes the used row or closes the list.
                    controller.setGameState((byte) 30);
                    // 一直等待服务器消息
                    GameScreen.waitingReply = true;
                    return;
                }
                break;
            // 上移
            case -1:
                // cursor > 1 keeps the title row out of reach. Moving while the panel is open also
                // closes it and breaks to the hitBoxes reset, because the open panel shifts the
                // menu on short screens. A plain move returns and keeps the tap areas.
                if (this.cursor > 1) {
                    this.cursor--;
                    if (this.detailOpen){
                        this.detailOpen = false;
                        break;
                    }
                }
                return;
            // 下移
            case -2:
                // Down stops at the last row, items.length - 1.
                if (this.cursor < this.items.length - 1) {
                    this.cursor++;
                    if (this.detailOpen){
                        this.detailOpen = false;
                        break;
                    }
                }
                return;
            default:
                return;
        }
        // Every path that reaches here has changed detailOpen, which paintItemList uses to place
        // the menu, so the tap areas are recomputed on the next paint.
        this.hitBoxes = null;
        return;
    }

    /**
     * 装载道具列表
     * @param data 数据
     */
    public final void loadItems(Message data)
    {
        // 道具个数
        byte itemCount = data.readByte();
        GameScreen controller = GameScreen.getInstance();
        // Cleared before the empty check, so both the message box and the new list accept input.
        GameScreen.waitingReply = false;
        // 如果数据为0
        if (itemCount == 0) {
            // With no items the menu does not open: a message box appears, the game returns to
            // state 30 and items keeps its previous value.
            controller.messageBox.show(null, "您还没有任何复活物品,请先到商城购买!", (byte) 14);
            controller.setGameState((byte) 30);
            return;
        }
        // 默认光标初始
        this.cursor = 1;
        // 生成道具列表
        this.items = new Sprite[itemCount + 1];
        // The row count may differ from the last menu's, so the next paint rebuilds the hit areas.
        this.hitBoxes = null;
        // For example, itemCount 3 gives four rows. Row 0 is the title with spriteId -1, rows 1 to
        // 3 are read in order, and the cursor at 1 selects the first item.
        for (int i = 0; i < this.items.length; i++) {
            this.items[i] = new Sprite();
            if (i == 0) {
                // 生成标题一行
                this.items[i].spriteName = "物品列表";
                this.items[i].label = "全部可用于复活的物品";
                this.items[i].spriteId = -1L;
            }
            else{
                // itemId holds the item id later sent with packet 10712.
                this.items[i].itemId = data.readInt();// 道具ID
                this.items[i].spriteName = data.readString();// -> 名称
                // The image byte is read unsigned, so values above 127 name files 128.png to
                // 255.png rather than negative numbers.
                this.items[i].image = ImageCache.loadImage("/image/item/" + (data.readByte() & 0xff) + ".png"); // -> 道具图片
                this.items[i].label = data.readString(); // -> 道具描述
            }
        }
    }

    /**
     * 响应拾取道具时的按键事件
     * @param keyCode 键盘码
     */
    public final void handlePickup(int keyCode)
    {
        GameScreen controller = GameScreen.getInstance();
        // 等待服务器响应时不接受任何用户操作
        if (this.items == null || GameScreen.waitingReply){
            return;
        }
        // Unlike handleUse, row 0 (pick-all) is selectable here, so the cursor ranges over
        // 0..items.length-1.
        switch(keyCode) {
            // 详细
            case 35:
                // The -1 (pick-all) and -2 (gold) rows carry fixed labels from loadPickupItems.
                // Item rows start without a label, so the first detail press on one fetches it
                // with 10708.
                this.detailOpen = true;
				// 如果是全部或者金币则不加载
                if (this.items[this.cursor].spriteId == -1L || this.items[this.cursor].spriteId == -2L){
                    return;
                }
                // 如果详细没有加载则向服务器请求加载
                if (this.items[this.cursor].label == null) {
                    GameScreen.waitingReply = true;
                    Message packet = GameClientBase.newPacket(10708);//请求获取拾取物品详细信息
                    packet.writeInt(this.target.source.objectId);
                    packet.writeLong(this.items[this.cursor].spriteId);
                    controller.gameLogic.sendPacket(packet);
                }
                break;
            // 关闭
            case -7:
                if (this.detailOpen){
                    this.detailOpen = false;
                } else {
                    // The first close press only hides the detail panel. A second press drops the
                    // list and returns to state 30.
                    this.cursor = 1;
                    this.items = null;
                    controller.setGameState((byte) 30);
                    return;
                }
                break;
            // 拾取
            case -6:
            case -5:
                if (this.detailOpen){
                    this.detailOpen = false;
                } else {
                    if (this.cursor < 0 || this.cursor >= this.items.length){
                        return;
                    }
                    Message packet;
                    if (this.target != null) {
                        // spriteId chooses the request. -1 sends 10707 to take everything. Any
                        // other row sends 10704 with that row's id, and the gold row sends 0 in
                        // place of its -2 marker.
                        if (this.items[this.cursor].spriteId == -1L) {
                            packet = GameClientBase.newPacket(10707); // 拾取全部
                            packet.writeInt(this.target.source.objectId);
                        }
                        else {
                            // 单个拾取
                            packet = GameClientBase.newPacket(10704);
                            packet.writeInt(this.target.source.objectId);
                            if (this.items[this.cursor].spriteId == -2L){
                                packet.writeLong(0L);
                            } else{
                                packet.writeLong(this.items[this.cursor].spriteId);
                            }
                        }
                        // The reply goes to applyItemUpdate with pickupMode true. The state stays
                        // 31 until then, and the flag blocks input meanwhile.
                        controller.gameLogic.sendPacket(packet);
                        // 一直等待服务器消息
                        GameScreen.waitingReply = true;
                    } else {
                        // 包裹已经消失，弹出提示
                        controller.messageBox.show("拾取失败",
                                "包裹已经消失了...", (byte) 19);
                    }
                    // Returns without resetting hitBoxes because the layout has not changed.
                    return;
                }
                break;
            // 上移
            case -1:
                // cursor > 0 lets the pick-all row be reached. The other moves work as in
                // handleUse.
                if (this.cursor > 0) {
                    this.cursor--;
                    if(this.detailOpen){
                        this.detailOpen = false;
                        break;
                    }
                }
                return;
            // 下移
            case -2:
                if (this.cursor < this.items.length - 1) {
                    this.cursor++;
                    if(this.detailOpen){
                        this.detailOpen = false;
                        break;
                    }
                }
                return;
            default:
                return;
        }
        this.hitBoxes = null;
        return;
    }

    /**
     * 获取鼠标按下后目标选项.
     * @param mouseX
     * @param mouseY
     */
    public final void handlePointerPressed(int mouseX, int mouseY) {
        // As in the key handlers: openLoot sets no wait flag, so taps too wait for the items.
        if (this.items == null || GameScreen.waitingReply){
            return;
        }
        // 查出点击的区域
        int index;
        // hitBoxes holds items.length + 2 areas: one per row, then 详细# at index items.length and
        // 关闭 at items.length + 1, as paintItemList fills them. It must have been filled by a paint
        // since the last reset. With 4 rows, index 4 is detail and index 5 is close.
        for (index = 0; index < this.items.length + 2; index++) {
            if (UiRenderer.isInsideRect(mouseX, mouseY,
                    this.hitBoxes[index][0], this.hitBoxes[index][1],
                    this.hitBoxes[index][2], this.hitBoxes[index][3])) {
                if (index < this.items.length) {
                    // Tapping the row already under the cursor confirms it like key -5, and
                    // tapping another row only moves the cursor. Game state 31 routes to the
                    // pickup handler; any other state routes to the use handler.
                    if (this.cursor == index) {
                        if (31 == GameScreen.getInstance().getGameState()) {
                            this.handlePickup(-5);
                        } else {
                            this.handleUse(-5);
                        }
                    } else if (index > 0 || 31 == GameScreen.getInstance().getGameState()) {
                        // Row 0 is the title row in the use menu and cannot be selected.
                        this.cursor = index;
                    }
                } else {
                    // The two buttons act as keys 35 and -7 in the handler for the current mode.
                    if (31 == GameScreen.getInstance().getGameState()) {
                        if (index == this.items.length) {
                            this.handlePickup(35);
                        } else if (index == this.items.length + 1) {
                            this.handlePickup(-7);
                        }
                    } else {
                        if (index == this.items.length) {
                            this.handleUse(35);
                        } else if (index == this.items.length + 1) {
                            this.handleUse(-7);
                        }
                    }
                }
                // The scan stops at the first area that contains the point.
                return;
            }
        }
    }

    /**
     * 绘制菜单组件
     * @param g 画笔
     */
    public final void paintItemList(Graphics g)
    {
        // Without rows, only the centered waiting message is drawn.
        if (this.items == null) {
            UiRenderer.drawCenteredMessage(null, g);
            return;
        }
        // 菜单宽度
        int menuWidth = !GameScreen.bigScreen ? 130 : 140;
        // 菜单左侧坐标
        int menuLeft = GameScreen.getScreenWidth() - menuWidth >> 1;
        // 菜单高度
        int menuHeight = 20 + this.items.length * UiConfig.lineHeight + UiConfig.lineHeight;
        // 菜单顶部坐标
        int menuTop = GameScreen.getScreenHeight() - menuHeight >> 1;
        // menuLeft and menuTop centre the box as (screen - size) >> 1. With four rows and
        // lineHeight 20, the height is 20 + 80 + 20 = 120, so a 208-pixel screen gives menuTop 44.
        // On screens under 300 tall, an open detail panel lifts the box by half of that, to 22,
        // leaving room for the panel below.
        if (this.detailOpen && GameScreen.getScreenHeight() < 300) {
            menuTop -= menuTop >> 1;
        }

        // 绘制菜单的背景
        UiRenderer.drawTiledImage(menuLeft, menuTop, menuWidth, menuHeight - (UiConfig.lineHeight + 10), ImageCache.panelBg, 0, 0, ImageCache.panelBg.getWidth(), ImageCache.panelBg.getHeight(), g);
        // The list background ends lineHeight + 10 above the box end, leaving that band for the
        // button bar, and 5 pixels pad the first row.
        menuTop += 5;
        // True only in the paint that allocates hitBoxes, which then fills
        // every area once.
        boolean fillHitBoxes = false;
        // 生成点击区域
        if (hitBoxes == null && GameScreen.pointerEventsSupported) {
            // Allocated only when pointer input is supported and after a reset. This paint then
            // writes every entry, and later paints reuse them.
            hitBoxes = new int[this.items.length + 2][4];
            fillHitBoxes = true;
        }

        // 绘制道具列表
        for (int i = 0; i < this.items.length; i++) {
            // Row i is drawn at the current menuTop, and menuTop advances one lineHeight only for
            // non-null rows, so a null row left by applyItemUpdate takes no height.
            if (i == this.cursor) {
                UiRenderer.drawPanel(menuLeft + 20,
                        menuTop, menuWidth - 28, UiConfig.lineHeight - 2, g);
                UiRenderer.drawCursor(menuLeft + 6, menuTop + 3, g);
            }
            if (fillHitBoxes) {
                this.hitBoxes[i][0] = menuLeft + 20;
                this.hitBoxes[i][1] = menuTop;
                this.hitBoxes[i][2] = menuWidth - 28;
                this.hitBoxes[i][3] = UiConfig.lineHeight - 2;
            }
            if (this.items[i] != null) {
                // spriteId -1 marks row 0 (title or pick-all), which is drawn centered with no
                // icon or count.
                if (this.items[i].spriteId == -1L) {
                    // "全部"
                    g.setColor(0);
                    g.drawString(this.items[i].spriteName,
                            GameScreen.getScreenWidth() >> 1, menuTop, Graphics.TOP | Graphics.HCENTER);
                } else {
                    g.setColor(16737792);
                    // iconY centers the icon vertically in the row: lineHeight 20 gives (20 - 18)
                    // >> 1 = 1.
                    int iconY = UiConfig.lineHeight - 18 >> 1;
                    // 物品图片
                    g.drawImage(
                            this.items[i].image, menuLeft + 21, menuTop + iconY, Graphics.LEFT | Graphics.TOP);
                    // 物品名称
                    g.setColor(UiConfig.colors[this.items[i].priority]);
                    g.drawString(
                            this.items[i].spriteName, menuLeft + 39, menuTop, Graphics.LEFT | Graphics.TOP);
                    // 物品数量
                    g.setColor(16737792);
                    // The gold row shows its amount in the name, so it draws no count.
                    if (this.items[i].spriteId != -2L){
                        // Digits come from the ImageCache.digits strip, 5 pixels per glyph at x =
                        // 5 * digit, right-aligned at the icon's lower right. Count 23 draws the 2
                        // at icon x + 6 and the 3 at icon x + 11. For larger counts only the last
                        // two digits appear.
                        int digitsY = iconY + (16 - ImageCache.digits.getHeight());
                        if (this.items[i].count > 0) {
                            if (this.items[i].count > 9){
                                UiRenderer.drawImageRegion(
                                        menuLeft + 21 + 16 - 10, menuTop + digitsY, ImageCache.digits, 5 * (this.items[i].count / 10 % 10), 0, 5, ImageCache.digits.getHeight(), g);
                            }
                            UiRenderer.drawImageRegion(
                                    menuLeft + 21 + 16 - 5, menuTop + digitsY, ImageCache.digits, 5 * (this.items[i].count % 10), 0, 5, ImageCache.digits.getHeight(), g);
                        }
                    }
                }
                menuTop += UiConfig.lineHeight;
            }
        }
        // A 4-pixel gap, then the button bar background, lineHeight + 10 tall.
        menuTop += 4;

        // 绘制菜单的背景
        UiRenderer.drawTiledImage(menuLeft, menuTop, menuWidth, UiConfig.lineHeight + 10, ImageCache.panelBg, 0, 0, ImageCache.panelBg.getWidth(), ImageCache.panelBg.getHeight(), g);

        menuTop += 5;
        // 详细和关闭按钮的坐标区域
        g.setColor(1326078);
        // 详细
        g.drawString("详细#", menuLeft + (menuWidth >> 2), menuTop, Graphics.TOP | Graphics.HCENTER);
        if (fillHitBoxes) {
            // Each button's tap area spans the label width, centred on its draw point. With
            // menuWidth 130 and menuLeft 55, 详细# is centred at 55 + 32 = 87.
            this.hitBoxes[this.items.length][0] = (menuLeft + (menuWidth >> 2) - UiConfig.font.stringWidth("详细#") / 2);
            this.hitBoxes[this.items.length][1] = menuTop;
            this.hitBoxes[this.items.length][2] = (UiConfig.font.stringWidth("详细#"));
            this.hitBoxes[this.items.length][3] = (UiConfig.lineHeight);
        }
        // 关闭
        g.drawString("关闭", menuLeft + (menuWidth - menuWidth / 3) + 5, menuTop, Graphics.TOP | Graphics.HCENTER);
        if (fillHitBoxes) {
            // With the same numbers, 关闭 is centred at 55 + (130 - 43) + 5 = 147.
            this.hitBoxes[this.items.length + 1][0] = (menuLeft + (menuWidth - menuWidth / 3) + 5 - UiConfig.font.stringWidth("关闭") / 2);
            this.hitBoxes[this.items.length + 1][1] = menuTop;
            this.hitBoxes[this.items.length + 1][2] = (UiConfig.font.stringWidth("关闭"));
            this.hitBoxes[this.items.length + 1][3] = (UiConfig.lineHeight);
        }
        // 显示标签内容
        int panelWidth = GameScreen.getScreenWidth();
        // The detail panel starts lineHeight + 4 below the button text, spans the full width and
        // ends 16 or 27 pixels above the screen bottom, depending on screen size.
        int panelY = menuTop + (UiConfig.lineHeight + 10 - 6);
        int panelHeight = GameScreen.getScreenHeight() - (!GameScreen.bigScreen ? 16 : 27) - panelY;
        if (this.detailOpen) {
            UiRenderer.drawTiledImage(0, panelY, panelWidth, panelHeight, ImageCache.panelBg, 0, 0, ImageCache.panelBg.getWidth(), ImageCache.panelBg.getHeight(), g);
            // Item labels stay null until updateItemInfo fills them, so the panel is empty while
            // the text is awaited.
            if (this.items[this.cursor].label != null) {
                g.setColor(1326079);
                UiRenderer.drawScrollList(this.items[this.cursor].label, 10, panelY + 5, panelWidth - 20, panelHeight - 10, g);
            }
        }
        // Drawn last so the waiting message sits over the menu.
        if (GameScreen.waitingReply) {
            UiRenderer.drawCenteredMessage(null, g);
        }
    }

    /**
     * 更新道具信息
     * @param data 数据
     */
    public final void updateItemInfo(Message data)
    {
        // 设置详细
        this.items[this.cursor].label = data.readString();
        // The text was stored on the row under the cursor. Both handlers ignore keys and taps
        // while the flag is set, so that is the row that sent 10708.
        GameScreen.waitingReply = false;
    }

    /**
     * 更新道具的显示结果
     * @param message 服务器信息
     */
    public final void applyItemUpdate(Message message, boolean pickupMode)
    {
        GameScreen controller;
        // The result byte reads 0 for success, 1 for a vanished drop and 2 for a full bag. Every
        // path ends by clearing waitingReply.
        byte result = message.readByte();
        switch (result) {
            // 成功
            case 0:
                // A successful use with at least two real items removes only the used row: with
                // rows 0..3 and cursor 2, rows 0, 1 and 3 remain. A pickup, or using the last
                // item, closes the menu instead.
                if (!pickupMode && this.items.length > 2) {
                    Sprite[] remaining = new Sprite[this.items.length - 1];
                    int next = 0;
                    // 只删除当前选中的物品
                    for (int i = 0; i < this.items.length; i++) {
                        if (i != this.cursor) {
                            remaining[next++] = this.items[i];
                        }
                    }
                    this.items = remaining;
                    this.hitBoxes = null;
                } else {
                    controller = GameScreen.getInstance();
                    controller.setGameState((byte) 30);
                    this.items = null;
                    this.hitBoxes = null;
                }
                // After any success the cursor returns to 1, the first real row of the use list.
                this.cursor = 1;
                break;
            // 拾取失败以后，删除所有拾取项目
            case 1:
                controller = GameScreen.getInstance();
                this.cursor = 1;
                this.items = null;
                controller.setGameState((byte) 30);
                controller.messageBox.show("拾取失败",
                        "包裹已经消失了...", (byte) 19);
                break;
            // 背包已满, 保留剩余物品
            case 2:
                controller = GameScreen.getInstance();
                // 获得物品列表
                // 获取服务器物品ID
                Sprite[] keptItems = new Sprite[message.readByte() + 1];
                // For a full bag, the reply lists the ids still on the drop, so a count byte of 2
                // gives three slots. Row 0 is kept, and each other slot takes the current row with
                // the matching spriteId. An id with no matching row leaves its slot null, and
                // paintItemList skips null rows.
                for (int i = 0; i < keptItems.length; i++) {
                    if (i != 0) {
                        long itemId = message.readLong();
                        for (int j = 0; j < this.items.length; j++) {
                            if (this.items[j].spriteId == itemId) {
                                keptItems[i] = this.items[j];
                                break;
                            }
                        }
                    } else{
                        keptItems[i] = this.items[0];
                    }
                }
                // 把现有的物品列表加进去
                this.items = keptItems;
                // The list is shorter now: the cursor goes back to pick-all and the hit areas are rebuilt.
                this.cursor = 0;
                this.hitBoxes = null;
                controller.messageBox.show("拾取失败",
                        "你的背包已经满了...", (byte) 19);
            default:
                break;
        }
        GameScreen.waitingReply = false;
    }

    /**
     * 装载可拾取的物品
     *
     * @param data 服务器应答数据
     */
    public final void loadPickupItems(Message data)
    {
        // 金币数量
        // gold小于0表示失败
        short gold = data.readShort();
        // A negative gold amount signals failure, and the game goes back to state 30 with a
        // message box.
        if (gold < 0) {
            // 画面切换到 游戏画面
            GameScreen controller = GameScreen.getInstance();
            controller.setGameState((byte) 30);
            controller.messageBox.show("拾取失败",
                    "包裹已经消失了...", (byte) 11);
            return;
        }
        // 取可拾取的物品个数, 金币为0时不显示金币一行
        this.items = new Sprite[data.readByte() + (gold == 0 ? 1 : 2)];
        // The row count is the item count, plus 1 for pick-all, plus 1 more when gold is nonzero.
        // 3 items and 50 gold give 5 rows (pick-all, "$ 50", then three items); 0 gold gives 4
        // rows, with items from row 1. The cursor starts on pick-all.
        this.hitBoxes = null;
        this.cursor = 0;
        for (int i = 0; i < this.items.length; i++) {
            this.items[i] = new Sprite();
            if (i == 0) {
                this.items[i].spriteName = "全部拾取";
                this.items[i].label = "拾取全部物品并放到背包中.";
                // spriteId=-1表示全拾取.
                this.items[i].spriteId = -1;
                // priority indexes UiConfig.colors for the name colour; both synthetic rows use 7.
                this.items[i].priority = 7;
            }
            else if ((gold != 0) && (i == 1)) {
                // 金币
                this.items[i].spriteName = "$ " + gold;
                // spriteId=-2表示金币.
                this.items[i].spriteId = -2;
                this.items[i].label = "拾取金币.";
                this.items[i].image = ImageCache.loadImage("/image/item/0.png");
                this.items[i].priority = 7;
            }
            else {
                // 获取物品ID、名称、数量、图片ID、优先级
                this.items[i].spriteId = data.readLong(); // -> 服务器物品ID
                this.items[i].spriteName = data.readString(); // -> 名称
                this.items[i].count = data.readByte(); // -> 道具数量
                this.items[i].image = ImageCache.loadImage("/image/item/" + (data.readByte() & 0xff) + ".png"); // -> 道具图片
                // 名称颜色的索引
                this.items[i].priority = ((byte) (data.readByte() -1));
            }
        }
        // 如果允许自动拾取,直接全部拾取
        if (GameScreen.getInstance().gameMap.autoPickup)
            handlePickup(-5);
    }
}
