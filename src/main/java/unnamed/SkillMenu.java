/*
 * Runs the skill screen in three modes held in mode: 0 learns skills in a 16-slot tree starting at
 * gameMap.slotOffset, 1 picks a learned skill for the auto-battle screen, and 2 learns from a
 * four-slot list at slots 49 to 52. handleKey and handleTouch move the cursor and send learn or
 * wash requests, setting GameScreen.waitingReply. loadSkills, readLearnResult and readWashResult
 * decode the server's replies into the shared gameMap.slots and clear that flag. While the flag is
 * set, input is ignored, so the cursor stays on the slot the request was sent for. paint draws the
 * slots and, once, records their touch rectangles in screen.buttonRects, indexed like the cursor.
 */
package unnamed;

import cn.jalbevik.mgup.client.GameClientBase;
import cn.jalbevik.mgup.client.Message;
import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SkillMenu {
   /**
    * Index of the highlighted slot relative to the mode's base slot: 0 to 15 in the tree, 0 to 3
    * in mode 2.
    */
   private int cursor;
   /**
    * Skill points left, as reported by the server; a learn request is sent only while this is
    * above 0.
    */
   private int points;
   private Image arrowImage;
   private byte mode;

   public SkillMenu(int mode) {
      this.cursor = 0;
      this.mode = 0;
      this.mode = (byte)mode;
      this.arrowImage = ImageCache.loadImage("/image/arrow4.png");
   }

   public final void handleKey(int key) {
      if(GameScreen.waitingReply) {
         return;
      }

      GameScreen screen = GameScreen.getInstance();
      // selection mode: OK assigns the highlighted skill to the shortcut bar
      if(this.mode == 1 && (key == -5 || key == -6 || key == -7)) {
         switch(key) {
         case -7:
            break;
         case -6:
         case -5:
            if(screen.gameMap.slots[screen.gameMap.slotOffset + this.cursor].count > 0) {
               screen.autoBattleScreen.setSkill(screen.gameMap.slots[screen.gameMap.slotOffset + this.cursor]);
               break;
            }

            GameScreen.getInstance().messageBox.show(null, "您未修炼此技能.", (byte)19);
            return;
         default:
            return;
         }

         screen.setGameState((byte)78);
         screen.releaseSkillMenu();
         return;
      }

      // The tree grid as paint draws it: slot 0 is centred in the top row, the left column holds
      // 1, 3, 6, 8, 10, 12 and 14, the right column holds 2, 4, 7, 9, 11, 13 and 15, and slot 5
      // sits centred between the rows of 3-4 and 6-7. The key cases below walk this layout.
      switch(key) {
      case -7:
         screen.setGameState((byte)30);
         screen.releaseSkillMenu();
         return;
      case -6:
         // Mode 2 always offers the wash item; the other modes drop it on a restricted map. The
         // chosen index goes to selectMenu.
         if(this.mode == 2) {
            screen.menu.show(new String[]{"(1) 快捷键", "(2) 洗点"}, (byte)1, false, false);
            return;
         }

         if(screen.gameMap.isRestricted()) {
            screen.menu.show(new String[]{"(1) 快捷键"}, (byte)1, false, false);
            return;
         }

         screen.menu.show(new String[]{"(1) 快捷键", "(2) 洗点"}, (byte)1, false, false);
         return;
      case -5:
         // On a restricted map the OK key does nothing. The request carries the slot's typeCode:
         // mode 2 uses request 11033 and the other modes 10410, and the answer arrives in
         // readLearnResult.
         if(!screen.gameMap.isRestricted()) {
            PlayerStats slot = screen.gameMap.slots[(this.mode != 2?screen.gameMap.slotOffset:49) + this.cursor];
            if(this.points > 0 && slot.online) {
               GameScreen.waitingReply = true;
               Message packet;
               if(this.mode == 2) {
                  packet = GameClientBase.newPacket(11033);
               } else {
                  packet = GameClientBase.newPacket(10410);
               }

               packet.writeByte(slot.typeCode);
               screen.gameLogic.sendPacket(packet);
               return;
            }

            screen.messageBox.show(null, "还不能学习此技能!", (byte)19);
            return;
         }
         break;
      case -4:
         // Rightward move in the tree: a left-column slot goes to its row partner by adding 1, and
         // the centre slots bridge the columns, e.g. 3 goes to 5, 5 to 7 and 6 back to 5. Mode 2
         // ignores this key, and any cursor not matched stays put.
         if(this.mode != 2) {
            if(this.cursor == 0) {
               this.cursor = 2;
               return;
            }

            if(this.cursor == 3) {
               this.cursor = 5;
               return;
            }

            if(this.cursor == 5) {
               this.cursor = 7;
               return;
            }

            if(this.cursor == 6) {
               this.cursor = 5;
               return;
            }

            if(this.cursor != 1 && this.cursor != 8 && this.cursor != 10 && this.cursor != 12 && this.cursor != 14) {
               break;
            }

            ++this.cursor;
         }
         break;
      case -3:
         // Leftward move, mirroring the rightward one: 0 goes to 1, 2 to 1, 4 to 5, 5 to 6 and 7
         // to 5.
         if(this.mode != 2) {
            if(this.cursor == 0) {
               this.cursor = 1;
               return;
            }

            if(this.cursor == 4) {
               this.cursor = 5;
               return;
            }

            if(this.cursor == 5) {
               this.cursor = 6;
               return;
            }

            if(this.cursor == 7) {
               this.cursor = 5;
               return;
            }

            if(this.cursor != 2 && this.cursor != 9 && this.cursor != 11 && this.cursor != 13 && this.cursor != 15) {
               break;
            }

            --this.cursor;
            return;
         }
         break;
      case -2:
         // Mode 2 cycles through its four slots, wrapping 3 to 0.
         if(this.mode == 2) {
            this.cursor = (this.cursor + 1) % 4;
            return;
         }

         // Downward in the tree: the centre slots 0 and 5 step to the next left slot (1 and 6),
         // slots 3 and 4 drop onto centre slot 5, the bottom row 14 and 15 wraps to 0, and any
         // other slot moves two down its column, e.g. 9 to 11.
         if(this.cursor != 0 && this.cursor != 5) {
            if(this.cursor != 3 && this.cursor != 4) {
               if(this.cursor != 14 && this.cursor != 15) {
                  this.cursor += 2;
                  return;
               }

               this.cursor = 0;
               return;
            }

            this.cursor = 5;
            return;
         }

         ++this.cursor;
         return;
      case -1:
         if(this.mode == 2) {
            // Adding 3 modulo 4 steps back one, so 0 wraps to 3.
            this.cursor = (this.cursor + 3) % 4;
            return;
         }

         // Upward in the tree: 0 wraps to 14, slots 6 and 7 rise to 5, 1 and 2 rise to 0, and the
         // rest go two up, e.g. 5 to 3 and 11 to 9.
         if(this.cursor == 0) {
            this.cursor = 14;
            return;
         }

         if(this.cursor != 6 && this.cursor != 7) {
            if(this.cursor != 1 && this.cursor != 2) {
               this.cursor -= 2;
               return;
            }

            this.cursor = 0;
            return;
         }

         this.cursor = 5;
         return;
      default:
         break;
      }
   }

   public final void paint(Graphics g) {
      GameScreen screen = GameScreen.getInstance();
      boolean big = GameScreen.bigScreen;
      g.setColor(5995907);
      // Fills the whole screen with the background colour before the title and panels are drawn.
      g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
      if(this.mode != 1) {
         UiRenderer.drawLabelWithIcon("技能修炼", 0, 0, g);
      } else {
         UiRenderer.drawLabelWithIcon("选择技能", 0, 0, g);
      }

      // slotSize is the side of a square slot.
      int slotSize = big?20:18;
      int halfWidth = (GameScreen.getScreenWidth() >> 1) - 2;
      // The shift binds looser than the minus, so the whole difference is doubled. columnStep is the
      // distance between the two columns. For a 240-pixel wide layout, halfWidth is 118 and columnStep = 240
      // - (118-32-20)*2 - 20 = 88.
      int columnStep = GameScreen.getScreenWidth() - (halfWidth - (big?32:21) - slotSize << 1) - slotSize;
      int top = ImageCache.titleBar.getHeight();
      int panelHeight = GameScreen.getScreenHeight() - top - (ImageCache.softKeyImage.getHeight() + 6);
      // The points counter sits a third of the width from the right edge, shifted 10 pixels left
      // on small screens, with its digits after a three-character label.
      int pointsX = GameScreen.getScreenWidth() - (GameScreen.getScreenWidth() / 3) - (big?0:10);
      g.drawString("技能点 ", pointsX, top - UiConfig.lineHeight, 20);
      UiRenderer.drawNumberImages(this.points, pointsX + (UiConfig.charWidth * 3) + 2, top - UiConfig.lineHeight + ((UiConfig.lineHeight - ImageCache.pointImage.getHeight()) >> 1), ImageCache.pointImage, big?8:6, g, 20);
      // The panel is split at columnStep+18+slotSize: slot grid on the left, description of the selected
      // slot on the right.
      UiRenderer.drawTiledImage(0, top, columnStep + 18 + slotSize, panelHeight, ImageCache.panelTile, 0, 0, ImageCache.panelTile.getWidth(), ImageCache.panelTile.getHeight(), g);
      UiRenderer.drawTiledImage(columnStep + 18 + slotSize, top, GameScreen.getScreenWidth() - (columnStep + 18 + slotSize), panelHeight, ImageCache.panelTile, 0, 0, ImageCache.panelTile.getWidth(), ImageCache.panelTile.getHeight(), g);
      PlayerStats selected;
      if((selected = screen.gameMap.slots[(this.mode != 2?screen.gameMap.slotOffset:49) + this.cursor]).title != null) {
         g.setColor(0);
         UiRenderer.drawScrollList(selected.title, columnStep + 18 + slotSize + 8, top + 7, GameScreen.getScreenWidth() - (columnStep + 34 + slotSize), panelHeight - 14, g);
      }

      int gridHeight = panelHeight - (big?14:12);
      int y = top + (big?7:6);
      // The gap is shared by the 7 spaces between 8 rows. For example, gridHeight of 186 with 20-pixel
      // slots gives (186-160)/7 = 3.
      int rowGap = (gridHeight - (slotSize << 3)) / 7;
      boolean buildRects = false;
      // Touch rectangles are built only on a paint that finds buttonRects null. They are sized 4
      // or 16 to match the mode's slot count, and each entry holds x, y, width and height in slot
      // order.
      if(screen.buttonRects == null && GameScreen.pointerEventsSupported) {
         screen.buttonRects = new int[this.mode == 2?4:16][4];
         buildRects = true;
      }

      byte slotIndex = 0;
      // Mode 2 draws its four slots in one centred column spaced slotSize plus 14 apart, with an
      // arrow below every slot except the last.
      if(this.mode == 2) {
         y += 10;

         for(int i = 0; i < 4; ++i) {
            // slotIndex++ runs inside the call, hence slotIndex - 1 below.
            this.drawSlot(screen.gameMap.slots[49 + slotIndex], (columnStep >> 1) + 8, y, slotSize, g, this.cursor == slotIndex++);
            if(buildRects) {
               screen.buttonRects[slotIndex - 1][0] = (columnStep >> 1) + 8;
               screen.buttonRects[slotIndex - 1][1] = y;
               screen.buttonRects[slotIndex - 1][2] = slotSize;
               screen.buttonRects[slotIndex - 1][3] = slotSize;
            }

            if(i < 3) {
               if(big) {
                  UiRenderer.drawImageRegion((columnStep >> 1) + 8 + 7, y + slotSize + 1, this.arrowImage, 133, 0, 7, 11, g);
               } else {
                  UiRenderer.drawImageRegion((columnStep >> 1) + 8 + 5, y + slotSize + 1, this.arrowImage, 0, 2, 7, 11, g);
               }
            }

            y += slotSize + 14;
         }
      } else {
         // Tree layout in eight rows. The first row has one centred slot flanked by two arrow
         // images, and the others have a left and a right slot. Row 2 also places centre slot 5
         // half a row lower, so it sits between rows 2 and 3.
         for(int row = 0; row < 8; ++row) {
            if(row == 0) {
               this.drawSlot(screen.gameMap.slots[screen.gameMap.slotOffset + slotIndex], (columnStep >> 1) + 8, y, slotSize, g, this.cursor == slotIndex++);
               if(buildRects) {
                  screen.buttonRects[slotIndex - 1][0] = (columnStep >> 1) + 8;
                  screen.buttonRects[slotIndex - 1][1] = y;
                  screen.buttonRects[slotIndex - 1][2] = slotSize;
                  screen.buttonRects[slotIndex - 1][3] = slotSize;
               }

               UiRenderer.drawImageRegion((columnStep >> 1) + 8 - 2 - (big?35:24), y + 8, this.arrowImage, 0, 0, big?35:24, big?24:13, g);
               UiRenderer.drawImageRegion((columnStep >> 1) + 8 + slotSize + 2, y + 8, this.arrowImage, big?35:24, 0, big?35:24, big?24:13, g);
            } else {
               this.drawSlot(screen.gameMap.slots[screen.gameMap.slotOffset + slotIndex], 8, y, slotSize, g, this.cursor == slotIndex);
               if(buildRects) {
                  screen.buttonRects[slotIndex][0] = 8;
                  screen.buttonRects[slotIndex][1] = y;
                  screen.buttonRects[slotIndex][2] = slotSize;
                  screen.buttonRects[slotIndex][3] = slotSize;
               }

               ++slotIndex;
               this.drawSlot(screen.gameMap.slots[screen.gameMap.slotOffset + slotIndex], columnStep + 8, y, slotSize, g, this.cursor == slotIndex);
               if(buildRects) {
                  screen.buttonRects[slotIndex][0] = columnStep + 8;
                  screen.buttonRects[slotIndex][1] = y;
                  screen.buttonRects[slotIndex][2] = slotSize;
                  screen.buttonRects[slotIndex][3] = slotSize;
               }

               ++slotIndex;
               // On big screens a small connector arrow is drawn under both column slots. Row 2 is
               // skipped because the centre slot's arrows are drawn there instead, and row 7
               // because it is the last.
               if(big && row != 7 && row != 2) {
                  UiRenderer.drawImageRegion(8 + 7, y + slotSize + 1, this.arrowImage, 133, 0, 7, 11, g);
                  UiRenderer.drawImageRegion(columnStep + 8 + 7, y + slotSize + 1, this.arrowImage, 133, 0, 7, 11, g);
               }

               if(row == 2) {
                  this.drawSlot(screen.gameMap.slots[screen.gameMap.slotOffset + slotIndex], (columnStep >> 1) + 8, y + (slotSize >> 1) + (rowGap >> 1), slotSize, g, this.cursor == slotIndex);
                  if(buildRects) {
                     screen.buttonRects[slotIndex][0] = (columnStep >> 1) + 8;
                     screen.buttonRects[slotIndex][1] = y + (slotSize >> 1) + (rowGap >> 1);
                     screen.buttonRects[slotIndex][2] = slotSize;
                     screen.buttonRects[slotIndex][3] = slotSize;
                  }

                  ++slotIndex;
                  if(big) {
                     UiRenderer.drawImageRegion(17, y + slotSize + 1, this.arrowImage, 69, 0, 32, 9, g);
                     UiRenderer.drawImageRegion(8 + columnStep - 21, y + slotSize + 1, this.arrowImage, 101, 0, 32, 9, g);
                     UiRenderer.drawImageRegion((columnStep >> 1) + 8 - 23, y + slotSize + (slotSize >> 1) + (rowGap >> 1) + 1, this.arrowImage, 101, 0, 32, 9, g);
                     UiRenderer.drawImageRegion((columnStep >> 1) + 8 + 12, y + slotSize + (slotSize >> 1) + (rowGap >> 1) + 1, this.arrowImage, 69, 0, 32, 9, g);
                  } else {
                     UiRenderer.drawImageRegion((columnStep >> 1) + 8 - 13, y + (slotSize >> 1) + (rowGap >> 1), this.arrowImage, 48, 0, 13, 7, g);
                     UiRenderer.drawImageRegion((columnStep >> 1) + 8 + slotSize + 1, y + (slotSize >> 1) + (rowGap >> 1), this.arrowImage, 61, 0, 13, 7, g);
                     UiRenderer.drawImageRegion((columnStep >> 1) + 8 - 13, y + (slotSize >> 1) + (rowGap >> 1) + 11, this.arrowImage, 61, 0, 13, 7, g);
                     UiRenderer.drawImageRegion((columnStep >> 1) + 8 + slotSize + 1, y + (slotSize >> 1) + (rowGap >> 1) + 11, this.arrowImage, 48, 0, 13, 7, g);
                  }
               }
            }

            y += slotSize + rowGap;
         }
      }

      // Mode 1 shows select and back labels; the other modes show menu and back, plus the OK
      // label.
      if(this.mode != 1) {
         // The OK label is shown only when menu.isVisible() is false and the map is not
         // restricted. handleTouch tests the same conditions.
         if(!screen.menu.isVisible() && !screen.gameMap.isRestricted()) {
            UiRenderer.drawOutlinedString("加点(OK)", GameScreen.getScreenWidth() >> 1, GameScreen.getScreenHeight() - UiConfig.lineHeight + 2, 11023619, 16777215, 17, g);
         }

         UiRenderer.drawNameTags("菜单", "返回", g);
      } else {
         UiRenderer.drawNameTags("选择", "返回", g);
      }

      // While a request is pending, a centred wait message is drawn over the screen.
      if(GameScreen.waitingReply) {
         UiRenderer.drawCenteredMessage(null, g);
      }

   }

   /**
    * Draws one slot as a box of side size with a 16x16 icon centred inside. The offset is
    * (size-16)>>1, which is 2 pixels for a 20-pixel box.
    */
   private void drawSlot(PlayerStats skill, int x, int y, int size, Graphics g, boolean selected) {
      UiRenderer.drawPanel(x, y, size, size, g);
      x += size - 16 >> 1;
      y += size - 16 >> 1;
      int column;
      // column is the slot's typeCode minus slotOffset. Values of 16 or more take their icon from
      // classIcons[3] at column modulo 16, e.g. 18 gives source x 32. Smaller values use the icon
      // sheet of the player's profession at column*16.
      if((column = skill.typeCode - GameScreen.getInstance().gameMap.slotOffset) >= 16) {
         UiRenderer.drawImageRegion(x, y, ImageCache.classIcons[3], 16 * (column % 16), 0, 16, 16, g);
      } else {
         UiRenderer.drawImageRegion(x, y, ImageCache.classIcons[GameScreen.getInstance().player.profession], column * 16, 0, 16, 16, g);
      }

      // A slot with no learned level gets a 14x14 overlay inside its icon.
      if(skill.count <= 0) {
         UiRenderer.drawImageRegion(x + 1, y + 1, ImageCache.emptyImage, 0, 0, 14, 14, g);
      }

      // Learnable slots get a highlight that cycles through four 20-pixel frames by frameTick,
      // except in mode 1.
      if(skill.online && this.mode != 1) {
         UiRenderer.drawImageRegion(x - 2, y - 2, ImageCache.selectImage, 20 * (GameScreen.frameTick % 4), 0, 20, 20, g);
      }

      if(selected) {
         UiRenderer.drawMiniCorners(x - 3, y - 3, 21, 21, g);
      }

      // The count is drawn in 5-pixel-wide digits at the lower right: 12 draws 1 at x+7 and 2 at
      // x+12, and counts below 10 draw only the ones digit.
      if(skill.count > 9) {
         UiRenderer.drawImageRegion(x + 17 - 10, y + (17 - ImageCache.digitImage.getHeight()), ImageCache.digitImage, 5 * (skill.count / 10), 0, 5, ImageCache.digitImage.getHeight(), g);
      }

      UiRenderer.drawImageRegion(x + 17 - 5, y + (17 - ImageCache.digitImage.getHeight()), ImageCache.digitImage, 5 * (skill.count % 10), 0, 5, ImageCache.digitImage.getHeight(), g);
   }

   /**
    * Reads the reply in order: an unsigned points byte (0 to 255), then a pair count followed by
    * (slot index, count) byte pairs that use absolute indices into slots, then a list of learnable
    * slot indices. The learnable flags of the mode's slots are cleared before the list is read, so
    * only the listed slots stay on.
    */
   public final void loadSkills(Message m) {
      GameScreen.waitingReply = false;
      this.points = m.readByte() & 255;
      GameScreen screen = GameScreen.getInstance();
      byte pairCount = m.readByte();

      int i;
      for(i = 0; i < pairCount; ++i) {
         screen.gameMap.slots[m.readByte()].count = m.readByte();
      }

      // Mode 0 resets the 16 tree slots; any other mode resets the four slots 49 to 52.
      if(this.mode == 0) {
         for(i = 0; i < 16; ++i) {
            screen.gameMap.slots[screen.gameMap.slotOffset + i].online = false;
         }
      } else {
         for(i = 0; i < 4; ++i) {
            screen.gameMap.slots[i + 49].online = false;
         }
      }

      byte enabledCount = m.readByte();

      for(int j = 0; j < enabledCount; ++j) {
         screen.gameMap.slots[m.readByte()].online = true;
      }

   }

   /**
    * Result byte 0 means success and is followed by the new learnable list and the details of one
    * slot. Codes 1, 2 and 7 have their own messages, and any other code gets a general refusal.
    */
   public final void readLearnResult(Message m) {
      GameScreen.waitingReply = false;
      GameScreen screen = GameScreen.getInstance();
      byte value;
      switch(value = m.readByte()) {
      case 0:
         --this.points;
         // Mode 0 counts the level at slotOffset plus cursor; any other mode counts it at 49 plus
         // cursor.
         ++screen.gameMap.slots[(this.mode == 0?screen.gameMap.slotOffset:49) + this.cursor].count;
         int i;
         if(this.mode == 0) {
            for(i = 0; i < 16; ++i) {
               screen.gameMap.slots[screen.gameMap.slotOffset + i].online = false;
            }
         } else {
            for(i = 0; i < 4; ++i) {
               screen.gameMap.slots[i + 49].online = false;
            }
         }

         byte enabledCount = m.readByte();

         for(i = 0; i < enabledCount; ++i) {
            screen.gameMap.slots[m.readByte()].online = true;
         }

         // The detail block names its own slot by index. The first short is stored multiplied by
         // 100, then come level, grade and title, and paint shows the title as the slot's
         // description.
         value = m.readByte();
         screen.gameMap.slots[value].score = m.readShort() * 100;
         screen.gameMap.slots[value].level = m.readShort();
         screen.gameMap.slots[value].grade = m.readByte();
         screen.gameMap.slots[value].title = m.readString();
         break;
      case 1:
         screen.messageBox.show(null, "您的技能点不足...", (byte)11);
         break;
      case 2:
         screen.messageBox.show(null, "您的金钱不足...", (byte)11);
         break;
      case 7:
         screen.messageBox.show(null, "正在处理上一操作,请稍等.", (byte)11);
         break;
      default:
         System.out.println("您还不能学习该技能,resType = " + value);
         screen.messageBox.show(null, "您还不能学习该技能!", (byte)11);
      }

   }

   /**
    * Result 0 is a successful wash. The new points arrive first, every tree slot and slots 49 to
    * 52 lose their counts and learnable flags, and the learnable list is read afresh. Result 2
    * offers the shop; other codes report an error.
    */
   public final void readWashResult(Message m) {
      GameScreen.waitingReply = false;
      GameScreen screen = GameScreen.getInstance();
      switch(m.readByte()) {
      case 0:
         this.points = m.readByte() & 255;

         int i;
         for(i = 0; i < 16; ++i) {
            screen.gameMap.slots[screen.gameMap.slotOffset + i].count = 0;
            screen.gameMap.slots[screen.gameMap.slotOffset + i].online = false;
         }

         for(i = 0; i < 4; ++i) {
            screen.gameMap.slots[i + 49].count = 0;
            screen.gameMap.slots[i + 49].online = false;
         }

         byte enabledCount = m.readByte();

         for(i = 0; i < enabledCount; ++i) {
            screen.gameMap.slots[m.readByte()].online = true;
         }

         // In the three shortcuts arrays, entries at or below -10 become 0. All other entries
         // are kept.
         for(i = 0; i < 3; ++i) {
            for(int j = 0; j < screen.shortcuts[i].length; ++j) {
               if(screen.shortcuts[i][j] <= -10) {
                  screen.shortcuts[i][j] = 0;
               }
            }
         }
         break;
      case 2:
         screen.messageBox.show("操作失败", "您没有合适的洗点道具,立刻前往商城购买吗?", (byte)29);
         break;
      default:
         screen.messageBox.show("操作失败", "洗点时出现错误!", (byte)11);
      }

   }

   /**
    * The menu opened by key -6: 0 sets the shortcut keys (state 36), 1 washes the points (10411,
    * answered by readWashResult).
    */
   public final void selectMenu(int index) {
      GameScreen screen = GameScreen.getInstance();
      if(index == 0) {
         screen.getTeamListPanel().open((byte)0);
         screen.setGameState((byte)36);
         return;
      }

      screen.gameLogic.sendPacket(GameClientBase.newPacket(10411));
      GameScreen.waitingReply = true;
   }

   public final void handleTouch(int x, int y) {
      // As in handleKey: readLearnResult counts the learned level on the slot under the cursor.
      if(GameScreen.waitingReply) {
         return;
      }

      GameScreen screen = GameScreen.getInstance();
      // The OK label's hit box spans two character widths either side of the screen centre, below
      // the label's top edge, and a tap there acts as key -5. It is skipped in mode 1 and while
      // the menu is shown.
      if(this.mode != 1 && !screen.menu.isVisible() && y > GameScreen.getScreenHeight() - UiConfig.lineHeight + 2 && x > (GameScreen.getScreenWidth() >> 1) - (UiConfig.charWidth << 1) && x < (GameScreen.getScreenWidth() >> 1) + (UiConfig.charWidth << 1)) {
         GameScreen.getInstance().keyPressed(-5);
      } else {
         // Before the first paint buttonRects is null and taps do nothing. A first tap on a slot
         // selects it; a second tap on the same slot acts as key -5.
         for(int i = 0; screen.buttonRects != null && i < screen.buttonRects.length; ++i) {
            if(UiRenderer.isInsideRect(x, y, screen.buttonRects[i][0], screen.buttonRects[i][1], screen.buttonRects[i][2], screen.buttonRects[i][3])) {
               if(i != this.cursor) {
                  // Rectangle index i equals that slot's cursor value, because paint fills
                  // buttonRects in slot order.
                  this.cursor = i;
               } else {
                  GameScreen.getInstance().keyPressed(-5);
               }
               break;
            }
         }

      }
   }
}
