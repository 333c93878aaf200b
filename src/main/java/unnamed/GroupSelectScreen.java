/*
 * Runs a tournament screen that shows one of four layouts filled from server messages: a 31-slot
 * bracket, a sign-up list, a match list, or group lists under header tabs. loadEntries, loadGroups
 * and loadMode parse those messages, pick the mode and switch the game to state 55. paint draws
 * the current mode. When the shared GameScreen.buttonRects array has been cleared and pointer
 * input exists, paint refills it with hit boxes that onPointer later matches, replaying taps as
 * onKey calls. Sending a request from onKey sets GameScreen.waitingReply, which blocks both input
 * methods and draws an overlay until loadEntries or handleSignupResult clears it.
 */
package unnamed;

import cn.jalbevik.mgup.client.GameClientBase;
import cn.jalbevik.mgup.client.Message;
import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GroupSelectScreen {
   // 0: bracket of 31 slots, 1: sign-up list, 2: match list, 3: tournament groups with tabs
   private byte mode = 3;
   /**
    * In mode 0 this is the bracket column, 0 to 8 from left to right, indexing columnSizes and
    * columnStarts. In mode 3 it is the index of the shown tab in groupNames and groupEntries.
    */
   private int selectedGroup;
   /**
    * One-based number of the highlighted bracket slot. drawSlot outlines the slot with this index,
    * and paint shows the name of entries[cursorIndex - 1].
    */
   private int cursorIndex = 1;
   /**
    * Row inside the current bracket column in mode 0, or the selected index into entries in the
    * list modes.
    */
   private int selectedRow;
   /**
    * On-screen position of the selected row inside the visible window, so the first drawn row is
    * selectedRow - scrollOffset. The up and down keys keep it between 0 and visibleRows - 1.
    */
   private int scrollOffset;
   /**
    * -1 asks the next list paint to recompute how many rows fit; tab changes set it back to -1.
    */
   private int visibleRows = -1;
   private String title = "青龙A组";
   // source rectangles of the left and right arrow sprites in arrowImage
   private byte[][] arrowRects = null;
   private Image arrowImage;
   /**
    * Set by paint in mode 0 only when it has just allocated the shared hit-box array, so each
    * drawSlot call writes its slot's rectangle during that one paint.
    */
   private boolean rebuildHitBoxes = false;
   /**
    * Slots per bracket column, left to right: 8, 4, 2 and 1 toward the centre slot, then mirrored
    * on the right.
    */
   private byte[] columnSizes = new byte[]{8, 4, 2, 1, 1, 1, 2, 4, 8};
   /**
    * First slot number of each column, so column c holds slots columnStarts[c] to columnStarts[c]
    * + columnSizes[c] - 1; for example, column 7 holds 21 to 24. Together the nine columns cover
    * slots 1 to 31 once each.
    */
   private byte[] columnStarts = new byte[]{1, 17, 25, 29, 31, 30, 27, 21, 9};
   /**
    * Rows shown by the current mode. In mode 0, entry i belongs to slot i + 1; in mode 3 this is
    * the array of the selected group.
    */
   private GroupEntry[] entries;
   private GroupEntry[][] groupEntries;
   /**
    * Null until loadGroups runs; mode 3 draws tabs and allows tab switching only once it is set.
    */
   private String[] groupNames = null;

   /**
    * Ignores every key while a request is outstanding. In mode 0, keys -1 to -4 move the cursor
    * around the bracket and -5 to -7 leave the screen. In the list modes, -7 leaves, -5 and -6
    * send a request for the selected entry, and -1 to -4 move the selection or the tab.
    */
   public final void onKey(int keyCode) {
      if (!GameScreen.waitingReply) {
         switch (this.mode) {
            case 0:
               switch (keyCode) {
                  case -7:
                  case -6:
                  case -5:
                     returnToMain();
                     break;
                  case -4:
                     // Horizontal keys wrap through the nine columns; for example, key -4 on
                     // column 8 goes to column 0. The row is clamped further below.
                     this.selectedGroup = (this.selectedGroup + 1) % this.columnSizes.length;
                     break;
                  case -3:
                     this.selectedGroup = (this.selectedGroup + this.columnSizes.length - 1) % this.columnSizes.length;
                     break;
                  case -2:
                     // Down from the centre slot (column 4) steps to slot 30 in column 5, and down
                     // from there to slot 28, the lower slot of column 6. Down from slot 29 goes
                     // to slot 26, the lower slot of column 2. Other columns cycle their rows.
                     if (this.selectedGroup == 4 || this.selectedGroup == 5) {
                        this.selectedGroup++;
                        if (this.selectedGroup == 6) {
                           this.selectedRow = 1;
                        }
                     } else if (this.selectedGroup == 3) {
                        this.selectedGroup = 2;
                        this.selectedRow = 1;
                     } else {
                        this.selectedRow = (this.selectedRow + 1) % this.columnSizes[this.selectedGroup];
                     }
                     break;
                  case -1:
                     // Up does nothing on the centre slot and jumps from slot 29 or 30 to the
                     // centre slot 31. Otherwise it cycles the row upward; for example, row 0 of
                     // an 8-slot column goes to row 7.
                     if (this.selectedGroup != 4) {
                        if (this.selectedGroup != 3 && this.selectedGroup != 5) {
                           this.selectedRow = (this.selectedRow + this.columnSizes[this.selectedGroup] - 1) % this.columnSizes[this.selectedGroup];
                        } else {
                           this.selectedGroup = 4;
                        }
                     }
               }

               // Only the four movement keys recompute the cursor, and the row is clamped to the
               // new column's size first. For example, key -4 from row 5 of column 0 lands on
               // column 1 (4 slots), row 3, which is slot 17 + 3 = 20.
               if (keyCode == -1 || keyCode == -2 || keyCode == -3 || keyCode == -4) {
                  if (this.selectedRow >= this.columnSizes[this.selectedGroup]) {
                     this.selectedRow = this.columnSizes[this.selectedGroup] - 1;
                  }

                  this.cursorIndex = this.columnStarts[this.selectedGroup] + this.selectedRow;
               }
               break;
            case 1:
            case 2:
            case 3:
               // The list modes ignore keys until one of the load methods has filled entries.
               if (this.entries != null) {
                  GameScreen screen = GameScreen.getInstance();
                  switch (keyCode) {
                     case -7:
                        returnToMain();
                        break;
                     case -6:
                     case -5:
                        Message packet;
                        // Mode 3 sends message 10129 with the selected entry's state and number;
                        // modes 1 and 2 send 10126 or 10127 with the number alone. Setting
                        // waitingReply afterwards blocks further keys and taps and makes paint
                        // draw the waiting overlay.
                        if (this.mode != 1 && this.mode != 2) {
                           if (this.mode == 3) {
                              packet = GameClientBase.newPacket(10129);
                              packet.writeByte(this.entries[this.selectedRow].state);
                              packet.writeByte(this.entries[this.selectedRow].number);
                              screen.gameLogic.sendPacket(packet);
                              GameScreen.waitingReply = true;
                           } else {
                              System.out.println("????look_key????");
                           }
                        } else {
                           if (this.mode == 1) {
                              packet = GameClientBase.newPacket(10126);
                           } else {
                              packet = GameClientBase.newPacket(10127);
                           }

                           packet.writeByte(this.entries[this.selectedRow].number);
                           screen.gameLogic.sendPacket(packet);
                           GameScreen.waitingReply = true;
                        }
                        break;
                     case -4:
                        // Tab switching needs groupNames from loadGroups and wraps around at both
                        // ends. It swaps in that group's entries and resets the scroll state.
                        // Clearing visibleRows and the shared buttonRects makes the next paint
                        // rebuild both.
                        if (this.mode == 3 && this.groupNames != null) {
                           this.selectedGroup = (this.selectedGroup + 1) % this.groupNames.length;
                           this.entries = this.groupEntries[this.selectedGroup];
                           this.scrollOffset = 0;
                           this.selectedRow = 0;
                           this.visibleRows = -1;
                           screen.buttonRects = null;
                        }
                        break;
                     case -3:
                        if (this.mode == 3 && this.groupNames != null) {
                           this.selectedGroup = (this.selectedGroup + this.groupNames.length - 1) % this.groupNames.length;
                           this.entries = this.groupEntries[this.selectedGroup];
                           this.scrollOffset = 0;
                           this.selectedRow = 0;
                           this.visibleRows = -1;
                           screen.buttonRects = null;
                        }
                        break;
                     case -2:
                        // Moving down advances the window position with the selection until it
                        // reaches the last visible row; after that the list scrolls under a fixed
                        // cursor. With 10 visible rows, 11 presses from the top leave selectedRow
                        // at 11, scrollOffset at 9 and the first drawn row at 2.
                        if (this.selectedRow < this.entries.length - 1) {
                           this.selectedRow++;
                           if (this.scrollOffset < this.visibleRows - 1) {
                              this.scrollOffset++;
                           }
                        }
                        break;
                     case -1:
                        // Moving up mirrors this: the window position falls toward 0, after which
                        // the first drawn row follows the selection upward.
                        if (this.selectedRow > 0) {
                           this.selectedRow--;
                           if (this.scrollOffset > 0) {
                              this.scrollOffset--;
                           }
                        }
                  }
               }
         }

      }
   }

   /**
    * Fills the background and draws the current mode's layout. It then always draws the soft-key
    * labels and, while a reply is awaited, the centred overlay.
    */
   public final void paint(Graphics g) {
      switch (this.mode) {
         case 0: {
            g.setColor(5995907);
            g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
            // The arrow sprite and its two source rectangles are set up once, using different
            // sprite coordinates on big screens.
            if (this.arrowRects == null) {
               this.arrowImage = ImageCache.loadImage("/image/arrow4.png");
               if (GameScreen.bigScreen) {
                  this.arrowRects = new byte[][]{{88, 3, 13, 7}, {101, 3, 13, 7}};
               } else {
                  this.arrowRects = new byte[][]{{48, 0, 13, 7}, {61, 0, 13, 7}};
               }
            }

            int width = GameScreen.getScreenWidth();
            g.setColor(5995907);
            g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
            UiRenderer.drawLabelWithIcon(this.title, 0, 0, g);
            // The slot area starts below the title bar and ends the soft-key image's height plus 6
            // pixels above the bottom.
            int top = ImageCache.titleBar.getHeight();
            int areaHeight = GameScreen.getScreenHeight() - top - (ImageCache.softKeyImage.getHeight() + 6);
            UiRenderer.drawTiledImage(0, top, width, areaHeight, ImageCache.panelTile, 0, 0, ImageCache.panelTile.getWidth(), ImageCache.panelTile.getHeight(), g);
            // The highlighted slot's name is drawn right-aligned on the title bar's bottom edge
            // (anchor 40 is BOTTOM | RIGHT), but only when that slot has an entry.
            if (this.entries != null && this.cursorIndex - 1 < this.entries.length) {
               g.setColor(16777215);
               g.drawString(this.entries[this.cursorIndex - 1].name, width - 10, top - 2, 40);
            }

            GameScreen screen = GameScreen.getInstance();
            this.rebuildHitBoxes = false;
            // The 31 slot hit boxes are allocated only when pointer input exists and the shared
            // array was cleared. rebuildHitBoxes then lets each drawSlot call below fill its own
            // rectangle, indexed by slot number - 1.
            if (screen.buttonRects == null && GameScreen.pointerEventsSupported) {
               screen.buttonRects = new int[31][4];
               this.rebuildHitBoxes = true;
            }

            byte slotSize = (byte)ImageCache.slotImage.getWidth();
            // Eight slots share each axis with nine equal gaps. With a 240-pixel width and
            // 20-pixel slots, sideGap = (240 - 160) / 9 = 8. The left columns then sit at x 8, 36,
            // 64 and 92, the right ones at 212, 184, 156 and 128, and the centre slot at 110.
            byte rowGap = (byte)((areaHeight - (slotSize << 3)) / 9);
            byte sideGap = (byte)((width - (slotSize << 3)) / 9);
            // At least 6 pixels separate the first row from the title bar, even when the computed
            // gap is smaller.
            int firstRowY = top + Math.max(rowGap, 6);

            // Each of the 8 rows draws one outer slot per side: 1 to 8 on the left and 9 to 16 on
            // the right. midY is the middle of the gap below the row, and inner slots are centred
            // on it.
            for(int row = 0; row < 8; ++row) {
               int rowY = firstRowY + row * (slotSize + rowGap);
               this.drawSlot(sideGap, rowY, (byte)(row + 1), g);
               this.drawSlot(width - sideGap - slotSize, rowY, (byte)(row + 9), g);
               int midY = rowY + (slotSize + (rowGap >> 1));
               // Even rows place the second column (slots 17 to 20 on the left, 21 to 24 on the
               // right). An arrow sprite sits just left of each left slot and just right of each
               // right slot.
               if (row % 2 == 0) {
                  int leftX = (sideGap << 1) + slotSize;
                  this.drawSlot(leftX, midY - (slotSize >> 1), (byte)(17 + row / 2), g);
                  UiRenderer.drawImageRegion(leftX - this.arrowRects[0][2], midY - (this.arrowRects[0][3] >> 1), this.arrowImage, this.arrowRects[0][0], this.arrowRects[0][1], this.arrowRects[0][2], this.arrowRects[0][3], g);
                  int rightX = width - ((sideGap + slotSize) << 1);
                  this.drawSlot(rightX, midY - (slotSize >> 1), (byte)(21 + row / 2), g);
                  UiRenderer.drawImageRegion(rightX + slotSize, midY - (this.arrowRects[1][3] >> 1), this.arrowImage, this.arrowRects[1][0], this.arrowRects[1][1], this.arrowRects[1][2], this.arrowRects[1][3], g);
               }

               // Rows 1 and 5 place the third column: slots 25 and 26 on the left, 27 and 28 on
               // the right, each centred on the gap below its row.
               if (row == 1 || row == 5) {
                  int leftX = sideGap * 3 + (slotSize << 1);
                  this.drawSlot(leftX, midY - (slotSize >> 1), (byte)(row == 1 ? 25 : 26), g);
                  UiRenderer.drawImageRegion(leftX - this.arrowRects[0][2], midY - (this.arrowRects[0][3] >> 1), this.arrowImage, this.arrowRects[0][0], this.arrowRects[0][1], this.arrowRects[0][2], this.arrowRects[0][3], g);
                  int rightX = width - (sideGap + slotSize) * 3;
                  this.drawSlot(rightX, midY - (slotSize >> 1), (byte)(row == 1 ? 27 : 28), g);
                  UiRenderer.drawImageRegion(rightX + slotSize, midY - (this.arrowRects[1][3] >> 1), this.arrowImage, this.arrowRects[1][0], this.arrowRects[1][1], this.arrowRects[1][2], this.arrowRects[1][3], g);
               }

               // Row 3 places the innermost side slots, 29 and 30, on the gap between rows 3 and
               // 4, the vertical middle of the eight rows.
               if (row == 3) {
                  int leftX = (sideGap << 2) + slotSize * 3;
                  this.drawSlot(leftX, midY - (slotSize >> 1), (byte)29, g);
                  UiRenderer.drawImageRegion(leftX - this.arrowRects[0][2], midY - (this.arrowRects[0][3] >> 1), this.arrowImage, this.arrowRects[0][0], this.arrowRects[0][1], this.arrowRects[0][2], this.arrowRects[0][3], g);
                  int rightX = width - ((sideGap + slotSize) << 2);
                  this.drawSlot(rightX, midY - (slotSize >> 1), (byte)30, g);
                  UiRenderer.drawImageRegion(rightX + slotSize, midY - (this.arrowRects[1][3] >> 1), this.arrowImage, this.arrowRects[1][0], this.arrowRects[1][1], this.arrowRects[1][2], this.arrowRects[1][3], g);
               }

               // The centre slot 31 is drawn horizontally centred and level with row 1's gap, with
               // the right half of centerIconImage centred inside it.
               if (row == 1) {
                  int centerX = (width - slotSize >> 1);
                  this.drawSlot(centerX, midY - (slotSize >> 1), (byte)31, g);
                  int halfWidth = ImageCache.centerIconImage.getWidth() >> 1;
                  int iconHeight = ImageCache.centerIconImage.getHeight();
                  UiRenderer.drawImageRegion(centerX + (slotSize - halfWidth >> 1), midY - (slotSize >> 1) + (slotSize - iconHeight >> 1), ImageCache.centerIconImage, halfWidth, 0, halfWidth, iconHeight, g);
               }
            }

            break;
         }
         case 1:
         case 2:
         case 3: {
            g.setColor(5995907);
            g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
            int width = GameScreen.getScreenWidth();
            // In the list modes, the header strip is one line tall, followed by the tiled panel
            // and then the rows.
            byte headerHeight = UiConfig.lineHeight;
            UiRenderer.drawTiledImage(0, 0, width, headerHeight, ImageCache.titleBar, 0, 0, ImageCache.titleBar.getWidth(), ImageCache.titleBar.getHeight(), g);
            // Mode 3 splits the header into equal tabs, one per group, and marks the selected tab
            // with tabImage and white text. Modes 1 and 2 show the title instead.
            if (this.mode != 1 && this.mode != 2) {
               if (this.groupNames != null) {
                  int tabWidth = width / this.groupNames.length;
                  UiRenderer.drawTiledImage(tabWidth * this.selectedGroup, 0, tabWidth, headerHeight, ImageCache.tabImage, 0, 0, ImageCache.tabImage.getWidth(), ImageCache.tabImage.getHeight(), g);

                  for(int tab = 0; tab < this.groupNames.length; ++tab) {
                     g.setColor(tab == this.selectedGroup ? 16777215 : 1326079);
                     g.drawString(this.groupNames[tab], tabWidth * tab + (tabWidth >> 1), 2, 17);
                  }
               }
            } else {
               g.setColor(6099336);
               UiRenderer.drawColoredString(this.title, 8, 1, 6099336, g);
            }

            int listTop = headerHeight;
            UiRenderer.drawTiledImage(0, listTop, width, GameScreen.getScreenHeight() - listTop - (ImageCache.softKeyImage.getHeight() + 6), ImageCache.panelTile, 0, 0, ImageCache.panelTile.getWidth(), ImageCache.panelTile.getHeight(), g);
            if (this.entries != null) {
               int y = UiConfig.lineHeight;
               int listWidth = GameScreen.getScreenWidth();
               int listHeight = GameScreen.getScreenHeight() - y - (ImageCache.softKeyImage.getHeight() + 6);
               // The row count is computed only after a reset. With a 200-pixel list area and a
               // line height of 18, (200 - 10) / 17 - 1 = 10 rows, leaving room for the column
               // heading.
               if (this.visibleRows == -1) {
                  this.visibleRows = (listHeight - 10) / (UiConfig.lineHeight - 1) - 1;
               }

               GameScreen screen = GameScreen.getInstance();
               boolean fillHitBoxes = false;
               // Hit boxes here hold one rectangle per visible row, indexed by screen position
               // rather than by entry. This is the position onPointer compares against
               // scrollOffset.
               if (screen.buttonRects == null && GameScreen.pointerEventsSupported) {
                  screen.buttonRects = new int[this.visibleRows][4];
                  fillHitBoxes = true;
               }

               y += 5;
               g.setColor(0);
               if (this.mode == 3) {
                  g.drawString("对阵", 25, y, 20);
                  g.drawString("观众", listWidth - 10, y, 24);
               } else {
                  g.drawString("组名", 25, y, 20);
               }

               y += UiConfig.lineHeight;
               // The window starts scrollOffset rows above the selection; the clamp keeps it from
               // starting before the first entry.
               int firstRow = this.selectedRow - this.scrollOffset;
               if (firstRow < 0) {
                  firstRow = 0;
               }

               g.setColor(0);

               // Rows stop at the window size or at the end of entries, whichever comes first. The
               // selected row gets a panel and the cursor behind its text.
               for(int row = firstRow; row < firstRow + this.visibleRows && row < this.entries.length; ++row) {
                  if (row == this.selectedRow) {
                     UiRenderer.drawPanel(21, y, listWidth - 30, UiConfig.lineHeight - 2, g);
                     UiRenderer.drawCursor(6, y + 3, g);
                     g.setColor(0);
                  }

                  if (fillHitBoxes) {
                     screen.buttonRects[row - firstRow][0] = 21;
                     screen.buttonRects[row - firstRow][1] = y;
                     screen.buttonRects[row - firstRow][2] = listWidth - 30;
                     screen.buttonRects[row - firstRow][3] = UiConfig.lineHeight - 2;
                  }

                  if (this.mode == 3) {
                     // In mode 3, the selected name scrolls within a width that leaves room for
                     // the spectator column. Other names are clipped to a fixed width, and the
                     // clip is reset to the full screen before the spectator count is drawn
                     // right-aligned.
                     if (row == this.selectedRow) {
                        UiRenderer.drawScrollingLabel(this.entries[row].name, 23, y, listWidth - 33 - UiConfig.charWidth * 3, g);
                     } else {
                        g.setClip(0, y, listWidth - 20 - (UiConfig.charWidth << 1), UiConfig.lineHeight - 2);
                        UiRenderer.drawColoredString(this.entries[row].name, 25, y, g.getColor(), g);
                        g.setClip(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
                     }

                     g.drawString(this.entries[row].spectators, listWidth - 10, y, 24);
                  } else {
                     UiRenderer.drawColoredString(this.entries[row].name, 25, y, 0, g);
                  }

                  y += UiConfig.lineHeight;
               }

               // A scroll thumb appears only when there are more entries than rows that fit.
               if (this.visibleRows < this.entries.length) {
                  UiRenderer.drawScrollThumb(listWidth - 8, UiConfig.lineHeight + 8, 7, listHeight - 16, this.selectedRow, this.entries.length, g);
               }
            }
            break;
         }
      }

      UiRenderer.drawNameTags("确定", "返回", g);
      if (GameScreen.waitingReply) {
         UiRenderer.drawCenteredMessage(null, g);
      }

   }

   /**
    * Reads the bracket message: an entry count, the title, then for each entry its number, name
    * and state byte, where entry i fills slot i + 1. It switches to mode 0 and game state 55 and
    * clears waitingReply, so input resumes.
    */
   public final void loadEntries(Message p) {
      this.entries = new GroupEntry[p.readByte()];
      this.title = p.readString();

      for(int i = 0; i < this.entries.length; ++i) {
         this.entries[i] = new GroupEntry();
         this.entries[i].number = p.readByte();
         this.entries[i].name = p.readString();
         this.entries[i].state = p.readByte();
      }

      this.mode = 0;
      GameScreen.getInstance().setGameState((byte)55);
      GameScreen.waitingReply = false;
   }

   /**
    * Draws one square bracket slot whose size is the slot image's width. When paint asks for it,
    * the slot's rectangle is stored at buttonRects[index - 1], and the slot matching cursorIndex
    * gets corner marks. If an entry exists for the slot, its number is drawn vertically centred,
    * and a red cross marks any state other than 1.
    */
   private void drawSlot(int x, int y, byte index, Graphics g) {
      byte size = (byte)ImageCache.slotImage.getWidth();
      g.drawImage(ImageCache.slotImage, x, y, 20);
      if (this.rebuildHitBoxes) {
         GameScreen.getInstance().buttonRects[index - 1][0] = x;
         GameScreen.getInstance().buttonRects[index - 1][1] = y;
         GameScreen.getInstance().buttonRects[index - 1][2] = size;
         GameScreen.getInstance().buttonRects[index - 1][3] = size;
      }

      if (index == this.cursorIndex) {
         UiRenderer.drawMiniCorners(x - 1, y - 1, size + 2, size + 2, g);
      }

      if (this.entries != null && index - 1 < this.entries.length) {
         int digitsY = y + (size - ImageCache.digitsImage.getHeight() >> 1);
         byte number = this.entries[index - 1].number;
         boolean active = this.entries[index - 1].state == 1;
         // On big screens, numbers of 10 or more are drawn from two regions. The tens place always
         // uses a fixed 7-pixel region at source x 9; the units digit uses an 8-pixel cell at
         // (number % 10) * 8, so 13 uses source x 24. Otherwise drawNumberImages centres the
         // number, given 8 on big screens and 6 elsewhere.
         if (number >= 10 && GameScreen.bigScreen) {
            UiRenderer.drawImageRegion(x, digitsY, ImageCache.digitsImage, 9, 0, 7, ImageCache.digitsImage.getHeight(), g);
            UiRenderer.drawImageRegion(x + 7, digitsY, ImageCache.digitsImage, number % 10 << 3, 0, 8, ImageCache.digitsImage.getHeight(), g);
         } else {
            UiRenderer.drawNumberImages(number, x + (size >> 1), digitsY, ImageCache.digitsImage, GameScreen.bigScreen ? 8 : 6, g, 17);
         }

         if (!active) {
            g.setColor(16711680);
            g.drawLine(x, y, x + size, y + size);
            g.drawLine(x, y + size, x + size, y);
         }
      }

   }

   /**
    * Reads the group-list message: an unsigned group count (0 to 255), then for each group a state
    * byte, a tab name and an unsigned entry count. Each entry has a number, two strings and a
    * spectator byte. The two strings are joined around a fixed separator into one display name,
    * and the spectator byte becomes its decimal text. Every entry takes its group's state, which
    * onKey later sends with message 10129.
    */
   public final void loadGroups(Message p) {
      this.groupEntries = new GroupEntry[p.readByte() & 255][];
      this.groupNames = new String[this.groupEntries.length];

      for(int group = 0; group < this.groupEntries.length; ++group) {
         byte groupState = p.readByte();
         this.groupNames[group] = p.readString();
         this.groupEntries[group] = new GroupEntry[p.readByte() & 255];

         for(int i = 0; i < this.groupEntries[group].length; ++i) {
            this.groupEntries[group][i] = new GroupEntry();
            this.groupEntries[group][i].number = p.readByte();
            this.groupEntries[group][i].name = p.readString();
            GroupEntry entry = this.groupEntries[group][i];
            String name = entry.name;
            entry.name = name + "\u042f6VS\u03a8";
            this.groupEntries[group][i].name = this.groupEntries[group][i].name + p.readString();
            this.groupEntries[group][i].spectators = (new StringBuffer()).append(p.readByte()).toString();
            this.groupEntries[group][i].state = groupState;
         }
      }

      // selectedGroup is kept from before while it is below the new group count; the list starts
      // at its first row.
      if (this.selectedGroup >= this.groupEntries.length) {
         this.selectedGroup = 0;
      }

      // Switches to mode 3, showing the selected group from its first row.
      this.entries = this.groupEntries[this.selectedGroup];
      this.scrollOffset = 0;
      this.selectedRow = 0;
      this.mode = 3;
      this.title = "武林大会";
      GameScreen.getInstance().setGameState((byte)55);
   }

   /**
    * Reads a kind byte, where 0 selects sign-up mode 1 and any other value selects mode 2. Then it
    * reads an unsigned entry count and each entry's number and name; the number is what onKey
    * sends back for the selected row.
    */
   public final void loadMode(Message p) {
      byte kind = p.readByte();
      if (kind == 0) {
         this.mode = 1;
         this.title = "武林大会报名参赛";
      } else {
         this.mode = 2;
         this.title = "武林大会对阵详情";
      }

      this.entries = new GroupEntry[p.readByte() & 255];

      for(int i = 0; i < this.entries.length; ++i) {
         this.entries[i] = new GroupEntry();
         this.entries[i].number = p.readByte();
         this.entries[i].name = p.readString();
      }

      this.scrollOffset = 0;
      this.selectedRow = 0;
      GameScreen.getInstance().setGameState((byte)55);
   }

   /**
    * Handles the reply to a request sent from the list modes. It clears waitingReply and then
    * shows a message box for result codes 0, 1, 2, 4 and 5; codes 4 and 5 read one more byte and
    * append it to the text. Any other code, 3 included, shows a failure box with the code
    * appended.
    */
   public static void handleSignupResult(Message p) {
      GameScreen.waitingReply = false;
      GameScreen screen = GameScreen.getInstance();
      byte result = p.readByte();
      switch(result) {
         case 0:
            screen.messageBox.show("温馨提示", "目前还未到报名时间,请您稍后再来吧.", (byte)11);
            return;
         case 1:
            screen.messageBox.show("报名失败", "很抱歉您的等级不能参加本组赛事.", (byte)11);
            return;
         case 2:
            screen.messageBox.show("报名失败", "很抱歉目前本组的报名人数已满,下次早点哦!", (byte)11);
            return;
         case 4: {
            MessageBox box = screen.messageBox;
            String text = new StringBuffer("请牢记您的分组号并留意最新公告,您的组号是:\u042f6").append(p.readByte()).append("\u03a8.").toString();
            box.show("报名成功", text, (byte)11);
            return;
         }
         case 5: {
            MessageBox box = screen.messageBox;
            String text = new StringBuffer("您已经报过名了不能重复报名,您之前的报名号是:\u042f6").append(p.readByte()).append("\u03a8.").toString();
            box.show("温馨提示", text, (byte)11);
            return;
         }
         default: {
            MessageBox box = screen.messageBox;
            String text = new StringBuffer("很抱歉在处理您的报名数据时出现错误,请联系Gm,错误类型=").append(result).toString();
            box.show("报名失败", text, (byte)11);
            return;
         }
      }
   }

   /**
    * Ignored while a reply is awaited. In mode 3, a tap in the header selects the tab under it: on
    * a 240-pixel screen with 3 tabs, x 130 gives 130 / 80 = tab 1. Other taps are matched against
    * the hit boxes that paint stored.
    */
   public final void onPointer(int x, int y) {
      if (!GameScreen.waitingReply) {
         GameScreen screen = GameScreen.getInstance();
         if (this.mode == 3 && y < UiConfig.lineHeight) {
            if (this.groupNames != null) {
               // The tab index follows the equal-width tabs drawn by paint; the pixels the
               // division leaves at the right edge belong to the last tab.
               this.selectedGroup = Math.min(x / (GameScreen.getScreenWidth() / this.groupNames.length), this.groupNames.length - 1);
               this.entries = this.groupEntries[this.selectedGroup];
               this.scrollOffset = 0;
               this.selectedRow = 0;
               this.visibleRows = -1;
               screen.buttonRects = null;
            }

         } else {
            switch (this.mode) {
               case 0:
                  // Mode 0 boxes are indexed by slot number - 1, and the column search turns the
                  // slot back into a column and row; a tap on slot 22 selects column 7, row 1.
                  // Tapping the slot that is already highlighted acts as key -5, which in mode 0
                  // leaves the screen.
                  for(int box = 0; screen.buttonRects != null && box < screen.buttonRects.length; ++box) {
                     if (UiRenderer.isInsideRect(x, y, screen.buttonRects[box][0], screen.buttonRects[box][1], screen.buttonRects[box][2], screen.buttonRects[box][3])) {
                        int slot = box + 1;

                        for(int column = 0; column < this.columnStarts.length; ++column) {
                           if (slot >= this.columnStarts[column] && slot < this.columnStarts[column] + this.columnSizes[column]) {
                              int row = slot - this.columnStarts[column];
                              int index = this.columnStarts[column] + row;
                              if (index == this.cursorIndex) {
                                 this.onKey(-5);
                                 return;
                              }

                              this.selectedGroup = column;
                              this.selectedRow = row;
                              this.cursorIndex = index;
                              return;
                           }
                        }

                        return;
                     }
                  }

                  return;
               case 1:
               case 2:
               case 3:
                  // List boxes are indexed by screen position, and scrollOffset is the selected
                  // row's screen position, so a tap is replayed as that many up or down key
                  // presses. A tap on the selected row acts as key -5 and sends its request.
                  for(int box = 0; this.entries != null && screen.buttonRects != null && box < screen.buttonRects.length; ++box) {
                     if (UiRenderer.isInsideRect(x, y, screen.buttonRects[box][0], screen.buttonRects[box][1], screen.buttonRects[box][2], screen.buttonRects[box][3])) {
                        int offset = this.scrollOffset;
                        if (box < offset) {
                           for(int step = 0; step < offset - box; ++step) {
                              this.onKey(-1);
                           }
                        } else if (box > offset) {
                           for(int step = 0; step < box - offset; ++step) {
                              this.onKey(-2);
                           }
                        } else {
                           this.onKey(-5);
                        }

                        return;
                     }
                  }

                  return;
            }
         }
      }
   }

   /**
    * Leaves the screen by switching the game to state 30 and dropping the screen's
    * tournamentScreen reference.
    */
   private static void returnToMain() {
      GameScreen screen = GameScreen.getInstance();
      screen.setGameState((byte)30);
      screen.tournamentScreen = null;
   }
}
