/*
 * Shows a list of teams sent by the server and lets the player choose one to join. readTeams fills
 * the team array. paint draws a window of rows that starts at selected minus scrollOffset, shows
 * the selected team's map below the list, and on its first run stores each row's touch rectangle
 * in the controller's shared buttonRects. handleAction moves the cursor, sends a join request or
 * leaves the panel. handlePointer turns taps on the stored rectangles into those same actions, and
 * handleJoinResult shows the server's answer to a join request.
 */
package unnamed;

import cn.jalbevik.mgup.client.GameClientBase;
import cn.jalbevik.mgup.client.Message;
import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Graphics;

/**
 * 组队界面.
 */
public final class TeamPanel {
    private GameScreen controller;
    private final String[] headers = new String[]{"队长", "等级", "人数"};
    /**
     * Index in teams of the highlighted team.
     */
    private int selected;
    /**
     * Screen slot of the highlighted row within the visible window, kept between 0 and
     * visibleRows-1 by handleAction.
     */
    private int scrollOffset;
    /**
     * Stays -1 until the first paint works out how many rows fit.
     */
    private int visibleRows;
    /**
     * Null when the server reported no teams.
     */
    private RecordEntry2[] teams;

    public TeamPanel() {
        this.controller = GameScreen.getInstance();
        this.selected = 0;
        this.scrollOffset = 0;
        this.visibleRows = -1;
    }

    public final void paint(Graphics graphics) {
        graphics.setColor(5995907);
        // The -1 origin and the +1 size make the fill cover the screen edges completely.
        graphics.fillRect(-1, -1, GameScreen.getScreenWidth() + 1, GameScreen.getScreenHeight() + 1);

        graphics.setColor(592137);
        UiRenderer.drawLabelWithIcon("组队", 0, 0, graphics);

        int headerHeight = ImageCache.titleBar.getHeight() + 0;
        int screenWidth = GameScreen.getScreenWidth();
        // List height is the screen minus the title bar and the soft-key bar, which is the
        // soft-key image height plus 6.
        int listHeight = GameScreen.getScreenHeight() - headerHeight - (ImageCache.softKeyImage.getHeight() + 6);
        if (this.visibleRows == -1) {
            // Subtracts 10 pixels of padding and allows rows of lineHeight-1. For example, a
            // 200-pixel list with lineHeight 16 gives 190/15=12, minus 2 equals 10 rows.
            this.visibleRows = (listHeight - 5 * 2) / (UiConfig.lineHeight - 1) - 2;
        }

        UiRenderer.drawTiledImage(0, headerHeight, screenWidth, listHeight, ImageCache.panelTile, 0, 0,
                ImageCache.panelTile.getWidth(), ImageCache.panelTile.getHeight(), graphics);
        int y = headerHeight + 5;
        graphics.drawString(this.headers[0], 22, y, 20);
        // The level column starts at three fifths of the width and the member column at four
        // fifths, so a 240-pixel screen puts them at 144 and 192.
        graphics.drawString(this.headers[1], GameScreen.getScreenWidth() -
                (GameScreen.getScreenWidth() << 1) / 5, y, 20);
        graphics.drawString(this.headers[2], GameScreen.getScreenWidth() -
                GameScreen.getScreenWidth() / 5, y, 20);
        y += UiConfig.lineHeight;

        // 首次绘制时记录各行的触摸区域
        boolean firstPaint = false;
        // The rectangles are written only on the paint that creates the array, so they keep the
        // row positions from that paint. The array lives on the controller, where handlePointer
        // reads it.
        if (this.controller.buttonRects == null && GameScreen.pointerEventsSupported) {
            this.controller.buttonRects = new int[this.visibleRows][4];
            firstPaint = true;
        }

        // The first visible row is the cursor's team index minus its screen slot. For example,
        // selected 7 with scrollOffset 4 shows rows from 3, and the value is clamped at 0.
        int startRow = this.selected - this.scrollOffset;
        if (startRow < 0) {
            startRow = 0;
        }
        for (int row = startRow; row < startRow + this.visibleRows && this.teams != null
                && row < this.teams.length; row++) {
            if (row == this.selected) {
                UiRenderer.drawPanel(21, y, screenWidth - 30, UiConfig.lineHeight - 2, graphics);
                UiRenderer.drawCursor(6, y + 3, graphics);
                graphics.setColor(6099336);
            }
            graphics.setColor(6099336);
            UiRenderer.drawScrollingLabel(this.teams[row].name, 22, y,
                    GameScreen.getScreenWidth() * 3 / 5 - UiConfig.charWidth * 3, graphics);
            graphics.drawString(this.teams[row].level, GameScreen.getScreenWidth() -
                    (GameScreen.getScreenWidth() << 1) / 5, y, 20);
            graphics.drawString(this.teams[row].memberCount, GameScreen.getScreenWidth() -
                    GameScreen.getScreenWidth() / 5, y, 20);
            if (firstPaint) {
                this.controller.buttonRects[row][0] = 21;
                this.controller.buttonRects[row][1] = y;
                this.controller.buttonRects[row][2] = screenWidth - 30;
                this.controller.buttonRects[row][3] = UiConfig.lineHeight - 2;
            }
            y += UiConfig.lineHeight;
        }

        if (this.teams != null && this.teams.length > this.selected) {
            // Places the map line under the header row and all visibleRows rows, whether or not
            // that many teams exist.
            int tipY = ImageCache.titleBar.getHeight() + 5 + (this.visibleRows + 1) * UiConfig.lineHeight;
            graphics.setColor(255, 255, 0);
            graphics.fillRect(21, tipY, screenWidth - 30, UiConfig.lineHeight - 2);
            graphics.setColor(0);
            graphics.drawString("所在地图:", 22, tipY, 20);
            graphics.setColor(255, 0, 0);
            // Offsets the map name by five character widths, which is the width of the
            // five-character label drawn before it.
            graphics.drawString(this.teams[this.selected].mapName, 22 + UiConfig.charWidth * 5, tipY, 20);
            // The scroll thumb appears only when there are more teams than rows that fit.
            if (this.visibleRows < this.teams.length) {
                UiRenderer.drawScrollThumb(screenWidth + 0 - 8, ImageCache.titleBar.getHeight() + 8, 7,
                        listHeight - 16, this.selected, this.teams.length, graphics);
            }
        }

        UiRenderer.drawNameTags("加入", "返回", graphics);
    }

    public final void handleAction(int action) {
        switch (action) {
            // Leaves the panel by switching to state 30 and dropping the controller's reference to
            // it.
            case -7: {
                this.controller.setGameState((byte) 30);
                this.controller.teamPanel = null;
                break;
            }
            case -6:
            case -5: {
                // Shows a notice when there is no team under the cursor, so no join packet is sent
                // then.
                if (this.teams == null || this.teams.length <= this.selected
                        || this.teams[this.selected] == null) {
                    MessageBox box = this.controller.messageBox;
                    box.show(null, "没有队伍可以加入", (byte) 19);
                    break;
                }
                // The join request carries only the selected team's 64-bit id.
                Message packet = GameClientBase.newPacket(10457);
                packet.writeLong(this.teams[this.selected].id);
                this.controller.gameLogic.sendPacket(packet);
                break;
            }
            case -2: {
                // Moves down but stops at the last team. The cursor slot grows until the window's
                // last row, and after that the window scrolls instead.
                if (this.teams == null || this.selected >= this.teams.length - 1) {
                    break;
                }
                this.selected++;
                if (this.scrollOffset < this.visibleRows - 1) {
                    this.scrollOffset++;
                }
                break;
            }
            case -1: {
                // Moves up but stops at the first team. The cursor slot shrinks until the top row,
                // and after that the window scrolls up.
                if (this.teams == null || this.selected <= 0) {
                    break;
                }
                this.selected--;
                if (this.scrollOffset > 0) {
                    this.scrollOffset--;
                }
                break;
            }
        }
    }

    public final void handlePointer(int x, int y) {
        // Taps are ignored while a server reply is pending.
        if (GameScreen.waitingReply) {
            return;
        }
        GameScreen game = GameScreen.getInstance();
        for (int row = 0; this.teams != null && game.buttonRects != null && row < game.buttonRects.length; row++) {
            if (UiRenderer.isInsideRect(x, y, game.buttonRects[row][0], game.buttonRects[row][1],
                    game.buttonRects[row][2], game.buttonRects[row][3])) {
                // Treats the tapped rectangle's index as a screen slot and compares it with the
                // cursor's slot. With the cursor in slot 2, a tap on slot 5 sends three down
                // moves, and a tap on the cursor's own slot joins that team. handleAction's bounds
                // checks stop the moves at either end of the list.
                int previous = this.scrollOffset;
                if (row < previous) {
                    for (int i = 0; i < previous - row; i++) {
                        this.handleAction(-1);
                    }
                    return;
                }
                if (row > previous) {
                    for (int i = 0; i < row - previous; i++) {
                        this.handleAction(-2);
                    }
                    return;
                }
                this.handleAction(-5);
                return;
            }
        }
    }

    public final void readTeams(Message message) {
        // The count is read as an unsigned byte, so it ranges from 0 to 255.
        int count = message.readByte() & 0xFF;
        // Clears the old list first so that a zero count leaves no teams to show.
        this.teams = null;
        if (count > 0) {
            this.teams = new RecordEntry2[count];
            for (int index = 0; index < this.teams.length; index++) {
                this.teams[index] = new RecordEntry2();
                // Each team is read in this order: long id, name, level byte, member-count byte
                // and map name. Level and member count are kept as decimal strings for drawing.
                this.teams[index].id = message.readLong();
                this.teams[index].name = message.readString();
                this.teams[index].level = new StringBuffer(String.valueOf(message.readByte())).toString();
                this.teams[index].memberCount = new StringBuffer(String.valueOf(message.readByte())).toString();
                this.teams[index].mapName = message.readString();
            }
        } else {
            MessageBox box = GameScreen.getInstance().messageBox;
            box.show("温馨提示", "目前没有队伍可以加入.", (byte) 11);
        }
    }

    public final void handleJoinResult(Message message) {
        // Result codes 0 to 3 each map to a notice, and any other code is only printed to the
        // console.
        switch (message.readByte()) {
            case 0: {
                MessageBox box = this.controller.messageBox;
                box.show(null, "你已经有队伍了", (byte) 19);
                break;
            }
            case 1: {
                MessageBox box = this.controller.messageBox;
                box.show(null, "没有这只队伍", (byte) 19);
                break;
            }
            case 2: {
                MessageBox box = this.controller.messageBox;
                box.show(null, "这只队伍已经满员了", (byte) 19);
                break;
            }
            case 3: {
                MessageBox box = this.controller.messageBox;
                box.show(null, "申请加入成功,请等待回复", (byte) 19);
                break;
            }
            default: {
                System.out.println("未知类型返回结果");
            }
        }
    }
}
