/*
 * Drives the crafting screen: open switches to state 46 and asks for the recipe list, loadItems
 * fills the list, and keyPressed or a tap moves the cursor or opens the chosen recipe in state 50.
 * There keyPressedDetail sends the craft or goes back to 46. The text of each recipe is fetched
 * once and cached on its Sprite label, so reopening it sends nothing. Every request sets the
 * shared GameScreen.waitingReply flag; both key handlers ignore input until a reply handler clears
 * it.
 */
package unnamed;

import cn.jalbevik.mgup.client.GameClientBase;
import cn.jalbevik.mgup.client.Message;
import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Graphics;

/**
 * 制作 (GameScreen.craftPanel), opened by the server with 20114 like the refine screen with
 * 20113: 12001 b 3 asks for the recipes, 22001 in state 46 lists them (b n, n×(l id, b icon,
 * S name)). State 50 shows the chosen one with its text, asked for with 10717 (l id) and
 * answered by 20717 (S text); 确定 there crafts it with 12009 (l id), answered by 22009 (b code,
 * S text).
 */
public final class CraftPanel {
   /**
    * Starts empty rather than null, so selected() and paint work before 22001 arrives.
    */
   private Sprite[] items = new Sprite[0];
   private int cursor = 0;
   private int top = 0;
   /**
    * Built once, on the first paint on a pointer-capable screen. There is one box per visible row,
    * counted from top, not from the start of the list.
    */
   private int[][] hitBoxes = null;

   public CraftPanel() {
   }

   /**
    * Null when the list is empty or the cursor is past its end, e.g. cursor 0 with length 0.
    */
   private Sprite selected() {
      return this.cursor < this.items.length?this.items[this.cursor]:null;
   }

   /** 20114: the server opens the crafting screen. */
   public final void open() {
      GameScreen.getInstance().setGameState((byte)46);
      Message packet = GameClientBase.newPacket(12001);
      packet.writeByte((byte)3);
      // Set before sending, so keys stay blocked until loadItems clears the flag.
      GameScreen.waitingReply = true;
      GameScreen.getInstance().gameLogic.sendPacket(packet);
   }

   /** 22001 in state 46: the recipes. */
   public final void loadItems(Message message) {
      int count = message.readByte();
      this.items = new Sprite[count];
      for(int i = 0; i < count; ++i) {
         this.items[i] = new Sprite();
         this.items[i].spriteId = message.readLong();
         this.items[i].image = ImageCache.loadImage("/image/item/" + (message.readByte() & 255) + ".png");
         this.items[i].spriteName = message.readString();
      }

      // Reset so that a cursor left by a longer, earlier list cannot point past the end of the new
      // one.
      this.cursor = this.top = 0;
      GameScreen.waitingReply = false;
   }

   /** 22009: the craft's result, shown in a box. */
   public final void handleResult(Message message) {
      GameScreen.waitingReply = false;
      // The result code is skipped: the text is shown whether or not the craft worked.
      message.readByte();
      GameScreen.getInstance().messageBox.show("制作", message.readString(), (byte)19);
   }

   /** 20717 in state 50: the text of the shown entry. */
   public final void handleMessage20717(Message message) {
      GameScreen.waitingReply = false;
      Sprite item = this.selected();
      // The text is read even when nothing is selected, so the message is consumed either way.
      String text = message.readString();
      if(item != null) {
         item.label = text;
      }
   }

   public final void keyPressed(int key) {
      if(GameScreen.waitingReply) {
         return;
      }

      switch(key) {
      case -1:
         if(this.cursor > 0) {
            --this.cursor;
         }
         return;
      case -2:
         if(this.cursor < this.items.length - 1) {
            ++this.cursor;
         }
         return;
      case -5:
      case -6:
         Sprite item = this.selected();
         if(item == null) {
            return;
         }

         GameScreen.getInstance().setGameState((byte)50);
         // Only the first view of an entry asks the server; later views reuse the cached label.
         if(item.label == null) {
            Message packet = GameClientBase.newPacket(10717);
            packet.writeLong(item.spriteId);
            GameScreen.getInstance().gameLogic.sendPacket(packet);
            GameScreen.waitingReply = true;
         }
         return;
      case -7:
         // Dropping the reference releases the panel, and the game returns to map state 30.
         GameScreen.getInstance().craftPanel = null;
         GameScreen.getInstance().setGameState((byte)30);
         return;
      default:
      }
   }

   public final void keyPressedDetail(int key) {
      if(GameScreen.waitingReply) {
         return;
      }

      Sprite item = this.selected();
      // Crafting needs a selected recipe; with an empty list, OK does nothing.
      if((key == -5 || key == -6) && item != null) {
         Message packet = GameClientBase.newPacket(12009);
         packet.writeLong(item.spriteId);
         GameScreen.waitingReply = true;
         GameScreen.getInstance().gameLogic.sendPacket(packet);
      } else if(key == -7) {
         GameScreen.getInstance().setGameState((byte)46);
      }
   }

   public final void pointerPressed(int x, int y) {
      int softKey = UiRenderer.softKeyAt(x, y);
      if(softKey != 0) {
         this.keyPressed(softKey);
         return;
      }

      // The null check covers taps made before the first paint has built the boxes.
      for(int i = 0; this.hitBoxes != null && i < this.hitBoxes.length; ++i) {
         if(UiRenderer.isInsideRect(x, y, this.hitBoxes[i][0], this.hitBoxes[i][1], this.hitBoxes[i][2], this.hitBoxes[i][3])) {
            // A tap on the row under the cursor opens it.
            if(this.top + i == this.cursor) {
               this.keyPressed(-5);
            } else if(this.top + i < this.items.length) {
               this.cursor = this.top + i;
            }
            return;
         }
      }
   }

   public final void pointerPressedDetail(int x, int y) {
      int softKey = UiRenderer.softKeyAt(x, y);
      if(softKey != 0) {
         this.keyPressedDetail(softKey);
      }
   }

   private int frame(Graphics g) {
      int width = GameScreen.getScreenWidth();
      g.setColor(5995907);
      g.fillRect(0, 0, width, GameScreen.getScreenHeight());
      UiRenderer.drawLabelWithIcon("制作", 0, 0, g);
      int y = ImageCache.titleBar.getHeight();
      // The bottom edge leaves room for the soft key bar plus 6 pixels.
      int bottom = GameScreen.getScreenHeight() - (ImageCache.softKeyImage.getHeight() + 6);
      UiRenderer.drawTiledImage(0, y, width, bottom - y, ImageCache.panelTile, 0, 0, ImageCache.panelTile.getWidth(), ImageCache.panelTile.getHeight(), g);
      return bottom;
   }

   public final void paint(Graphics g) {
      int width = GameScreen.getScreenWidth();
      int bottom = this.frame(g);
      int y = ImageCache.titleBar.getHeight();
      // For example, 200 pixels between y and bottom with a lineHeight of 20 gives (200-8)/20 = 9
      // rows. The max keeps at least one row on tiny screens.
      int rows = Math.max(1, (bottom - y - 8) / UiConfig.lineHeight);
      // Scrolls so the cursor stays visible: with cursor 12, top 0 and 9 rows, top becomes 12-9+1
      // = 4.
      if(this.cursor < this.top) {
         this.top = this.cursor;
      } else if(this.cursor >= this.top + rows) {
         this.top = this.cursor - rows + 1;
      }

      if(this.hitBoxes == null && GameScreen.pointerEventsSupported) {
         this.hitBoxes = new int[rows][];
         for(int i = 0; i < rows; ++i) {
            this.hitBoxes[i] = new int[]{8, y + 4 + i * UiConfig.lineHeight, width - 16, UiConfig.lineHeight - 2};
         }
      }

      for(int i = this.top; i < this.items.length && i < this.top + rows; ++i) {
         int rowY = y + 4 + (i - this.top) * UiConfig.lineHeight;
         if(i == this.cursor) {
            UiRenderer.drawPanel(8, rowY, width - 16, UiConfig.lineHeight - 2, g);
         }

         if(this.items[i].image != null) {
            // Centres an 18-pixel icon in the row: a lineHeight of 20 gives an offset of 1. Anchor
            // 20 is TOP|LEFT.
            g.drawImage(this.items[i].image, 12, rowY + (UiConfig.lineHeight - 18 >> 1), 20);
         }

         g.setColor(0);
         g.drawString(this.items[i].spriteName, 32, rowY, 20);
      }

      UiRenderer.drawNameTags("查看", "返回", g);
   }

   public final void paintDetail(Graphics g) {
      int width = GameScreen.getScreenWidth();
      int bottom = this.frame(g);
      int y = ImageCache.titleBar.getHeight();
      Sprite item = this.selected();
      if(item != null) {
         g.setColor(0);
         // Anchor 17 is TOP|HCENTER, centring the name on x = width/2.
         g.drawString(item.spriteName, width >> 1, y + 4, 17);
         if(item.label != null) {
            g.setColor(1326079);
            UiRenderer.drawScrollList(item.label, 10, y + 4 + UiConfig.lineHeight, width - 20, bottom - y - 8 - UiConfig.lineHeight, g);
         }
      }

      UiRenderer.drawNameTags("确定", "返回", g);
      if(GameScreen.waitingReply) {
         // Overlays the busy message while a craft or text request is pending.
         UiRenderer.drawCenteredMessage(null, g);
      }
   }
}
