/*
 * Runs a copper panel with three modes (refine ore into ingots, escort ingots, cast ingots into
 * coins); mode picks the title, rows, soft-key labels and request packet. An open method reads
 * counts from a server packet, sets mode and switches the game state. After that, drawPanel
 * renders each frame and handleKey edits a digit string and sends a request.
 * GameScreen.waitingReply is set when a request goes out and cleared by the matching result
 * method; while it is set, keys are ignored and an overlay is drawn. On success, local counts are
 * adjusted from the input that was sent.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import cn.jalbevik.mgup.client.GameClientBase;
import cn.jalbevik.mgup.client.Message;
import cn.jalbevik.spacetime.control.GameScreen;

/**
 * 铜锭炼造面板，包含三个模式：
 *   mode=0  炼铜锭：输入铜矿石数量，计算可炼铜锭数
 *   mode=1  押运铜锭：输入押运数量，发送押运请求
 *   mode=2  铸造金钱：输入铜锭数量，计算可铸造金钱数
 */
public final class CopperSmeltPanel {

    /**
     * Read by drawPanel and handleKey to choose a screen: 0 refine, 1 escort, 2 cast. Only the
     * three open methods assign it.
     */
    private int mode = 0;

    /**
     * Holds digits only: empty, or a value from 1 to 32767 with no leading zero, at most 5
     * characters, as handleKey enforces.
     */
    private String inputText = "";   // 输入的数字字符串
    /**
     * Rebuilt from inputText on every drawPanel call in modes 0 and 2. Mode 0's confirm check and
     * onRefineResult read whatever the last frame left here.
     */
    private String resultText = "";  // 计算结果字符串

    private Image oreIcon;     // 铜矿石图标
    private Image copperIcon;  // 铜锭图标
    private Image coinIcon;    // 金钱图标
    private Image keypadImage;  // 触屏数字键图片

    private int oreCount;      // 玩家当前铜矿石数量

    /**
     * Kept as a short to match the readShort calls that fill it; the result methods adjust it with
     * compound assignment, which narrows back to short.
     */
    private short copperCount; // 玩家当前铜锭数量

    /**
     * 构造函数，初始化图标资源
     */
    public CopperSmeltPanel() {
        // The keypad sprite is loaded only on touch devices, and drawPanel reads it only under the
        // same flag.
        copperIcon = ImageCache.loadImage("/image/item/176.png");
        oreIcon = ImageCache.loadImage("/image/item/175.png");
        coinIcon = ImageCache.loadImage("/image/item/0.png");
        if (GameScreen.pointerEventsSupported) {
            keypadImage = ImageCache.loadImage("/image/damage2.png");
        }
    }

    /**
     * 清空输入和结果
     */
    private void clearInput() {
        inputText = "";
        resultText = "";
    }

    /**
     * 打开炼铜锭模式，解析网络包获取铜矿石数量和铜锭数量
     *
     * @param packet 网络包，含矿石数和铜锭数
     */
    public final void openRefineMode(Message packet) {
        // The packet carries an int ore count followed by a short ingot count, so the reads must
        // stay in this order.
        oreCount = packet.readInt();
        copperCount = packet.readShort();
        // Clearing the shared flag lets handleKey accept keys again and removes the waiting
        // overlay.
        GameScreen.waitingReply = false;
        mode = 0;
        GameScreen.getInstance().setGameState((byte)81);
    }

    /**
     * 处理炼铜锭结果
     *
     * @param packet 网络包，resultCode为结果码
     */
    public final void onRefineResult(Message packet) {
        byte resultCode = packet.readByte();
        if (resultCode == 0) {
            GameScreen.getInstance().messageBox.show("恭喜你:", "提炼铜锭成功！", (byte)19);
            // The input cannot change while a request is pending, because handleKey returns early
            // while waitingReply is set. So these are the values that were sent: with input 25 and
            // result 2, ore drops by 25 and ingots rise by 2.
            oreCount -= Integer.parseInt(inputText);
            copperCount += Short.parseShort(resultText);
            clearInput();
        } else if (resultCode == 1) {
            GameScreen.getInstance().messageBox.show("温馨提示:", "提炼的铜矿数量不足！", (byte)19);
        } else if (resultCode == 2) {
            GameScreen.getInstance().messageBox.show("温馨提示:", "存放铜锭的数量达到极限(存放数目最大为1000)!", (byte)19);
        }
        // Cleared after every result code, including codes with no branch, so an unlisted code
        // still unlocks input.
        GameScreen.waitingReply = false;
    }

    /**
     * 打开押运铜锭模式，解析网络包获取铜锭数量
     *
     * @param packet 网络包，含铜锭数量
     */
    public final void openPressMode(Message packet) {
        // Escort and cast packets carry only the short ingot count; oreCount keeps its earlier
        // value.
        copperCount = packet.readShort();
        GameScreen.waitingReply = false;
        mode = 1;
        GameScreen.getInstance().setGameState((byte)81);
    }

    /**
     * 处理押运铜锭结果
     *
     * @param packet 网络包，resultCode为结果码
     */
    public final void onPressResult(Message packet) {
        byte resultCode = packet.readByte();
        if (resultCode == 0) {
            // On success the panel is closed before the notice is shown.
            exitPanel();
            GameScreen.getInstance().messageBox.show(null, "镖车开始上路!", (byte)19);
        } else if (resultCode == 1) {
            GameScreen.getInstance().messageBox.show("温馨提示：", "没有足够的铜锭可以押运！", (byte)19);
        } else if (resultCode == 2) {
            GameScreen.getInstance().messageBox.show("温馨提示：", "系统存放的铜锭数已经超过限制,最多押运1000个！", (byte)19);
        } else if (resultCode == 3) {
            GameScreen.getInstance().messageBox.show("温馨提示：", "您的镖车已经正在路上押运或者您需要到金钱铸造师那里领取镖车！", (byte)19);
        } else if (resultCode == 4) {
            GameScreen.getInstance().messageBox.show("温馨提示：", "一次最多只能押运50个铜锭!", (byte)19);
        } else if (resultCode == 5) {
            GameScreen.getInstance().messageBox.show("温馨提示：", "您的次数已达到上限,一天最多只能押运10次镖车!", (byte)19);
        }
        GameScreen.waitingReply = false;
    }

    /**
     * 打开铸造金钱模式，解析网络包获取铜锭数量
     *
     * @param packet 网络包，含铜锭数量
     */
    public final void openCastMode(Message packet) {
        copperCount = packet.readShort();
        GameScreen.waitingReply = false;
        mode = 2;
        GameScreen.getInstance().setGameState((byte)81);
    }

    /**
     * 处理铸造金钱结果
     *
     * @param packet 网络包，resultCode为结果码
     */
    public final void onCastResult(Message packet) {
        byte resultCode = packet.readByte();
        if (resultCode == 0) {
            GameScreen.getInstance().messageBox.show("恭喜您：", "铸造金钱成功!", (byte)19);
            // Only the ingot count changes locally; coins are not tracked by this panel.
            copperCount -= Short.parseShort(inputText);
            clearInput();
        } else if (resultCode == 1) {
            GameScreen.getInstance().messageBox.show("温馨提示：", "没有足够的铜锭可以铸造金钱!", (byte)19);
        }
        GameScreen.waitingReply = false;
    }

    /**
     * 绘制面板，根据当前模式绘制不同的标题、输入框和计算结果
     *
     * @param g 图形上下文
     */
    public final void drawPanel(Graphics g) {
        int screenWidth = GameScreen.getScreenWidth();
        int titleHeight = ImageCache.titleBar.getHeight();
        g.setColor(5995907);
        // The whole screen is repainted each frame before the title and content are drawn over it.
        g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());

        if (mode == 0) {
            UiRenderer.drawLabelWithIcon("提炼铜锭", 0, 0, g);
        } else if (mode == 1) {
            UiRenderer.drawLabelWithIcon("押运铜锭", 0, 0, g);
        } else if (mode == 2) {
            UiRenderer.drawLabelWithIcon("铸造金钱", 0, 0, g);
        }

        int contentY = titleHeight;
        // The content area runs from below the title bar to above the soft-key bar plus a 6-pixel
        // gap. For example, a 320-pixel screen with a 20-pixel title and 18-pixel soft keys gives
        // 320 - 20 - 24 = 276.
        int contentHeight = GameScreen.getScreenHeight() - contentY - (ImageCache.softKeyImage.getHeight() + 6);
        UiRenderer.drawTiledImage(0, contentY, screenWidth, contentHeight, ImageCache.panelTile, 0, 0, ImageCache.panelTile.getWidth(), ImageCache.panelTile.getHeight(), g);

        if (mode == 0) {
            // 模式0：提炼铜锭
            g.setColor(0);
            int rowY = contentY + UiConfig.lineHeight;
            // Anchor 20 is Graphics.TOP | LEFT (16 + 4) in MIDP, so (8, rowY) is the text's
            // top-left corner.
            g.drawString("输入提炼铜矿石数目:", 8, rowY, 20);
            int inputX = 8 + UiConfig.font.stringWidth("输入提炼铜矿石数目:") + 1;
            UiRenderer.drawPanel(inputX, rowY, screenWidth - inputX - 10, UiConfig.lineHeight - 2, g);
            g.setColor(0);
            g.drawString(inputText, inputX + 2, rowY, 20);
            // On even frameTick values the text is drawn again at the same spot with "|" appended,
            // so the cursor blinks every other frame.
            if (GameScreen.frameTick % 2 == 0) {
                g.drawString(new StringBuffer(String.valueOf(inputText)).append("|").toString(), inputX + 2, rowY, 20);
            }
            rowY += UiConfig.lineHeight + 8;

            g.drawString("可提炼成铜锭的数目:", 8, rowY, 20);
            int copperX = 8 + UiConfig.font.stringWidth("可提炼成铜锭的数目:") + 1;
            UiRenderer.drawImageRegion(copperX, rowY, copperIcon, 0, 0, copperIcon.getWidth(), copperIcon.getHeight(), g);
            int resultX = copperX + copperIcon.getWidth() + 1;
            g.setColor(1326079);
            if (!inputText.equals("") && inputText != null) {
                // Ten ore make one ingot, using integer division: 25 gives 2, and 9 gives 0. A
                // zero result leaves resultText empty, which makes the confirm key refuse the
                // request.
                int smeltCount = Integer.parseInt(inputText) / 10;
                if (smeltCount == 0) {
                    resultText = "";
                } else {
                    resultText = new StringBuffer(String.valueOf(smeltCount)).toString();
                }
            } else {
                resultText = "";
            }
            g.drawString(resultText, resultX, rowY, 20);

            rowY += UiConfig.lineHeight * 3;
            g.setColor(0);
            g.drawString("原有铜锭数", 8, rowY, 20);
            // The second column starts 2 pixels right of the screen's center.
            g.drawString("原有铜矿石数", (GameScreen.getScreenWidth() >> 1) + 2, rowY, 20);
            rowY += UiConfig.lineHeight;
            UiRenderer.drawImageRegion(15, rowY, copperIcon, 0, 0, copperIcon.getWidth(), copperIcon.getHeight(), g);
            g.setColor(1326079);
            g.drawString(new StringBuffer(String.valueOf(copperCount)).toString(), 15 + copperIcon.getWidth() + 1, rowY, 20);
            UiRenderer.drawImageRegion((GameScreen.getScreenWidth() >> 1) + 9, rowY, oreIcon, 0, 0, oreIcon.getWidth(), oreIcon.getHeight(), g);
            g.drawString(new StringBuffer(String.valueOf(oreCount)).toString(), (GameScreen.getScreenWidth() >> 1) + 9 + copperIcon.getWidth() + 1, rowY, 20);
        } else if (mode == 1) {
            // 模式1：押运铜锭
            g.setColor(0);
            int rowY = contentY + UiConfig.lineHeight;
            g.drawString("本次押运数量:", 8, rowY, 20);
            int inputX = 8 + UiConfig.font.stringWidth("本次押运数量:") + 1;
            UiRenderer.drawPanel(inputX, rowY, screenWidth - inputX - 10, UiConfig.lineHeight - 2, g);
            g.setColor(0);
            g.drawString(inputText, inputX + 2, rowY, 20);
            if (GameScreen.frameTick % 2 == 0) {
                g.drawString(new StringBuffer(String.valueOf(inputText)).append("|").toString(), inputX + 2, rowY, 20);
            }
            rowY += UiConfig.lineHeight + 8;

            g.drawString("拥有的铜锭数:", 8, rowY, 20);
            int copperX = 8 + UiConfig.font.stringWidth("拥有的铜锭数:") + 1;
            UiRenderer.drawImageRegion(copperX, rowY, copperIcon, 0, 0, copperIcon.getWidth(), copperIcon.getHeight(), g);
            int countX = copperX + copperIcon.getWidth() + 1;
            g.setColor(1326079);
            g.drawString(new StringBuffer(String.valueOf(copperCount)).toString(), countX, rowY, 20);

            g.setColor(0);
            // Anchor 17 is Graphics.HCENTER | TOP, so this line is centered on screenWidth / 2
            // three rows below the owned count.
            g.drawString("一次最多可以押运50个铜锭", screenWidth >> 1, rowY + UiConfig.lineHeight * 3, 17);
        } else if (mode == 2) {
            // 模式2：铸造金钱
            g.setColor(0);
            int rowY = contentY + UiConfig.lineHeight;
            g.drawString("铸造金钱铜锭数:", 8, rowY, 20);
            int inputX = 8 + UiConfig.font.stringWidth("铸造金钱铜锭数:") + 1;
            UiRenderer.drawPanel(inputX, rowY, screenWidth - inputX - 10, UiConfig.lineHeight - 2, g);
            g.setColor(0);
            g.drawString(inputText, inputX + 2, rowY, 20);
            if (GameScreen.frameTick % 2 == 0) {
                g.drawString(new StringBuffer(String.valueOf(inputText)).append("|").toString(), inputX + 2, rowY, 20);
            }
            rowY += UiConfig.lineHeight + 8;

            g.drawString("可铸造金钱数目:", 8, rowY, 20);
            int coinX = 8 + UiConfig.font.stringWidth("可铸造金钱数目:") + 1;
            UiRenderer.drawImageRegion(coinX, rowY, coinIcon, 0, 0, coinIcon.getWidth(), coinIcon.getHeight(), g);
            int resultX = coinX + coinIcon.getWidth() + 1;
            g.setColor(1326079);
            if (!inputText.equals("") && inputText != null) {
                // One ingot casts 800 coins, so 3 gives 2400. The largest input, 32767, gives
                // 26,213,600, which fits in an int.
                int coinCount = Integer.parseInt(inputText) * 800;
                resultText = new StringBuffer(String.valueOf(coinCount)).toString();
            } else {
                resultText = "";
            }
            g.drawString(resultText, resultX, rowY, 20);

            g.setColor(0);
            rowY += UiConfig.lineHeight + 8;
            g.drawString("原有的铜锭数目:", 8, rowY, 20);
            int copperX = 8 + UiConfig.font.stringWidth("原有的铜锭数目:") + 1;
            UiRenderer.drawImageRegion(copperX, rowY, copperIcon, 0, 0, copperIcon.getWidth(), copperIcon.getHeight(), g);
            int countX = copperX + copperIcon.getWidth() + 1;
            g.setColor(1326079);
            g.drawString(new StringBuffer(String.valueOf(copperCount)).toString(), countX, rowY, 20);
        }

        if (mode == 0) {
            // The left soft-key label names the current mode's action; the right one is always the
            // same.
            UiRenderer.drawNameTags("提炼", "返回", g);
        } else if (mode == 1) {
            UiRenderer.drawNameTags("押运", "返回", g);
        } else if (mode == 2) {
            UiRenderer.drawNameTags("铸造", "返回", g);
        }

        int uiY = 4;
        UiRenderer.drawBottomAligned(GameScreen.getScreenWidth() >> 1, uiY, 17, g);

        if (GameScreen.pointerEventsSupported) {
            // 触屏时绘制数字键，首次绘制时记录各键的点击区域
            boolean initRects = false;
            // Hit rectangles are written only when the shared buttonRects array is still null.
            // Later frames reuse it, so the rectangles keep the positions from that first draw.
            if (GameScreen.getInstance().buttonRects == null) {
                GameScreen.getInstance().buttonRects = new int[10][4];
                initRects = true;
            }
            int keyCount = 10;
            // Centers a 150-pixel keypad strip: on a 240-pixel screen, (240 - 150) >> 1 = 45.
            int keypadX = GameScreen.getScreenWidth() - 150;
            keypadX >>= 1;
            // The 27-pixel strip sits 5 pixels above the soft-key bar and its 6-pixel gap.
            uiY = GameScreen.getScreenHeight() - ImageCache.softKeyImage.getHeight() - 6 - 5 - 27;
            UiRenderer.drawTiledImage(keypadX, uiY, 150, 27, ImageCache.keypadBackground, 0, 0, ImageCache.keypadBackground.getWidth(), ImageCache.keypadBackground.getHeight(), g);
            for (int i = 0; i < keyCount; i++) {
                // Key i is drawn at keypadX + 14*i + 5, from sprite column i*11, each 11 by 16.
                // Key 9 starts at offset 131 and ends at 142, inside the 150-pixel strip.
                UiRenderer.drawImageRegion(keypadX + i * 3 + i * 11 + 5, uiY + 5, keypadImage, i * 11, 0, 11, 16, g);
                if (initRects) {
                    GameScreen.getInstance().buttonRects[i][0] = keypadX + i * 3 + i * 11 + 5;
                    GameScreen.getInstance().buttonRects[i][1] = uiY + 5;
                    GameScreen.getInstance().buttonRects[i][2] = 11;
                    GameScreen.getInstance().buttonRects[i][3] = 16;
                }
            }
        }
        if (GameScreen.waitingReply) {
            UiRenderer.drawCenteredMessage(null, g);
        }
    }

    /**
     * 处理按键事件，数字键追加输入，#号或清除键删除最后一位，确认键执行操作
     *
     * @param key 按键码
     */
    public final void handleKey(int key) {
        // While a reply is pending every key is ignored, including exit, so inputText stays as it
        // was sent.
        if (GameScreen.waitingReply) {
            return;
        }
        switch (key) {
            case -7:
                // Leaves the panel without sending anything.
                exitPanel();
                return;
            case -8:
            case 35:
                // Deletes the last character. inputText holds only digits, so its trimmed length
                // equals its length.
                int inputLen = inputText.trim().length();
                if (inputLen > 0) {
                    inputText = inputText.substring(0, inputLen - 1);
                }
                break;
            case -6:
            case -5:
                if (mode == 0) {
                    // 炼铜锭：检查可提炼数后发送请求
                    if (resultText.trim().equals("")) {
                        GameScreen.getInstance().messageBox.show("温馨提示:", "可提炼的铜锭数不能为0!10个铜矿换1个铜锭!", (byte)19);
                        return;
                    }
                    Message packet = GameClientBase.newPacket(10217);
                    // Input never exceeds 32767, so parseShort succeeds for any non-empty value.
                    packet.writeShort(Short.parseShort(inputText));
                    GameScreen.getInstance().gameLogic.sendPacket(packet);
                    // Set after the packet is sent; onRefineResult clears it.
                    GameScreen.waitingReply = true;
                    return;
                } else if (mode == 1) {
                    // 押运铜锭：验证数量后发送请求
                    if (inputText.trim().equals("")) {
                        GameScreen.getInstance().messageBox.show("温馨提示:", "押运的铜锭数不能为0！", (byte)19);
                        return;
                    }
                    // A client-side cap of 50, the same limit the server's result code 4 reports.
                    if (Short.parseShort(inputText) > 50) {
                        GameScreen.getInstance().messageBox.show("温馨提示:", "押运一次性最多只能押运50个铜锭!", (byte)19);
                        return;
                    }
                    Message packet = GameClientBase.newPacket(10219);
                    packet.writeShort(Short.parseShort(inputText));
                    GameScreen.getInstance().gameLogic.sendPacket(packet);
                    GameScreen.waitingReply = true;
                    return;
                } else if (mode == 2) {
                    // 铸造金钱：验证数量后发送请求
                    if (inputText.trim().equals("")) {
                        GameScreen.getInstance().messageBox.show("温馨提示:", "铸造金钱的铜锭数不能为0！", (byte)19);
                        return;
                    }
                    // Only the ingot count is sent; the 800-coin figure is computed for display
                    // alone.
                    Message packet = GameClientBase.newPacket(10220);
                    packet.writeShort(Short.parseShort(inputText));
                    GameScreen.getInstance().gameLogic.sendPacket(packet);
                    GameScreen.waitingReply = true;
                    return;
                }
                break;
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
                // Key codes 48 to 57 are Canvas.KEY_NUM0 to KEY_NUM9, so key - 48 gives the digit
                // 0 to 9.
                String digitStr = new StringBuffer(String.valueOf(key - 48)).toString();
                // The 5-character limit keeps the trial parse within int range, since the largest
                // 5-digit string is 99999. For example, "3276" plus "8" parses to 32768 and is
                // dropped.
                if (inputText.length() < 5) {
                    // A digit is kept only if the new value is non-zero and fits the request's
                    // short, so the input never starts with 0, a lone "0" is refused, and the value
                    // stays within 1 to 32767.
                    int value = Integer.parseInt(new StringBuffer(String.valueOf(inputText)).append(digitStr).toString());
                    if (value != 0 && value <= Short.MAX_VALUE) {
                        inputText = new StringBuffer(String.valueOf(inputText)).append(digitStr).toString();
                    }
                }
                break;
        }
    }

    /**
     * 退出面板，切换到状态30
     */
    private static void exitPanel() {
        // Clears GameScreen's reference to this panel and switches the game state to 30.
        // onPressResult also calls this after a successful escort.
        GameScreen.getInstance().smeltPanel = null;
        GameScreen.getInstance().setGameState((byte)30);
    }

}
