package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import cn.jalbevik.spacetime.control.GameScreen;

public final class UiRenderer {
    /**
     * Wrapped lines of lastText, rebuilt by drawScrollList only when the text changes.
     */
    private static String[] wrappedLines;
    /**
     * Pixels the text has scrolled up; set to height when a new overflowing text arrives and back
     * to 0 once the last line has passed.
     */
    private static int scrollOffset;
    /**
     * Calls to wait before scrolling starts; set to 10 per new text and not reset when the scroll
     * loops, so only the first pass pauses.
     */
    private static byte pauseTicks;
    /**
     * The text last passed to drawScrollList; any other string restarts wrapping and scrolling, so
     * only one scroll list animates at a time.
     */
    private static String lastText;

    /**
     * Splits s into lines no wider than w pixels in font f. buffer holds only what is measured,
     * while line holds what is emitted, including control characters. A character that overflows
     * is removed from line and handled again at the start of the next line, because i is not
     * advanced. For example, with w 30 and 10-px characters, "abcd" gives "abc" and "d". A break
     * at the very end of s is followed by one empty line.
     */
    public static String[] wrapText(String s, int w, Font f) {
        Vector v = new Vector();
        StringBuffer line = new StringBuffer();
        StringBuffer buffer = new StringBuffer();

        boolean isChinese = false;
        int i = 0;
        while (i < s.length()) {
            char n, c = s.charAt(i);
            if (c == '\u03be') {
                // 换行控制符，直接断行
                v.addElement(line.toString());
                line.delete(0, line.length());
                i++;
                buffer.delete(0, buffer.length());
                continue;
            }

            // Spaces become a placeholder character while lines are built and measured; the loop
            // at the end turns placeholders back into spaces.
            if (c == ' ') {
                n = '\u5172';//用占位字符代替空格
            } else {
                n = c;
            }
            line.append(n);
            // 如果存在header，不应该计算其长度
            if (n == 'Я' || n == 'Ψ' || (n >= '0' && n <= '9')) {
                // A digit counts toward the width unless it directly follows 'Я', where it is a
                // color number; 'Я' and 'Ψ' themselves never count.
                if (n >= '0' && n <= '9') {
                    if ((i == 0) || !(s.charAt(i - 1) == 'Я')) {
                        buffer.append(n);
                    }
                }

            } else {
                buffer.append(n);
            }

            //如果字符串宽度大于上限，换行
            if (f.stringWidth(buffer.toString()) > w && !(n == 'Я' || (!isChinese && n == 'μ'))) {
                // The overflowing character moves to the next line unless a break character
                // follows it; then it stays, and the break ends the line on the next pass. 'Я' and
                // an opening 'μ' (isChinese still false) never trigger a wrap.
                if (i >= s.length() - 1 || s.charAt(i + 1) != '\u03be') {
                    line.deleteCharAt(line.length() - 1);
                    v.addElement(line.toString());
                    line.delete(0, line.length());

                    buffer.deleteCharAt(buffer.length() - 1);
                    buffer.delete(0, buffer.length());
                } else {
                    i++;
                }
            } else {
                i++;
                // After 'Я', its color number is copied to line without being measured, and the
                // next character is also taken onto this line when it still fits. These
                // look-aheads stop before the last character of s, which the main loop handles
                // instead.
                if (n == 'Я') {
                    if (i < s.length() - 1) { //其后的颜色编号字符
                        line.append(s.charAt(i));
                        i++;
                    }
                    if (i < s.length() - 1) {
                        if ((f.stringWidth(buffer.toString()) + f.stringWidth(new StringBuffer(String.valueOf(s.charAt(i))).toString())) <= w) {
                            line.append(s.charAt(i));
                            buffer.append(s.charAt(i));
                            i++;
                        }
                    }
                } else if (n == 'μ') {
                    isChinese = isChinese ? false : true;
                    if (i < s.length() - 1) //接下来的两个字符
                    {
                        line.append(s.charAt(i));
                        buffer.append(s.charAt(i));
                        i++;
                    }
                    if (i < s.length() - 1) {
                        line.append(s.charAt(i));
                        buffer.append(s.charAt(i));
                        i++;
                    }
                }
            }
        }
        // The last line is always emitted, so an empty s yields one empty string.
        v.addElement(line.toString());

        String[] result = new String[v.size()];
        for (int j = 0; j < result.length; j++) {
            String tmp = v.elementAt(j).toString();
            if (tmp.indexOf('\u5172') >= -1) {
                // Each returned line gets its placeholders turned back into spaces.
                tmp = tmp.replace('\u5172', ' ');
            }
            result[j] = tmp;
        }
        return result;
    }

    /**************************************************************************
     * 画出向上滚动的信息
     */
    //信息完全显示后，停几次
    public static void drawScrollList(String info, int x, int y, int width, int height, Graphics g) {
        // Visible line count. For example, height 60 and font height 13 give (60 + 5) / 13 = 5.
        int visibleLines = (height + 5) / UiConfig.font.getHeight();
        //如果信息更改了,重新取现在的高度
        if (lastText == null || !info.equals(lastText)) {
            // New text is rewrapped at the full width and pauses 10 calls before it scrolls.
            wrappedLines = wrapText(info, width, UiConfig.font);
            pauseTicks = 10;

            //信息长度大于了屏幕长度,绘坐标开始到底部
            if (wrappedLines.length > visibleLines) {
                // An offset of height cancels the height added below, so the first frame starts at the
                // top.
                scrollOffset = height;
            } else {
                scrollOffset = 0;
            }
        }
        lastText = info;

        if (wrappedLines == null) {
            return;
        }
        // The clip is 10 px wider than the wrap width.
        g.setClip(x, y, width + 10, height);

        //坐标起点(为负值)
        int lineY = y - scrollOffset;  //最底部开始
        // Overflowing text is laid out from y + height - scrollOffset, so each increment of the
        // offset lifts every line by 1 px.
        if (wrappedLines.length > visibleLines) {
            lineY += height;
        }
        int baseColor = g.getColor();
        int i;
        for (i = 0; i < wrappedLines.length; i++) {
            String line = wrappedLines[i];
            if (line == null) {
                continue;
            }
            drawColoredString(line, x, lineY + (UiConfig.font.getHeight() * i), baseColor, g);
        } //for i

        //滚动停几次
        //往上移动
        if ((i + 1 >= visibleLines) && (wrappedLines.length > visibleLines)) {
            if (pauseTicks > 0) {
                pauseTicks--;
            } else {
                scrollOffset++;
            }
        }
        //移动到最后了重新开始
        if (scrollOffset >= (((i + 1) + 1) * UiConfig.font.getHeight())) {
            scrollOffset = 0;
        }
        // The clip goes back to the full screen, not to whatever the caller had set.
        g.setClip(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
    }

    /**************************************************************************
     * 画出有颜色的字符串
     */
    public static void drawColoredString(String text, int x, int y, int color, Graphics g) {
        //如果没有颜色控制字符和空格，直接绘制
        if (!(((text.indexOf('Я') < 0)
                && (text.indexOf('Ψ') < 0) && (text.indexOf(' ') < 0)))) {
            for (int i = 0; i < text.length(); i++) {
                char ch = text.charAt(i);
                //染色字符，其后一位为颜色编号
                if (ch == 'Я' && i < (text.length() - 1)) {
                    i++;
                    // '1' selects UiConfig.colors[0], so color numbers are 1-based: 'Я3' picks
                    // colors[2]. A 'Я' in last position falls through and is drawn as an ordinary
                    // character.
                    int colorIndex = text.charAt(i) - '1';
                    //尝试按全角数字解析
                    if ((colorIndex < 0) || (colorIndex >= UiConfig.colors.length)) {
                        colorIndex = text.charAt(i) - '１';
                        System.out.println("--我不希望看到这句话出现,该死的全角!--:");
                    }
                    // An unknown number leaves the current color unchanged. The Graphics keeps
                    // whichever color was set last when the method returns.
                    if ((colorIndex >= 0) && (colorIndex < UiConfig.colors.length)) {
                        g.setColor(UiConfig.colors[colorIndex]);
                    } else {
                        System.out.println("--设定的颜色不存在，fuck--:" + colorIndex);
                    }
                }
                //恢复正常颜色
                else if (ch == 'Ψ') {
                    g.setColor(color);
                }
                //正常显示
                else {
                    g.drawChar(ch, x, y, Graphics.LEFT | Graphics.TOP);
                    if (ch == ' ') {
                        x += UiConfig.font.charWidth('\u53fc');
                    } else {
                        x += UiConfig.font.charWidth(ch);
                    }
                }
            }
        } else {
            // Text with no 'Я', 'Ψ' or space is drawn in one call in the current color.
            g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);

        }
    }

    /**
     * 画出图片的一节段
     **/
    public static void drawImageRegion(int x, int y, Image img, int sx, int sy, int w, int h, Graphics g) {
        // Clips to the w x h destination and shifts the whole image so source pixel (sx, sy) lands
        // at (x, y), so only that region shows. Afterwards the clip is the full screen whatever it
        // was before; a null Graphics draws nothing.
        if (g != null) {
            g.setClip(x, y, w, h);
            g.drawImage(img, x - sx, y - sy, Graphics.LEFT | Graphics.TOP);
            g.setClip(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
        }
    }

    /**
     * 以平铺方式画图(3X3)
     *
     * @param w 画图片宽度
     * @param h 画图片高度
     **/
    public static void drawTiledImage(int x, int y, int w, int h, Image img, int sx, int sy, int sw, int sh, Graphics g) {
        //单位图片的宽度与高度
        int switchWidth = sw / 3;
        // The source region sw x sh is cut into a 3x3 grid; corners are drawn once, and edge and
        // middle cells repeat to fill w x h. sw or sh below 3 gives a zero cell size, and the
        // divisions below then throw ArithmeticException.
        int switchHeight = sh / 3;
        //中间部分铺图区域的宽度与高度
        int lw = w - switchWidth * 2;
        int lh = h - switchHeight * 2;
        //中间平铺列数与行数
        int lc = lw / switchWidth;
        // Tile counts round up, so the last middle tile may run past the right or bottom corner;
        // the corners are drawn after the middle tiles and cover the overrun. For example, w 55
        // and sw 30 give cells of 10, lw 35 and lc 4: tiles start at x+10 through x+40, the last
        // ending at x+50, and the right corner sits at x+45.
        if ((lw % switchWidth) > 0) {
            lc++;
        }
        int lr = lh / switchHeight;
        if ((lh % switchHeight) > 0) {
            lr++;
        }

        //只画了一行图片
        if (h == sh) {
            //第一列
            drawImageRegion(x, y, img, sx, sy, switchWidth, sh, g);
            //第二列（平铺）
            for (int i = 0; i < lc; i++) {
                // With h equal to sh only one row is drawn, and each column uses the full source
                // height, so the source acts as a three-part horizontal strip.
                drawImageRegion(x + (i + 1) * switchWidth, y, img, sx + switchWidth, sy, switchWidth, sh, g);
            }
            //第三列
            drawImageRegion(x + switchWidth + lw, y, img, sx + 2 * switchWidth, sy, switchWidth, sh, g);
            return;
        }
        //第一行
        //第一列
        drawImageRegion(x, y, img, sx, sy, switchWidth, switchHeight, g);

        //第二列（平铺）
        for (int i = 0; i < lc; i++) {
            drawImageRegion(x + (i + 1) * switchWidth, y, img, sx + switchWidth, sy, switchWidth, switchHeight, g);
        }

        //第三列
        drawImageRegion(x + switchWidth + lw, y, img, sx + 2 * switchWidth, sy, switchWidth, switchHeight, g);

        //第二行（变长平铺）
        for (int j = 0; j < lr; j++) {
            //第一列
            drawImageRegion(x, y + (j + 1) * switchHeight, img, sx, sy + switchHeight, switchWidth, switchHeight, g);
            //第二列（平铺）
            for (int i = 0; i < lc; i++) {
                drawImageRegion(x + (i + 1) * switchWidth, y + (j + 1) * switchHeight, img, sx + switchWidth, sy + switchHeight, switchWidth, switchHeight, g);
            }
            //第三列
            drawImageRegion(x + switchWidth + lw, y + (j + 1) * switchHeight, img, sx + 2 * switchWidth, sy + switchHeight, switchWidth, switchHeight, g);
        }
        //第三行
        //第一列
        drawImageRegion(x, y + switchHeight + lh, img, sx, sy + 2 * switchHeight, switchWidth, switchHeight, g);
        //第二列（平铺）
        for (int i = 0; i < lc; i++) {
            drawImageRegion(x + (i + 1) * switchWidth, y + switchHeight + lh, img, sx + switchWidth, sy + 2 * switchHeight, switchWidth, switchHeight, g);
        }
        //第三列
        drawImageRegion(x + switchWidth + lw, y + switchHeight + lh, img, sx + 2 * switchWidth, sy + 2 * switchHeight, switchWidth, switchHeight, g);
    }

    /**
     * 画动态的CScrollBar
     *
     * @param index:当前要画的索引位置
     * @param n:记录总数(保证:n>index)
     **/
    public static void drawScrollThumb(int x, int y, int w, int h, int index, int n, Graphics g) {
        // Nothing is drawn for zero or negative n, which also keeps the division by n below from
        // failing.
        if (n <= 0) {
            return;
        }
        if (GameScreen.getInstance().buttonRect == null && GameScreen.pointerEventsSupported) {
            // Stores the first thumb's rect, but only on a touch screen and while no rect is
            // stored yet.
            GameScreen.getInstance().buttonRect = new int[]{x, y, w, h};
        }
        // An index past the end is clamped to the last item.
        if (index >= n) {
            index = n - 1;
        }
        g.setClip(x, y, w, h);
        //画背景
        UiRenderer.drawPanel(x, y, w, h, g);
        // The thumb track is inset 1 px on each side horizontally and 2 px in total vertically; ty
        // adds the top inset itself.
        x++;
        w -= 2;
        h -= 2;
        //画滚动指示条
        int th = h / n;
        if (th < 1) {
            th = 1;
        }
        int ty;

        //如果是最后一个item
        if (index != n - 1) {
            ty = y + 1 + (th * index);
        } else {
            ty = y + 1 + (h - th);
        }
        //CScrollBar
        g.setColor(0xB4A090);
        // Three shaded vertical lines near the thumb's left side, then a dark outline across the
        // full inner width.
        g.drawLine(x + 1, ty, x + 1, ty + th);
        g.setColor(0xD0C4A8);
        g.drawLine(x + 2, ty, x + 2, ty + th);
        g.setColor(0xE4E0B8);
        g.drawLine(x + 3, ty, x + 3, ty + th);

        g.setColor(0x202020);
        g.drawRect(x, ty, w, th);

        g.setClip(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
    }

    /**
     * 画四角形状语框
     **/
    public static void drawCornerFrame(int x, int y, int w, int h, Graphics g) {
        // cornerImage holds the four corners as 2x2 quadrants; each is drawn at its corner, pushed
        // 2 px outside the box horizontally and 3 px vertically.
        int imgw = ImageCache.cornerImage.getWidth() >> 1;
        int imgh = ImageCache.cornerImage.getHeight() >> 1;
        //左上角
        drawImageRegion(x - 2, y - 3, ImageCache.cornerImage, 0, 0, imgw, imgh, g);
        //右上角
        drawImageRegion(x + w + 2 - imgw, y - 3, ImageCache.cornerImage, imgw, 0, imgw, imgh, g);
        //左下角
        drawImageRegion(x - 2, y + h + 3 - imgh, ImageCache.cornerImage, 0, imgh, imgw, imgh, g);
        //右下角
        drawImageRegion(x + w + 2 - imgw, y + h + 3 - imgh, ImageCache.cornerImage, imgw, imgh, imgw, imgh, g);

    }

    /**
     * 画四角形状语框
     **/
    public static void drawMiniCorners(int x, int y, int w, int h, Graphics g) {
        // Same quadrant layout with miniCornerImage; the left and top corners sit 1 px outside,
        // while the right and bottom ones end 2 px past x + w and y + h.
        int imgw = ImageCache.miniCornerImage.getWidth() >> 1;
        int imgh = ImageCache.miniCornerImage.getHeight() >> 1;

        //左上角
        drawImageRegion(x - 1, y - 1, ImageCache.miniCornerImage, 0, 0, imgw, imgh, g);
        //右上角
        drawImageRegion(x + w + 2 - imgw, y - 1, ImageCache.miniCornerImage, imgw, 0, imgw, imgh, g);
        //左下角
        drawImageRegion(x - 1, y + h + 2 - imgh, ImageCache.miniCornerImage, 0, imgh, imgw, imgh, g);
        //右下角
        drawImageRegion(x + w + 2 - imgw, y + h + 2 - imgh, ImageCache.miniCornerImage, imgw, imgh, imgw, imgh, g);
    }

    /**
     * The background uses UiConfig.iconRects[6] as a source rect (x, y, width, height) in
     * softKeyImage; passing that height as h makes drawTiledImage take its single-row path. A
     * non-positive max is treated as 100 and value is capped at max.
     */
    public static void drawProgressBar(int x, int y, int w, int value, int max, Graphics g) {
        if (max <= 0) {
            max = 100;
        }
        if (value > max) {
            value = max;
        }
        //画进度条背景
        drawTiledImage(x, y, w, UiConfig.iconRects[6][3], ImageCache.softKeyImage, UiConfig.iconRects[6][0], UiConfig.iconRects[6][1], UiConfig.iconRects[6][2], UiConfig.iconRects[6][3], g);
        x += 5;
        y += 3;
        w -= 10;

        // Multiplying before dividing keeps precision: w 110, value 30 and max 60 give an inner
        // width of 100 and a fill of 50 px, drawn as three 1-px lines in different shades.
        w = (w * value) / max;
        g.setColor(0x00f3e2);
        g.drawLine(x, y, x + w, y);
        g.setColor(0xd1fffb);
        g.drawLine(x, y + 1, x + w, y + 1);

        g.setColor(0x026bad);
        g.drawLine(x, y + 2, x + w, y + 2);

    }

    /**
     * 画出由数字图片组成的数字
     *
     * @return 数字长度
     */
    public static int drawNumberImages(int v, int x, int y, Image img, int width, Graphics g, int anchor) {
        // img is a strip of ten digit cells, 0 to 9 left to right, each width px; a non-positive
        // width takes one tenth of the image width.
        if (width <= 0) {
            width = img.getWidth() / 10;
        }
        //数字位数
        int n = 0;

        int p;
        // n is the digit count, the first i with 10^i greater than v: 0 and 7 have one digit, 305
        // has three.
        for (int i = 1; i < 15; i++) {
            p = power10(10, i);
            if (p > v) {
                n = i;
                break;
            }
        }
        // Digits advance width + 1 px, so the block is n * (width + 1) wide; for 305 with width 8
        // that is 27 px, subtracted whole for RIGHT|TOP and halved for HCENTER|TOP. Other anchors
        // keep x as the left edge.
        switch (anchor) {
            case Graphics.HCENTER | Graphics.TOP:
                x -= (n * (width + 1)) >> 1;
                break;

            case Graphics.RIGHT | Graphics.TOP:
                x -= n * (width + 1);
                break;

            case Graphics.LEFT | Graphics.BOTTOM:
                //底部对齐
                y -= img.getHeight();
                break;

            default:
                break;
        }

        // Leading digits come from dividing by descending powers of ten and keeping the remainder:
        // 305 draws 3, then 0 from 5 / 10, and the statement after the loop draws 5.
        for (int i = n - 1; i > 0; i--) {
            p = power10(10, i);
            drawImageRegion(x, y, img, (v / p) * width, 0, width, img.getHeight(), g);
            x += width + 1;
            v = v % p;
        }
        p = power10(10, 0);
        drawImageRegion(x, y, img, (v / p) * width, 0, width, img.getHeight(), g);
        return n;
    }

    /**
     * Returns 10 to the power exponent. A product that wraps negative becomes Integer.MAX_VALUE.
     */
    private static int power10(int n, int exponent) {
        int result = 1;
        for (int i = 0; i < exponent; i++) {
            result *= 10;
        }

        if (result < 0) {
            result = Integer.MAX_VALUE;
        }
        return result;
    }

    /**
     * 返回数字各位
     *
     * @param n 数字
     * @return 数字各位
     */
    public static byte[] digitsOf(int n) {
        byte[] ns;
        // Works through the decimal string, so 407 gives {4, 0, 7}; a leading minus sign becomes
        // '-' - '0', which is -3.
        ns = (new StringBuffer(String.valueOf(n))).toString().getBytes();
        for (int i = 0; i < ns.length; i++) {
            ns[i] -= '0';
        }
        return ns;
    }

    /**
     * 画带描边的字符串
     */
    public static void drawOutlinedString(String s, int x, int y, int c1, int c2, int anchor, Graphics g) {
        // The four 1-px offset copies in c1 form the outline; the final draw leaves c2 as the
        // current color.
        g.setColor(c1);
        //向四个方向绘制一格边界
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x, y + 1, anchor);
        //绘制字符部分
        g.setColor(c2);
        g.drawString(s, x, y, anchor);
    }

    /**
     * 动态绘制交互消息框
     **/
    public static void drawAnimatedFrame(int x, int y, Graphics g) {
        // frameImage is a strip of 14-px frames; frameTick % 4 cycles through the first four, so
        // tick 6 draws the frame at source x 28.
        drawImageRegion(x, y, ImageCache.frameImage, (GameScreen.frameTick % 4) * 14, 0, 14, ImageCache.frameImage.getHeight(), g);
    }

    /**
     * Draws up to two name plates along the bottom screen edge, one at the left and one at the
     * right, each w wide and one glyph row plus 6 px tall; a null or empty name leaves its side
     * blank. Names go through drawGlyphText, inset 4 px from the plate's left and 3 px from its
     * top, within w - 8 px.
     */
    public static void drawNameTags(String leftName, String rightName, Graphics g) {
        int w = (GameScreen.bigScreen ? 73 : 58);
        int h = ImageCache.glyphFont.getHeight() + 6;
        if (leftName != null && !leftName.equals("")) {
            drawTiledImage(0, GameScreen.getScreenHeight() - h, w, h, ImageCache.labelBackground, 0, 0, ImageCache.labelBackground.getWidth(), ImageCache.labelBackground.getHeight(), g);
            drawGlyphText(leftName, 4, GameScreen.getScreenHeight() + 3 - h, w - 8, g);
        }
        if (rightName != null && !rightName.equals("")) {
            drawTiledImage(GameScreen.getScreenWidth() - w, GameScreen.getScreenHeight() - h, w, h, ImageCache.labelBackground, 0, 0, ImageCache.labelBackground.getWidth(), ImageCache.labelBackground.getHeight(), g);
            drawGlyphText(rightName, GameScreen.getScreenWidth() - (w - 4), GameScreen.getScreenHeight() + 3 - h, w - 8, g);
        }
    }

    /**
     * Renders text from the glyphFont image: each character's position in GLYPHS selects a square
     * cell gw px wide, gw being that image font's height. Characters missing from GLYPHS are
     * printed to the console and drawn as outlined font text instead; both kinds advance by gw
     * plus the gap, which goes negative and overlaps glyphs when the text is wider than boxw.
     */
    private static void drawGlyphText(String text, int x, int y, int boxw, Graphics g) {
        int gw = ImageCache.glyphFont.getHeight();
        // Spreads glyphs across boxw: the gap divides by length - 1, and a single character has no
        // gap. For example, boxw 50, gw 12 and 3 characters give a gap of 7.
        int estimateX = text.length() > 1 ? (boxw - gw * text.length()) / (text.length() - 1) : 0;
        for (int i = 0; i < text.length(); i++) {
            String GLYPHS = "\u9009\u62e9\u4eba\u7269\u521b\u5efa\u80cc\u5305\u88c5\u5907\u6280\u80fd\u4fee\u70bc\u5feb\u6377\u952e\u5c5e\u6027\u786e\u5b9a\u8fd4\u56de\u83dc\u5355\u9000\u51fa\u961f\u4f0d\u7ee7\u7eed\u66f4\u6362\u4fdd\u5b58\u4fe1\u4ef6\u5185\u5bb9\u4ea4\u6613\u6b66\u5668\u5e97\u4fee\u7406\u5356\u4e70\u8fdb\u5bfb\u8def\u63a5\u53d7\u5206\u914d\u67e5\u770b\u53cb\u516c\u7528\u88f9\u597d\u91d1\u5e01\u6dfb\u52a0\u79fb\u9664\u53d6\u6d88\u9644\u8fd1\u90ae\u5f97\u6211\u7684\u8d27\u67b6\u7adf\u6dd8\u5b9d\u9632\u5177\u836f\u54c1\u5546\u5e2e\u52a9\u5165\u7ec4\u9ed1\u540d\u6253\u5b54\u9576\u5d4c\u7cbe\u70bc\u4ed3\u5e93\u5e2e\u6d3e\u5217\u8868\u6210\u5458\u7ba1\u7406\u8d21\u732e\u5730\u56fe\u5145\u503c\u6295\u7968\u4ec7\u7ed3\u5a5a\u8f85\u52a9\u8bbe\u7f6e\u81ea\u52a8\u6218\u6597\u8d2d\u62a5\u57ce\u5e02\u6742\u9970\u77f3\u5176\u4ed6\u6076\u699c\u77ac\u9001\u7ea2\u4e2a\u79ef\u60c5\u4fa3\u6237\u767b\u5f55\u9752\u9f99\u767d\u864e\u7384\u6b66\u6731\u96c0AB\u6d4b\u4fc3\u9500\u4f20\u8003\u53e4\u9053\u8d85\u63d0\u94dc\u952d\u62bc\u8fd0\u94f8\u9020\u94b1\u5173\u4e8e\u94ed\u523b\u5408";
            int index = GLYPHS.indexOf(text.charAt(i));
            if (index >= 0) {
                drawImageRegion(x, y, ImageCache.glyphFont, gw * index, 0, gw, gw, g);
                x += gw + estimateX;
            } else {
                System.out.println("-----没有这个字-----:" + text.charAt(i) + "/" + text);
                drawOutlinedString("" + text.charAt(i), x, y, 0x143bff, 0xffffff, Graphics.LEFT | Graphics.TOP, g);
                x += gw + estimateX;
            }
        }
    }

    /**
     * titleBar is drawn at the left screen edge at y, and the label starts 15 or 9 px from that
     * edge depending on screen size.
     */
    public static void drawLabelWithIcon(String label, int x, int y, Graphics g) {
        g.drawImage(ImageCache.titleBar, 0, y, Graphics.LEFT | Graphics.TOP);
        x = GameScreen.bigScreen ? 15 : 9;
        // Centers the glyph row within titleBar, then lifts it one pixel.
        y += (ImageCache.titleBar.getHeight() - ImageCache.glyphFont.getHeight()) >> 1;
        y -= 1;
        drawGlyphText(label, x, y, GameScreen.bigScreen ? 68 : 52, g);
    }

    public static void drawMapBlock(MapBlock block, int x, int y, Graphics g) {

        // The base layer is baseFrames, or roleFrames for a player (GameScreen.readActor fills only
        // that). The other layers are optional and are drawn over it in this order.
        (block.baseFrames != null ? block.baseFrames : block.roleFrames)[0][1].drawFrameAtWith(0, x, y, ImageCache.tileImage, g);
        // Each optional layer is drawn only when its table and its [0][1] entry exist, always as
        // frame 0 with tileImage at the same (x, y).
        if (block.downFrames != null && block.downFrames[0][1] != null) {
            block.downFrames[0][1].drawFrameAtWith(0, x, y, ImageCache.tileImage, g);
        }

        if (block.leftFrames != null && block.leftFrames[0][1] != null) {
            block.leftFrames[0][1].drawFrameAtWith(0, x, y, ImageCache.tileImage, g);
        }
        if (block.upFrames != null && block.upFrames[0][1] != null) {
            block.upFrames[0][1].drawFrameAtWith(0, x, y, ImageCache.tileImage, g);
        }
        if (block.rightFrames != null && block.rightFrames[0][1] != null) {
            block.rightFrames[0][1].drawFrameAtWith(0, x, y, ImageCache.tileImage, g);
        }
        if (block.effectFrames != null && block.effectFrames[0][1] != null) {
            block.effectFrames[0][1].drawFrameAtWith(0, x, y, ImageCache.tileImage, g);
        }


    }

    /** The soft key whose area (UiConfig.layoutRects 0 and 1) holds the tap: -6, -7, or 0 for neither. */
    public static int softKeyAt(int x, int y) {
        // Hit tests use isInsideRect, so taps on a rect's edge do not count; rect 0 maps to -6 and
        // rect 1 to -7, and a null layoutRects yields 0.
        if (UiConfig.layoutRects != null) {
            for (int i = 0; i < 2; i++) {
                int[] r = UiConfig.layoutRects[i];
                if (isInsideRect(x, y, r[0], r[1], r[2], r[3])) {
                    return -6 - i;
                }
            }
        }
        return 0;
    }

    public static void drawPanel(int x, int y, int w, int h, Graphics g) {
        //填充内部
        g.setColor(0x98844f);

        // The panel covers exactly w x h pixels: drawRect covers one pixel more than its size, so
        // fill and outline use w - 1 and h - 1, and the right and bottom edges are then redrawn in
        // a lighter color.
        w--;
        h--;
        g.fillRect(x, y, w, h);

        //外部边框,右和下另画亮线
        g.setColor(0x323115);
        g.drawRect(x, y, w, h);
        g.setColor(0xc0ab8c);
        g.drawLine(x + w, y, x + w, y + h);
        g.drawLine(x, y + h, x + w, y + h);
    }

    /**
     * Places a button icon with its bottom 3 px above the screen's bottom edge, using
     * buttonImage's height.
     */
    public static void drawBottomAligned(int x, int index, int anchor, Graphics g) {
        int h = ImageCache.buttonImage.getHeight();
        drawAlignedIcon(x, GameScreen.getScreenHeight() - (h) - 3, index, anchor, g);
    }

    /**
     * buttonImage is a strip of cells 41 or 31 px wide by screen size, and index picks the cell.
     * HCENTER|TOP and RIGHT|TOP shift x by half or all of the cell width; any other anchor keeps x
     * as the left edge, and y is always the top.
     */
    public static void drawAlignedIcon(int x, int y, int index, int anchor, Graphics g) {
        int width = GameScreen.bigScreen ? 41 : 31;

        switch (anchor) {
            case Graphics.HCENTER | Graphics.TOP:
                x -= width >> 1;
                break;
            case Graphics.RIGHT | Graphics.TOP:
                x -= width;
                break;

            default:
        }
        int h = ImageCache.buttonImage.getHeight();
        drawImageRegion(x, y, ImageCache.buttonImage, index * width, 0, width, h, g);
    }

    /**************************************************************************
     * 滚动显示某个字符串
     */
    //上一内容
    private static String lastLabel;
    /**
     * Left edge of the marquee text; only one label is tracked, so alternating between two strings
     * restarts the scroll on each call.
     */
    private static int scrollX;

    /**
     * Text that fits in w is drawn once; wider text becomes a marquee moving 1 px left per call,
     * clipped to w and one line height.
     */
    public static void drawScrollingLabel(String info, int x, int y, int w, Graphics g) {
        //如果空间够,正常显示
        if (w >= UiConfig.font.stringWidth(info)) {
            drawColoredString(info, x, y, g.getColor(), g);
            return;
        }
        //如果信息更改了,重新取起始位置
        if (lastLabel == null || !lastLabel.equals(info)) {
            lastLabel = info;
            // A new string starts a quarter of the width in from x.
            scrollX = x + (w >> 2);
        }
        //剪裁
        g.setClip(x, y, w, UiConfig.lineHeight);
        drawColoredString(lastLabel, scrollX, y, g.getColor(), g);

        //向左滚动,移动到最后了重新开始
        if (scrollX-- <= x - UiConfig.font.stringWidth(lastLabel)) {
            scrollX = x + w;
        }
        //取消剪裁
        g.setClip(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
    }

    /**************************************************************************
     * 简单求平方根
     */
    public static int sqrtInt(int x) {
        // Integer square root rounded down, found one decimal digit pair at a time as in long-hand
        // root extraction. For example, 1369: sqrtInt(13) is 3, the remainder 1369 - 900 is 469,
        // the estimate 469 / 60 is 7, and 7 * 67 = 469 does not exceed it, giving 37.
        int i = 0;
        int s = 0;
        if (x < 100) {
            i = 9;
            //相对小点的数先直接求平方根
            while (x < (i * i)) {
                i--;
            }
            return i;
        }
        //获得平分根的前一位(用的是整除的特性)
        int prev = sqrtInt(x / 100);
        //被开方数,相对于整个的一个切片
        int opsq = x - prev * prev * 100;
        //按前一位的二倍估算后一位的商
        s = opsq / (prev * 20);
        //估大了就逐次减小
        while (s * ((prev * 20) + s) > opsq) {
            // The estimate can exceed 9 and is lowered until s * (20 * prev + s) fits the
            // remainder: for 399, prev 1 and remainder 299 start s at 14 and end it at 9, giving
            // 19. prev is at least 1 here, since x / 100 is at least 1, so the divisor is never
            // zero.
            s--;
        }
        return (prev * 10 + s);
    }

    /**************************************************************************
     * 打印剪裁掉一部分的字符串,只是单独写出来.
     */
    public static void drawClippedString(String text, int x, int y, int w, Graphics g) {
        // Text beyond w px or one UiConfig.lineHeight is cut off; the clip returns to the full
        // screen afterwards.
        g.setClip(x, y, w, UiConfig.lineHeight);
        g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
        g.setClip(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
    }

    /**************************************************************************
     * 某点是否在某区域内
     */
    public static boolean isInsideRect(int tx, int ty, int bx, int by, int bw, int bh) {
        // All four comparisons are strict, so points on the border are outside: for rect (0, 0,
        // 10, 10), (9, 5) is inside but (0, 5) and (10, 5) are not.
        if (tx > bx && ((tx < (bx + bw))) && (ty > by && (ty < (by + bh)))) {
            return true;
        }
        return false;
    }

    /**************************************************************************
     * 分割字符串
     */
    public static String[] splitString(String s, String delimiter) {
        // A null string gives an empty array.
        if (s == null) {
            return new String[0];
        }
        Vector v = new Vector();
        int i;
        while ((i = s.indexOf(delimiter)) != -1) {
            v.addElement(s.substring(0, i));
            try {
                s = s.substring(i + 1);
            } catch (Exception ex) {
                break;
            }
        } //while
        // An empty remainder is not added, so a trailing delimiter yields no last empty piece,
        // while leading or doubled delimiters do: "a,,b," split on "," gives "a", "", "b".
        if (s != null && s.length() > 0) {
            v.addElement(s);
        }

        String list[] = new String[v.size()];
        for (int j = 0; j < list.length; j++) {
            list[j] = (String) v.elementAt(j);
        }

        return list;
    }

    /**
     * Draws the row cursor: the first square cell of arrowImage, its top-left at (x, y).
     */
    public static void drawCursor(int x, int y, Graphics g) {
        int h = ImageCache.arrowImage.getHeight();
        drawImageRegion(x, y, ImageCache.arrowImage, 0, 0, h, h, g);
    }

    public static void drawCenteredMessage(String msg, Graphics g) {
        // The spinner loops 20 px below center: a finished run starts again. The message sits
        // 30 px below center.
        if (GameScreen.loadingFrame != null) {
            if (GameScreen.loadingFrame.isFinished()) {
                GameScreen.loadingFrame.reset();
            }
            GameScreen.loadingFrame.drawFrameWith(GameScreen.getScreenWidth() >> 1, (GameScreen.getScreenHeight() >> 1) + 20, ImageCache.spinnerImage, g);
        }

        if (msg != null) {
            g.drawString(msg, GameScreen.getScreenWidth() >> 1, (GameScreen.getScreenHeight() >> 1) + 30, Graphics.HCENTER | Graphics.TOP);
        }
    }
}
