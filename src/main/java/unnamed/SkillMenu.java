package unnamed;

import cn.jalbevik.mgup.client.GameClientBase;
import cn.jalbevik.mgup.client.Message;
import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Skill screen. Mode 1 picks a skill for the shortcut bar. Mode 2 works on the four slots from
 * index 49. Any other mode works on the 16 slots starting at gameMap.slotOffset.
 */
public final class SkillMenu {
   /**
    * Offset of the selected slot inside the mode's range: 0..15, or 0..3 in mode 2. Hit box
    * indices use the same numbering.
    */
   private int cursor;
   private int points;
   private Image arrowImage;
   private byte mode;

   public SkillMenu(int var1) {
      this.cursor = 0;
      this.mode = 0;
      this.mode = (byte)var1;
      this.arrowImage = ImageCache.loadImage("/image/arrow4.png");
   }

   /**
    * Key handler. Key -5 also arrives from handleTouch, for the OK label and for a second tap on a
    * slot.
    */
   public final void handleKey(int var1) {
      // Input is ignored while a request is outstanding. The reply readers below clear the flag.
      if(GameScreen.waitingReply) {
         return;
      }

      GameScreen var2 = GameScreen.getInstance();
      // selection mode: OK assigns the highlighted skill to the shortcut bar
      if(this.mode == 1 && (var1 == -5 || var1 == -6 || var1 == -7)) {
         switch(var1) {
         // Cancel breaks to the state change below with nothing assigned.
         case -7:
            break;
         case -6:
         case -5:
            // A skill with count 0 is refused and the screen stays open.
            if(var2.gameMap.slots[var2.gameMap.slotOffset + this.cursor].count > 0) {
               var2.autoBattleScreen.setSkill(var2.gameMap.slots[var2.gameMap.slotOffset + this.cursor]);
               break;
            }

            GameScreen.getInstance().messageBox.show((String)null, "您未修炼此技能.", (byte)19);
            return;
         default:
            return;
         }

         var2.setGameState((byte)78);
         var2.releaseSkillMenu();
         return;
      }

      switch(var1) {
      case -7:
         var2.setGameState((byte)30);
         var2.releaseSkillMenu();
         return;
      case -6:
         // Mode 2 always offers both options. Elsewhere the second one is hidden on a restricted
         // map.
         if(this.mode == 2) {
            var2.menu.show(new String[]{"(1) 快捷键", "(2) 洗点"}, (byte)1, false, false);
            return;
         }

         if(var2.gameMap.isRestricted()) {
            var2.menu.show(new String[]{"(1) 快捷键"}, (byte)1, false, false);
            return;
         }

         var2.menu.show(new String[]{"(1) 快捷键", "(2) 洗点"}, (byte)1, false, false);
         return;
      case -5:
         // On a restricted map this key does nothing.
         if(!var2.gameMap.isRestricted()) {
            PlayerStats var3 = var2.gameMap.slots[(this.mode != 2?var2.gameMap.slotOffset:49) + this.cursor];
            // Learning needs at least one free point and a slot the server marked enabled.
            if(this.points > 0 && var3.online) {
               // Set before sending, so further keys are ignored until a reply reader clears it.
               GameScreen.waitingReply = true;
               Message var4;
               // Mode 2 uses its own request code. Both requests carry only the slot index.
               if(this.mode == 2) {
                  var4 = GameClientBase.newPacket(11033);
               } else {
                  var4 = GameClientBase.newPacket(10410);
               }

               var4.writeByte(var3.typeCode);
               var2.gameLogic.sendPacket(var4);
               return;
            }

            var2.messageBox.show((String)null, "还不能学习此技能!", (byte)19);
            return;
         }
         break;
      case -4:
         // Keys -4 and -3 follow the layout drawn in paint: slot 0 on top, pairs 1-2 and 3-4, slot
         // 5 centred below them, then pairs 6-7 up to 14-15. Key -4 heads for the right-hand slot
         // of a pair and -3 for the left. Mode 2 ignores both.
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

            // Left slots of the lower pairs step one to the right. Any other slot stays put.
            if(this.cursor != 1 && this.cursor != 8 && this.cursor != 10 && this.cursor != 12 && this.cursor != 14) {
               break;
            }

            ++this.cursor;
         }
         break;
      case -3:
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

            // Right slots of the lower pairs step one to the left.
            if(this.cursor != 2 && this.cursor != 9 && this.cursor != 11 && this.cursor != 13 && this.cursor != 15) {
               break;
            }

            --this.cursor;
            return;
         }
         break;
      case -2:
         // (cursor + 1) % 4 wraps 3 back to 0.
         if(this.mode == 2) {
            this.cursor = (this.cursor + 1) % 4;
            return;
         }

         // Moves down a row: 0 goes to 1, 3 or 4 go to 5, 5 goes to 6, and 14 or 15 wrap to 0.
         // Every other slot adds 2.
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
            // Adding 3 instead of subtracting 1 keeps the remainder non-negative, so 0 becomes 3.
            this.cursor = (this.cursor + 3) % 4;
            return;
         }

         // Moves up a row: 0 wraps to 14, 1 or 2 go to 0, and 6 or 7 go to 5. Every other slot
         // subtracts 2, so 5 goes to 3.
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

   public final void paint(Graphics var1) {
      GameScreen var2 = GameScreen.getInstance();
      boolean var3 = GameScreen.bigScreen;
      var1.setColor(5995907);
      var1.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
      if(this.mode != 1) {
         UiRenderer.drawLabelWithIcon("技能修炼", 0, 0, var1);
      } else {
         UiRenderer.drawLabelWithIcon("选择技能", 0, 0, var1);
      }

      // var4 is the side of a square slot.
      int var4 = var3?20:18;
      int var5 = (GameScreen.getScreenWidth() >> 1) - 2;
      // The shift binds looser than the minus, so the whole difference is doubled. var6 is the
      // distance between the two columns. For a 240-pixel wide layout, var5 is 118 and var6 = 240
      // - (118-32-20)*2 - 20 = 88.
      int var6 = GameScreen.getScreenWidth() - (var5 - (var3?32:21) - var4 << 1) - var4;
      int var8 = ImageCache.titleBar.getHeight();
      int var9 = GameScreen.getScreenHeight() - var8 - (ImageCache.softKeyImage.getHeight() + 6);
      int var10 = GameScreen.getScreenWidth() - (GameScreen.getScreenWidth() / 3) - (var3?0:10);
      var1.drawString("技能点 ", var10, var8 - UiConfig.lineHeight, 20);
      UiRenderer.drawNumberImages(this.points, var10 + (UiConfig.charWidth * 3) + 2, var8 - UiConfig.lineHeight + ((UiConfig.lineHeight - ImageCache.pointImage.getHeight()) >> 1), ImageCache.pointImage, var3?8:6, var1, 20);
      // The panel is split at var6+18+var4: slot grid on the left, description of the selected
      // slot on the right.
      UiRenderer.drawTiledImage(0, var8, var6 + 18 + var4, var9, ImageCache.panelTile, 0, 0, ImageCache.panelTile.getWidth(), ImageCache.panelTile.getHeight(), var1);
      UiRenderer.drawTiledImage(var6 + 18 + var4, var8, GameScreen.getScreenWidth() - (var6 + 18 + var4), var9, ImageCache.panelTile, 0, 0, ImageCache.panelTile.getWidth(), ImageCache.panelTile.getHeight(), var1);
      PlayerStats var11;
      if((var11 = var2.gameMap.slots[(this.mode != 2?var2.gameMap.slotOffset:49) + this.cursor]).title != null) {
         var1.setColor(0);
         UiRenderer.drawScrollList(var11.title, var6 + 18 + var4 + 8, var8 + 7, GameScreen.getScreenWidth() - (var6 + 34 + var4), var9 - 14, var1);
      }

      int var12 = var9 - (var3?14:12);
      int var13 = var8 + (var3?7:6);
      // The gap is shared by the 7 spaces between 8 rows. For example, var12 of 186 with 20-pixel
      // slots gives (186-160)/7 = 3.
      int var15 = (var12 - (var4 << 3)) / 7;
      boolean var14 = false;
      // Hit boxes are built only on the first paint after they were cleared, sized for the mode.
      // Each box index equals the cursor value of its slot, and handleTouch relies on this.
      if(var2.buttonRects == null && GameScreen.pointerEventsSupported) {
         var2.buttonRects = new int[this.mode == 2?4:16][4];
         var14 = true;
      }

      byte var16 = 0;
      if(this.mode == 2) {
         var13 += 10;

         for(int var18 = 0; var18 < 4; ++var18) {
            // var16++ runs inside the call, hence var16 - 1 below.
            this.drawSlot(var2.gameMap.slots[49 + var16], (var6 >> 1) + 8, var13, var4, var1, this.cursor == var16++);
            if(var14) {
               var2.buttonRects[var16 - 1][0] = (var6 >> 1) + 8;
               var2.buttonRects[var16 - 1][1] = var13;
               var2.buttonRects[var16 - 1][2] = var4;
               var2.buttonRects[var16 - 1][3] = var4;
            }

            if(var18 < 3) {
               if(var3) {
                  UiRenderer.drawImageRegion((var6 >> 1) + 8 + 7, var13 + var4 + 1, this.arrowImage, 133, 0, 7, 11, var1);
               } else {
                  UiRenderer.drawImageRegion((var6 >> 1) + 8 + 5, var13 + var4 + 1, this.arrowImage, 0, 2, 7, 11, var1);
               }
            }

            var13 += var4 + 14;
         }
      } else {
         // Eight rows: slot 0 centred, then pairs. Slot 5 is drawn centred below the third row
         // rather than as a row of its own.
         for(int var17 = 0; var17 < 8; ++var17) {
            if(var17 == 0) {
               this.drawSlot(var2.gameMap.slots[var2.gameMap.slotOffset + var16], (var6 >> 1) + 8, var13, var4, var1, this.cursor == var16++);
               if(var14) {
                  var2.buttonRects[var16 - 1][0] = (var6 >> 1) + 8;
                  var2.buttonRects[var16 - 1][1] = var13;
                  var2.buttonRects[var16 - 1][2] = var4;
                  var2.buttonRects[var16 - 1][3] = var4;
               }

               UiRenderer.drawImageRegion((var6 >> 1) + 8 - 2 - (var3?35:24), var13 + 8, this.arrowImage, 0, 0, var3?35:24, var3?24:13, var1);
               UiRenderer.drawImageRegion((var6 >> 1) + 8 + var4 + 2, var13 + 8, this.arrowImage, var3?35:24, 0, var3?35:24, var3?24:13, var1);
            } else {
               this.drawSlot(var2.gameMap.slots[var2.gameMap.slotOffset + var16], 8, var13, var4, var1, this.cursor == var16);
               if(var14) {
                  var2.buttonRects[var16][0] = 8;
                  var2.buttonRects[var16][1] = var13;
                  var2.buttonRects[var16][2] = var4;
                  var2.buttonRects[var16][3] = var4;
               }

               ++var16;
               this.drawSlot(var2.gameMap.slots[var2.gameMap.slotOffset + var16], var6 + 8, var13, var4, var1, this.cursor == var16);
               if(var14) {
                  var2.buttonRects[var16][0] = var6 + 8;
                  var2.buttonRects[var16][1] = var13;
                  var2.buttonRects[var16][2] = var4;
                  var2.buttonRects[var16][3] = var4;
               }

               ++var16;
               if(var3 && var17 != 7 && var17 != 2) {
                  UiRenderer.drawImageRegion(8 + 7, var13 + var4 + 1, this.arrowImage, 133, 0, 7, 11, var1);
                  UiRenderer.drawImageRegion(var6 + 8 + 7, var13 + var4 + 1, this.arrowImage, 133, 0, 7, 11, var1);
               }

               if(var17 == 2) {
                  // Slot 5 sits half a slot plus half a gap below the row's top edge.
                  this.drawSlot(var2.gameMap.slots[var2.gameMap.slotOffset + var16], (var6 >> 1) + 8, var13 + (var4 >> 1) + (var15 >> 1), var4, var1, this.cursor == var16);
                  if(var14) {
                     var2.buttonRects[var16][0] = (var6 >> 1) + 8;
                     var2.buttonRects[var16][1] = var13 + (var4 >> 1) + (var15 >> 1);
                     var2.buttonRects[var16][2] = var4;
                     var2.buttonRects[var16][3] = var4;
                  }

                  ++var16;
                  if(var3) {
                     UiRenderer.drawImageRegion(17, var13 + var4 + 1, this.arrowImage, 69, 0, 32, 9, var1);
                     UiRenderer.drawImageRegion(8 + var6 - 21, var13 + var4 + 1, this.arrowImage, 101, 0, 32, 9, var1);
                     UiRenderer.drawImageRegion((var6 >> 1) + 8 - 23, var13 + var4 + (var4 >> 1) + (var15 >> 1) + 1, this.arrowImage, 101, 0, 32, 9, var1);
                     UiRenderer.drawImageRegion((var6 >> 1) + 8 + 12, var13 + var4 + (var4 >> 1) + (var15 >> 1) + 1, this.arrowImage, 69, 0, 32, 9, var1);
                  } else {
                     UiRenderer.drawImageRegion((var6 >> 1) + 8 - 13, var13 + (var4 >> 1) + (var15 >> 1), this.arrowImage, 48, 0, 13, 7, var1);
                     UiRenderer.drawImageRegion((var6 >> 1) + 8 + var4 + 1, var13 + (var4 >> 1) + (var15 >> 1), this.arrowImage, 61, 0, 13, 7, var1);
                     UiRenderer.drawImageRegion((var6 >> 1) + 8 - 13, var13 + (var4 >> 1) + (var15 >> 1) + 11, this.arrowImage, 61, 0, 13, 7, var1);
                     UiRenderer.drawImageRegion((var6 >> 1) + 8 + var4 + 1, var13 + (var4 >> 1) + (var15 >> 1) + 11, this.arrowImage, 48, 0, 13, 7, var1);
                  }
               }
            }

            var13 += var4 + var15;
         }
      }

      if(this.mode != 1) {
         // The OK label is shown only when menu.isVisible() is false and the map is not
         // restricted. handleTouch tests the same conditions.
         if(!var2.menu.isVisible() && !var2.gameMap.isRestricted()) {
            UiRenderer.drawOutlinedString("加点(OK)", GameScreen.getScreenWidth() >> 1, GameScreen.getScreenHeight() - UiConfig.lineHeight + 2, 11023619, 16777215, 17, var1);
         }

         UiRenderer.drawNameTags("菜单", "返回", var1);
      } else {
         UiRenderer.drawNameTags("选择", "返回", var1);
      }

      if(GameScreen.waitingReply) {
         UiRenderer.drawCenteredMessage((String)null, var1);
      }

   }

   /**
    * Draws one slot as a box of side var4 with a 16x16 icon centred inside. The offset is
    * (var4-16)>>1, which is 2 pixels for a 20-pixel box.
    */
   private void drawSlot(PlayerStats var1, int var2, int var3, int var4, Graphics var5, boolean var6) {
      UiRenderer.drawPanel(var2, var3, var4, var4, var5);
      var2 += var4 - 16 >> 1;
      var3 += var4 - 16 >> 1;
      int var7;
      // Offsets of 16 or more take sheet 3, column offset % 16. Lower offsets take the player's
      // own sheet.
      if((var7 = var1.typeCode - GameScreen.getInstance().gameMap.slotOffset) >= 16) {
         UiRenderer.drawImageRegion(var2, var3, ImageCache.classIcons[3], 16 * (var7 % 16), 0, 16, 16, var5);
      } else {
         UiRenderer.drawImageRegion(var2, var3, ImageCache.classIcons[GameScreen.getInstance().player.profession], var7 * 16, 0, 16, 16, var5);
      }

      // Unlearned skills get the empty overlay.
      if(var1.count <= 0) {
         UiRenderer.drawImageRegion(var2 + 1, var3 + 1, ImageCache.emptyImage, 0, 0, 14, 14, var5);
      }

      // Animated marker for learnable slots: 4 frames of 20 pixels picked by frameTick. Not drawn
      // in selection mode.
      if(var1.online && this.mode != 1) {
         UiRenderer.drawImageRegion(var2 - 2, var3 - 2, ImageCache.selectImage, 20 * (GameScreen.frameTick % 4), 0, 20, 20, var5);
      }

      if(var6) {
         UiRenderer.drawMiniCorners(var2 - 3, var3 - 3, 21, 21, var5);
      }

      // The count is drawn as up to two 5-pixel digits. The tens digit appears only above 9, and
      // the units digit always does.
      if(var1.count > 9) {
         UiRenderer.drawImageRegion(var2 + 17 - 10, var3 + (17 - ImageCache.digitImage.getHeight()), ImageCache.digitImage, 5 * (var1.count / 10), 0, 5, ImageCache.digitImage.getHeight(), var5);
      }

      UiRenderer.drawImageRegion(var2 + 17 - 5, var3 + (17 - ImageCache.digitImage.getHeight()), ImageCache.digitImage, 5 * (var1.count % 10), 0, 5, ImageCache.digitImage.getHeight(), var5);
   }

   /**
    * Reads, in wire order: unsigned point total, number of (slot, count) pairs, the pairs, then
    * the list of enabled slots.
    */
   public final void loadSkills(Message var1) {
      GameScreen.waitingReply = false;
      // & 255 turns the byte into 0..255.
      this.points = var1.readByte() & 255;
      GameScreen var2 = GameScreen.getInstance();
      byte var3 = var1.readByte();

      int var4;
      for(var4 = 0; var4 < var3; ++var4) {
         // Slot indices are signed bytes, so only slots 0..127 can be addressed.
         var2.gameMap.slots[var1.readByte()].count = var1.readByte();
      }

      // Flags are cleared before the enabled list is read, so slots missing from the list end up
      // disabled. Mode 0 clears its 16 slots; other modes clear the four from 49.
      if(this.mode == 0) {
         for(var4 = 0; var4 < 16; ++var4) {
            var2.gameMap.slots[var2.gameMap.slotOffset + var4].online = false;
         }
      } else {
         for(var4 = 0; var4 < 4; ++var4) {
            var2.gameMap.slots[var4 + 49].online = false;
         }
      }

      byte var5 = var1.readByte();

      for(int var6 = 0; var6 < var5; ++var6) {
         var2.gameMap.slots[var1.readByte()].online = true;
      }

   }

   /**
    * Result 0 is success. Other codes only show a message.
    */
   public final void readLearnResult(Message var1) {
      GameScreen.waitingReply = false;
      GameScreen var2 = GameScreen.getInstance();
      byte var3;
      switch(var3 = var1.readByte()) {
      case 0:
         // Local bookkeeping for the slot under the cursor: one point spent, one level gained.
         --this.points;
         ++var2.gameMap.slots[(this.mode == 0?var2.gameMap.slotOffset:49) + this.cursor].count;
         int var4;
         if(this.mode == 0) {
            for(var4 = 0; var4 < 16; ++var4) {
               var2.gameMap.slots[var2.gameMap.slotOffset + var4].online = false;
            }
         } else {
            for(var4 = 0; var4 < 4; ++var4) {
               var2.gameMap.slots[var4 + 49].online = false;
            }
         }

         byte var5 = var1.readByte();

         for(var4 = 0; var4 < var5; ++var4) {
            var2.gameMap.slots[var1.readByte()].online = true;
         }

         // Next comes one slot's details in wire order: progress (scaled by 100), level, grade,
         // description.
         var3 = var1.readByte();
         var2.gameMap.slots[var3].score = var1.readShort() * 100;
         var2.gameMap.slots[var3].level = var1.readShort();
         var2.gameMap.slots[var3].grade = var1.readByte();
         var2.gameMap.slots[var3].title = var1.readString();
         break;
      case 1:
         var2.messageBox.show((String)null, "您的技能点不足...", (byte)11);
         break;
      case 2:
         var2.messageBox.show((String)null, "您的金钱不足...", (byte)11);
         break;
      case 7:
         var2.messageBox.show((String)null, "正在处理上一操作,请稍等.", (byte)11);
         break;
      default:
         System.out.println("您还不能学习该技能,resType = " + var3);
         var2.messageBox.show((String)null, "您还不能学习该技能!", (byte)11);
      }

   }

   /**
    * On success the new point total is read, and both ranges lose all counts and flags before the
    * enabled list is applied.
    */
   public final void readWashResult(Message var1) {
      GameScreen.waitingReply = false;
      GameScreen var2 = GameScreen.getInstance();
      switch(var1.readByte()) {
      case 0:
         this.points = var1.readByte() & 255;

         int var3;
         for(var3 = 0; var3 < 16; ++var3) {
            var2.gameMap.slots[var2.gameMap.slotOffset + var3].count = 0;
            var2.gameMap.slots[var2.gameMap.slotOffset + var3].online = false;
         }

         for(var3 = 0; var3 < 4; ++var3) {
            var2.gameMap.slots[var3 + 49].count = 0;
            var2.gameMap.slots[var3 + 49].online = false;
         }

         byte var4 = var1.readByte();

         for(var3 = 0; var3 < var4; ++var3) {
            var2.gameMap.slots[var1.readByte()].online = true;
         }

         // In the three skillLevels arrays, entries at or below -10 become 0. All other entries
         // are kept.
         for(var3 = 0; var3 < 3; ++var3) {
            for(int var5 = 0; var5 < var2.shortcuts[var3].length; ++var5) {
               if(var2.shortcuts[var3][var5] <= -10) {
                  var2.shortcuts[var3][var5] = 0;
               }
            }
         }
         break;
      case 2:
         // Code 2 brings up the prompt of type 29. Other failures only report an error.
         var2.messageBox.show("操作失败", "您没有合适的洗点道具,立刻前往商城购买吗?", (byte)29);
         break;
      default:
         var2.messageBox.show("操作失败", "洗点时出现错误!", (byte)11);
      }

   }

   /**
    * The menu opened by key -6: 0 sets the shortcut keys (state 36), 1 washes the points (10411,
    * answered by readWashResult).
    */
   public final void selectMenu(int var1) {
      GameScreen var2 = GameScreen.getInstance();
      if(var1 == 0) {
         var2.getTeamListPanel().open((byte)0);
         var2.setGameState((byte)36);
         return;
      }

      var2.gameLogic.sendPacket(GameClientBase.newPacket(10411));
      GameScreen.waitingReply = true;
   }

   public final void handleTouch(int var1, int var2) {
      // As in handleKey: readLearnResult counts the learned level on the slot under the cursor.
      if(GameScreen.waitingReply) {
         return;
      }

      GameScreen var3 = GameScreen.getInstance();
      // A tap on the bottom line within two character widths of the centre counts as the OK label
      // and acts as key -5.
      if(this.mode != 1 && !var3.menu.isVisible() && var2 > GameScreen.getScreenHeight() - UiConfig.lineHeight + 2 && var1 > (GameScreen.getScreenWidth() >> 1) - (UiConfig.charWidth << 1) && var1 < (GameScreen.getScreenWidth() >> 1) + (UiConfig.charWidth << 1)) {
         GameScreen.getInstance().keyPressed(-5);
      } else {
         // Before the first paint hitBoxes is null and taps do nothing. A first tap on a slot
         // selects it; a second tap on the same slot acts as key -5.
         for(int var4 = 0; var3.buttonRects != null && var4 < var3.buttonRects.length; ++var4) {
            if(UiRenderer.isInsideRect(var1, var2, var3.buttonRects[var4][0], var3.buttonRects[var4][1], var3.buttonRects[var4][2], var3.buttonRects[var4][3])) {
               if(var4 != this.cursor) {
                  this.cursor = var4;
               } else {
                  GameScreen.getInstance().keyPressed(-5);
               }
               break;
            }
         }

      }
   }
}
