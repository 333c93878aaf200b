/*
 * Holds shared layout values: a color table, the UI font with its character width and line height,
 * fixed four-value rectangle tables, and screen-dependent rectangles. computeLayout builds the
 * screen-dependent rectangles and does nothing until ImageCache.softKeyImage is loaded. It must
 * run again after the screen size changes to refresh them.
 */
package unnamed;

import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Font;

/**
 * 界面布局参数.
 */
public final class UiConfig {
    public static final int[] colors = new int[]{16777215, 49943, 40430, 16479744, 11403519, 16711680, 6776679, 0, 255};
    /**
     * Uses MIDP constants for the system face, plain style and small size.
     */
    public static Font font = Font.getFont(0, 0, 8);
    /**
     * Uses the width of one CJK character as the unit for text columns. It is stored as a byte, as
     * is lineHeight.
     */
    public static byte charWidth = (byte) font.stringWidth("字");
    /**
     * Adds 3 pixels of spacing below the font height.
     */
    public static byte lineHeight = (byte) (font.getHeight() + 3);

    public static final short[][] buttonRects = new short[][]{{70, 58, 14, 17}, {0, 75, 16, 15}};
    public static final short[][] tabRects = new short[][]{{0, 0, 26, 17}, {26, 0, 30, 17}, {56, 0, 39, 17}};
    public static final short[][] iconRects = new short[][]{{0, 0, 9, 7}, {9, 0, 12, 11}, {21, 2, 16, 9},
            {0, 11, 12, 14}, {12, 11, 13, 14}, {25, 11, 12, 14}, {37, 0, 15, 9}, {54, 0, 12, 17},
            {66, 0, 12, 17}, {78, 0, 17, 25}, {95, 0, 12, 13}, {95, 13, 12, 12}, {37, 11, 5, 7},
            {42, 11, 12, 7}, {107, 0, 11, 12}};
    private static int sideWidth;
    private static int barHeight;
    public static int[][] layoutRects;
    public static int halfWidth;
    public static int[][] buttonBounds;

    public static void computeLayout() {
        if (ImageCache.softKeyImage == null) {
            return;
        }
        // The side soft-key areas are 73 pixels wide on big screens and 58 pixels wide otherwise.
        sideWidth = GameScreen.bigScreen ? 73 : 58;
        barHeight = ImageCache.softKeyImage.getHeight() + 6;
        int screenWidth = GameScreen.getScreenWidth();
        int screenHeight = GameScreen.getScreenHeight();
        // Builds two sideWidth-by-barHeight rectangles in the bottom-left and bottom-right
        // corners.
        layoutRects = new int[][]{{0, screenHeight - barHeight, sideWidth, barHeight},
                {screenWidth - sideWidth, screenHeight - barHeight, sideWidth, barHeight}};
        // Subtraction binds tighter than the shift, so this is half the width between the side
        // areas. For example, 240-58-58 equals 124, which gives 62.
        halfWidth = screenWidth - sideWidth - sideWidth >> 1;
        // Builds three buttons of width halfWidth at the same height. The first ends at the screen
        // center, the second is centered on it and the third starts at it. On a 240-pixel screen
        // with halfWidth 62 they sit at x=58, 89 and 120.
        buttonBounds = new int[][]{{screenWidth / 2 - halfWidth,
                screenHeight - lineHeight + 5, halfWidth, ImageCache.buttonImage.getHeight()},
                {screenWidth / 2 - (halfWidth >> 1), screenHeight - lineHeight + 5,
                        halfWidth, ImageCache.buttonImage.getHeight()},
                {screenWidth / 2, screenHeight - lineHeight + 5, halfWidth, ImageCache.buttonImage.getHeight()}};
    }
}
