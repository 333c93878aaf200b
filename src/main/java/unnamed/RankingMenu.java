/*
 * Shows the personal score ranking in state 84. loadRankings reads the server's rows into MapBlock
 * objects, using kind for the rank, name, label for the team and posX for the score. paintRankings
 * draws a title, a header row and a window of visibleRows rows. handleKey moves selectedRow, while
 * scrollTop keeps the selected row's offset inside that window. Column positions and visibleRows
 * are computed on the first paint and then kept.
 */
package unnamed;

import cn.jalbevik.spacetime.control.GameScreen;
import cn.jalbevik.mgup.client.Message;
import javax.microedition.lcdui.Graphics;

/**
 * 排名画面的控制, 绘制.
 */
public final class RankingMenu {

    /**
     * handleKey clears the controller's rankingMenu reference on exit.
     */
    private GameScreen controller = GameScreen.getInstance();
    // 各列的绘制坐标和单元格宽度
    private int[][] columnX = null;
    /**
     * One twelfth of the usable width, set together with columnX on the first paint.
     */
    private int columnWidth = 0;
    // 滚动菜单绘制相关变量
    private int selectedRow = 0;
    /**
     * The selected row's offset from the first visible row, kept in 0..visibleRows-1.
     */
    private int scrollTop = 0;
    /**
     * Stays -1 until the first paint derives it from the list band height.
     */
    private int visibleRows = -1;
    // 排名列表
    private MapBlock[] rankings = null;
    // 是否高亮显示第一名
    private boolean highlightFirst = false;

    /**
     * 装载排名列表
     *
     * @param msg
     */
    public final void loadRankings(Message msg) {
        byte count;
        MapBlock ranking;
        // 排名条数
        count = msg.readByte();
        // 是否高亮显示第一名
        this.highlightFirst = msg.readBoolean();
        // Any previous list is replaced, while the selection and scroll position carry over.
        this.rankings = new MapBlock[count];
        for (int i = 0; i < count; i++) {
            ranking = new MapBlock();
            ranking.kind = msg.readByte();// 名次
            ranking.name = msg.readString();// 名称
            ranking.label = msg.readString();// 隶属团队
            ranking.posX = msg.readInt();// 积分
            // 测试打印
            System.out.println("name:" + ranking.name + " team:" + ranking.label + " score:" + ranking.posX);
            this.rankings[i] = ranking;
        }
        // Clears the wait flag so handleKey accepts input, then shows state 84.
        GameScreen.waitingReply = false;
        this.controller.setGameState((byte) 84);
    }

    /**
     * 绘制排名画面
     *
     * @param g
     */
    public final void paintRankings(Graphics g) {
        int width = GameScreen.getScreenWidth();
        int y = 0;
        int bandHeight = UiConfig.lineHeight;
        // 屏幕背景色
        g.setColor(5995907);
        g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
        // 上方导航欄
        UiRenderer.drawTiledImage(
                0, y, width, bandHeight, ImageCache.titleBar, 0, 0, ImageCache.titleBar.getWidth(), ImageCache.titleBar.getHeight(), g);
        g.setColor(1326079);
        // 标题
        g.drawString("个人积分排名查询", 7, 2, Graphics.LEFT | Graphics.TOP);
        // 排名列表
        y += bandHeight;
        // The list band runs from below the title bar to softKeyImage height + 6 above the screen
        // bottom.
        bandHeight = GameScreen.getScreenHeight() - y - (ImageCache.softKeyImage.getHeight() + 6);
        UiRenderer.drawTiledImage(
                0, y, width, bandHeight, ImageCache.panelBg, 0, 0, ImageCache.panelBg.getWidth(), ImageCache.panelBg.getHeight(), g);
        // 绘制排行榜表头
        // 单元格宽度
        if (this.columnX == null) {
            // Twelve equal cells after a 10-pixel margin: width 240 gives 19, placing rank at 10,
            // member at 48, team at 124 and score at 200. Member and team get four cells each.
            this.columnWidth = (width - 10) / 12;
            // 记录各列的绘画坐标
            this.columnX = new int[4][2];
            this.columnX[0][0] = 10;
            this.columnX[1][0] = 10 + (this.columnWidth << 1);
            this.columnX[2][0] = 10 + this.columnWidth * 6;
            this.columnX[3][0] = 10 + this.columnWidth * 10;
        }
        // 字体颜色
        g.setColor(0);
        // 表头
        y += 7;
        g.drawString("排名", this.columnX[0][0], y, Graphics.LEFT | Graphics.TOP);
        g.drawString("队员", this.columnX[1][0], y, Graphics.LEFT | Graphics.TOP);
        g.drawString("隶属战队", this.columnX[2][0], y, Graphics.LEFT | Graphics.TOP);
        g.drawString("积分", this.columnX[3][0], y, Graphics.LEFT | Graphics.TOP);
        // 绘制排名信息
        if (this.visibleRows == -1) {
            // One line of the band holds the header, so a 240-pixel band with lineHeight 20 shows
            // 11 rows.
            this.visibleRows = bandHeight / UiConfig.lineHeight - 1;
        }
        // The window starts selectedRow - scrollTop rows in: selectedRow 15 with scrollTop 10
        // shows rows 5 to 15.
        int firstRow = this.selectedRow - this.scrollTop;
        if (firstRow < 0){
            firstRow = 0;
        }
        for (int row = firstRow; row < firstRow + this.visibleRows && this.rankings != null && row < this.rankings.length; row++) {
            if (this.rankings[row] != null) {
                // y steps before each row is drawn, so the first row sits one line below the
                // header.
                y += UiConfig.lineHeight;
                // 选中按钮
                if (row == this.selectedRow) {
                    // The selected row scrolls name and team joined as one label across both
                    // columns (eight cells less 10 pixels). Other rows clip name and team
                    // separately to four cells less 5.
                    UiRenderer.drawPanel(
                            6, y, width - 15, UiConfig.lineHeight - 2, g);
                    // 第一名高亮
                    if (row == 0 && this.highlightFirst){
                        g.setColor(1326079);
                    }else{
                        g.setColor(0);
                    }
                    // 显示名次
                    g.drawString(this.rankings[row].kind + "",
                            this.columnX[0][0], y, Graphics.LEFT | Graphics.TOP);
                    // 滚动显示队员名和战队名
                    UiRenderer.drawScrollingLabel(this.rankings[row].name + this.rankings[row].label,
                            this.columnX[1][0], y, (this.columnWidth << 3) - 10, g);
                    // 显示积分
                    g.drawString(this.rankings[row].posX + "",
                            this.columnX[3][0], y, Graphics.LEFT | Graphics.TOP);
                } else {
                    // 非选中按钮
                    if (row == 0 && this.highlightFirst){
                        g.setColor(1326079);
                    }else{
                        g.setColor(0);
                    }
                    g.drawString(this.rankings[row].kind + "", this.columnX[0][0], y, Graphics.LEFT | Graphics.TOP);
                    // 截断显示队员名和战队名
                    UiRenderer.drawClippedString(this.rankings[row].name,
                            this.columnX[1][0], y, (this.columnWidth << 2) - 5, g);
                    UiRenderer.drawClippedString(this.rankings[row].label,
                            this.columnX[2][0], y, (this.columnWidth << 2) - 5, g);
                    // 显示积分
                    g.drawString(this.rankings[row].posX + "",
                            this.columnX[3][0], y, Graphics.LEFT | Graphics.TOP);
                }
            }
        }
        //滑动轮
        if (this.rankings != null && this.visibleRows < this.rankings.length) {
            // The thumb appears only when there are more rows than the window holds, and its
            // position follows selectedRow out of rankings.length.
            UiRenderer.drawScrollThumb(
                    GameScreen.getScreenWidth() - 9, UiConfig.lineHeight + 8, 7, bandHeight - 16, this.selectedRow, this.rankings.length, g);
        }
        // 底部按鈕
        UiRenderer.drawNameTags(null, "返回", g);
        if (GameScreen.waitingReply) {
            UiRenderer.drawCenteredMessage(null, g);
        }
    }

    /**
     * 响应排名画面时的按键事件
     *
     * @param keyCode
     */
    public final void handleKey(int keyCode) {
        if (GameScreen.waitingReply){
            return;
        }
        switch (keyCode) {
            // The confirm keys do nothing on this screen.
            case -5:
            case -6:
                break;
            case -7:
                // 切换到游戏画面
                this.controller.setGameState((byte) 30);
                // Back returns to state 30 and drops the controller's reference to this menu.
                this.controller.rankingMenu = null;
                break;
            case -1:
                // 向上移动
                if (this.selectedRow > 0) {
                    // Up shrinks scrollTop while it is above 0, which keeps the window still. Once
                    // scrollTop is 0, the window moves up with the selection.
                    this.selectedRow--;
                    if (this.scrollTop > 0){
                        this.scrollTop--;
                    }
                }
                break;
            case -2:
                // 向下移动
                if (this.selectedRow < this.rankings.length - 1) {
                    // Down grows scrollTop up to visibleRows - 1, then the window slides. With 11
                    // visible rows, starting at the top, the 11th press shows rows 1 to 11.
                    this.selectedRow++;
                    if (this.scrollTop < this.visibleRows - 1){
                        this.scrollTop++;
                    }
                }
                break;
        }
    }
}
