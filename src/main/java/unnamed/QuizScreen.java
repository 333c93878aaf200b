/*
 * Runs a timed four-answer quiz and the reward pick that follows it on a MIDP canvas, driven by
 * server messages. handleSession stores the session token, handleReply reads a new question, a
 * reward list or a claim outcome, and handleItemReply applies a help item. Each of these replies
 * clears GameScreen.waitingReply, which every input handler checks before acting. An answer starts
 * a 20-paint flash in paintSpecialQuestion, and its last tick sends the result through sendResult,
 * so painting triggers the request for the next question. The paint methods also fill the slot
 * positions, hit boxes and scroll caches that the pointer and key handlers read afterwards.
 */
package unnamed;

import cn.jalbevik.mgup.client.GameClientBase;
import cn.jalbevik.mgup.client.Message;
import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class QuizScreen {
   private GameScreen canvas = GameScreen.getInstance();
   /**
    * Read once at construction; it picks the larger sprite sizes and a three-part vertical layout
    * instead of a two-part one.
    */
   private boolean bigScreen = GameScreen.bigScreen;

   // shared UI and flow state
   private int selectedIndex = 0;
   /**
    * Each row holds the x and y of one slot: reward slots on the reward screen, item slots on the
    * question screen. Both paints rewrite these, and the selection corners and pointer boxes are
    * derived from them.
    */
   private int[][] optionPositions = new int[4][2];
   /**
    * Whole seconds on the countdown. Each new question resets it to 10, and handleItemReply
    * replaces it with the seconds still left when the item was used.
    */
   private int timeLimit = 10;
   /**
    * Remaining seconds as decimal text from the latest unpaused paint. handleItemReply parses it
    * back with Integer.parseInt, so it must hold a number by then.
    */
   private String timeText;
   private long startTime;
   /**
    * While true, the countdown text is frozen and the timeout penalty cannot fire again; an
    * answer, an item request or a sent result sets it.
    */
   private boolean timerPaused = false;
   /**
    * Recomputed on every onSpecialKey call: true when the selection is on an item slot (4 to 7),
    * which changes what the number keys 1 to 4 do.
    */
   private boolean onItemRow = false;
   /**
    * Set only by sendResult when no chances remain; it picks the failure result text and hides the
    * second soft-key label on the reward screen.
    */
   private boolean outOfAttempts = false;
   private boolean challengeFinished = false;
   /**
    * The goods block is read only on the first question reply, so later replies must not carry it.
    */
   private boolean firstLoad = true;
   /**
    * One flag per answer option, set by the help items and cleared for each new question;
    * eliminated options are drawn with a bar over their text.
    */
   private boolean[] eliminated = new boolean[4];
   private Image littleStarImage;
   private Image rightOrWrongImage;

   // question payload state
   private String sessionToken;
   /**
    * Raised each time the player continues to another set of questions from the reward screen;
    * every quiz packet carries it.
    */
   private short sequence = 0;
   /**
    * Counts questions received in the current set and is sent with each result. Continuing from
    * the reward screen resets it to 0.
    */
   private short round = 0;
   /**
    * Lost on each wrong answer or timeout. Once below 1, sendResult writes -1 instead of the
    * round.
    */
   private byte chances = 3;
   private short score;
   private int difficulty;
   /**
    * Initial question and option texts until the first question reply overwrites them. options
    * must keep four entries, since handleReply writes indices 0 to 3.
    */
   private String question = "按什么键可以装备到身上";
   private String[] options = new String[]{"1.ok键", "2.c键", "3.左软键", "4.右软键"};
   private String[] wrappedOptions;
   /**
    * One-based number of the right option (1 to 4), compared with selectedIndex + 1.
    */
   private byte correctAnswer;
   /**
    * The four help items, with slot index = selectedIndex - 4. Their counts drop locally after
    * each successful use.
    */
   private Sprite[] goodsSlots = new Sprite[4];

   // reward state
   private Sprite[] rewardItems = new Sprite[4];
   private int experience;
   private int gold;
   /**
    * Index 0 is shown when the challenge finished, 2 when no chances remain, and 1 otherwise.
    */
   private String[] resultMessages = new String[]{"完成任务", "继续任务", "任务失败"};

   // layout and input caches
   private String[] displayLines;
   /**
    * Index into wrappedOptions of the first line of the highlighted option. The first visible line
    * is scrollOffset - scrollTarget.
    */
   private int scrollOffset = 0;
   /**
    * Row of the highlight inside the visible window, kept between 0 and visibleRows - 1.
    */
   private int scrollTarget = 0;
   /**
    * Option lines that fit under the question; -1 until the first paintSpecialQuestion computes
    * it.
    */
   private int visibleRows = -1;
   private boolean[] wrongMarks = null;
   /**
    * Pointer boxes of the option rows. They are built on the first paint after a new question
    * arrives, because handleReply sets them to null.
    */
   private int[][] hitBoxes = null;
   /**
    * Pointer box of the highlighted option, rewritten on every paint; taps inside it submit the
    * answer.
    */
   private int[] cursorBounds = new int[4];

   // feedback state
   private byte flashTicks = -1;
   /**
    * The timeout penalty applies only while this is set; it is set again when a flash ends.
    */
   private boolean pendingReset = true;
   private boolean lastCorrect = true;

   public QuizScreen() {
      super();
      // Both images are loaded once per screen instance and used only by paintSpecialQuestion.
      this.littleStarImage = ImageCache.loadImage("/image/littlestar.png");
      this.rightOrWrongImage = ImageCache.loadImage("/image/rightornot.png");
   }

   /**
    * Stores the token that every quiz packet carries, then switches the canvas to state 53. It
    * must run before any packet is built here.
    */
   public final void handleSession(Message response) {
      this.sessionToken = response.readString();
      this.canvas.setGameState((byte) 53);
   }

   /**
    * Fields are read in strict order: score, status, then a block chosen by status. Status 1 holds
    * a question, status 4 holds a claim result, and any other status holds a reward list. Status 3
    * also marks the challenge finished and then takes the reward-list path.
    */
   public final void handleReply(Message response) {
      this.score = response.readShort();
      byte status;
      if ((status = response.readByte()) == 3) {
         this.challengeFinished = true;
         System.out.println("\u6311\u6218\u7ed3\u675f");
      }

      if (status == 1) {
         this.correctAnswer = response.readByte();
         this.difficulty = response.readByte();
         this.question = response.readString();

         // Each option gets its one-based number and a separator in front, e.g. option index 2
         // with text "abc" becomes "3、abc".
         for (int i = 0; i < 4; ++i) {
            this.options[i] = (new StringBuffer(String.valueOf(i + 1))).append("、").append(response.readString()).toString();
         }

         // Each goods entry is read as a long id, a count byte and an icon byte.
         if (this.firstLoad) {
            for (int i = 0; i < 4; ++i) {
               Sprite item = new Sprite();
               item.spriteId = response.readLong();
               item.count = response.readByte();
               item.iconId = response.readByte();
               // An icon byte of -1 means no icon, so no image is loaded and the paint draws only
               // the frame.
               if (item.iconId != -1) {
                  // The & 255 reads the icon byte as unsigned, so -56 loads "/image/item/200.png".
                  item.image = ImageCache.loadImage((new StringBuffer("/image/item/")).append(item.iconId & 255).append(".png").toString());
               }

               this.goodsSlots[i] = item;
            }

            this.firstLoad = false;
         }

         ++this.round;
         // Clearing the cached pointer boxes makes the next paint rebuild them for the new option
         // layout.
         this.cursorBounds = new int[4];
         this.hitBoxes = null;
         // The question wraps 25 px narrower than the screen to leave room for the panel margins.
         this.displayLines = UiRenderer.wrapText(this.question, GameScreen.getScreenWidth() - 25, UiConfig.font);
         // Restarting the clock, the limit, the selection and the scroll here gives every question
         // a full 10 seconds with the cursor on the first option.
         this.startTime = System.currentTimeMillis();
         this.timeLimit = 10;
         this.selectedIndex = 0;
         this.scrollOffset = 0;
         this.scrollTarget = 0;

         for (int i = 0; i < 4; ++i) {
            this.eliminated[i] = false;
         }

         this.canvas.setGameState((byte) 54);
      } else if (status != 4) {
         // Reward entries are read as a long id, an icon byte, a count byte and a label, a
         // different order from the goods block above.
         byte rewardCount = response.readByte();
         this.rewardItems = new Sprite[rewardCount];

         for (int i = 0; i < rewardCount; ++i) {
            Sprite item = new Sprite();
            item.spriteId = response.readLong();
            item.iconId = response.readByte();
            item.image = ImageCache.loadImage((new StringBuffer("/image/item/")).append(item.iconId & 255).append(".png").toString());
            item.count = response.readByte();
            item.label = response.readString();
            this.rewardItems[i] = item;
         }

         // Experience and gold come after the item list and are drawn as digit images by
         // paintQuestion.
         this.experience = response.readInt();
         this.gold = response.readInt();
         this.selectedIndex = 0;
         this.canvas.setGameState((byte) 73);
         // The finished flag is checked before the out-of-chances flag, so a finished challenge
         // shows message 0 even when no chances remain.
         if (this.challengeFinished) {
            this.displayLines = UiRenderer.wrapText(this.resultMessages[0], GameScreen.getScreenWidth() - 15, UiConfig.font);
         } else if (this.outOfAttempts) {
            this.displayLines = UiRenderer.wrapText(this.resultMessages[2], GameScreen.getScreenWidth() - 15, UiConfig.font);
         } else {
            this.displayLines = UiRenderer.wrapText(this.resultMessages[1], GameScreen.getScreenWidth() - 15, UiConfig.font);
         }
      } else {
         // Status 4 carries a second byte naming the claim outcome, and each outcome shows a
         // different notice. An unknown value shows nothing, and the screen closes in every case.
         if ((status = response.readByte()) == 0) {
            this.canvas.messageBox.show(null, "\u83b7\u53d6\u6210\u529f\uff0c\u7269\u54c1\u5df2\u8fd4\u56de\u80cc\u5305\uff01", (byte) 19);
         } else if (status == 1) {
            this.canvas.messageBox.show(null, "\u83b7\u53d6\u6210\u529f\uff0c\u80cc\u5305\u5df2\u6ee1\uff0c\u8bf7\u63a5\u6536\u90ae\u4ef6\u83b7\u53d6\u7269\u54c1\uff01", (byte) 19);
         } else if (status == 2) {
            this.canvas.messageBox.show(null, "\u83b7\u53d6\u5956\u52b1\u6210\u529f\uff01", (byte) 19);
         }

         this.exitScreen();
      }

      // Every reply path ends here: the countdown resumes and input is unblocked.
      this.timerPaused = false;
      GameScreen.waitingReply = false;
   }

   /**
    * Answers a help-item request sent by useItem. selectedIndex is still the item slot (4 to 7)
    * because input stays blocked while the reply is pending. Status 0 applies the item, and 1 and
    * 2 show notices.
    */
   public final void handleItemReply(Message response) {
      byte status = response.readByte();
      // Freezes the seconds left into timeLimit, so the restart of startTime below continues from
      // there. For example, 7 seconds left become timeLimit 7, or 17 with the first item.
      this.timeLimit = Integer.parseInt(this.timeText);
      if (status == 0) {
         if (this.selectedIndex == 4) {
            this.timeLimit += 10;
         } else if (this.selectedIndex == 5) {
            // Removes one wrong option by trying frameTick % 4 up to ten times. It gives up early
            // when hasCandidate finds no wrong option left, so it can also end without removing
            // any.
            int tries = 0;

            while (true) {
               if (!this.hasCandidate() || tries++ >= 10) {
                  break;
               }

               // frameTick is advanced here as well, so successive picks differ even within one
               // call.
               int pick = GameScreen.frameTick++ % 4;
               if (pick + 1 != this.correctAnswer && !this.eliminated[pick]) {
                  this.eliminated[pick] = true;
                  break;
               }
            }
         } else if (this.selectedIndex == 6) {
            // Holds the one-based number of the first option removed, so the second pick must be a
            // different wrong option.
            int lastRemoved = -1;
            if (this.hasCandidate()) {
               boolean hasEliminated = false;

               int idx;
               for (idx = 0; idx < 4; ++idx) {
                  if (this.eliminated[idx]) {
                     hasEliminated = true;
                     break;
                  }
               }

               // If any option is already gone, every wrong option is removed at once, which
               // leaves only the correct one.
               if (hasEliminated) {
                  for (idx = 0; idx < 4; ++idx) {
                     if (idx + 1 != this.correctAnswer) {
                        this.eliminated[idx] = true;
                     }
                  }
               } else {
                  int tries = 0;

                  // With none removed yet, up to ten picks try to remove two distinct wrong
                  // options. The break comes on the second success.
                  while (tries++ < 10) {
                     int pick = GameScreen.frameTick++ % 4;
                     if (pick + 1 != this.correctAnswer && pick + 1 != lastRemoved) {
                        this.eliminated[pick] = true;
                        if (lastRemoved != -1) {
                           break;
                        }

                        lastRemoved = pick + 1;
                     }
                  }
               }
            }
         } else if (this.selectedIndex == 7) {
            // This item counts as answering: the current round is sent at once without the
            // right/wrong flash.
            this.sendResult();
         }

         // The slot index comes from selectedIndex - 4, so item 5 uses slot 1. The count is only
         // lowered locally.
         this.goodsSlots[this.selectedIndex - 4].count--;
      } else if (status == 1) {
         this.canvas.messageBox.show(null, "\u8be5\u9526\u56ca\u7528\u5b8c\uff0c\u4e0d\u80fd\u4f7f\u7528\uff01", (byte) 19);
      } else if (status == 2) {
         this.canvas.messageBox.show(null, "\u4f7f\u7528\u5931\u8d25\uff01", (byte) 19);
      }

      this.startTime = System.currentTimeMillis();
      // After the last item, a result request is outstanding, so the timer stays paused and input
      // stays blocked. Every other case resumes both.
      this.timerPaused = status == 0 && this.selectedIndex == 7;
      // Selection and scroll return to the first option after any item reply.
      this.selectedIndex = 0;
      this.scrollOffset = 0;
      this.scrollTarget = 0;
      GameScreen.waitingReply = this.timerPaused;
   }

   /**
    * True while at least one wrong option is still selectable. The help items use it to stop
    * picking when nothing is left to remove.
    */
   private boolean hasCandidate() {
      for (int i = 0; i < 4; ++i) {
         if (!this.eliminated[i] && i + 1 != this.correctAnswer) {
            return true;
         }
      }

      return false;
   }

   /**
    * Draws the reward screen: the result text in the upper panel, experience and gold, the four
    * reward slots with icons and counts, the selected reward's label and the soft-key labels.
    */
   public final void paintQuestion(Graphics g) {
      g.setColor(5995907);
      g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
      int width = GameScreen.getScreenWidth();
      byte headerHeight = UiConfig.lineHeight;
      UiRenderer.drawTiledImage(0, 0, width, headerHeight, ImageCache.titleBar, 0, 0, ImageCache.titleBar.getWidth(), ImageCache.titleBar.getHeight(), g);
      g.setColor(592137);
      g.drawString("问答结束", 7, 2, 20);
      int top = headerHeight;
      int sectionHeight;
      // The space between the title bar and the soft-key bar is split into thirds (upper panel
      // gets two) or halves. For example, height 320, header 20 and soft-key image 14 give (320 -
      // 20 - 20) / 3 = 93, so the upper panel is 186 px.
      if (this.bigScreen) {
         sectionHeight = (GameScreen.getScreenHeight() - top - (ImageCache.softKeyImage.getHeight() + 6)) / 3;
      } else {
         sectionHeight = (GameScreen.getScreenHeight() - top - (ImageCache.softKeyImage.getHeight() + 6)) / 2;
      }

      UiRenderer.drawTiledImage(0, top, width, this.bigScreen ? sectionHeight << 1 : sectionHeight, ImageCache.panelTile, 0, 0, ImageCache.panelTile.getWidth(), ImageCache.panelTile.getHeight(), g);

      // Result lines are stacked 15 px apart from 5 px below the panel top.
      for (int line = 0; line < this.displayLines.length; ++line) {
         g.drawString(this.displayLines[line], 7, top + line * 15 + 5, 20);
      }

      int y = top + (this.bigScreen ? sectionHeight << 1 : sectionHeight);
      UiRenderer.drawTiledImage(0, y, width, sectionHeight, ImageCache.panelTile, 0, 0, ImageCache.panelTile.getWidth(), ImageCache.panelTile.getHeight(), g);
      y += 5;
      g.drawString("请选择一下奖励", width / 2, y, 17);
      y += 20;
      g.setColor(1326079);
      g.drawString("经验", this.bigScreen ? 8 : 6, y - 5 + (this.bigScreen ? 2 : 0), 20);
      // Digits are drawn from the numberDigits strip, 8 px wide on big screens and 6 px otherwise.
      UiRenderer.drawNumberImages(this.experience, 30 + (this.bigScreen ? 2 : 0), y, ImageCache.numberDigits, this.bigScreen ? 8 : 6, g, 20);
      UiRenderer.drawImageRegion(width / 2 + 5, y, ImageCache.divider, 0, 0, ImageCache.divider.getWidth(), ImageCache.divider.getHeight(), g);
      UiRenderer.drawNumberImages(this.gold, width / 2 + 6 + ImageCache.divider.getWidth(), y, ImageCache.numberDigits, this.bigScreen ? 8 : 6, g, 20);
      y += 25;
      // The shared canvas.buttonRects is filled only by the paint that finds it null, and only on
      // pointer devices.
      boolean cacheBoxes = false;
      if (this.canvas.buttonRects == null && GameScreen.pointerEventsSupported) {
         this.canvas.buttonRects = new int[4][4];
         cacheBoxes = true;
      }

      for (int slot = 0; slot < 4; ++slot) {
         // Slots sit a quarter screen apart; with width 240 their x values are 8, 68, 128 and 188.
         this.optionPositions[slot][0] = width / 4 * slot + 8;
         this.optionPositions[slot][1] = y;
         // Each slot draws its own cell of optionSheet: the source x is (slot + 1) * 8 on big
         // screens, giving 8, 16, 24 and 32.
         UiRenderer.drawImageRegion(this.optionPositions[slot][0], this.optionPositions[slot][1], ImageCache.optionSheet, this.bigScreen ? slot + 1 << 3 : (slot + 1) * 6, 0, this.bigScreen ? 8 : 6, this.bigScreen ? 12 : 9, g);
         UiRenderer.drawImageRegion(this.optionPositions[slot][0] + (this.bigScreen ? 8 : 6) + 2, this.optionPositions[slot][1] - 7, ImageCache.iconSheet, 0, 0, this.bigScreen ? 20 : 18, this.bigScreen ? 20 : 18, g);
         if (cacheBoxes) {
            this.canvas.buttonRects[slot][0] = this.optionPositions[slot][0] + (this.bigScreen ? 8 : 6) + 2;
            this.canvas.buttonRects[slot][1] = this.optionPositions[slot][1] - 7;
            this.canvas.buttonRects[slot][2] = this.bigScreen ? 20 : 18;
            this.canvas.buttonRects[slot][3] = this.bigScreen ? 20 : 18;
         }
      }

      // Reward icons are offset 1 or 2 px into the frames drawn above. The loop runs over the
      // reward count, not over four.
      for (int slot = 0; slot < this.rewardItems.length; ++slot) {
         UiRenderer.drawImageRegion(this.optionPositions[slot][0] + (this.bigScreen ? 8 : 6) + 2 + (this.bigScreen ? 2 : 1), this.optionPositions[slot][1] - 7 + (this.bigScreen ? 2 : 1), this.rewardItems[slot].image, 0, 0, this.bigScreen ? 20 : 18, this.bigScreen ? 20 : 18, g);
         if (this.rewardItems[slot].count > 1) {
            // Counts above 9 add a tens digit 10 px from the icon's right edge, and the units
            // digit sits 5 px from it. Each digit is a 5 px cell of smallDigits, e.g. a count of
            // 23 uses source x 10 and 15.
            if (this.rewardItems[slot].count > 9) {
               UiRenderer.drawImageRegion(this.optionPositions[slot][0] + (this.bigScreen ? 8 : 6) + 3 + this.rewardItems[slot].image.getWidth() - 10, this.optionPositions[slot][1] - 6 + this.rewardItems[slot].image.getHeight() - ImageCache.smallDigits.getHeight(), ImageCache.smallDigits, 5 * (this.rewardItems[slot].count / 10 % 10), 0, 5, ImageCache.smallDigits.getHeight(), g);
            }

            UiRenderer.drawImageRegion(this.optionPositions[slot][0] + (this.bigScreen ? 8 : 6) + 3 + this.rewardItems[slot].image.getWidth() - 5, this.optionPositions[slot][1] - 6 + this.rewardItems[slot].image.getHeight() - ImageCache.smallDigits.getHeight(), ImageCache.smallDigits, 5 * (this.rewardItems[slot].count % 10), 0, 5, ImageCache.smallDigits.getHeight(), g);
         }
      }

      y += 17;
      g.setColor(0);
      // The label is drawn only when the selection points at an existing reward, since the server
      // may send fewer than four.
      if (this.rewardItems != null && this.selectedIndex < this.rewardItems.length && this.rewardItems[this.selectedIndex] != null) {
         UiRenderer.drawColoredString(this.rewardItems[this.selectedIndex].label, 11, y, 0, g);
      }

      if (this.selectedIndex == 0) {
         UiRenderer.drawMiniCorners(this.optionPositions[0][0] + (this.bigScreen ? 8 : 6) + 2 - 1, this.optionPositions[0][1] - 7 - 1, 20, 20, g);
      } else if (this.selectedIndex == 1) {
         UiRenderer.drawMiniCorners(this.optionPositions[1][0] + (this.bigScreen ? 8 : 6) + 2 - 1, this.optionPositions[1][1] - 7 - 1, 20, 20, g);
      } else if (this.selectedIndex == 2) {
         UiRenderer.drawMiniCorners(this.optionPositions[2][0] + (this.bigScreen ? 8 : 6) + 2 - 1, this.optionPositions[2][1] - 7 - 1, 20, 20, g);
      } else if (this.selectedIndex == 3) {
         UiRenderer.drawMiniCorners(this.optionPositions[3][0] + (this.bigScreen ? 8 : 6) + 2 - 1, this.optionPositions[3][1] - 7 - 1, 20, 20, g);
      }

      // The second soft-key label is shown only while the player can still continue.
      if (!this.outOfAttempts && !this.challengeFinished) {
         UiRenderer.drawNameTags("确定", "继续", g);
      } else {
         UiRenderer.drawNameTags("确定", null, g);
      }

      // While a request is pending, a centred notice is drawn over the screen.
      if (GameScreen.waitingReply) {
         UiRenderer.drawCenteredMessage(null, g);
      }

   }

   /**
    * The first tap on a reward box selects it, and a second tap on the same box confirms through
    * the -6 key path. It relies on canvas.buttonRects having been filled by a paint.
    */
   public final void onPointerPressed(int x, int y) {
      if (!GameScreen.waitingReply) {
         for (int i = 0; i < this.canvas.buttonRects.length; ++i) {
            if (UiRenderer.isInsideRect(x, y, this.canvas.buttonRects[i][0], this.canvas.buttonRects[i][1], this.canvas.buttonRects[i][2], this.canvas.buttonRects[i][3])) {
               if (this.selectedIndex == i) {
                  this.onKey(-6);
               } else {
                  this.selectedIndex = i;
               }
               break;
            }
         }

      }
   }

   /**
    * Reward-screen keys. -7 asks for the next set of questions, -6 and -5 claim the selected
    * reward, -3 and -4 move the selection with wrap-around, and keys 1 to 4 select directly.
    */
   public final void onKey(int keyCode) {
      if (!GameScreen.waitingReply) {
         Message packet;
         switch (keyCode) {
            case -7:
               // Continuing is allowed only while chances remain and the challenge is not
               // finished. It starts a new set: sequence goes up and the round is reset to 0
               // before being written.
               if (!this.outOfAttempts && !this.challengeFinished) {
                  ++this.sequence;
                  this.round = 0;
                  (packet = GameClientBase.newPacket(10208)).writeShort(this.round);
                  packet.writeShort(this.sequence);
                  packet.writeString(this.sessionToken);
                  GameScreen.getInstance().gameLogic.sendPacket(packet);
                  GameScreen.waitingReply = true;
               }
               break;
            case -6:
            case -5:
               (packet = GameClientBase.newPacket(10208)).writeShort((short) -2);
               packet.writeShort(this.sequence);
               packet.writeString(this.sessionToken);
               if (this.rewardItems != null && this.selectedIndex < this.rewardItems.length && this.rewardItems[this.selectedIndex] != null) {
                  packet.writeLong(this.rewardItems[this.selectedIndex].spriteId);
               } else {
                  // With no reward at the selection, -1000 is sent in place of an id.
                  packet.writeLong(-1000L);
               }

               GameScreen.getInstance().gameLogic.sendPacket(packet);
               GameScreen.waitingReply = true;
               break;
            // Selection wraps 3 → 0 moving forward and 0 → 3 moving back.
            case -4:
               if (this.selectedIndex == 3) {
                  this.selectedIndex = 0;
               } else {
                  ++this.selectedIndex;
               }
               break;
            case -3:
               if (this.selectedIndex == 0) {
                  this.selectedIndex = 3;
               } else {
                  --this.selectedIndex;
               }
               break;
            case Canvas.KEY_NUM1:
               this.selectedIndex = 0;
               break;
            case Canvas.KEY_NUM2:
               this.selectedIndex = 1;
               break;
            case Canvas.KEY_NUM3:
               this.selectedIndex = 2;
               break;
            case Canvas.KEY_NUM4:
               this.selectedIndex = 3;
         }

      }
   }

   /**
    * Returns the pixel height of the highlight panel for the selected option. It wraps the
    * option's text and drops lines until the panel ends above the bottom of the question area
    * minus 5. For example, startY 150, row 15, three lines and bound 160 shrink to 0 lines and
    * return 0.
    */
   private int measureLines(int lineHeight, int startY) {
      int sectionHeight;
      if (this.bigScreen) {
         sectionHeight = (GameScreen.getScreenHeight() - UiConfig.lineHeight - (ImageCache.softKeyImage.getHeight() + 6)) / 3;
      } else {
         sectionHeight = GameScreen.getScreenHeight() - UiConfig.lineHeight - (ImageCache.softKeyImage.getHeight() + 6) >> 1;
      }

      int lowerBound = (this.bigScreen ? UiConfig.lineHeight + (sectionHeight << 1) : UiConfig.lineHeight + sectionHeight) - 5;
      int lineCount;
      // On an item slot (4 to 7), the option with the same index minus 4 is measured.
      if (this.selectedIndex > 3) {
         lineCount = UiRenderer.wrapText(this.options[this.selectedIndex - 4], GameScreen.getScreenWidth() - 6 - ImageCache.arrowImage.getWidth(), UiConfig.font).length;
      } else {
         lineCount = UiRenderer.wrapText(this.options[this.selectedIndex], GameScreen.getScreenWidth() - 6 - ImageCache.arrowImage.getWidth(), UiConfig.font).length;
      }

      while(startY + lineCount * lineHeight > lowerBound) {
         --lineCount;
      }

      return lineCount * lineHeight;
   }

   /**
    * Draws the question screen and also updates state. It rebuilds the wrapped option lines, sets
    * visibleRows and cursorBounds, runs the countdown and its timeout penalty, and counts down the
    * answer flash, sending the result when the flash ends. Key and pointer handling read what this
    * paint leaves behind.
    */
   public final void paintSpecialQuestion(Graphics g) {
      g.setColor(5995907);
      g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
      int width = GameScreen.getScreenWidth();
      byte headerHeight = UiConfig.lineHeight;
      UiRenderer.drawTiledImage(0, 0, width, headerHeight, ImageCache.titleBar, 0, 0, ImageCache.titleBar.getWidth(), ImageCache.titleBar.getHeight(), g);
      g.setColor(0);
      g.drawString("特殊任务问答", 7, 2, 20);
      int y = headerHeight;
      int sectionHeight;
      if (this.bigScreen) {
         sectionHeight = (GameScreen.getScreenHeight() - y - (ImageCache.softKeyImage.getHeight() + 6)) / 3;
      } else {
         // The same split as paintQuestion; >> 1 halves the non-negative remaining height.
         sectionHeight = GameScreen.getScreenHeight() - y - (ImageCache.softKeyImage.getHeight() + 6) >> 1;
      }

      UiRenderer.drawTiledImage(0, y, width, this.bigScreen ? sectionHeight << 1 : sectionHeight, ImageCache.panelTile, 0, 0, ImageCache.panelTile.getWidth(), ImageCache.panelTile.getHeight(), g);
      UiRenderer.drawTiledImage(0, this.bigScreen ? y + (sectionHeight << 1) : y + sectionHeight, width, sectionHeight, ImageCache.panelTile, 0, 0, ImageCache.panelTile.getWidth(), ImageCache.panelTile.getHeight(), g);
      g.setColor(592137);

      for (int line = 0; line < this.displayLines.length; ++line) {
         g.drawString(this.displayLines[line], 10, y + 4, 20);
         // Rows step lineHeight - 1 on big screens and lineHeight - 5 otherwise; the option rows
         // and the key scrolling use the same step.
         y += this.bigScreen ? UiConfig.lineHeight - 1 : UiConfig.lineHeight - 5;
      }

      // Rows that fit in the upper panel minus the question lines. For example, panel 186 and step
      // 19 give 9 rows, so 3 question lines leave 6 for options.
      this.visibleRows = (this.bigScreen ? sectionHeight << 1 : sectionHeight) / (this.bigScreen ? UiConfig.lineHeight - 1 : UiConfig.lineHeight - 5) - this.displayLines.length;
      int firstRow = this.scrollOffset - this.scrollTarget;
      if (firstRow < 0) {
         firstRow = 0;
      }

      int innerWidth = width - 30;
      int lineCount = 0;

      // All options are wrapped twice, first to size the arrays and then to fill them, so every
      // wrapped line gets its own strike mark.
      for (int opt = 0; opt < this.options.length; ++opt) {
         lineCount += UiRenderer.wrapText(this.options[opt], innerWidth, UiConfig.font).length;
      }

      this.wrappedOptions = new String[lineCount];
      this.wrongMarks = new boolean[lineCount];
      int lineIndex = 0;

      for (int opt = 0; opt < this.options.length; ++opt) {
         String[] lines = UiRenderer.wrapText(this.options[opt], innerWidth, UiConfig.font);

         for (int part = 0; part < lines.length; ++part) {
            this.wrappedOptions[lineIndex] = lines[part];
            if (this.eliminated[opt]) {
               this.wrongMarks[lineIndex] = true;
            } else {
               this.wrongMarks[lineIndex] = false;
            }

            ++lineIndex;
         }
      }

      boolean cacheRows = false;
      // The boxes array is sized by visibleRows and indexed by absolute row number.
      if (this.hitBoxes == null && GameScreen.pointerEventsSupported) {
         this.hitBoxes = new int[this.visibleRows][4];
         cacheRows = true;
      }

      y += 2;

      // Only the window from firstRow to firstRow + visibleRows is drawn.
      for (int row = firstRow; row < firstRow + this.visibleRows && this.wrappedOptions != null && row < this.wrappedOptions.length; ++row) {
         // The highlight is drawn at the option's first line, and measureLines sizes it to cover
         // the option's wrapped lines that fit.
         if (row == this.scrollOffset) {
            UiRenderer.drawCursor(6, y + 3, g);
            UiRenderer.drawPanel(21, y, width - 30, this.measureLines(this.bigScreen ? UiConfig.lineHeight - 1 : UiConfig.lineHeight - 5, y), g);
            if (GameScreen.pointerEventsSupported) {
               this.cursorBounds[0] = 21;
               this.cursorBounds[1] = y;
               this.cursorBounds[2] = width - 30;
               this.cursorBounds[3] = this.measureLines(this.bigScreen ? UiConfig.lineHeight - 1 : UiConfig.lineHeight - 5, y);
            }
         }

         if (cacheRows) {
            this.hitBoxes[row][0] = 21;
            this.hitBoxes[row][1] = y;
            this.hitBoxes[row][2] = width - 30;
            // Row boxes use the full lineHeight on big screens but the shorter step on small ones.
            this.hitBoxes[row][3] = this.bigScreen ? UiConfig.lineHeight : UiConfig.lineHeight - 5;
         }

         g.setColor(592137);
         g.drawString(this.wrappedOptions[row], 22, y, 20);
         // All lines of an eliminated option get a 5 px bar drawn across their text width.
         if (this.wrongMarks[row]) {
            g.setColor(16711680);
            g.fillRect(22, y + 5, UiConfig.font.stringWidth(this.wrappedOptions[row]), 5);
         }

         g.setColor(592137);
         y += this.bigScreen ? UiConfig.lineHeight - 1 : UiConfig.lineHeight - 5;
      }

      // The scroll thumb appears only when some option lines do not fit.
      if (this.wrappedOptions != null && this.visibleRows < this.wrappedOptions.length) {
         UiRenderer.drawScrollThumb(width - 7, UiConfig.lineHeight + 8, 6, (this.bigScreen ? sectionHeight << 1 : sectionHeight) - 16, this.scrollOffset, this.wrappedOptions.length, g);
      }

      int infoY = this.bigScreen ? UiConfig.lineHeight + (sectionHeight << 1) : UiConfig.lineHeight + sectionHeight;
      g.drawString("难度:", 10, infoY + 4, 20);

      // One star per three difficulty levels: 1 to 3 give one star, 4 to 6 two and 7 three. Stars
      // sit 14 px apart from x 40.
      for (int star = 0; star < (this.difficulty - 1) / 3 + 1; ++star) {
         UiRenderer.drawImageRegion(40 + (star * 12 + (star << 1)), infoY + 6, this.littleStarImage, 9, 0, 12, 11, g);
      }

      g.drawString("答题机会:", width - 15 - UiConfig.font.stringWidth("答题机会: "), infoY + 4, 20);
      int timeY = infoY + 4 + UiConfig.lineHeight - 5;
      g.drawString("剩余时间:   秒", 10, timeY, 20);
      g.drawString("剩余题数:", width - 15 - UiConfig.font.stringWidth("剩余题数: "), timeY, 20);
      g.setColor(16711680);
      // The remaining chances are drawn above the time row, at the right edge.
      g.drawString((new StringBuffer(String.valueOf(this.chances))).toString(), width - 15, timeY + 4 - UiConfig.lineHeight + 1, 17);

      // countdown; running out of time counts as a wrong answer
      String shownTime;
      if (!this.timerPaused) {
         // The whole seconds left are the limit minus elapsed seconds, truncated. For example,
         // limit 10 after 3500 ms gives 10 - 3 = 7.
         this.timeText = (new StringBuffer(String.valueOf(this.timeLimit - (System.currentTimeMillis() - this.startTime) / 1000L))).toString();
         if (Integer.parseInt(this.timeText) <= 0) {
            // The timeout costs a chance and starts the same wrong-answer flash as submitAnswer.
            // Pausing the timer stops it firing again on the next paint.
            if (this.pendingReset) {
               --this.chances;
               this.flashTicks = 20;
               this.lastCorrect = false;
               this.timerPaused = true;
            }

            // Negative values are shown as 0; while paused, the frozen text is shown as it stands.
            shownTime = "0";
         } else {
            shownTime = this.timeText;
         }
      } else {
         shownTime = this.timeText;
      }

      g.drawString(shownTime, 10 + UiConfig.font.stringWidth("剩余时间: "), timeY, 17);
      g.drawString((new StringBuffer(String.valueOf(this.score))).toString(), width - 15, timeY, 17);
      // The four item slots sit below the info rows in a two-by-two grid: slots 0 and 2 on the
      // left, 1 and 3 from mid-screen.
      int itemY = timeY + 23;
      g.setColor(40430);
      UiRenderer.drawImageRegion(this.bigScreen ? 10 : 8, itemY + 3, ImageCache.optionSheet, this.bigScreen ? 40 : 30, 0, this.bigScreen ? 8 : 6, ImageCache.optionSheet.getHeight(), g);
      this.optionPositions[0][0] = this.bigScreen ? 19 : 15;
      this.optionPositions[0][1] = itemY;
      UiRenderer.drawImageRegion(this.optionPositions[0][0], this.optionPositions[0][1], ImageCache.slotFrame, 0, 0, ImageCache.slotFrame.getWidth(), ImageCache.slotFrame.getHeight(), g);
      if (this.goodsSlots[0].iconId != -1) {
         UiRenderer.drawImageRegion(this.optionPositions[0][0], this.optionPositions[0][1], this.goodsSlots[0].image, 0, 0, this.goodsSlots[0].image.getWidth(), this.goodsSlots[0].image.getHeight(), g);
      }

      g.drawString("增加10秒", this.bigScreen ? 10 + ImageCache.slotFrame.getWidth() + 9 : 8 + ImageCache.slotFrame.getWidth() + 11, itemY, 20);
      UiRenderer.drawImageRegion(width >> 1, itemY + 3, ImageCache.optionSheet, this.bigScreen ? 48 : 36, 0, this.bigScreen ? 8 : 6, ImageCache.optionSheet.getHeight(), g);
      // The right column starts just past mid-screen; with width 176 on a small screen, (176 + 17)
      // >> 1 = 96.
      this.optionPositions[1][0] = this.bigScreen ? width + 19 >> 1 : width + 17 >> 1;
      this.optionPositions[1][1] = itemY;
      UiRenderer.drawImageRegion(this.optionPositions[1][0], this.optionPositions[1][1], ImageCache.slotFrame, 0, 0, ImageCache.slotFrame.getWidth(), ImageCache.slotFrame.getHeight(), g);
      if (this.goodsSlots[1].iconId != -1) {
         UiRenderer.drawImageRegion(this.optionPositions[1][0], this.optionPositions[1][1], this.goodsSlots[1].image, 0, 0, this.goodsSlots[1].image.getWidth(), this.goodsSlots[1].image.getHeight(), g);
      }

      // The shift applies to the whole sum, so the label x is (10 + frame width + 8 + 13 + width)
      // / 2; for example, frame width 16 and width 176 give 111.
      g.drawString("去1个错误", this.bigScreen ? 13 + ImageCache.slotFrame.getWidth() + 8 + 13 + width >> 1 : 10 + ImageCache.slotFrame.getWidth() + 8 + 13 + width >> 1, itemY, 20);
      int secondRowY = itemY + (ImageCache.slotFrame.getHeight() + 5);
      UiRenderer.drawImageRegion(this.bigScreen ? 10 : 8, secondRowY + 3, ImageCache.optionSheet, this.bigScreen ? 56 : 42, 0, this.bigScreen ? 8 : 6, ImageCache.optionSheet.getHeight(), g);
      this.optionPositions[2][0] = this.bigScreen ? 19 : 15;
      this.optionPositions[2][1] = secondRowY;
      UiRenderer.drawImageRegion(this.optionPositions[2][0], this.optionPositions[2][1], ImageCache.slotFrame, 0, 0, ImageCache.slotFrame.getWidth(), ImageCache.slotFrame.getHeight(), g);
      if (this.goodsSlots[2].iconId != -1) {
         UiRenderer.drawImageRegion(this.optionPositions[2][0], this.optionPositions[2][1], this.goodsSlots[2].image, 0, 0, this.goodsSlots[2].image.getWidth(), this.goodsSlots[2].image.getHeight(), g);
      }

      g.drawString("去2个错误", this.bigScreen ? 10 + ImageCache.slotFrame.getWidth() + 8 : 8 + ImageCache.slotFrame.getWidth() + 8, secondRowY, 20);
      UiRenderer.drawImageRegion(width >> 1, secondRowY + 3, ImageCache.optionSheet, this.bigScreen ? 64 : 48, 0, this.bigScreen ? 8 : 6, ImageCache.optionSheet.getHeight(), g);
      this.optionPositions[3][0] = this.bigScreen ? width + 19 >> 1 : width + 17 >> 1;
      this.optionPositions[3][1] = secondRowY;
      UiRenderer.drawImageRegion(this.optionPositions[3][0], this.optionPositions[3][1], ImageCache.slotFrame, 0, 0, ImageCache.slotFrame.getWidth(), ImageCache.slotFrame.getHeight(), g);
      if (this.goodsSlots[3].iconId != -1) {
         UiRenderer.drawImageRegion(this.optionPositions[3][0], this.optionPositions[3][1], this.goodsSlots[3].image, 0, 0, this.goodsSlots[3].image.getWidth(), this.goodsSlots[3].image.getHeight(), g);
      }

      g.drawString("直接答对题", this.bigScreen ? 13 + ImageCache.slotFrame.getWidth() + 8 + 13 + width >> 1 : 10 + ImageCache.slotFrame.getWidth() + 8 + 13 + width >> 1, secondRowY, 20);
      boolean cacheBoxes = false;
      if (this.canvas.buttonRects == null && GameScreen.pointerEventsSupported) {
         this.canvas.buttonRects = new int[4][4];
         cacheBoxes = true;
      }

      // Boxes are copied from the slot positions and sized to the slot frame, matching the order
      // in which onSpecialPointer maps them to keys 5 to 8.
      if (cacheBoxes) {
         for (int i = 0; i < 4; ++i) {
            this.canvas.buttonRects[i][0] = this.optionPositions[i][0];
            this.canvas.buttonRects[i][1] = this.optionPositions[i][1];
            this.canvas.buttonRects[i][2] = ImageCache.slotFrame.getWidth();
            this.canvas.buttonRects[i][3] = ImageCache.slotFrame.getHeight();
         }
      }

      for (int i = 0; i < this.goodsSlots.length; ++i) {
         // Counts above zero are drawn with the same two-digit scheme as the reward screen.
         if (this.goodsSlots[i].count != 0 && this.goodsSlots[i].count > 0) {
            if (this.goodsSlots[i].count > 9) {
               UiRenderer.drawImageRegion(this.optionPositions[i][0] + ImageCache.slotFrame.getWidth() - 10, this.optionPositions[i][1] + ImageCache.slotFrame.getHeight() - ImageCache.smallDigits.getHeight(), ImageCache.smallDigits, 5 * (this.goodsSlots[i].count / 10 % 10), 0, 5, ImageCache.smallDigits.getHeight(), g);
            }

            UiRenderer.drawImageRegion(this.optionPositions[i][0] + ImageCache.slotFrame.getWidth() - 5, this.optionPositions[i][1] + ImageCache.slotFrame.getHeight() - ImageCache.smallDigits.getHeight(), ImageCache.smallDigits, 5 * (this.goodsSlots[i].count % 10), 0, 5, ImageCache.smallDigits.getHeight(), g);
         }
      }

      // Selections 4 to 7 get corners around item slots 0 to 3. An answer selection (0 to 3) is
      // shown by the row highlight instead.
      if (this.selectedIndex == 4) {
         UiRenderer.drawMiniCorners(this.optionPositions[0][0] - 2, this.optionPositions[0][1] - 2, 20, 20, g);
      } else if (this.selectedIndex == 5) {
         UiRenderer.drawMiniCorners(this.optionPositions[1][0] - 2, this.optionPositions[1][1] - 2, 20, 20, g);
      } else if (this.selectedIndex == 6) {
         UiRenderer.drawMiniCorners(this.optionPositions[2][0] - 2, this.optionPositions[2][1] - 2, 20, 20, g);
      } else if (this.selectedIndex == 7) {
         UiRenderer.drawMiniCorners(this.optionPositions[3][0] - 2, this.optionPositions[3][1] - 2, 20, 20, g);
      }

      UiRenderer.drawNameTags("确定", "退出", g);
      // The popup uses four 18 px cells of rightOrWrongImage: cells 0 and 1 for a right answer,
      // cells 2 and 3 for a wrong one.
      if (this.flashTicks > 0) {
         UiRenderer.drawTiledImage(this.canvas.getWidth() / 2 - 32, this.canvas.getHeight() / 2 - 22, 64, 44, ImageCache.popupBg, 0, 0, ImageCache.popupBg.getWidth(), ImageCache.popupBg.getHeight(), g);
         if (this.lastCorrect) {
            UiRenderer.drawImageRegion(this.canvas.getWidth() / 2 - 20, this.canvas.getHeight() / 2 - 10, this.rightOrWrongImage, 0, 0, 18, 18, g);
            UiRenderer.drawImageRegion(this.canvas.getWidth() / 2 + 5, this.canvas.getHeight() / 2 - 10, this.rightOrWrongImage, 18, 0, 18, 18, g);
         } else {
            UiRenderer.drawImageRegion(this.canvas.getWidth() / 2 - 20, this.canvas.getHeight() / 2 - 10, this.rightOrWrongImage, 36, 0, 18, 18, g);
            UiRenderer.drawImageRegion(this.canvas.getWidth() / 2 + 5, this.canvas.getHeight() / 2 - 10, this.rightOrWrongImage, 54, 0, 18, 18, g);
         }

         // The flash lasts 20 paints. On the last one the result goes to the server, the popup
         // stops and the timeout check is enabled again.
         --this.flashTicks;
         if (this.flashTicks == 0) {
            this.sendResult();
            this.flashTicks = -1;
            this.pendingReset = true;
         }
      }

      if (GameScreen.waitingReply) {
         UiRenderer.drawCenteredMessage(null, g);
      }

   }

   /**
    * Restarts the countdown from the current timeLimit and resumes it, without changing the limit.
    */
   public final void resetTimer() {
      this.startTime = System.currentTimeMillis();
      this.timerPaused = false;
   }

   /**
    * Item boxes take priority and act like keys 5 to 8. Otherwise, a tap on an option row either
    * returns from the item row to the first option, submits when it lands on the highlight, or
    * moves the highlight up or down by as many options as needed to reach the tap.
    */
   public final void onSpecialPointer(int x, int y) {
      if (!GameScreen.waitingReply) {
         for (int i = 0; i < this.canvas.buttonRects.length; ++i) {
            if (UiRenderer.isInsideRect(x, y, this.canvas.buttonRects[i][0], this.canvas.buttonRects[i][1], this.canvas.buttonRects[i][2], this.canvas.buttonRects[i][3])) {
               if (i == 0) {
                  this.onSpecialKey(Canvas.KEY_NUM5);
                  return;
               }

               if (i == 1) {
                  this.onSpecialKey(Canvas.KEY_NUM6);
                  return;
               }

               if (i == 2) {
                  this.onSpecialKey(Canvas.KEY_NUM7);
                  return;
               }

               if (i == 3) {
                  this.onSpecialKey(Canvas.KEY_NUM8);
               }
               return;
            }
         }

         // Relies on hitBoxes having been built by a paint since the last question arrived.
         for (int i = 0; i < this.hitBoxes.length; ++i) {
            if (UiRenderer.isInsideRect(x, y, this.hitBoxes[i][0], this.hitBoxes[i][1], this.hitBoxes[i][2], this.hitBoxes[i][3])) {
               if (this.selectedIndex > 3) {
                  this.selectedIndex = 0;
                  this.scrollOffset = 0;
                  this.scrollTarget = 0;
                  return;
               }

               if (UiRenderer.isInsideRect(x, y, this.cursorBounds[0], this.cursorBounds[1], this.cursorBounds[2], this.cursorBounds[3])) {
                  this.onSpecialKey(-5);
                  return;
               }

               // A tap above the highlight grows a box upward one previous option at a time until
               // it contains the tap. For example, with option 2 selected, a tap on option 0 needs
               // the heights of options 1 and 0, so count is 2.
               if (this.hitBoxes[i][1] < this.cursorBounds[1]) {// 上滑
                  int extent = 0;
                  int count = 0;

                  for (int step = 0; step < this.selectedIndex; ++step) {
                     extent += UiRenderer.wrapText(this.options[this.selectedIndex - step - 1], GameScreen.getScreenWidth() - 6 - ImageCache.arrowImage.getWidth(), UiConfig.font).length * (this.bigScreen ? UiConfig.lineHeight - 1 : UiConfig.lineHeight - 5);
                     if (UiRenderer.isInsideRect(x, y, this.cursorBounds[0], this.cursorBounds[1] - extent, this.cursorBounds[2], this.cursorBounds[3] + extent)) {
                        count = step + 1;
                        break;
                     }
                  }

                  System.out.println("count上:" + count);

                  // Each step goes through the -1 key path so the scroll state moves with the
                  // selection.
                  for (int j = 0; j < count; ++j) {
                     this.onSpecialKey(-1);
                  }

                  return;
               }

               // Taps below the highlight are resolved by countBelow and replayed as -2 key steps.
               int below = this.countBelow(x, y);
               System.out.println("count下:" + below);

               for (int j = 0; j < below; ++j) {
                  this.onSpecialKey(-2);
               }

               return;
            }
         }

      }
   }

   // 下翻页
   private int countBelow(int x, int y) {
      // Grows the highlight box downward by the height of each following option until it contains
      // the tap, and returns how many options that took. It returns 0 when no following option
      // does. For example, with option 1 selected, a tap inside option 3 returns 2.
      int count = 0;
      for(int i = 0; i < 3 - this.selectedIndex; ++i) {
         String[] curLines = UiRenderer.wrapText(this.options[this.selectedIndex + i + 1], GameScreen.getScreenWidth() - 6 - ImageCache.arrowImage.getWidth(), UiConfig.font);
         count += curLines.length * (this.bigScreen ? UiConfig.lineHeight - 1 : UiConfig.lineHeight - 5);
         if (UiRenderer.isInsideRect(x, y, this.cursorBounds[0], this.cursorBounds[1], this.cursorBounds[2], this.cursorBounds[3] + count)) {
            return i + 1;
         }
      }
      return 0;
   }

   /**
    * Question-screen keys. -7 leaves, -6 and -5 submit the selected option, -1 and -2 move between
    * options and scroll, keys 1 to 4 answer directly (or only move when on the item row), and keys
    * 5 to 8 use an item.
    */
   public final void onSpecialKey(int keyCode) {
      if (!GameScreen.waitingReply) {
         // The row is decided from the selection before the key is handled, so keys 1 to 4 act on
         // the row the player was on.
         if (this.selectedIndex <= 3) {
            this.onItemRow = false;
         } else {
            this.onItemRow = true;
         }

         int step;
         switch(keyCode) {
            case -7:
               this.exitScreen();
               break;
            // The selection resets to the first option after submitting, and the result is sent
            // later when the flash ends.
            case -6:
            case -5:
               this.submitAnswer();
               this.selectedIndex = 0;
               return;
            // Moving up works only from options 1 to 3. The scroll offset drops by the new
            // option's line count, stopping at 0, and the window row drops with it until it
            // reaches 0; after that the window scrolls.
            case -1:
               if (this.selectedIndex > 0 && this.selectedIndex < 4) {
                  --this.selectedIndex;
                  String[] previousLines = UiRenderer.wrapText(this.options[this.selectedIndex], GameScreen.getScreenWidth() - 6 - ImageCache.arrowImage.getWidth(), UiConfig.font);

                  for(step = 0; step < previousLines.length; ++step) {
                     if (this.scrollOffset > 0) {
                        --this.scrollOffset;
                        if (this.scrollTarget > 0) {
                           --this.scrollTarget;
                        }
                     }
                  }
               }
               break;
            case -2:
               // Moving down from options 0 to 2 advances the offset by the current option's line
               // count, capped at the last wrapped line. This depends on wrappedOptions and
               // visibleRows from an earlier paint.
               if (this.selectedIndex < 3) {
                  String[] currentLines = UiRenderer.wrapText(this.options[this.selectedIndex], GameScreen.getScreenWidth() - 6 - ImageCache.arrowImage.getWidth(), UiConfig.font);

                  for(step = 0; step < currentLines.length; ++step) {
                     if (this.scrollOffset < this.wrappedOptions.length - 1) {
                        ++this.scrollOffset;
                        // Once the highlight reaches the last visible row, further steps scroll
                        // the window instead.
                        if (this.scrollTarget < this.visibleRows - 1) {
                           ++this.scrollTarget;
                        }
                     }
                  }

                  ++this.selectedIndex;
               }
               break;
            // On the item row, a number key only moves the highlight to that option; otherwise it
            // answers with it at once.
            case Canvas.KEY_NUM1:
               if (this.onItemRow) {
                  this.advanceBy(0);
               } else {
                  this.selectedIndex = 0;
                  this.submitAnswer();
               }
               return;
            case Canvas.KEY_NUM2:
               if (this.onItemRow) {
                  this.advanceBy(1);
               } else {
                  this.selectedIndex = 1;
                  this.submitAnswer();
               }
               return;
            case Canvas.KEY_NUM3:
               if (this.onItemRow) {
                  this.advanceBy(2);
               } else {
                  this.selectedIndex = 2;
                  this.submitAnswer();
               }
               return;
            case Canvas.KEY_NUM4:
               if (this.onItemRow) {
                  this.advanceBy(3);
               } else {
                  this.selectedIndex = 3;
                  this.submitAnswer();
               }
               return;
            // Keys 5 to 8 select item slots 0 to 3 and request that item.
            case Canvas.KEY_NUM5:
               this.selectedIndex = 4;
               this.useItem();
               return;
            case Canvas.KEY_NUM6:
               this.selectedIndex = 5;
               this.useItem();
               return;
            case Canvas.KEY_NUM7:
               this.selectedIndex = 6;
               this.useItem();
               return;
            case Canvas.KEY_NUM8:
               this.selectedIndex = 7;
               this.useItem();
         }

      }
   }

   /**
    * Moves the highlight to option number steps by resetting to the first option and replaying
    * down-key steps, so scroll state matches a manual move. For example, steps 2 runs two -2 steps
    * from option 0.
    */
   private void advanceBy(int steps) {
      this.selectedIndex = 0;
      this.scrollOffset = 0;
      this.scrollTarget = 0;

      for(int i = 0; i < steps; ++i) {
         this.onSpecialKey(-2);
      }

   }

   /**
    * Ignored while a flash runs, so one question cannot be answered twice. A right or wrong answer
    * pauses the timer and starts a 20-paint flash; a wrong one also costs a chance.
    */
   private void submitAnswer() {
      if (this.flashTicks > 0) {
         return;
      }

      // correctAnswer is one-based, so selection 1 is right when the server sent 2.
      if (this.correctAnswer != this.selectedIndex + 1) {
         --this.chances;
         this.flashTicks = 20;
         this.lastCorrect = false;
         this.timerPaused = true;
      } else {
         this.flashTicks = 20;
         this.lastCorrect = true;
         this.timerPaused = true;
      }

   }

   /**
    * Sends the result for the current question: the round number, or -1 once chances run out. It
    * then blocks input until handleReply answers with the next question or the rewards.
    */
   private void sendResult() {
      Message packet = GameClientBase.newPacket(10208);
      // Running out of chances is recorded here so the reward screen shows the failure text.
      if (this.chances < 1) {
         packet.writeShort((short)-1);
         this.outOfAttempts = true;
      } else {
         packet.writeShort(this.round);
      }

      packet.writeShort(this.sequence);
      packet.writeString(this.sessionToken);
      GameScreen.getInstance().gameLogic.sendPacket(packet);
      GameScreen.waitingReply = true;
      this.timerPaused = true;
   }

   private void useItem() {
      // As in submitAnswer: during the flash the answer is already given, and its result goes out
      // when the flash ends.
      if (this.flashTicks > 0) {
         return;
      }

      // A request goes out only for an existing slot with a count above 0. Its reply is handled by
      // handleItemReply, which reads the item from the still-unchanged selectedIndex.
      if (this.goodsSlots != null && this.selectedIndex - 4 < this.goodsSlots.length && this.goodsSlots[this.selectedIndex - 4] != null && this.goodsSlots[this.selectedIndex - 4].count > 0) {
         Message packet = GameClientBase.newPacket(10718);
         packet.writeLong(this.goodsSlots[this.selectedIndex - 4].spriteId);
         GameScreen.getInstance().gameLogic.sendPacket(packet);
         GameScreen.waitingReply = true;
         this.timerPaused = true;
      } else {
         this.canvas.messageBox.show(null, "没有该物品", (byte) 19);
      }

   }

   /**
    * -7 leaves. -6 and -5 send the current round with the sequence and token, and block input
    * until the reply arrives.
    */
   public final void onSoftKey(int keyCode) {
      if (!GameScreen.waitingReply) {
         Message packet;
         switch(keyCode) {
            case -7:
               this.exitScreen();
               break;
            case -6:
            case -5:
               (packet = GameClientBase.newPacket(10208)).writeShort(this.round);
               packet.writeShort(this.sequence);
               packet.writeString(this.sessionToken);
               GameScreen.getInstance().gameLogic.sendPacket(packet);
               GameScreen.waitingReply = true;
         }

      }
   }

   /**
    * Switches the canvas to state 30 and drops the canvas's reference to its quizPanel.
    */
   private void exitScreen() {
      this.canvas.setGameState((byte) 30);
      this.canvas.quizPanel = null;
   }
}
