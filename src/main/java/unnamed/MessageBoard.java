/*
 * Keeps a message board as three parallel arrays: ids, authors and titles. They are always
 * replaced together, so an index means the same entry in each. Server messages rebuild, append,
 * update or remove entries, and keys and taps move a cursor and send requests that carry kind and
 * the selected id. Each request sets GameScreen.waitingReply, and keyPressed ignores every key
 * until a reply clears it. Changes to the number of rows set GameScreen.buttonRects to null, so
 * the next paint records fresh row rectangles for pointerPressed, and page switches the view
 * between the list and one entry's text.
 */
package unnamed;

import cn.jalbevik.mgup.client.GameClientBase;
import cn.jalbevik.mgup.client.Message;
import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 留言板 (GameScreen.messageBoard, state 47): the message board that 20210 opens; every 20210
 * makes a new one. kind is the board asked for and goes back with each request. In the list the
 * fire key reads an entry (10211, answered by 20211), '*' deletes it (10425: 20423 gives the
 * result, 20425 takes it off), '#' asks for more (10483, answered by 20483). 20215 brings a new or
 * changed entry and 20485 closes the board.
 * Entries: l id, S author, S title.
 */
public final class MessageBoard {
   private final byte kind;
   private long[] ids = new long[0];
   private String[] authors = new String[0];
   private String[] titles = new String[0];
   /**
    * selected is an absolute index into the arrays. scrollOffset is the cursor's row within the
    * shown window, so the first shown entry is selected - scrollOffset. visibleRows stays -1 until
    * the first paint of the list.
    */
   private int selected = 0;
   private int scrollOffset = 0;
   private int visibleRows = -1;
   /** The wrapped text of the entry being read; null while the list shows. */
   private String[] page = null;

   public MessageBoard(byte kind) {
      this.kind = kind;
   }

   /** 20210: u8 n, n entries. */
   public final void handleSessionList(Message message) {
      // The arrays are emptied first, so readEntries fills the list from scratch instead of
      // appending. The cursor and the scroll reset, and the reading view closes.
      this.ids = new long[0];
      this.authors = new String[0];
      this.titles = new String[0];
      this.readEntries(message);
      this.selected = 0;
      this.scrollOffset = 0;
      this.page = null;
      GameScreen.waitingReply = false;
      GameScreen.getInstance().buttonRects = null;
      GameScreen.getInstance().setGameState((byte)47);
   }

   /** 20483: u8 n, n more entries after those held. */
   public final void handleMessage20483(Message message) {
      // The new entries are appended and the cursor is left where it is.
      this.readEntries(message);
      GameScreen.waitingReply = false;
      GameScreen.getInstance().buttonRects = null;
   }

   private void readEntries(Message message) {
      // The count is read unsigned, 0 to 255. Example: with 12 entries held and 5 arriving, arrays
      // of 17 are built, the old 12 are copied to 0..11, and 12..16 are read one entry at a time
      // as id, author, title.
      int count = message.readByte() & 255;
      int old = this.ids.length;
      long[] ids = new long[old + count];
      String[] authors = new String[old + count];
      String[] titles = new String[old + count];
      System.arraycopy(this.ids, 0, ids, 0, old);
      System.arraycopy(this.authors, 0, authors, 0, old);
      System.arraycopy(this.titles, 0, titles, 0, old);
      for(int i = old; i < ids.length; ++i) {
         ids[i] = message.readLong();
         authors[i] = message.readString();
         titles[i] = message.readString();
      }

      this.ids = ids;
      this.authors = authors;
      this.titles = titles;
   }

   /** 20211: l id, S text; the entry's text is shown. */
   public final void handleSessionInfo(Message message) {
      // The id is read and discarded. The text is wrapped to the screen width minus 20, to match
      // its drawing at x 10.
      message.readLong();
      this.page = UiRenderer.wrapText(message.readString(), GameScreen.getScreenWidth() - 20, UiConfig.font);
      GameScreen.waitingReply = false;
   }

   /** 20215: one entry; it replaces the held entry of its id, or comes first when new. */
   public final void handleSessionUpdate(Message message) {
      long id = message.readLong();
      String author = message.readString();
      String title = message.readString();
      // A linear search by id. A match is updated in place, and since the row count does not
      // change, the row rectangles are kept.
      for(int i = 0; i < this.ids.length; ++i) {
         if(this.ids[i] == id) {
            this.authors[i] = author;
            this.titles[i] = title;
            return;
         }
      }

      // A new entry is added at the front. selected is not shifted, so the cursor stays on the
      // same row number, which now holds the entry that was above the one it held before.
      this.ids = join(new long[]{id}, this.ids);
      this.authors = (String[])join(new String[]{author}, this.authors);
      this.titles = (String[])join(new String[]{title}, this.titles);
      GameScreen.getInstance().buttonRects = null;
   }

   /** 20423 and 20484: b r, S text, the result of a request, in a box. */
   public final void handleMessage20423(Message message) {
      GameScreen.waitingReply = false;
      // The result byte is read and ignored; only the text is shown.
      message.readByte();
      GameScreen.getInstance().messageBox.show(null, message.readString(), (byte)11);
   }

   /** 20425: l id, the entry taken off the board. */
   public final void handleMessage20425(Message message) {
      long id = message.readLong();
      for(int i = 0; i < this.ids.length; ++i) {
         if(this.ids[i] == id) {
            long[] ids = new long[this.ids.length - 1];
            String[] authors = new String[ids.length];
            String[] titles = new String[ids.length];
            // The entries before i are copied as they are, and those after i move down one place.
            // Example: with 5 entries and i = 2, the new length is 4; indices 0..1 are copied,
            // then 3..4 go to 2..3 (length 4-2 = 2). An unknown id changes nothing.
            System.arraycopy(this.ids, 0, ids, 0, i);
            System.arraycopy(this.ids, i + 1, ids, i, ids.length - i);
            System.arraycopy(this.authors, 0, authors, 0, i);
            System.arraycopy(this.authors, i + 1, authors, i, ids.length - i);
            System.arraycopy(this.titles, 0, titles, 0, i);
            System.arraycopy(this.titles, i + 1, titles, i, ids.length - i);
            this.ids = ids;
            this.authors = authors;
            this.titles = titles;
            // The cursor moves back only when it pointed past the new end.
            if(this.selected >= ids.length && this.selected > 0) {
               --this.selected;
               if(this.scrollOffset > 0) {
                  --this.scrollOffset;
               }
            }

            GameScreen.getInstance().buttonRects = null;
            return;
         }
      }
   }

   /** 20485: the server closes the board. */
   public final void handleMessage20485(Message message) {
      GameScreen.waitingReply = false;
      this.close();
   }

   private static long[] join(long[] a, long[] b) {
      long[] all = new long[a.length + b.length];
      System.arraycopy(a, 0, all, 0, a.length);
      System.arraycopy(b, 0, all, a.length, b.length);
      return all;
   }

   private static Object[] join(Object[] a, Object[] b) {
      // The array is created as a String[] so that the callers' cast to String[] works; a plain
      // Object[] would throw ClassCastException.
      Object[] all = new String[a.length + b.length];
      System.arraycopy(a, 0, all, 0, a.length);
      System.arraycopy(b, 0, all, a.length, b.length);
      return all;
   }

   private void close() {
      GameScreen screen = GameScreen.getInstance();
      // The state changes only if the board is the current screen, but the board is released every
      // time.
      if(screen.getGameState() == 47) {
         screen.setGameState((byte)30);
      }

      screen.releaseMessageBoard();
   }

   /** Request type with kind and the selected entry's id. */
   private void send(int type) {
      Message message = GameClientBase.newPacket(type);
      message.writeByte(this.kind);
      // This reads ids[selected], so the callers check first that the list is not empty.
      message.writeLong(this.ids[this.selected]);
      GameScreen.getInstance().gameLogic.sendPacket(message);
      GameScreen.waitingReply = true;
   }

   public final void keyPressed(int key) {
      if(GameScreen.waitingReply) {
         return;
      }

      // In the reading view, only -7, -5 and -6 act, and each returns to the list.
      if(this.page != null) {
         if(key == -7 || key == -5 || key == -6) {
            this.page = null;
         }

         return;
      }

      switch(key) {
      case -7:
         this.close();
         return;
      case -6:
      case -5:
         if(this.ids.length > 0) {
            this.send(10211);
         }
         return;
      case -2:
         if(this.selected < this.ids.length - 1) {
            ++this.selected;
            // The cursor row moves down the window until it reaches the last visible row; after
            // that the window scrolls instead.
            if(this.scrollOffset < this.visibleRows - 1) {
               ++this.scrollOffset;
            }
         }
         return;
      case -1:
         if(this.selected > 0) {
            --this.selected;
            if(this.scrollOffset > 0) {
               --this.scrollOffset;
            }
         }
         return;
      case Canvas.KEY_POUND:
         Message message = GameClientBase.newPacket(10483);
         message.writeByte(this.kind);
         // The number of entries held, sent as a short, tells the server where to continue. This
         // works on an empty list too.
         message.writeShort((short)this.ids.length);
         GameScreen.getInstance().gameLogic.sendPacket(message);
         GameScreen.waitingReply = true;
         return;
      case Canvas.KEY_STAR:
         if(this.ids.length > 0) {
            this.send(10425);
         }
         return;
      default:
      }
   }

   /** A tap on a row steps the cursor there; a tap on the cursor's row reads it. */
   public final void pointerPressed(int x, int y) {
      GameScreen screen = GameScreen.getInstance();
      int softKey = UiRenderer.softKeyAt(x, y);
      // A soft key tap is passed on as its key code.
      if(softKey != 0) {
         this.keyPressed(softKey);
         return;
      }

      // This works only in the list view, once rectangles have been recorded. steps is the tapped
      // screen row minus the cursor's row. Example: with the cursor on row 1, a tap on row 3 sends
      // two down presses, and a tap on row 1 sends -5, which reads the entry.
      for(int row = 0; this.page == null && screen.buttonRects != null && row < screen.buttonRects.length; ++row) {
         if(UiRenderer.isInsideRect(x, y, screen.buttonRects[row][0], screen.buttonRects[row][1], screen.buttonRects[row][2], screen.buttonRects[row][3])) {
            int steps = row - this.scrollOffset;
            for(int i = 0; i < Math.abs(steps); ++i) {
               this.keyPressed(steps < 0 ? -1 : -2);
            }

            if(steps == 0) {
               this.keyPressed(-5);
            }

            return;
         }
      }
   }

   public final void paint(Graphics g) {
      GameScreen screen = GameScreen.getInstance();
      int width = GameScreen.getScreenWidth();
      int height = GameScreen.getScreenHeight();
      int lineHeight = UiConfig.lineHeight;
      g.setColor(5995907);
      g.fillRect(0, 0, width, height);
      UiRenderer.drawTiledImage(0, 0, width, lineHeight, ImageCache.titleBar, 0, 0, ImageCache.titleBar.getWidth(), ImageCache.titleBar.getHeight(), g);
      g.setColor(6099336);
      UiRenderer.drawColoredString("留言板", 8, 1, 6099336, g);
      int listHeight = height - lineHeight - (ImageCache.softKeyImage.getHeight() + 6);
      int y = lineHeight + 5;
      g.setColor(0);
      if(this.page != null) {
         for(int i = 0; i < this.page.length && (i + 1) * lineHeight < listHeight; ++i) {
            UiRenderer.drawColoredString(this.page[i], 10, y, 0, g);
            y += lineHeight;
         }

         UiRenderer.drawNameTags(null, "返回", g);
      } else {
         if(this.visibleRows == -1) {
            // This is worked out once, at the first paint of the list, and is at least 1.
            this.visibleRows = Math.max(1, (listHeight - 10) / lineHeight);
         }

         // Rectangles are recorded only when none are held and the device reports pointer support.
         boolean recordRects = screen.buttonRects == null && GameScreen.pointerEventsSupported;
         if(recordRects) {
            screen.buttonRects = new int[this.visibleRows][4];
         }

         // If scrollOffset were larger than selected, first is held at 0.
         int first = Math.max(0, this.selected - this.scrollOffset);
         for(int i = first; i < first + this.visibleRows && i < this.ids.length; ++i) {
            if(i == this.selected) {
               UiRenderer.drawPanel(21, y, width - 30, lineHeight - 2, g);
               UiRenderer.drawCursor(6, y + 3, g);
               g.setColor(0);
            }

            if(recordRects) {
               screen.buttonRects[i - first] = new int[]{21, y, width - 30, lineHeight - 2};
            }

            // The clip keeps a long author and title line inside its row.
            g.setClip(21, y, width - 30, lineHeight - 2);
            g.drawString(this.authors[i] + ": " + this.titles[i], 25, y, 20);
            g.setClip(0, 0, width, height);
            y += lineHeight;
         }

         // The scroll thumb shows only when there are more entries than rows.
         if(this.visibleRows < this.ids.length) {
            UiRenderer.drawScrollThumb(width - 8, lineHeight + 8, 7, listHeight - 16, this.selected, this.ids.length, g);
         }

         UiRenderer.drawNameTags(this.ids.length > 0 ? "查看" : null, "返回", g);
      }

      // While a request waits, a centred message is drawn over either view.
      if(GameScreen.waitingReply) {
         UiRenderer.drawCenteredMessage(null, g);
      }
   }
}
