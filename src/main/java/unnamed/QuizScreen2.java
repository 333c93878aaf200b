/*
 * Runs a timed four-answer quiz screen and the reward menu that follows each round, drawn on a
 * Java ME canvas. Server messages arrive through applySession, applyUpdate and applyResult, which
 * fill the fields and switch the GameScreen state. paintQuiz and paintRewardMenu redraw from those
 * fields every frame, and the key and pointer handlers move the selection and send packets. An
 * answer is not sent at once: checkAnswer starts a 20-frame right/wrong popup, and paintQuiz calls
 * sendRequest when the popup ends. Each request sets GameScreen.waitingReply, which blocks input
 * until applyUpdate or applyResult clears it, and the painters build the touch rectangles that the
 * pointer handlers read.
 */
package unnamed;

import cn.jalbevik.mgup.client.GameClientBase;
import cn.jalbevik.mgup.client.Message;
import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Quiz and reward state for one session, shared by the network handlers, both painters and the
 * input handlers; nothing here locks, so all calls are expected on the game's own thread of calls.
 */
public final class QuizScreen2 {
   private GameScreen game = GameScreen.getInstance();
   private boolean wideScreen;
   /**
    * Cursor index: in the quiz, 0–3 are the answers and 4–7 are helper slots 0–3; in the reward
    * menu, 0–3 are reward items.
    */
   private int selected = 0;
   /**
    * Top-left x,y of four slots. paintRewardMenu stores the reward icon positions and paintQuiz
    * stores the helper-slot frame positions in this same array, so each painter overwrites the
    * other's values.
    */
   private int[][] optionBounds = new int[4][2];
   /**
    * Seconds budget for the current question. The countdown shown is this value minus the whole
    * seconds since startTime, and applyResult rebases it to the value last shown.
    */
   private int timeLeft = 10;
   /**
    * Last countdown text computed by paintQuiz; applyResult parses it, so the quiz must have been
    * painted at least once before an item reply arrives.
    */
   private String timeText;
   private long startTime;
   /**
    * True freezes the countdown while a popup, an item use or a request is pending; applyUpdate
    * and resetTimer clear it.
    */
   private boolean answered;
   /**
    * Taken at the start of onQuizKey from the selection before the key is handled; keys 1–4 read
    * it to decide between moving the cursor and answering.
    */
   private boolean onItemRow;
   private boolean failed;
   private boolean passed;
   private boolean firstLoad;
   /**
    * One flag per answer that a helper item has struck out; all four are reset for each new
    * question.
    */
   private boolean[] eliminated;
   private Image littleStarImage;
   private Image rightWrongImage;
   private String sessionId;
   /**
    * Bumped by the reward menu's continue key and sent with every 10208 request.
    */
   private short seq;
   /**
    * Number of questions received since the last continue; sent back as the leading short of an
    * answer request.
    */
   private short round;
   /**
    * Wrong answers still allowed. It starts at 3, each wrong answer or timeout takes one, and
    * sendRequest reports failure once it drops below 1.
    */
   private byte chances;
   private short score;
   private int difficulty;
   private String prompt;
   private String[] answerTexts;
   private String[] wrappedLines;
   /**
    * 1-based index of the correct answer as sent by the server, so it is compared with selected +
    * 1 and with option + 1.
    */
   private byte correctIndex;
   /**
    * Helper items, one per slot; an iconId of -1 marks an empty slot that has no image.
    */
   private Sprite[] goodsSlots;
   private Sprite[] rewardItems;
   private int experience;
   private int gold;
   private String[] resultMessages;
   private String[] displayLines;
   /**
    * Index in wrappedLines of the line the cursor is on.
    */
   private int scrollPos;
   /**
    * Row of the cursor line inside the visible window, so the first line drawn is scrollPos -
    * scrollBase.
    */
   private int scrollBase;
   /**
    * Stays -1 until paintQuiz first works out how many answer rows fit below the prompt.
    */
   private int visibleLines;
   private boolean[] wrongMarks;
   /**
    * Touch rectangles {x, y, w, h} per visible answer row; set to null for each question so the
    * next paint rebuilds them.
    */
   private int[][] lineBounds;
   /**
    * Rectangle {x, y, w, h} of the highlighted answer, filled by paintQuiz and read by the tap
    * handlers.
    */
   private int[] cursorBounds;
   /**
    * Frames left on the right/wrong popup: -1 when idle, 20 when started; when it reaches 0,
    * paintQuiz sends the answer.
    */
   private byte popupTimer;
   /**
    * Must be true for a timeout to cost a chance in paintQuiz; it is set true here and again
    * whenever a popup ends.
    */
   private boolean popupPending;
   /**
    * Chooses which pair of tiles from rightWrongImage the popup shows.
    */
   private boolean popupOk;

   /**
    * The prompt and answer texts set here are placeholders until applyUpdate delivers the first
    * question; the two images are loaded once and reused on every frame.
    */
   public QuizScreen2() {
      this.wideScreen = GameScreen.bigScreen;
      this.firstLoad = true;
      this.eliminated = new boolean[4];
      this.seq = 0;
      this.round = 0;
      this.chances = 3;
      this.prompt = "B\u1ea5m ph\u00edm b\u1ea5t k\u1ef3 \u0111\u1ec3 trang b\u1ecb cho c\u01a1 th\u1ec3";
      this.answerTexts = new String[]{"1.ok\u952e", "2.c\u952e", "3. C\u00e1c ph\u00edm m\u1ec1m tr\u00e1i", "4. Ph\u00edm m\u1ec1m ph\u1ea3i"};
      this.goodsSlots = new Sprite[4];
      this.rewardItems = new Sprite[4];
      this.resultMessages = new String[]{"Nhi\u1ec7m v\u1ee5", "Ti\u1ebfp t\u1ee5c nhi\u1ec7m v\u1ee5", "Nhi\u1ec7m v\u1ee5 th\u1ea5t b\u1ea1i"};
      this.scrollPos = 0;
      this.scrollBase = 0;
      this.visibleLines = -1;
      this.wrongMarks = null;
      this.lineBounds = null;
      this.cursorBounds = new int[4];
      this.popupTimer = -1;
      this.popupPending = true;
      this.popupOk = true;
      this.littleStarImage = ImageCache.loadImage("/image/littlestar.png");
      this.rightWrongImage = ImageCache.loadImage("/image/rightornot.png");
   }

   /**
    * Keeps the session id that every later 10208 request carries, then switches the game to state
    * 53.
    */
   public final void applySession(Message message) {
      this.sessionId = message.readString();
      this.game.setGameState((byte)53);
   }

   /**
    * Reads one server update in a fixed order: score, then a type byte. Type 1 is a new question,
    * 4 is the result of a reward claim, and any other value is a round result with rewards. Fields
    * must be read in exactly the order they were written, or every later read goes out of step.
    */
   public final void applyUpdate(Message message) {
      this.score = message.readShort();
      byte type;
      // Type 3 marks the quiz passed but does not return; since 3 is neither 1 nor 4, it then
      // falls into the reward branch below.
      if ((type = message.readByte()) == 3) {
         this.passed = true;
         System.out.println("Th\u00e1ch th\u1ee9c \u0111\u1ebfn cu\u1ed1i");
      }

      if (type == 1) {
         this.correctIndex = message.readByte();
         this.difficulty = message.readByte();
         this.prompt = message.readString();

         int i;
         for(i = 0; i < 4; ++i) {
            // Each answer is prefixed with its 1-based number and a separator, e.g. "2、" before
            // the second text, so the number also appears in the wrapped lines.
            this.answerTexts[i] = (new StringBuffer(String.valueOf(i + 1))).append("、").append(message.readString()).toString();
         }

         // the helper items are sent only with the first question
         if (this.firstLoad) {
            for(i = 0; i < 4; ++i) {
               Sprite item;
               (item = new Sprite()).spriteId = message.readLong();
               item.count = message.readByte();
               item.iconId = message.readByte();
               // -1 means an empty slot and loads no image; other icon bytes are masked with 255,
               // so byte -2 loads file 254 rather than a negative name.
               if (item.iconId != -1) {
                  item.image = ImageCache.loadImage((new StringBuffer("/image/item/")).append(item.iconId & 255).append(".png").toString());
               }

               this.goodsSlots[i] = item;
            }

            this.firstLoad = false;
         }

         // Counting the question here gives round the value that sendRequest reports for it.
         ++this.round;
         // A fresh cursor rectangle, and a null lineBounds makes the next paintQuiz rebuild the
         // touch rows for the new layout.
         this.cursorBounds = new int[4];
         this.lineBounds = null;
         // The prompt is wrapped 25 px narrower than the screen, matching the 10 px left margin
         // used in paintQuiz.
         this.displayLines = UiRenderer.wrapText(this.prompt, GameScreen.getScreenWidth() - 25, UiConfig.font);
         // Restarts the clock with a 10-second budget; paintQuiz derives the countdown from these
         // two fields.
         this.startTime = System.currentTimeMillis();
         this.timeLeft = 10;
         this.selected = 0;
         this.scrollPos = 0;
         this.scrollBase = 0;

         for(i = 0; i < 4; ++i) {
            this.eliminated[i] = false;
         }

         this.game.setGameState((byte)54);
      } else if (type != 4) {
         byte itemCount;
         // The reward count comes from the message, and each item is read as id, icon, count and
         // label, in that order.
         this.rewardItems = new Sprite[itemCount = message.readByte()];

         Sprite item;
         for(int i = 0; i < itemCount; ++i) {
            (item = new Sprite()).spriteId = message.readLong();
            item.iconId = message.readByte();
            item.image = ImageCache.loadImage((new StringBuffer("/image/item/")).append(item.iconId & 255).append(".png").toString());
            item.count = message.readByte();
            item.label = message.readString();
            this.rewardItems[i] = item;
         }

         // Experience and gold follow the item list as two ints.
         this.experience = message.readInt();
         this.gold = message.readInt();
         this.selected = 0;
         this.game.setGameState((byte)73);
         // Result text: resultMessages[0] when passed, [2] when failed and [1] otherwise, wrapped
         // 15 px narrower than the screen.
         if (this.passed) {
            this.displayLines = UiRenderer.wrapText(this.resultMessages[0], GameScreen.getScreenWidth() - 15, UiConfig.font);
         } else if (this.failed) {
            this.displayLines = UiRenderer.wrapText(this.resultMessages[2], GameScreen.getScreenWidth() - 15, UiConfig.font);
         } else {
            this.displayLines = UiRenderer.wrapText(this.resultMessages[1], GameScreen.getScreenWidth() - 15, UiConfig.font);
         }
      } else {
         // Claim result: statuses 0, 1 and 2 each show their own message, any other status shows
         // none, and every status leaves the screen through exit.
         byte status;
         if ((status = message.readByte()) == 0) {
            this.game.messageBox.show(null, "Th\u00e0nh c\u00f4ng, tuy nhi\u00ean, c\u00e1c m\u1ee5c \u0111\u00e3 \u0111\u01b0\u1ee3c tr\u1ea3 l\u1ea1i cho ba l\u00f4!", (byte)19);
         } else if (status == 1) {
            this.game.messageBox.show(null, "Th\u00e0nh c\u00f4ng, ba l\u00f4 \u0111\u1ea7y, xin vui l\u00f2ng c\u00f3 \u0111\u01b0\u1ee3c c\u00e1c m\u1ee5c \u0111\u1ec3 nh\u1eadn \u0111\u01b0\u1ee3c e-mail!", (byte)19);
         } else if (status == 2) {
            this.game.messageBox.show(null, "Nh\u1eadn ph\u1ea7n th\u01b0\u1edfng th\u00e0nh c\u00f4ng!", (byte)19);
         }

         this.exit();
      }

      // Every update ends the wait that a request started and unfreezes the countdown, so input
      // and timing resume.
      this.answered = false;
      GameScreen.waitingReply = false;
   }

   /**
    * Handles the reply to a helper-item use sent by useItem. timeLeft is rebased to the seconds
    * last shown, and startTime is reset below, so the time spent waiting is not lost. For example,
    * if 6 was on screen, the clock resumes from 6.
    */
   public final void applyResult(Message message) {
      byte status = message.readByte();
      this.timeLeft = Integer.parseInt(this.timeText);
      if (status == 0) {
         applyItem: {
            // Slot 4 adds 10 seconds to the rebased budget, so 6 shown becomes 16.
            if (this.selected == 4) {
               // extra time
               this.timeLeft += 10;
            } else if (this.selected == 5) {
               // eliminate one wrong answer
               int tries = 0;
               int option;
               // Each pick takes option frameTick % 4 and advances frameTick, and repeats while
               // the pick is the correct answer or already struck out. The loop gives up after 10
               // picks, or at once when no wrong answer is left, and then strikes nothing.
               // Breaking out of the labelled block still reaches the count decrement below.
               do {
                  if (!this.hasSelectableOption() || tries++ >= 10) {
                     break applyItem;
                  }
               } while((option = GameScreen.frameTick++ % 4) + 1 == this.correctIndex || this.eliminated[option]);

               this.eliminated[option] = true;
            } else if (this.selected == 6) {
               // eliminate two wrong answers
               int firstRemoved = -1;
               // If any answer is already struck out, every wrong answer is struck, leaving only
               // the correct one; otherwise two different wrong answers are picked.
               if (this.hasSelectableOption()) {
                  boolean anyRemoved = false;

                  int i;
                  for(i = 0; i < 4; ++i) {
                     if (this.eliminated[i]) {
                        anyRemoved = true;
                        break;
                     }
                  }

                  if (anyRemoved) {
                     for(i = 0; i < 4; ++i) {
                        if (i + 1 != this.correctIndex) {
                           this.eliminated[i] = true;
                        }
                     }
                  } else {
                     // Example with correctIndex 2 and frameTick 5: pick 1 is answer 2, the
                     // correct one, and is skipped; pick 2 strikes answer 3 and records it; pick 3
                     // strikes answer 4 and ends the loop.
                     int tries = 0;
                     while(tries++ < 10) {
                        int option;
                        if ((option = GameScreen.frameTick++ % 4) + 1 != this.correctIndex && option + 1 != firstRemoved) {
                           this.eliminated[option] = true;
                           if (firstRemoved == -1) {
                              firstRemoved = option + 1;
                              continue;
                           }

                           break;
                        }
                     }
                  }
               }
            } else if (this.selected == 7) {
               // skip the question
               this.sendRequest();
            }
         }

         // Every success reply costs one item from the slot used; selected still holds 4–7 here,
         // so selected - 4 is that slot.
         this.goodsSlots[this.selected - 4].count--;
      } else if (status == 1) {
         this.game.messageBox.show(null, "B\u1ed9 s\u1ea3n ph\u1ea9m n\u00e0y l\u00e0 s\u1eed d\u1ee5ng h\u1ebft, kh\u00f4ng th\u1ec3 s\u1eed d\u1ee5ng!", (byte)19);
      } else if (status == 2) {
         this.game.messageBox.show(null, "S\u1eed d\u1ee5ng kh\u00f4ng th\u00e0nh c\u00f4ng!", (byte)19);
      }

      // The clock restarts from now, measured against the rebased timeLeft.
      this.startTime = System.currentTimeMillis();
      // Only a successful skip keeps answered and waitingReply set, because sendRequest has just
      // asked for the next question. Any other reply unfreezes the countdown and re-enables input.
      this.answered = status == 0 && this.selected == 7;
      this.selected = 0;
      this.scrollPos = 0;
      this.scrollBase = 0;
      GameScreen.waitingReply = this.answered;
   }

   // whether a wrong answer is still left to eliminate
   private boolean hasSelectableOption() {
      for(int i = 0; i < 4; ++i) {
         if (!this.eliminated[i] && i + 1 != this.correctIndex) {
            return true;
         }
      }

      return false;
   }

   /**
    * Draws the round-result screen: a title bar and the wrapped result text in the upper panel,
    * then the experience and gold totals, up to four reward icons and the selected item's label in
    * the lower panel.
    */
   public final void paintRewardMenu(Graphics g) {
      g.setColor(5995907);
      g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
      int width = GameScreen.getScreenWidth();
      byte titleHeight = UiConfig.lineHeight;
      UiRenderer.drawTiledImage(0, 0, width, titleHeight, ImageCache.titleBar, 0, 0, ImageCache.titleBar.getWidth(), ImageCache.titleBar.getHeight(), g);
      g.setColor(592137);
      g.drawString("Q cu\u1ed1i", 7, 2, 20);
      int top = titleHeight + 0;
      // The height left under the title bar and above softKeyImage plus 6 px is split into thirds
      // on a wide screen, with two thirds for the upper panel, and into halves otherwise. Example:
      // 320 px high, 20 px title and 20 px image leave 274 px, so each third is 91 px and the
      // upper panel is 182 px.
      int panelHeight = this.wideScreen ? (GameScreen.getScreenHeight() - top - (ImageCache.softKeyImage.getHeight() + 6)) / 3 : (GameScreen.getScreenHeight() - top - (ImageCache.softKeyImage.getHeight() + 6)) / 2;
      UiRenderer.drawTiledImage(0, top, width, this.wideScreen ? panelHeight << 1 : panelHeight, ImageCache.panelTile, 0, 0, ImageCache.panelTile.getWidth(), ImageCache.panelTile.getHeight(), g);

      for(int line = 0; line < this.displayLines.length; ++line) {
         // Result lines are drawn 15 px apart, starting 5 px below the panel top.
         g.drawString(this.displayLines[line], 7, top + line * 15 + 5, 20);
      }

      int y = top + (this.wideScreen ? panelHeight << 1 : panelHeight);
      UiRenderer.drawTiledImage(0, y, width, panelHeight, ImageCache.panelTile, 0, 0, ImageCache.panelTile.getWidth(), ImageCache.panelTile.getHeight(), g);
      y += 5;
      g.drawString("H\u00e3y ch\u1ecdn nh\u1eefng g\u00ec khen th\u01b0\u1edfng", width / 2, y, 17);
      y += 20;
      g.setColor(1326079);
      g.drawString("Kinh nghi\u00ea\u0323m", this.wideScreen ? 8 : 6, y - 5 + (this.wideScreen ? 2 : 0), 20);
      UiRenderer.drawNumberImages(this.experience, 30 + (this.wideScreen ? 2 : 0), y, ImageCache.numberDigits, this.wideScreen ? 8 : 6, g, 20);
      UiRenderer.drawImageRegion(width / 2 + 5, y, ImageCache.divider, 0, 0, ImageCache.divider.getWidth(), ImageCache.divider.getHeight(), g);
      UiRenderer.drawNumberImages(this.gold, width / 2 + 6 + ImageCache.divider.getWidth(), y, ImageCache.numberDigits, this.wideScreen ? 8 : 6, g, 20);
      y += 25;
      boolean buildTouchAreas = false;
      // Touch rectangles are built only on a paint where game.buttonRects is null and the device
      // reports pointer events; later paints keep the stored rectangles.
      if (this.game.buttonRects == null && GameScreen.pointerEventsSupported) {
         this.game.buttonRects = new int[4][4];
         buildTouchAreas = true;
      }

      int i;
      for(i = 0; i < 4; ++i) {
         // Slot i starts at a quarter of the width times i, plus 8 px; a width of 240 gives x = 8,
         // 68, 128 and 188.
         this.optionBounds[i][0] = width / 4 * i + 8;
         this.optionBounds[i][1] = y;
         // Each slot shows a glyph cut from optionSheet at column (i + 1) times the glyph width (8
         // or 6 px), followed by an empty icon frame that also serves as the touch area.
         UiRenderer.drawImageRegion(this.optionBounds[i][0], this.optionBounds[i][1], ImageCache.optionSheet, this.wideScreen ? i + 1 << 3 : (i + 1) * 6, 0, this.wideScreen ? 8 : 6, this.wideScreen ? 12 : 9, g);
         UiRenderer.drawImageRegion(this.optionBounds[i][0] + (this.wideScreen ? 8 : 6) + 2, this.optionBounds[i][1] - 7, ImageCache.iconSheet, 0, 0, this.wideScreen ? 20 : 18, this.wideScreen ? 20 : 18, g);
         if (buildTouchAreas) {
            this.game.buttonRects[i][0] = this.optionBounds[i][0] + (this.wideScreen ? 8 : 6) + 2;
            this.game.buttonRects[i][1] = this.optionBounds[i][1] - 7;
            this.game.buttonRects[i][2] = this.wideScreen ? 20 : 18;
            this.game.buttonRects[i][3] = this.wideScreen ? 20 : 18;
         }
      }

      for(i = 0; i < this.rewardItems.length; ++i) {
         // Reward icons are inset 2 px on a wide screen (1 px otherwise) into the frames; only as
         // many as the server sent are drawn.
         UiRenderer.drawImageRegion(this.optionBounds[i][0] + (this.wideScreen ? 8 : 6) + 2 + (this.wideScreen ? 2 : 1), this.optionBounds[i][1] - 7 + (this.wideScreen ? 2 : 1), this.rewardItems[i].image, 0, 0, this.wideScreen ? 20 : 18, this.wideScreen ? 20 : 18, g);
         // Counts above 1 are drawn from smallDigits, 5 px per digit column. A count of 23 draws
         // column 10 for the 2 and column 15 for the 3; the tens digit is drawn only when the
         // count is above 9.
         if (this.rewardItems[i].count > 1) {
            if (this.rewardItems[i].count > 9) {
               UiRenderer.drawImageRegion(this.optionBounds[i][0] + (this.wideScreen ? 8 : 6) + 3 + this.rewardItems[i].image.getWidth() - 10, this.optionBounds[i][1] - 6 + this.rewardItems[i].image.getHeight() - ImageCache.smallDigits.getHeight(), ImageCache.smallDigits, 5 * (this.rewardItems[i].count / 10 % 10), 0, 5, ImageCache.smallDigits.getHeight(), g);
            }

            UiRenderer.drawImageRegion(this.optionBounds[i][0] + (this.wideScreen ? 8 : 6) + 3 + this.rewardItems[i].image.getWidth() - 5, this.optionBounds[i][1] - 6 + this.rewardItems[i].image.getHeight() - ImageCache.smallDigits.getHeight(), ImageCache.smallDigits, 5 * (this.rewardItems[i].count % 10), 0, 5, ImageCache.smallDigits.getHeight(), g);
         }
      }

      y += 17;
      g.setColor(0);
      // The label shows only when selected points at an existing reward item, since fewer than
      // four may have been sent.
      if (this.rewardItems != null && this.selected < this.rewardItems.length && this.rewardItems[this.selected] != null) {
         UiRenderer.drawColoredString(this.rewardItems[this.selected].label, 11, y, 0, g);
      }

      if (this.selected == 0) {
         UiRenderer.drawMiniCorners(this.optionBounds[0][0] + (this.wideScreen ? 8 : 6) + 2 - 1, this.optionBounds[0][1] - 7 - 1, 20, 20, g);
      } else if (this.selected == 1) {
         UiRenderer.drawMiniCorners(this.optionBounds[1][0] + (this.wideScreen ? 8 : 6) + 2 - 1, this.optionBounds[1][1] - 7 - 1, 20, 20, g);
      } else if (this.selected == 2) {
         UiRenderer.drawMiniCorners(this.optionBounds[2][0] + (this.wideScreen ? 8 : 6) + 2 - 1, this.optionBounds[2][1] - 7 - 1, 20, 20, g);
      } else if (this.selected == 3) {
         UiRenderer.drawMiniCorners(this.optionBounds[3][0] + (this.wideScreen ? 8 : 6) + 2 - 1, this.optionBounds[3][1] - 7 - 1, 20, 20, g);
      }

      // Once the quiz is passed or failed, the second label passed to drawNameTags is null,
      // matching onKeyAction, which then ignores -7.
      if (!this.failed && !this.passed) {
         UiRenderer.drawNameTags("X\u00e1c \u0111\u1ecbnh", "Ti\u1ebfp t\u1ee5c", g);
      } else {
         UiRenderer.drawNameTags("X\u00e1c \u0111\u1ecbnh", null, g);
      }

      if (GameScreen.waitingReply) {
         UiRenderer.drawCenteredMessage(null, g);
      }

   }

   /**
    * Reward-menu taps: tapping the icon that is already selected confirms it through the -6 path,
    * and tapping any other icon only moves the selection. game.buttonRects must already have been
    * filled by a paint.
    */
   public final void onPointerPressed(int x, int y) {
      if (!GameScreen.waitingReply) {
         for(int i = 0; i < this.game.buttonRects.length; ++i) {
            if (UiRenderer.isInsideRect(x, y, this.game.buttonRects[i][0], this.game.buttonRects[i][1], this.game.buttonRects[i][2], this.game.buttonRects[i][3])) {
               if (this.selected == i) {
                  this.onKeyAction(-6);
                  return;
               }

               this.selected = i;
               return;
            }
         }

      }
   }

   /**
    * Reward-menu keys; nothing is sent while a reply is pending. Every request carries a leading
    * short, then seq and sessionId.
    */
   public final void onKeyAction(int key) {
      Message packet;
      if (!GameScreen.waitingReply) {
         switch (key) {
            case -7:
               // -7 moves on to the next part: seq goes up and round restarts at 0, which becomes
               // the leading short. The key is ignored once the quiz is passed or failed.
               if (!this.failed && !this.passed) {
                  ++this.seq;
                  this.round = 0;
                  (packet = GameClientBase.newPacket(10208)).writeShort(this.round);
                  packet.writeShort(this.seq);
                  packet.writeString(this.sessionId);
                  GameScreen.getInstance().gameLogic.sendPacket(packet);
                  GameScreen.waitingReply = true;
               }
               break;
            case -6:
            case -5:
               (packet = GameClientBase.newPacket(10208)).writeShort((short)-2);
               packet.writeShort(this.seq);
               packet.writeString(this.sessionId);
               if (this.rewardItems != null && this.selected < this.rewardItems.length && this.rewardItems[this.selected] != null) {
                  packet.writeLong(this.rewardItems[this.selected].spriteId);
               } else {
                  packet.writeLong(-1000L);
               }

               GameScreen.getInstance().gameLogic.sendPacket(packet);
               GameScreen.waitingReply = true;
               return;
            case -4:
               // -4 and -3 step the selection forward and back, wrapping between 0 and 3; keys 1–4
               // jump straight to a slot.
               if (this.selected == 3) {
                  this.selected = 0;
               } else {
                  ++this.selected;
               }
               break;
            case -3:
               if (this.selected == 0) {
                  this.selected = 3;
               } else {
                  --this.selected;
               }
               break;
            case Canvas.KEY_NUM1:
               this.selected = 0;
               break;
            case Canvas.KEY_NUM2:
               this.selected = 1;
               break;
            case Canvas.KEY_NUM3:
               this.selected = 2;
               break;
            case Canvas.KEY_NUM4:
               this.selected = 3;
               break;
            default:
               break;
         }

      }
   }

   // height of the selected answer's lines, shrunk until it fits above the lower panel
   private int measureLines(int lineHeight, int top) {
      // Uses the same panel split as the painters, so bottom is the top of the lower panel minus 5
      // px.
      int panelHeight = this.wideScreen ? (GameScreen.getScreenHeight() - UiConfig.lineHeight - (ImageCache.softKeyImage.getHeight() + 6)) / 3 : GameScreen.getScreenHeight() - UiConfig.lineHeight - (ImageCache.softKeyImage.getHeight() + 6) >> 1;
      int bottom = (this.wideScreen ? UiConfig.lineHeight + (panelHeight << 1) : UiConfig.lineHeight + panelHeight) - 5;
      int lineCount;
      // With a helper slot selected, the answer with the same number (selected - 4) is measured
      // instead.
      if (this.selected > 3) {
         lineCount = UiRenderer.wrapText(this.answerTexts[this.selected - 4], GameScreen.getScreenWidth() - 6 - ImageCache.arrowImage.getWidth(), UiConfig.font).length;
      } else {
         lineCount = UiRenderer.wrapText(this.answerTexts[this.selected], GameScreen.getScreenWidth() - 6 - ImageCache.arrowImage.getWidth(), UiConfig.font).length;
      }

      // Drops lines until the highlight ends above bottom. With top 150, a 15 px line height and
      // bottom 175, three lines reach 195 and two reach 180, so one line is kept and 15 is
      // returned.
      while(top + lineCount * lineHeight > bottom) {
         --lineCount;
      }

      return lineCount * lineHeight;
   }

   /**
    * Draws the question: the prompt and the scrollable answers in the upper panel, with struck-out
    * answers barred in red. The lower panel holds the difficulty stars, countdown, chances, score
    * and four helper slots. This method also runs the timeout check and the popup countdown, and
    * it sends the answer when the popup ends, so it is part of the quiz logic as well as the
    * drawing.
    */
   public final void paintQuiz(Graphics g) {
      g.setColor(5995907);
      g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
      int width = GameScreen.getScreenWidth();
      byte titleHeight = UiConfig.lineHeight;
      UiRenderer.drawTiledImage(0, 0, width, titleHeight, ImageCache.titleBar, 0, 0, ImageCache.titleBar.getWidth(), ImageCache.titleBar.getHeight(), g);
      g.setColor(0);
      g.drawString("Q & A nhi\u1ec7m v\u1ee5 \u0111\u1eb7c bi\u1ec7t", 7, 2, 20);
      int top = titleHeight + 0;
      int panelHeight = this.wideScreen ? (GameScreen.getScreenHeight() - top - (ImageCache.softKeyImage.getHeight() + 6)) / 3 : GameScreen.getScreenHeight() - top - (ImageCache.softKeyImage.getHeight() + 6) >> 1;
      UiRenderer.drawTiledImage(0, top, width, this.wideScreen ? panelHeight << 1 : panelHeight, ImageCache.panelTile, 0, 0, ImageCache.panelTile.getWidth(), ImageCache.panelTile.getHeight(), g);
      UiRenderer.drawTiledImage(0, this.wideScreen ? top + (panelHeight << 1) : top + panelHeight, width, panelHeight, ImageCache.panelTile, 0, 0, ImageCache.panelTile.getWidth(), ImageCache.panelTile.getHeight(), g);
      g.setColor(592137);

      // Prompt lines advance by lineHeight - 1 on a wide screen and by lineHeight - 5 otherwise;
      // answer rows use the same step.
      for(int line = 0; line < this.displayLines.length; ++line) {
         g.drawString(this.displayLines[line], 10, top + 4, 20);
         top += this.wideScreen ? UiConfig.lineHeight - 1 : UiConfig.lineHeight - 5;
      }

      // Answer rows that fit are the upper panel height divided by the row step, minus the prompt
      // lines. Example: a 182 px panel with a 19 px step fits 9 rows, and a two-line prompt leaves
      // 7 for answers.
      this.visibleLines = (this.wideScreen ? panelHeight << 1 : panelHeight) / (this.wideScreen ? UiConfig.lineHeight - 1 : UiConfig.lineHeight - 5) - this.displayLines.length;
      int firstLine;
      // Clamped to 0, so a scrollBase larger than scrollPos never starts the window before the
      // first line.
      if ((firstLine = this.scrollPos - this.scrollBase) < 0) {
         firstLine = 0;
      }

      // split every answer into display lines and mark the lines of eliminated answers
      int wrapWidth = width - 30;
      int lineCount = 0;

      for(int i = 0; i < this.answerTexts.length; ++i) {
         lineCount += UiRenderer.wrapText(this.answerTexts[i], wrapWidth, UiConfig.font).length;
      }

      // Wrapped lines and their marks are rebuilt every frame, so a strike made by applyResult
      // shows on the next paint.
      this.wrappedLines = new String[lineCount];
      this.wrongMarks = new boolean[lineCount];
      int lineIndex = 0;

      for(int i = 0; i < this.answerTexts.length; ++i) {
         String[] parts = UiRenderer.wrapText(this.answerTexts[i], wrapWidth, UiConfig.font);

         for(int j = 0; j < parts.length; ++j) {
            this.wrappedLines[lineIndex] = parts[j];
            if (this.eliminated[i]) {
               this.wrongMarks[lineIndex] = true;
            } else {
               this.wrongMarks[lineIndex] = false;
            }

            ++lineIndex;
         }
      }

      boolean buildLineBounds = false;
      // Built once per question on pointer devices. The first paint after applyUpdate has
      // scrollPos and scrollBase at 0, so entry i is visible row i.
      if (this.lineBounds == null && GameScreen.pointerEventsSupported) {
         this.lineBounds = new int[this.visibleLines][4];
         buildLineBounds = true;
      }

      top += 2;

      for(int line = firstLine; line < firstLine + this.visibleLines && this.wrappedLines != null && line < this.wrappedLines.length; ++line) {
         // The cursor line gets the arrow and a highlight panel whose height measureLines trims to
         // stay above the lower panel; on pointer devices, that rectangle is saved for tap
         // handling.
         if (line == this.scrollPos) {
            UiRenderer.drawCursor(6, top + 3, g);
            UiRenderer.drawPanel(21, top, width - 30, this.measureLines(this.wideScreen ? UiConfig.lineHeight - 1 : UiConfig.lineHeight - 5, top), g);
            if (GameScreen.pointerEventsSupported) {
               this.cursorBounds[0] = 21;
               this.cursorBounds[1] = top;
               this.cursorBounds[2] = width - 30;
               this.cursorBounds[3] = this.measureLines(this.wideScreen ? UiConfig.lineHeight - 1 : UiConfig.lineHeight - 5, top);
            }
         }

         if (buildLineBounds) {
            this.lineBounds[line][0] = 21;
            this.lineBounds[line][1] = top;
            this.lineBounds[line][2] = width - 30;
            this.lineBounds[line][3] = this.wideScreen ? UiConfig.lineHeight : UiConfig.lineHeight - 5;
         }

         g.setColor(592137);
         g.drawString(this.wrappedLines[line], 22, top, 20);
         // Struck-out answers get a 5 px red bar over the width of their text.
         if (this.wrongMarks[line]) {
            g.setColor(16711680);
            g.fillRect(22, top + 5, UiConfig.font.stringWidth(this.wrappedLines[line]), 5);
         }

         g.setColor(592137);
         top += this.wideScreen ? UiConfig.lineHeight - 1 : UiConfig.lineHeight - 5;
      }

      // A scroll thumb appears only when there are more answer lines than visible rows.
      if (this.wrappedLines != null && this.visibleLines < this.wrappedLines.length) {
         UiRenderer.drawScrollThumb(width + 0 - 7, UiConfig.lineHeight + 8, 6, (this.wideScreen ? panelHeight << 1 : panelHeight) - 16, this.scrollPos, this.wrappedLines.length, g);
      }

      int infoTop = this.wideScreen ? UiConfig.lineHeight + (panelHeight << 1) : UiConfig.lineHeight + panelHeight;
      g.drawString("Kh\u00f3 kh\u0103n:", 10, infoTop + 4, 20);

      // Star count is (difficulty - 1) / 3 + 1: difficulty 1–3 gives 1 star, 4–6 gives 2 and 7
      // gives 3, spaced 14 px apart.
      for(int star = 0; star < (this.difficulty - 1) / 3 + 1; ++star) {
         UiRenderer.drawImageRegion(40 + (star * 12 + (star << 1)), infoTop + 6, this.littleStarImage, 9, 0, 12, 11, g);
      }

      g.drawString("Tr\u1ea3 l\u1eddi c\u01a1 h\u1ed9i:", width - 15 - UiConfig.font.stringWidth("Tr\u1ea3 l\u1eddi c\u01a1 h\u1ed9i:"), infoTop + 4, 20);
      int rowY = infoTop + 4 + UiConfig.lineHeight - 5;
      g.drawString("Th\u1eddi gian c\u00f2n l\u1ea1i: gi\u00e2y", 10, rowY, 20);
      g.drawString("S\u1ed1 l\u01b0\u1ee3ng c\u00e2u h\u1ecfi c\u00f2n l\u1ea1i:", width - 15 - UiConfig.font.stringWidth("S\u1ed1 l\u01b0\u1ee3ng c\u00e2u h\u1ecfi c\u00f2n l\u1ea1i:"), rowY, 20);
      g.setColor(16711680);
      g.drawString((new StringBuffer(String.valueOf(this.chances))).toString(), width - 15, rowY + 4 - UiConfig.lineHeight + 1, 17);
      String shownTime;
      if (!this.answered) {
         // Remaining seconds are timeLeft minus whole elapsed seconds: with timeLeft 10 and 3.5 s
         // gone, 3 s are subtracted and 7 is shown.
         this.timeText = (new StringBuffer(String.valueOf(this.timeLeft - (System.currentTimeMillis() - this.startTime) / 1000L))).toString();
         // At zero or below, the question counts as wrong: a chance is lost, the wrong popup
         // starts and answered stops further checks, so the penalty is applied once.
         if (Integer.parseInt(this.timeText) <= 0) {
            // time is up: counts as a wrong answer
            if (this.popupPending) {
               --this.chances;
               this.popupTimer = 20;
               this.popupOk = false;
               this.answered = true;
            }

            // Overrun values such as -2 are shown as 0.
            shownTime = "0";
         } else {
            shownTime = this.timeText;
         }
      } else {
         // While frozen, the last computed text stays on screen.
         shownTime = this.timeText;
      }

      g.drawString(shownTime, 10 + UiConfig.font.stringWidth("Th\u1eddi gian c\u00f2n l\u1ea1i:"), rowY, 17);
      g.drawString((new StringBuffer(String.valueOf(this.score))).toString(), width - 15, rowY, 17);
      rowY += 23;
      g.setColor(40430);
      UiRenderer.drawImageRegion(this.wideScreen ? 10 : 8, rowY + 3, ImageCache.optionSheet, this.wideScreen ? 40 : 30, 0, this.wideScreen ? 8 : 6, ImageCache.optionSheet.getHeight(), g);
      // optionBounds now holds the helper-slot frames: two rows of two, with the left column at 19
      // or 15 px and the right column just past the middle.
      this.optionBounds[0][0] = this.wideScreen ? 19 : 15;
      this.optionBounds[0][1] = rowY;
      UiRenderer.drawImageRegion(this.optionBounds[0][0], this.optionBounds[0][1], ImageCache.slotFrame, 0, 0, ImageCache.slotFrame.getWidth(), ImageCache.slotFrame.getHeight(), g);
      if (this.goodsSlots[0].iconId != -1) {
         UiRenderer.drawImageRegion(this.optionBounds[0][0], this.optionBounds[0][1], this.goodsSlots[0].image, 0, 0, this.goodsSlots[0].image.getWidth(), this.goodsSlots[0].image.getHeight(), g);
      }

      g.drawString("T\u0103ng trong 10 gi\u00e2y", this.wideScreen ? 10 + ImageCache.slotFrame.getWidth() + 9 : 8 + ImageCache.slotFrame.getWidth() + 11, rowY, 20);
      UiRenderer.drawImageRegion(width >> 1, rowY + 3, ImageCache.optionSheet, this.wideScreen ? 48 : 36, 0, this.wideScreen ? 8 : 6, ImageCache.optionSheet.getHeight(), g);
      this.optionBounds[1][0] = this.wideScreen ? width + 19 >> 1 : width + 17 >> 1;
      this.optionBounds[1][1] = rowY;
      UiRenderer.drawImageRegion(this.optionBounds[1][0], this.optionBounds[1][1], ImageCache.slotFrame, 0, 0, ImageCache.slotFrame.getWidth(), ImageCache.slotFrame.getHeight(), g);
      if (this.goodsSlots[1].iconId != -1) {
         UiRenderer.drawImageRegion(this.optionBounds[1][0], this.optionBounds[1][1], this.goodsSlots[1].image, 0, 0, this.goodsSlots[1].image.getWidth(), this.goodsSlots[1].image.getHeight(), g);
      }

      g.drawString("\u0110\u1ec3 m\u1ed9t l\u1ed7i", this.wideScreen ? 13 + ImageCache.slotFrame.getWidth() + 8 + 13 + width >> 1 : 10 + ImageCache.slotFrame.getWidth() + 8 + 13 + width >> 1, rowY, 20);
      // The second row sits one frame height plus 5 px below the first.
      int secondRowY = rowY + (ImageCache.slotFrame.getHeight() + 5);
      UiRenderer.drawImageRegion(this.wideScreen ? 10 : 8, secondRowY + 3, ImageCache.optionSheet, this.wideScreen ? 56 : 42, 0, this.wideScreen ? 8 : 6, ImageCache.optionSheet.getHeight(), g);
      this.optionBounds[2][0] = this.wideScreen ? 19 : 15;
      this.optionBounds[2][1] = secondRowY;
      UiRenderer.drawImageRegion(this.optionBounds[2][0], this.optionBounds[2][1], ImageCache.slotFrame, 0, 0, ImageCache.slotFrame.getWidth(), ImageCache.slotFrame.getHeight(), g);
      if (this.goodsSlots[2].iconId != -1) {
         UiRenderer.drawImageRegion(this.optionBounds[2][0], this.optionBounds[2][1], this.goodsSlots[2].image, 0, 0, this.goodsSlots[2].image.getWidth(), this.goodsSlots[2].image.getHeight(), g);
      }

      g.drawString("\u0110\u1ec3 hai l\u1ed7i", this.wideScreen ? 10 + ImageCache.slotFrame.getWidth() + 8 : 8 + ImageCache.slotFrame.getWidth() + 8, secondRowY, 20);
      UiRenderer.drawImageRegion(width >> 1, secondRowY + 3, ImageCache.optionSheet, this.wideScreen ? 64 : 48, 0, this.wideScreen ? 8 : 6, ImageCache.optionSheet.getHeight(), g);
      this.optionBounds[3][0] = this.wideScreen ? width + 19 >> 1 : width + 17 >> 1;
      this.optionBounds[3][1] = secondRowY;
      UiRenderer.drawImageRegion(this.optionBounds[3][0], this.optionBounds[3][1], ImageCache.slotFrame, 0, 0, ImageCache.slotFrame.getWidth(), ImageCache.slotFrame.getHeight(), g);
      if (this.goodsSlots[3].iconId != -1) {
         UiRenderer.drawImageRegion(this.optionBounds[3][0], this.optionBounds[3][1], this.goodsSlots[3].image, 0, 0, this.goodsSlots[3].image.getWidth(), this.goodsSlots[3].image.getHeight(), g);
      }

      g.drawString("Tr\u1ef1c ti\u1ebfp tr\u1ea3 l\u1eddi c\u00e2u h\u1ecfi", this.wideScreen ? 13 + ImageCache.slotFrame.getWidth() + 8 + 13 + width >> 1 : 10 + ImageCache.slotFrame.getWidth() + 8 + 13 + width >> 1, secondRowY, 20);
      boolean buildTouchAreas = false;
      // Touch areas for the four helper slots are the frame rectangles, built under the same null
      // check as in the reward menu.
      if (this.game.buttonRects == null && GameScreen.pointerEventsSupported) {
         this.game.buttonRects = new int[4][4];
         buildTouchAreas = true;
      }

      int i;
      if (buildTouchAreas) {
         for(i = 0; i < 4; ++i) {
            this.game.buttonRects[i][0] = this.optionBounds[i][0];
            this.game.buttonRects[i][1] = this.optionBounds[i][1];
            this.game.buttonRects[i][2] = ImageCache.slotFrame.getWidth();
            this.game.buttonRects[i][3] = ImageCache.slotFrame.getHeight();
         }
      }

      for(i = 0; i < this.goodsSlots.length; ++i) {
         // Item counts are drawn only when positive, using the same 5 px digit columns as the
         // reward icons.
         if (this.goodsSlots[i].count != 0 && this.goodsSlots[i].count > 0) {
            if (this.goodsSlots[i].count > 9) {
               UiRenderer.drawImageRegion(this.optionBounds[i][0] + ImageCache.slotFrame.getWidth() - 10, this.optionBounds[i][1] + ImageCache.slotFrame.getHeight() - ImageCache.smallDigits.getHeight(), ImageCache.smallDigits, 5 * (this.goodsSlots[i].count / 10 % 10), 0, 5, ImageCache.smallDigits.getHeight(), g);
            }

            UiRenderer.drawImageRegion(this.optionBounds[i][0] + ImageCache.slotFrame.getWidth() - 5, this.optionBounds[i][1] + ImageCache.slotFrame.getHeight() - ImageCache.smallDigits.getHeight(), ImageCache.smallDigits, 5 * (this.goodsSlots[i].count % 10), 0, 5, ImageCache.smallDigits.getHeight(), g);
         }
      }

      // An item selection 4–7 highlights slot selected - 4.
      if (this.selected == 4) {
         UiRenderer.drawMiniCorners(this.optionBounds[0][0] - 2, this.optionBounds[0][1] - 2, 20, 20, g);
      } else if (this.selected == 5) {
         UiRenderer.drawMiniCorners(this.optionBounds[1][0] - 2, this.optionBounds[1][1] - 2, 20, 20, g);
      } else if (this.selected == 6) {
         UiRenderer.drawMiniCorners(this.optionBounds[2][0] - 2, this.optionBounds[2][1] - 2, 20, 20, g);
      } else if (this.selected == 7) {
         UiRenderer.drawMiniCorners(this.optionBounds[3][0] - 2, this.optionBounds[3][1] - 2, 20, 20, g);
      }

      UiRenderer.drawNameTags("X\u00e1c \u0111\u1ecbnh", "Tho\u00e1t", g);
      // The popup shows for 20 painted frames. The right tiles sit at x 0 and 18 in
      // rightWrongImage and the wrong tiles at 36 and 54, each 18 px square.
      if (this.popupTimer > 0) {
         UiRenderer.drawTiledImage(this.game.getWidth() / 2 - 32, this.game.getHeight() / 2 - 22, 64, 44, ImageCache.popupBg, 0, 0, ImageCache.popupBg.getWidth(), ImageCache.popupBg.getHeight(), g);
         if (this.popupOk) {
            UiRenderer.drawImageRegion(this.game.getWidth() / 2 - 20, this.game.getHeight() / 2 - 10, this.rightWrongImage, 0, 0, 18, 18, g);
            UiRenderer.drawImageRegion(this.game.getWidth() / 2 + 5, this.game.getHeight() / 2 - 10, this.rightWrongImage, 18, 0, 18, 18, g);
         } else {
            UiRenderer.drawImageRegion(this.game.getWidth() / 2 - 20, this.game.getHeight() / 2 - 10, this.rightWrongImage, 36, 0, 18, 18, g);
            UiRenderer.drawImageRegion(this.game.getWidth() / 2 + 5, this.game.getHeight() / 2 - 10, this.rightWrongImage, 54, 0, 18, 18, g);
         }

         --this.popupTimer;
         // When the countdown ends, the round result is sent, and the popup becomes idle and
         // re-arms the timeout penalty.
         if (this.popupTimer == 0) {
            this.sendRequest();
            this.popupTimer = -1;
            this.popupPending = true;
         }
      }

      if (GameScreen.waitingReply) {
         UiRenderer.drawCenteredMessage(null, g);
      }

   }

   /**
    * Restarts the countdown from now against the current timeLeft and unfreezes it.
    */
   public final void resetTimer() {
      this.startTime = System.currentTimeMillis();
      this.answered = false;
   }

   /**
    * Quiz taps: helper slots first, mapped to keys 5–8, then the answer rows. Both
    * game.buttonRects and lineBounds must have been built by paintQuiz.
    */
   public final void onQuizPointerPressed(int x, int y) {
      if (!GameScreen.waitingReply) {
         int i;
         for(i = 0; i < this.game.buttonRects.length; ++i) {
            if (UiRenderer.isInsideRect(x, y, this.game.buttonRects[i][0], this.game.buttonRects[i][1], this.game.buttonRects[i][2], this.game.buttonRects[i][3])) {
               if (i == 0) {
                  this.onQuizKey(Canvas.KEY_NUM5);
               } else if (i == 1) {
                  this.onQuizKey(Canvas.KEY_NUM6);
               } else if (i == 2) {
                  this.onQuizKey(Canvas.KEY_NUM7);
               } else if (i == 3) {
                  this.onQuizKey(Canvas.KEY_NUM8);
               }

               return;
            }
         }

         for(i = 0; i < this.lineBounds.length; ++i) {
            if (UiRenderer.isInsideRect(x, y, this.lineBounds[i][0], this.lineBounds[i][1], this.lineBounds[i][2], this.lineBounds[i][3])) {
               // Tapping an answer while a helper slot is selected only returns the cursor to the
               // first answer at the top of the list.
               if (this.selected > 3) {
                  this.selected = 0;
                  this.scrollPos = 0;
                  this.scrollBase = 0;
               } else if (UiRenderer.isInsideRect(x, y, this.cursorBounds[0], this.cursorBounds[1], this.cursorBounds[2], this.cursorBounds[3])) {
                  this.onQuizKey(-5);
               } else {
                  int steps;
                  // For a tap above the cursor, the heights of the answers above are added one at
                  // a time, growing the highlight rectangle upward until it covers the tap.
                  // Example: with selected 2 and answer 2 wrapped to two 15 px lines, the first
                  // step grows the rectangle by 30 px; a tap inside it gives one step up.
                  if (this.lineBounds[i][1] < this.cursorBounds[1]) {
                     // how many answers above the cursor the touched line lies
                     int offset = 0;
                     steps = 0;

                     for(int step = 0; step < this.selected; ++step) {
                        offset += UiRenderer.wrapText(this.answerTexts[this.selected - step - 1], GameScreen.getScreenWidth() - 6 - ImageCache.arrowImage.getWidth(), UiConfig.font).length * (this.wideScreen ? UiConfig.lineHeight - 1 : UiConfig.lineHeight - 5);
                        if (UiRenderer.isInsideRect(x, y, this.cursorBounds[0], this.cursorBounds[1] - offset, this.cursorBounds[2], this.cursorBounds[3] + offset)) {
                           steps = step + 1;
                           break;
                        }
                     }

                     System.out.println((new StringBuffer("count上:")).append(steps).toString());

                     for(int step = 0; step < steps; ++step) {
                        this.onQuizKey(-1);
                     }
                  } else {
                     // A tap below the cursor is counted the same way downward, then replayed as
                     // that many -2 presses.
                     steps = this.countAnswerSteps(x, y);
                     System.out.println((new StringBuffer("count下:")).append(steps).toString());

                     for(int step = 0; step < steps; ++step) {
                        this.onQuizKey(-2);
                     }
                  }
               }

               return;
            }
         }

      }
   }

   // how many answers below the cursor the touched point lies
   private int countAnswerSteps(int x, int y) {
      // Grows the highlight rectangle downward by the wrapped height of each following answer in
      // turn, and returns how many answers were needed to cover the tap, or 0 if none were.
      int offset = 0;

      for(int step = 0; step < 3 - this.selected; ++step) {
         offset += UiRenderer.wrapText(this.answerTexts[this.selected + step + 1], GameScreen.getScreenWidth() - 6 - ImageCache.arrowImage.getWidth(), UiConfig.font).length * (this.wideScreen ? UiConfig.lineHeight - 1 : UiConfig.lineHeight - 5);
         if (UiRenderer.isInsideRect(x, y, this.cursorBounds[0], this.cursorBounds[1], this.cursorBounds[2], this.cursorBounds[3] + offset)) {
            return step + 1;
         }
      }

      return 0;
   }

   /**
    * Quiz keys, ignored while a reply is pending. -7 leaves, -6 and -5 answer with the current
    * selection, -2 and -1 move between answers, 1–4 pick an answer, and 5–8 use a helper slot.
    */
   public final void onQuizKey(int key) {
      if (!GameScreen.waitingReply) {
         if (this.selected <= 3) {
            this.onItemRow = false;
         } else {
            this.onItemRow = true;
         }

         String[] lines;
         int i;
         switch (key) {
            case -7:
               this.exit();
               break;
            case -6:
            case -5:
               // checkAnswer compares correctIndex with selected + 1, so it counts a confirm made
               // while a helper slot (4–7) is selected as wrong.
               this.checkAnswer();
               this.selected = 0;
               break;
            case -2:
               // Moving down skips as many wrapped lines as the current answer has, capped at the
               // last line. scrollBase grows only up to visibleLines - 1, so once the cursor
               // reaches the last visible row, the window scrolls instead.
               if (this.selected < 3) {
                  lines = UiRenderer.wrapText(this.answerTexts[this.selected], GameScreen.getScreenWidth() - 6 - ImageCache.arrowImage.getWidth(), UiConfig.font);

                  for(i = 0; i < lines.length; ++i) {
                     if (this.scrollPos < this.wrappedLines.length - 1) {
                        ++this.scrollPos;
                        if (this.scrollBase < this.visibleLines - 1) {
                           ++this.scrollBase;
                        }
                     }
                  }

                  ++this.selected;
               }
               break;
            case -1:
               // Moving up is the mirror: it steps back over the previous answer's lines, and
               // neither counter goes below 0.
               if (this.selected > 0 && this.selected < 4) {
                  --this.selected;
                  lines = UiRenderer.wrapText(this.answerTexts[this.selected], GameScreen.getScreenWidth() - 6 - ImageCache.arrowImage.getWidth(), UiConfig.font);

                  for(i = 0; i < lines.length; ++i) {
                     if (this.scrollPos > 0) {
                        --this.scrollPos;
                        if (this.scrollBase > 0) {
                           --this.scrollBase;
                        }
                     }
                  }
               }
               break;
            case Canvas.KEY_NUM1:
               // When the cursor was on the helper row, keys 1–4 only move it to that answer;
               // otherwise they select and answer at once.
               if (this.onItemRow) {
                  this.advanceSteps(0);
               } else {
                  this.selected = 0;
                  this.checkAnswer();
               }
               break;
            case Canvas.KEY_NUM2:
               if (this.onItemRow) {
                  this.advanceSteps(1);
               } else {
                  this.selected = 1;
                  this.checkAnswer();
               }
               break;
            case Canvas.KEY_NUM3:
               if (this.onItemRow) {
                  this.advanceSteps(2);
               } else {
                  this.selected = 2;
                  this.checkAnswer();
               }
               break;
            case Canvas.KEY_NUM4:
               if (this.onItemRow) {
                  this.advanceSteps(3);
               } else {
                  this.selected = 3;
                  this.checkAnswer();
               }
               break;
            case Canvas.KEY_NUM5:
               // Keys 5–8 select helper slots 0–3 and ask the server to use that item.
               this.selected = 4;
               this.useItem();
               break;
            case Canvas.KEY_NUM6:
               this.selected = 5;
               this.useItem();
               break;
            case Canvas.KEY_NUM7:
               this.selected = 6;
               this.useItem();
               break;
            case Canvas.KEY_NUM8:
               this.selected = 7;
               this.useItem();
               break;
            default:
               break;
         }

      }
   }

   /**
    * Resets the cursor to the first answer, then replays count down-moves, so scrollPos and
    * scrollBase stay consistent with the wrapped line counts.
    */
   private void advanceSteps(int count) {
      this.selected = 0;
      this.scrollPos = 0;
      this.scrollBase = 0;

      for(int i = 0; i < count; ++i) {
         this.onQuizKey(-2);
      }

   }

   /**
    * Ignored while a popup is showing, so repeated presses can't cost more than one chance. The
    * result is not sent here: it starts the popup and freezes the countdown, and paintQuiz sends
    * it when the popup ends.
    */
   private void checkAnswer() {
      if (this.popupTimer > 0) {
         return;
      }

      if (this.correctIndex != this.selected + 1) {
         --this.chances;
         this.popupTimer = 20;
         this.popupOk = false;
         this.answered = true;
      } else {
         this.popupTimer = 20;
         this.popupOk = true;
         this.answered = true;
      }

   }

   /**
    * Sends the round request. Once chances are below 1, -1 is sent in place of round and the quiz
    * is marked failed, so the next update shows the failure message. With chances at 3, the third
    * wrong answer or timeout triggers this.
    */
   private void sendRequest() {
      Message packet = GameClientBase.newPacket(10208);
      if (this.chances < 1) {
         packet.writeShort((short)-1);
         this.failed = true;
      } else {
         packet.writeShort(this.round);
      }

      packet.writeShort(this.seq);
      packet.writeString(this.sessionId);
      GameScreen.getInstance().gameLogic.sendPacket(packet);
      GameScreen.waitingReply = true;
      this.answered = true;
   }

   /**
    * Sends a use request for the selected slot's item only if that slot holds an item with a
    * positive count; the countdown stays frozen until applyResult answers.
    */
   private void useItem() {
      if (this.goodsSlots != null && this.selected - 4 < this.goodsSlots.length && this.goodsSlots[this.selected - 4] != null && this.goodsSlots[this.selected - 4].count > 0) {
         Message packet = GameClientBase.newPacket(10718);
         packet.writeLong(this.goodsSlots[this.selected - 4].spriteId);
         GameScreen.getInstance().gameLogic.sendPacket(packet);
         GameScreen.waitingReply = true;
         this.answered = true;
      } else {
         this.game.messageBox.show(null, "Không phải bài viết", (byte)19);
      }

   }

   /**
    * Menu keys: -7 leaves, and -6 and -5 send the current round with seq and sessionId, then wait
    * for the reply.
    */
   public final void onMenuKey(int key) {
      Message packet;
      if (!GameScreen.waitingReply) {
         switch (key) {
            case -7:
               this.exit();
               break;
            case -6:
            case -5:
               (packet = GameClientBase.newPacket(10208)).writeShort(this.round);
               packet.writeShort(this.seq);
               packet.writeString(this.sessionId);
               GameScreen.getInstance().gameLogic.sendPacket(packet);
               GameScreen.waitingReply = true;
               return;
            default:
               break;
         }

      }
   }

   /**
    * Switches the game to state 30 and clears game.quizPanel.
    */
   private void exit() {
      this.game.setGameState((byte)30);
      this.game.quizPanel = null;
   }
}
