/*
 * Shows the character attribute screen and lets the player spend free points on four base
 * attributes before sending them to the server. applyStats and readUpdate read stats from a
 * Message and from GameScreen's player into fields and the parallel display arrays. paint lays out
 * the screen from those arrays and, on the first paint with pointer support, fills
 * GameScreen.buttonRects. pointerPressed maps taps through those rectangles to runCommand, which
 * moves the selection, shifts points between freePoints and the pending bonus counters, submits
 * them, or closes the panel. While the shared GameScreen.waitingReply flag is true, input is
 * ignored and paint shows a waiting message.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import cn.jalbevik.mgup.client.GameClientBase;
import cn.jalbevik.mgup.client.Message;
import cn.jalbevik.spacetime.control.GameScreen;

public final class AttributePanel {

    private int selected = 0;// 默认在选中力量
    private int freePoints=0;//可用点数
    private int level=0;//等级

   
    private int strength=0;//力量
    private int agility=0;//敏捷
    private int stamina=0;//体力
    private int wisdom=0;//智慧
    /**
     * Java copies the zero values into the array here, so the array does not follow the fields
     * afterwards. Every change must write both the field and its slot, as applyStats and
     * runCommand do, and the same holds for the other value arrays below.
     */
    private int[] baseAttributes={strength,agility,stamina,wisdom};

    private int bonusStrength=0;
    private int bonusAgility=0;
    private int bonusStamina=0;
    private int bonusWisdom=0;
    private int[] bonusAttributes={bonusStrength,bonusAgility,bonusStamina,bonusWisdom};
  
    private int hp=0;
    private int mp=0;
    private int exp=0;
    private int[] hpMp={hp,mp};
    private int maxHp=0;
    private int maxMp=0;
    private int reputation=0;
    private int physAttack=0;
    private int physDefense=0;
    private int maxExp=0;
    /**
     * Index order follows statLabels: max HP, max MP, reputation, physical attack, physical
     * defense, maxExp.
     */
    private int[] displayValues={maxHp,maxMp,reputation,physAttack,physDefense,maxExp};

    private int magicAttack=0;
    private int magicDefense=0;
    private int hit=0;
    private int dodge=0;
    private int crit=0;
    /**
     * Slots follow combatLabels, and paint puts combat slot i on the same line as displayValues
     * slot i.
     */
    private int[] secondaryValues={magicAttack,magicDefense,hit,dodge,crit};
    private String[] basicLabels={"力量:","敏捷:","体力:","智慧:"};
    private String[] statLabels={"HP:","MP:","声望:","物攻:","物防:","经验:"};
    private String[] combatLabels={"魔攻:","魔防:","命中:","闪躲:","暴击:"};
    /**
     * Scroll-mode text that paint builds once from the value arrays; applyStats sets it back to
     * null so the next paint rebuilds it.
     */
    private String cachedText = null;
    /**
     * Reads thirteen shorts in a fixed order that must match the sender: the four base attributes,
     * reputation, physical attack and defense, magic attack and defense, hit, dodge, free points,
     * then crit. Level, HP, MP, experience and their maximums are not read from the message but
     * copied from GameScreen's player, so callers must update the player first.
     */
    public final void applyStats(Message message) {
    	
        strength = message.readShort();
        agility =message.readShort();
        stamina = message.readShort();
        wisdom = message.readShort();
        baseAttributes[0]=strength;
        baseAttributes[1]=agility;
        baseAttributes[2]=stamina;
        baseAttributes[3]=wisdom;
        reputation = message.readShort();// 声望
        displayValues[2] = reputation;
        
        physAttack = message.readShort();// 物攻
        displayValues[3] = physAttack;
        physDefense = message.readShort();// 物防
        displayValues[4] = physDefense;
        magicAttack = message.readShort();// 魔攻
        secondaryValues[0]=magicAttack;
        magicDefense = message.readShort();// 魔防
        secondaryValues[1]=magicDefense;
        hit = message.readShort();// 命中
        secondaryValues[2]=hit;

        dodge = message.readShort();// 闪避
        secondaryValues[3]=dodge;

        freePoints = message.readShort();
        crit = message.readShort();// 暴击
        secondaryValues[4]=crit;

        // Clearing this re-enables input in pointerPressed and runCommand and removes the waiting
        // message in paint.
        GameScreen.waitingReply = false;
        GameScreen instance = GameScreen.getInstance();
        level = instance.player.level;
        // hp mp
        hp = instance.player.hp;
        hpMp[0]=hp;
        mp = instance.player.mp;
        hpMp[1]=mp;
        exp = instance.player.exp;
       
        maxHp = instance.player.maxHp; // 生命
        displayValues[0]=maxHp;
        maxMp = instance.player.maxMp; // 魔法
        displayValues[1]=maxMp;
        maxExp = instance.player.maxExp;
        displayValues[5]=maxExp;
        cachedText = null;
    }

    /**
     * Reads a boolean first. When it is false nothing more is read and no state changes,
     * waitingReply included. When it is true, pending bonuses are zeroed, then an int HP and a
     * short MP are stored on the player before applyStats runs, because applyStats copies HP and
     * MP back from the player.
     */
    public final void readUpdate(Message message) {// 更新人物属性
        boolean changed = message.readBoolean();
        GameScreen instance = GameScreen.getInstance();
        if (changed) {
            bonusStrength=0;
            bonusAttributes[0]=bonusStrength;
            bonusAgility=0;
            bonusAttributes[1]=bonusAgility;
            bonusStamina=0;
            bonusAttributes[2]=bonusStamina;
            bonusWisdom=0;
            bonusAttributes[3]=bonusWisdom;
            instance.player.hp = message.readInt();
            instance.player.mp = message.readShort();
            applyStats(message);
        }
    }

    /**
     * Draws in layers: background and title, free points and level, portrait with class name, the
     * four attribute rows with the selection highlight and minus and plus arrows, then the detail
     * stats and soft-key labels. Every position derives from the screen size, font metrics, image
     * sizes and the bigScreen flag (wide), which picks the larger spacings.
     */
    public final void paint(Graphics g) {
        GameScreen instance = GameScreen.getInstance();
        boolean wide = GameScreen.bigScreen;

        g.setColor(5995907);
        g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
        
        UiRenderer.drawLabelWithIcon("属性", 0, 0, g);
       
        int headerHeight = ImageCache.titleBar.getHeight();
        int potentialY=headerHeight - UiConfig.font.getHeight();
        // Subtraction binds tighter than the shift, so this is half the height difference, which
        // centres digit images on a text line: a 16 px font and 10 px digits give 3.
        int numberOffsetY=UiConfig.font.getHeight() - ImageCache.numberImage.getHeight() >> 1;
        UiRenderer.drawTiledImage(0, headerHeight,
            GameScreen.getScreenWidth(), GameScreen.getScreenHeight() - ImageCache.softKeyImage.getHeight() - 6- ImageCache.titleBar.getHeight(),
            ImageCache.background, 0, 0, ImageCache.background.getWidth(), ImageCache.background.getHeight(),
            g);

        // Leaves room for about six characters at the right edge for the potential and level
        // readouts.
        int rightColumnX = GameScreen.getScreenWidth() - UiConfig.charWidth * 6;
        g.setColor(16777215);
        g.drawString("潜力:", rightColumnX, potentialY, 20);
        UiRenderer.drawNumberImages(freePoints, rightColumnX + (UiConfig.charWidth << 1) + 5,
        		potentialY + numberOffsetY, ImageCache.numberImage, wide ? 8 : 6, g, 20);
        int titleY = headerHeight + (wide ? 8 : 5);

        g.setColor(0);
        g.drawString(instance.player.name, wide ? 15: 10, titleY, 20);
        

        g.setColor(6099336);
        g.drawString("等级:", rightColumnX, titleY, 20);
        UiRenderer.drawNumberImages(level, rightColumnX + (UiConfig.charWidth << 1) + 5,
        		titleY + numberOffsetY, ImageCache.numberImage, wide ? 8 : 6, g, 20);

        int portraitX=wide?26:13;
        int portraitWidth=wide?46:36;
        int portraitY=titleY+ UiConfig.lineHeight;
        int portraitHeight=wide?65:50;
       
        UiRenderer.drawTiledImage(portraitX, portraitY, portraitWidth, portraitHeight, ImageCache.panelTile,
            0, 0, ImageCache.panelTile.getWidth(), ImageCache.panelTile.getHeight(),
            g);
        
        int portraitCenterX = portraitX + (portraitWidth >> 1);
        UiRenderer.drawMapBlock(instance.player, portraitCenterX, portraitY + portraitHeight
                - (wide ? 6 : 3), g);
                
        UiRenderer.drawOutlinedString(instance.classNames[instance.player.profession], portraitCenterX, portraitY + portraitHeight + 3, 16777215, 16721703,
        		17, g);
        
        // Attribute rows are shorter than a text line by 2 px on wide screens and by 4 px
        // otherwise.
        int rowHeight=UiConfig.lineHeight - ( wide ? 2 : 4);
        
        int listX=portraitX+(portraitWidth +(wide ?10 : 3));
        
        int listWidth=GameScreen.getScreenWidth() - listX - 28;
        // The highlight and cursor move with selected; row r occupies portraitY + rowHeight * r,
        // the same band stored in buttonRects[r].
        UiRenderer.drawPanel(listX + 21, portraitY + rowHeight * selected,
            listWidth, rowHeight, g);
        
        UiRenderer.drawCursor(listX + 6, portraitY + rowHeight * selected + 3, g);
        
        
        // The left half of the arrow image is the minus button; its x and width must match
        // buttonRects[4 + 2 * row].
        UiRenderer.drawImageRegion(listX + 21 + listWidth - 10 - (wide ? 16 : 12) - ImageCache.arrowImage.getWidth(),
        		portraitY + 2 + rowHeight * selected, ImageCache.arrowImage, 0, 0, ImageCache.arrowImage.getWidth() >> 1,
        		ImageCache.arrowImage.getHeight(), g);
        
        // The right half is the plus button, matching buttonRects[5 + 2 * row].
        UiRenderer.drawImageRegion(listX + 21 + listWidth - 4 - (ImageCache.arrowImage.getWidth() >> 1), portraitY + 2 + rowHeight
                        * selected, ImageCache.arrowImage, ImageCache.arrowImage.getWidth() >> 1, 0, ImageCache.arrowImage
                        .getWidth() >> 1, ImageCache.arrowImage.getHeight(), g);
        // 点击区域只在首次绘制时计算：0-3为属性行，之后每行两个为减、加按钮
        boolean initHitRects = instance.buttonRects == null
                && GameScreen.pointerEventsSupported;
        // Filled only once, on the first paint after GameScreen.ready, and never recomputed here.
        // pointerPressed reads buttonRects without a null check, so this must have run before any
        // tap.
        if (initHitRects) {
        	instance.buttonRects = new int[12][4];
        }

        int row;
        // Both loops test initHitRects in their condition, so they do nothing once the rectangles
        // exist.
        for (row = 0; initHitRects && row < 4; ++row) {
        	instance.buttonRects[row][0] = listX + 21;
        	instance.buttonRects[row][1] = portraitY + rowHeight * row;
        	instance.buttonRects[row][2] = listWidth;
        	instance.buttonRects[row][3] = rowHeight;
        }
       
        for (row = 0; initHitRects && row < 4; ++row){
        	// The minus and plus rectangles repeat the arrow drawing arithmetic, each half the
        	// arrow image wide and a full row tall; change both together or taps will miss the
        	// arrows.
        	instance.buttonRects[4 + (row << 1)][0] = listX + 21 + listWidth - 10 - (wide ? 16 : 12) - ImageCache.arrowImage.getWidth();
        	instance.buttonRects[4 + (row << 1)][1] = portraitY + rowHeight * row;
        	instance.buttonRects[4 + (row << 1)][2] = (ImageCache.arrowImage.getWidth() >> 1);
        	instance.buttonRects[4 + (row << 1)][3] = rowHeight;
        	instance.buttonRects[5 + (row << 1)][0] = listX + 21 + listWidth - 4 - (ImageCache.arrowImage.getWidth() >> 1);
        	instance.buttonRects[5 + (row << 1)][1] = portraitY + rowHeight * row;
        	instance.buttonRects[5 + (row << 1)][2] = (ImageCache.arrowImage.getWidth() >> 1);
        	instance.buttonRects[5 + (row << 1)][3] = rowHeight;
        	
        }

        // 4属性

        g.setColor(6099336);
        // 力量
        g.drawString(
                basicLabels[0], listX + 24, portraitY + rowHeight * 0, 20);
        // The base value is positioned a few pixels left of the minus arrow's x and the pending
        // bonus a few pixels left of the plus arrow's x, using the same right-edge arithmetic;
        // each of the four rows repeats this pattern.
        UiRenderer.drawNumberImages(baseAttributes[0], listX + 21 + listWidth - 12
                - (wide ? 24 : 18) - ImageCache.arrowImage.getWidth(), portraitY + numberOffsetY + rowHeight
                * 0, ImageCache.numberImage, wide ? 8 : 6, g, 24);

        UiRenderer.drawNumberImages(bonusAttributes[0],listX + 21 + listWidth - 6 - (ImageCache.arrowImage.getWidth() >> 1), portraitY
                + numberOffsetY + rowHeight * 0, ImageCache.numberImage, wide ? 8 : 6, g, 24);

        // 敏捷
        g.drawString(basicLabels[1], listX + 24, portraitY
                + rowHeight * 1, 20);
        UiRenderer.drawNumberImages(baseAttributes[1], listX + 21 + listWidth - 12
                - (wide ? 24 : 18) - ImageCache.arrowImage.getWidth(), portraitY + numberOffsetY + rowHeight
                * 1, ImageCache.numberImage, wide ? 8 : 6, g, 24);
        UiRenderer.drawNumberImages(bonusAttributes[1], listX + 21 + listWidth - 6
                - (ImageCache.arrowImage.getWidth() >> 1), portraitY + numberOffsetY + rowHeight * 1,
                ImageCache.numberImage, wide ? 8 : 6, g, 24);
        // 体力
        g.drawString(
                basicLabels[2], listX + 24, portraitY
                        + rowHeight * 2, 20);
        UiRenderer.drawNumberImages(baseAttributes[2], listX + 21 + listWidth - 12
                - (wide ? 24 : 18) - ImageCache.arrowImage.getWidth(), portraitY + numberOffsetY + rowHeight
                * 2, ImageCache.numberImage, wide ? 8 : 6, g, 24);
        UiRenderer.drawNumberImages(bonusAttributes[2], listX + 21 + listWidth
                - 6 - (ImageCache.arrowImage.getWidth() >> 1), portraitY + numberOffsetY + rowHeight * 2,
                ImageCache.numberImage, wide ? 8 : 6, g, 24);
        // 智慧
        g.drawString(
                basicLabels[3], listX + 24, portraitY
                        + rowHeight * 3, 20);
        UiRenderer.drawNumberImages(baseAttributes[3], listX + 21 + listWidth - 12
                - (wide ? 24 : 18) - ImageCache.arrowImage.getWidth(), portraitY + numberOffsetY + rowHeight
                * 3, ImageCache.numberImage, wide ? 8 : 6, g, 24);
        UiRenderer.drawNumberImages(bonusAttributes[3], listX + 21 + listWidth - 6
                - (ImageCache.arrowImage.getWidth() >> 1), portraitY + numberOffsetY + rowHeight * 3,
                ImageCache.numberImage, wide ? 8 : 6, g, 24);

        // 详细信息
        int line;
        int statX=wide ?9:7;
        // Details start below whichever is lower, the class-name line under the portrait or the
        // fourth attribute row, shifted by 5 px on wide screens and by -3 px otherwise.
        int statY=(wide? 5: -3)+Math.max(portraitY + portraitHeight + 3 + UiConfig.lineHeight, portraitY
                + (rowHeight << 2));
        // Six lines must fit above the soft keys, each capped at one text line. For example, a 320
        // px screen, a 20 px soft-key image and statY 200 give (320 - 20 - 16 - 200) / 6 = 14;
        // with an 18 px line height that stays 14, and a 16 px font passes the check below since
        // 14 >= 12.
        int lineSpacing = Math.min(UiConfig.lineHeight, (GameScreen.getScreenHeight() - ImageCache.softKeyImage.getHeight() - 16 - statY) / 6);
        // 空间足够时分两列绘制，否则改用滚动文本
        if (lineSpacing >= UiConfig.font.getHeight()- 4) {
            for (line = 0; line < 6; ++line) {
                g.drawString(statLabels[line], statX, statY + line * lineSpacing, 20);
                // The return value is used as a count of 9 or 7 px glyph advances to place what
                // follows the number.
                int digits = UiRenderer.drawNumberImages(displayValues[line],
                        statX + UiConfig.font.stringWidth(statLabels[line]) + 2,
                        statY + line * lineSpacing + numberOffsetY,  ImageCache.numberImage, wide ? 8 : 6, g, 20);
                // The HP, MP and experience lines show the maximum, then a glyph cut from the
                // number strip at 80 or 60 px, then the current value.
                if (line == 0 || line == 1 ||line == 5) {
                    UiRenderer
                            .drawImageRegion(
                                    statX
                                            + UiConfig.font.stringWidth(statLabels[line]) + 2
                                            + digits * (wide ? 9 : 7),
                                    statY + line * lineSpacing + numberOffsetY, ImageCache.numberImage,
                                    wide ? 80 : 60, 0, wide ? 8 : 6, wide ? 12 : 9,
                                    g);
                    UiRenderer.drawNumberImages(line == 5 ? exp : hpMp[line],
                            statX + UiConfig.font.stringWidth(statLabels[line]) + 2
                                    + (digits + 1) * (wide ? 9 : 7),
                            statY + line * lineSpacing + numberOffsetY, ImageCache.numberImage, wide ? 8 : 6, g, 20);
                }
                

            }
            // The variable is reused for the combat column, which starts two thirds of the way
            // across the screen.
            rightColumnX = GameScreen.getScreenWidth() - (GameScreen.getScreenWidth() /3);
            for (line = 0; line < 5; ++line) {
                g.drawString(combatLabels[line], rightColumnX, statY + line * lineSpacing, 20);
                UiRenderer.drawNumberImages(secondaryValues[line], rightColumnX
                        + UiConfig.font.stringWidth(combatLabels[line]) + 2, statY + line
                        * lineSpacing + numberOffsetY, ImageCache.numberImage, wide ? 8 : 6, g, 20);
            }
        } else {
            // Built once and reused on every paint until applyStats clears it.
            if (cachedText == null) {
                cachedText = "";

                for (line = 0; line < 2; ++line) {
                    cachedText = new StringBuffer(String.valueOf(cachedText))
                            .append(statLabels[line])
                            .append(displayValues[line]).append("/")
                            .append(hpMp[line]).append(";")
                            .append(combatLabels[line])
                            .append(secondaryValues[line]).append(";ξ").toString();
                    
                }


                for (line = 2; line < 5; ++line) {
                    cachedText = new StringBuffer(String.valueOf(cachedText))
                            .append(statLabels[line])
                            .append(displayValues[line]).append(";")
                            .append(combatLabels[line])
                            .append(secondaryValues[line]).append(";ξ").toString();
                }

                // Experience comes last and alone, because combatLabels has only five entries, and
                // it ends without a separator.
                cachedText = new StringBuffer(String.valueOf(cachedText))
                        .append(statLabels[5]).append(displayValues[5])
                        .append("/").append(exp).toString();
            }

            // The scroll list gets the same six-line height that the two-column layout would use.
            UiRenderer.drawScrollList(cachedText, statX, statY,
            		GameScreen.getScreenWidth() - (statX << 1), lineSpacing * 6, g);
        }

        UiRenderer.drawNameTags("确定", "返回", g);
        // Drawn over everything else while waitingReply is set.
        if (GameScreen.waitingReply) {
            UiRenderer.drawCenteredMessage(null, g);
        }

    }

    /**
     * Taps are matched against buttonRects in two passes, rows first and then arrows. The first
     * tap on another row only selects it and never changes points.
     */
    public final void pointerPressed(int x, int y) {
        if (GameScreen.waitingReply) {
            return;
        }
        GameScreen instance = GameScreen.getInstance();
        boolean reselected = false;

        int row;
        for (row = 0; row < 4; ++row) {
            if (UiRenderer.isInsideRect(x, y, instance.buttonRects[row][0],
                    instance.buttonRects[row][1], instance.buttonRects[row][2],
                    instance.buttonRects[row][3])) {
                if (selected == row) {
                    reselected = true;// 再次点击已选中的属性时，才响应加减按钮
                } else {
                    selected = row;
                }
                break;
            }
        }

        // Every row's arrows are checked, but runCommand always acts on the selected attribute.
        for (row = 0; reselected && row < 4; ++row) {
            if (UiRenderer.isInsideRect(x, y, instance.buttonRects[4 + (row << 1)][0],
                    instance.buttonRects[4 + (row << 1)][1],
                    instance.buttonRects[4 + (row << 1)][2],
                    instance.buttonRects[4 + (row << 1)][3])) {
                runCommand(-3);
                return;
            }

            if (UiRenderer.isInsideRect(x, y, instance.buttonRects[5 + (row << 1)][0],
                    instance.buttonRects[5 + (row << 1)][1],
                    instance.buttonRects[5 + (row << 1)][2],
                    instance.buttonRects[5 + (row << 1)][3])) {
                runCommand(-4);
                return;
            }
        }

    }

    /**
     * Command codes: -1 and -2 move the selection up and down, -3 and -4 take back or add one
     * point on the selected attribute, -5 and -6 submit, and -7 closes the panel. Every code is
     * ignored while waitingReply is set.
     */
    public final void runCommand(int command) {
        if (GameScreen.waitingReply) {
            return;
        }
        GameScreen instance = GameScreen.getInstance();
        switch (command) {
        case -7: 
            // Closing switches the game state and drops GameScreen's reference to this panel.
            instance.setGameState((byte) 30);
            instance.attributePanel = null;

            break;
        case -6:
        case -5: // 提交加点
            if (bonusStrength != 0 || bonusAgility != 0 || bonusStamina != 0
                    || bonusWisdom != 0) {
                // Only nonzero bonuses are sent, each as an {attribute index, amount} pair in
                // index order 0 to 3.
                Vector entries = new Vector();
                if (bonusStrength != 0) {
                    int[] entry = new int[2];
                    entry[0] = 0;
                    entry[1] = bonusStrength;
                    entries.addElement(entry);
                }

                if (bonusAgility != 0) {
                    int[] entry = new int[2];
                    entry[0] = 1;
                    entry[1] = bonusAgility;
                    entries.addElement(entry);
                }
                if (bonusStamina != 0) {
                    int[] entry = new int[2];
                    entry[0] = 2;
                    entry[1] = bonusStamina;
                    entries.addElement(entry);
                }
                if (bonusWisdom != 0) {
                    int[] entry = new int[2];
                    entry[0] = 3;
                    entry[1] = bonusWisdom;
                    entries.addElement(entry);
                }

                // Packet 10408 carries a byte count, followed by a byte index and a short amount
                // for each entry; for example, strength +2 and wisdom +1 encode as count 2, (0,
                // 2), (3, 1).
                Message packet = GameClientBase.newPacket(10408);
                int count = entries.size();
                packet.writeByte((byte) count);

                for (int i = 0; i < count; ++i) {
                    int[] entry = (int[]) entries.elementAt(i);
                    packet.writeByte((byte) entry[0]);
                    packet.writeShort((short) entry[1]);
                }

                instance.gameLogic.sendPacket(packet);
                // Blocks input here until the flag is cleared, which in this file happens in
                // applyStats.
                GameScreen.waitingReply = true;

            } else {
                // 如果没有加点，直接返回
                runCommand(-7);
            }
            break;
        case -4:
            switch (selected) {
                case 0:
                // Each plus moves one point from freePoints into a bonus and each minus moves it
                // back, so freePoints plus the four bonuses stays fixed between stat updates and
                // no bonus goes below zero.
                if (freePoints > 0) {
                    bonusStrength++;
                    bonusAttributes[0]=bonusStrength;
                    freePoints--;
                }
                break;
                case 1:
                if (freePoints > 0) {
                    bonusAgility++;
                    bonusAttributes[1]=bonusAgility;
                    freePoints--;
                }
                break;
                case 2:
                if (freePoints > 0) {
                    bonusStamina++;
                    bonusAttributes[2]=bonusStamina;
                    freePoints--;
                }
                break;

                case 3:
                if (freePoints > 0) {
                    bonusWisdom++;
                    bonusAttributes[3]=bonusWisdom;
                    freePoints--;
                }
                break;
            }
        break;

        case -3:
            switch (selected) {
            case 0:
                if (bonusStrength > 0) {
                    bonusStrength--;
                    bonusAttributes[0]=bonusStrength;
                    freePoints++;
                }
                break;
            case 1:
                if (bonusAgility > 0) {
                	bonusAgility--;
                	bonusAttributes[1]=bonusAgility;
                    freePoints++;
                }
                break;
            case 2:
                if (bonusStamina > 0) {
                    bonusStamina--;
                    bonusAttributes[2]=bonusStamina;
                    freePoints++;
                }
                break;
            case 3:
                if (bonusWisdom > 0) {
                	bonusWisdom--;
                	bonusAttributes[3]=bonusWisdom;
                    freePoints++;
                }
                break;
            }
            break;

        case -2:
            // Selection wraps over the four rows, so from 3 it goes to 0.
            selected = (selected + 1) % 4;
            break;

        case -1:
            // Adding 4 keeps the dividend non-negative, so from 0 this gives (0 + 3) % 4 = 3
            // rather than -1.
            selected = (selected + 4 - 1) % 4;
            break;
        }

    }
}
