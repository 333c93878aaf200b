/*
 * Holds one popup list at a time and routes a pick to the screen that opened it. show resets the
 * cursor, the scroll and the hit area, then makes the menu visible. keyPressed and pointerPressed
 * move the cursor or call pick, which hides the menu and then passes the index, by menuId, to a
 * handler on the GameScreen singleton. paint works out the size and the scroll on each frame and
 * records the list area that pointerPressed tests, so a tap can only pick a row after the first
 * paint since show.
 */
package unnamed;

import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 弹出菜单 (GameScreen.menu). One list of numbered choices at a time; the menu id given to show
 * says whose choice it is, and a pick hands the chosen index to that screen.
 */
public final class Menu {
    private String[] items;
    /** Id of the open menu; picks are routed by it. */
    private byte menuId = -1;
    private int selected;
    /** The first row shown: a menu taller than the screen scrolls with the cursor. */
    private int top;
    private boolean visible;
    /** true: anchored above the left soft key (opened from the map); false: centred. */
    private boolean anchored;
    /** true: number keys 1-9 and 0 pick an entry directly. */
    private boolean numbered;
    /**
     * The list area from the last paint, as x, y, width and height; show sets it to null, so until
     * the next paint a tap only reaches the soft key check.
     */
    private int[] rect;

    public Menu() {
    }

    /**
     * The items array is kept as given. Every call resets the cursor to the first entry and the
     * scroll to the top, even when a menu is already open.
     */
    public final void show(String[] items, byte menuId, boolean anchored, boolean numbered) {
        this.items = items;
        this.menuId = menuId;
        this.anchored = anchored;
        this.numbered = numbered;
        this.selected = 0;
        this.top = 0;
        this.rect = null;
        this.visible = true;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void keyPressed(int key) {
        // With MIDP key codes, KEY_NUM1 (49) gives (49-39)%10 = 0, the first entry, and KEY_NUM0
        // (48) gives 9, the tenth. A digit beyond the list is ignored but still consumed. Because
        // the digits are caught here, 2 and 8 only move the cursor when numbered is false.
        if (numbered && key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) {
            // Keys 1-9 pick the first nine entries, 0 the tenth ("(0)").
            if ((key - 39) % 10 < items.length) {
                pick((key - 39) % 10);
            }
            return;
        }
        switch (key) {
            case -1:
            case Canvas.KEY_NUM2:
                // Moving up from the first entry wraps to the last; moving down from the last
                // wraps to the first.
                selected = selected > 0 ? selected - 1 : items.length - 1;
                return;
            case -2:
            case Canvas.KEY_NUM8:
                selected = selected < items.length - 1 ? selected + 1 : 0;
                return;
            case -5:
            case -6:
                pick(selected);
                return;
            case -7:
                // Closing this way dispatches nothing, so the opener is never told.
                visible = false;
                return;
            default:
                return;
        }
    }

    public final void pointerPressed(int x, int y) {
        if (rect != null && UiRenderer.isInsideRect(x, y, rect[0], rect[1], rect[2], rect[3])) {
            // The row is the tap's offset in the list area divided by the line height, plus top.
            // For example, with lineHeight 20, rect[1] 100, a tap at y 145 and top 3, row 2 gives
            // index 5. This relies on top and rect coming from the same paint.
            pick(top + (y - rect[1]) / UiConfig.lineHeight);
            return;
        }
        if (UiRenderer.softKeyAt(x, y) == -7) {
            visible = false;
        }
    }

    private void pick(int index) {
        // visible is cleared before dispatch, so a handler can call show to open a follow-up menu,
        // which makes it visible again. An unknown id just closes the menu.
        visible = false;
        GameScreen screen = GameScreen.getInstance();
        switch (menuId) {
            case GameMap.MENU_MAP:
            case GameMap.MENU_FLOWER:
            case GameMap.MENU_NAV:
                screen.gameMap.selectMenu(menuId, index);
                return;
            case 1:
                screen.getSkillMenu().selectMenu(index);
                return;
            case DealMenu.MENU_ITEM:
                screen.dealMenu.selectMenu(index);
                return;
            case 13:
                screen.getTeamMemberPanel().runMemberCommand(index);
                return;
            case 14:
                screen.getFriendPanel().performAction(index);
                return;
            case 18:
                screen.getMailPanel().handleCommand(index);
                return;
            case 19:
                screen.getMentorPanel().onMentorMenuAction(index);
                return;
            case 20:
                screen.getMentorPanel().onApprenticeMenuAction(index);
                return;
            case 23:
                screen.actionMenu.executeOption(index);
                return;
            case 24:
                screen.actionMenu.executeAction(index);
                return;
            case 26:
                screen.getDrillScreen().applyCommand(index);
                return;
            case 27:
                screen.getDrillScreen().handleRemove(index);
                return;
            case 28:
                screen.getMosaicScreen().handleCommand(index);
                return;
            case 29:
                screen.getMosaicScreen().removeItem(index);
                return;
            case 31:
                screen.getRefinePanel().onFireKey(index);
                return;
            case 32:
                screen.getRefinePanel().onSoftKey(index);
                return;
            case GuildPanel.MENU_GUILD:
                screen.getGuildPanel().selectMenu(index);
                return;
            case 35:
                screen.warehouse.onEmptySlotMenu(index);
                return;
            case 37:
                screen.warehouse.onMoneyMenu(index);
                return;
            case 42:
                screen.warehouse.onFactionMoneyMenu(index);
                return;
            case 44:
                screen.warehouse.onFactionMenu(index);
                return;
            case 43:
                screen.warehouse.onWarehouseMenu(index);
                return;
            case 45:
                screen.autoBattleScreen.setSelectedValue(index);
                return;
            case 48:
                screen.getMailPanel().handleDetailCommand(index);
                return;
            case 52:
                // Index 0 acts as the '*' key of the mail list, and any other index as '#'.
                screen.getMailPanel().handleListKey(index == 0 ? Canvas.KEY_STAR : Canvas.KEY_POUND);
                return;
            case 54:
                screen.getFriendPanel().sendGift(index);
                return;
            case GuildPanel.MENU_MANAGE:
                screen.getGuildPanel().selectManage(index);
                return;
            case GuildPanel.MENU_ROW:
                screen.getGuildPanel().selectRow(index);
                return;
            case DialogPanel.MENU_CHAT:
                screen.dialogPanel.selectMenu(index);
                return;
            default:
                return;
        }
    }

    public final void paint(Graphics g) {
        if (!visible || g == null) {
            return;
        }
        int lh = UiConfig.lineHeight;
        int w = 0;
        for (int i = 0; i < items.length; i++) {
            // The width is the widest entry plus 16, 8 px of padding on each side.
            w = Math.max(w, UiConfig.font.stringWidth(items[i]));
        }
        w += 16;
        int sw = GameScreen.getScreenWidth();
        int sh = GameScreen.getScreenHeight();
        // As many rows as fit above the soft keys, the cursor's row among them.
        int rows = Math.min(items.length, (sh - ImageCache.softKeyImage.getHeight() - 14) / lh);
        // Keeps selected inside the window top..top+rows-1. Example: with rows 5, selected 7 and
        // top 0, max(min(0,7), 7-5+1) = 3, so rows 3 to 7 show. A wrap to entry 0 pulls top back
        // to 0.
        top = Math.max(Math.min(top, selected), selected - rows + 1);
        int h = rows * lh + 8;
        int x = anchored ? 2 : (sw - w) >> 1;
        // Anchored, the box sits at x 2, and its bottom clears the soft key image by 6 px.
        int y = anchored ? sh - h - (ImageCache.softKeyImage.getHeight() + 6) : (sh - h) >> 1;
        UiRenderer.drawTiledImage(x, y, w, h, ImageCache.popupBg, 0, 0, ImageCache.popupBg.getWidth(), ImageCache.popupBg.getHeight(), g);
        // The inner area, inset by 4 on each side, is what pointerPressed maps to rows.
        rect = new int[]{x + 4, y + 4, w - 8, rows * lh};
        g.setFont(UiConfig.font);
        for (int i = 0; i < rows; i++) {
            if (top + i == selected) {
                g.setColor(UiConfig.colors[2]);
                g.fillRect(x + 4, y + 4 + i * lh, w - 8, lh);
            }
            g.setColor(UiConfig.colors[0]);
            g.drawString(items[top + i], x + 8, y + 5 + i * lh, Graphics.LEFT | Graphics.TOP);
        }
    }
}
