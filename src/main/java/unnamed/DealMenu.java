package unnamed;

import cn.jalbevik.mgup.client.GameClientBase;
import cn.jalbevik.mgup.client.Message;
import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Graphics;

/**
 * 背包 (state 34): the player's items and worn equipment. Opened from the map menu it uses,
 * equips, takes off, drops and engraves items; opened by another screen through
 * GameScreen.pendingAction it hands the chosen item back to that screen (ScreenSwitch).
 * 10709 → 20709 list: i money, u8 n, n×(l id, i typeId, S name, b count, b icon, b color 1-based,
 * b kind (1 equipment), B worn). 10710 use/equip, 10725 take off, 10711 drop (l id) → b r.
 * 10717 (l id) → S detail. 11018 (l id, S text) engrave → b r. 10499 (l id, b count) gives the
 * item to the guild store → b r. 20902 in state 34: b r of a purchase, the list is reloaded.
 */
public final class DealMenu {
   /** Menu id of the item actions in GameScreen.menu. */
   public static final byte MENU_ITEM = 46;
   private static final String[] ACTIONS = new String[]{"使用", "装备", "卸下", "丢弃", "铭刻", "详细"};

   private Sprite[] items = null;
   private int money;
   private int cursor = 0;
   private int top = 0;
   private boolean detailOpen = false;
   private int[][] hitBoxes = null;
   /** The action codes (indexes of ACTIONS) behind the rows of the open item menu. */
   private byte[] menuActions;
   /** Set while the bag picks an item for another screen. */
   private ScreenSwitch picker;

   public DealMenu(byte kind) {
      GameScreen screen = GameScreen.getInstance();
      this.picker = screen.pendingAction;
      this.request(10709, 0L);
   }

   private void request(int type, long id) {
      Message packet = GameClientBase.newPacket(type);
      if(type != 10709) {
         packet.writeLong(id);
      }

      GameScreen.getInstance().gameLogic.sendPacket(packet);
      GameScreen.waitingReply = true;
   }

   private Sprite selected() {
      return this.items == null || this.cursor >= this.items.length?null:this.items[this.cursor];
   }

   /** 20709: the bag list. */
   public final void handleMessage20709(Message message) {
      GameScreen.waitingReply = false;
      this.money = message.readInt();
      this.items = new Sprite[message.readByte() & 255];
      for(int i = 0; i < this.items.length; ++i) {
         Sprite item = this.items[i] = new Sprite();
         item.spriteId = message.readLong();
         item.itemId = message.readInt();
         item.spriteName = message.readString();
         item.count = message.readByte();
         item.image = ImageCache.loadImage("/image/item/" + (message.readByte() & 255) + ".png");
         item.priority = (byte)(message.readByte() - 1);
         item.sprite = message.readByte();
         item.locked = message.readBoolean();
      }

      if(this.cursor >= this.items.length) {
         this.cursor = Math.max(0, this.items.length - 1);
      }

      this.top = Math.min(this.top, this.cursor);
      this.detailOpen = false;
      this.hitBoxes = null;
   }

   /** 20710: result of a use or equip; 3 is a rename card, which asks for the new name. */
   public final void handleMessage20710(Message message) {
      byte result = message.readByte();
      if(result == 3) {
         GameScreen.waitingReply = false;
         GameScreen.getInstance().gameLogic.inputForm.setMode("修改名称", (byte)13, null);
         return;
      }

      this.showResult(result, "该物品现在不能使用.");
   }

   /** 20711: result of a drop. */
   public final void handleMessage20711(Message message) {
      this.showResult(message.readByte(), "该物品不能丢弃.");
   }

   /** 20725: result of taking off equipment. */
   public final void handleMessage20725(Message message) {
      this.showResult(message.readByte(), "背包已满,不能卸下装备.");
   }

   /** 21018: result of an engraving. */
   public final void handleMessage21018(Message message) {
      this.showResult(message.readByte(), "只有装备可以铭刻.");
   }

   /** 20902 in state 34: a purchase put something into the bag. */
   public final void handleMessage20902(Message message) {
      this.showResult(message.readByte(), "购买失败.");
   }

   /** 20717: the detail of the item under the cursor. */
   public final void handleMessage20717(Message message) {
      GameScreen.waitingReply = false;
      Sprite item = this.selected();
      String text = message.readString();
      if(item != null) {
         item.label = text;
      }
   }

   /** 20499: the item went to the guild store; back to the store. */
   public final void handleMessage20499(Message message) {
      GameScreen.waitingReply = false;
      GameScreen screen = GameScreen.getInstance();
      boolean done = message.readByte() == 0;
      this.close();
      screen.messageBox.show(null, done?"捐献成功":"捐献失败", (byte)19);
   }

   /** Result 0 reloads the list, anything else shows why. */
   private void showResult(byte result, String failure) {
      GameScreen.waitingReply = false;
      if(result == 0) {
         this.request(10709, 0L);
         return;
      }

      GameScreen.getInstance().messageBox.show(null, failure, (byte)19);
   }

   /** InputForm mode 21 gives the text to engrave on the item under the cursor. */
   public final void engrave(String text) {
      Sprite item = this.selected();
      if(item == null) {
         return;
      }

      Message packet = GameClientBase.newPacket(11018);
      packet.writeLong(item.spriteId);
      packet.writeString(text);
      GameScreen.getInstance().gameLogic.sendPacket(packet);
      GameScreen.waitingReply = true;
   }

   /** Leaves the bag for the screen that opened it. */
   private void close() {
      GameScreen screen = GameScreen.getInstance();
      screen.dealMenu = null;
      screen.pendingAction = null;
      byte target = this.picker == null?0:this.picker.target;
      screen.setGameState(target == 2 || target == 3?(byte)78:(target == 5?(byte)51:(target == 6 || target == 7?(byte)76:(byte)30)));
   }

   /** Hands the item to the screen that asked for it. */
   private void pick(Sprite item) {
      GameScreen screen = GameScreen.getInstance();
      switch(this.picker.target) {
      case 2:
      case 3:
         screen.autoBattleScreen.setItem(this.picker.target == 2, item);
         break;
      case 5:
         MailWindow mail = screen.getMailPanel();
         for(int i = 0; i < mail.attachments.length; ++i) {
            if(mail.attachments[i] == null) {
               mail.attachments[i] = item;
               break;
            }
         }
         break;
      case 6:
         // Into the warehouse (76): 10720 b 0, l id, b count; 20720 reloads the warehouse.
         Message deposit = GameClientBase.newPacket(10720);
         deposit.writeByte((byte)0);
         deposit.writeLong(item.spriteId);
         deposit.writeByte(item.count);
         screen.gameLogic.sendPacket(deposit);
         GameScreen.waitingReply = true;
         break;
      case 7:
         Message packet = GameClientBase.newPacket(10499);
         packet.writeLong(item.spriteId);
         packet.writeByte(item.count);
         screen.gameLogic.sendPacket(packet);
         GameScreen.waitingReply = true;
         return;
      default:
      }

      this.close();
   }

   public final void keyPressed(int key) {
      if(GameScreen.waitingReply) {
         return;
      }

      GameScreen screen = GameScreen.getInstance();
      Sprite item = this.selected();
      switch(key) {
      case -1:
         if(this.cursor > 0) {
            --this.cursor;
            this.detailOpen = false;
         }
         return;
      case -2:
         if(this.items != null && this.cursor < this.items.length - 1) {
            ++this.cursor;
            this.detailOpen = false;
         }
         return;
      case 35:
         this.selectMenu(-1);
         return;
      case -5:
      case -6:
         if(this.detailOpen) {
            this.detailOpen = false;
            return;
         }

         if(item == null) {
            return;
         }

         if(this.picker != null) {
            this.pick(item);
            return;
         }

         // Worn things are taken off, equipment is put on, anything else is used.
         this.menuActions = item.locked?new byte[]{2, 3, 4, 5}:(item.sprite == 1?new byte[]{1, 3, 4, 5}:new byte[]{0, 3, 5});
         String[] names = new String[this.menuActions.length];
         for(int i = 0; i < names.length; ++i) {
            names[i] = "(" + (i + 1) + ") " + ACTIONS[this.menuActions[i]];
         }

         screen.menu.show(names, MENU_ITEM, false, true);
         return;
      case -7:
         if(this.detailOpen) {
            this.detailOpen = false;
            return;
         }

         this.close();
         return;
      default:
      }
   }

   /** A row of the item menu (-1: the detail key). */
   public final void selectMenu(int index) {
      Sprite item = this.selected();
      if(item == null) {
         return;
      }

      switch(index < 0?5:this.menuActions[index]) {
      case 0:
      case 1:
         this.request(10710, item.spriteId);
         return;
      case 2:
         this.request(10725, item.spriteId);
         return;
      case 3:
         this.request(10711, item.spriteId);
         return;
      case 4:
         GameScreen.getInstance().gameLogic.inputForm.setMode("装备铭刻", (byte)21, null);
         return;
      default:
         this.detailOpen = true;
         if(item.label == null) {
            this.request(10717, item.spriteId);
         }
      }
   }

   public final void pointerPressed(int x, int y) {
      if(GameScreen.waitingReply) {
         return;
      }

      int softKey = UiRenderer.softKeyAt(x, y);
      if(softKey != 0) {
         this.keyPressed(softKey);
         return;
      }

      for(int i = 0; this.hitBoxes != null && i < this.hitBoxes.length; ++i) {
         if(UiRenderer.isInsideRect(x, y, this.hitBoxes[i][0], this.hitBoxes[i][1], this.hitBoxes[i][2], this.hitBoxes[i][3])) {
            // A second tap on the row under the cursor acts as OK.
            if(this.top + i == this.cursor) {
               this.keyPressed(-5);
            } else {
               this.cursor = this.top + i;
               this.detailOpen = false;
            }
            return;
         }
      }
   }

   public final void paint(Graphics g) {
      int width = GameScreen.getScreenWidth();
      int height = GameScreen.getScreenHeight();
      g.setColor(5995907);
      g.fillRect(0, 0, width, height);
      UiRenderer.drawLabelWithIcon(this.picker == null?"背包":"选择物品", 0, 0, g);
      int y = ImageCache.titleBar.getHeight();
      int bottom = height - (ImageCache.softKeyImage.getHeight() + 6);
      UiRenderer.drawTiledImage(0, y, width, bottom - y, ImageCache.panelTile, 0, 0, ImageCache.panelTile.getWidth(), ImageCache.panelTile.getHeight(), g);
      g.setColor(16737792);
      g.drawString("$ " + this.money, width - 4, y - UiConfig.lineHeight, 24);
      if(this.items == null) {
         UiRenderer.drawCenteredMessage(null, g);
         return;
      }

      // With the detail open the list keeps the top half of the panel.
      int listBottom = this.detailOpen?y + (bottom - y >> 1):bottom;
      int rows = Math.max(1, (listBottom - y - 8) / UiConfig.lineHeight);
      if(this.cursor < this.top) {
         this.top = this.cursor;
      } else if(this.cursor >= this.top + rows) {
         this.top = this.cursor - rows + 1;
      }

      if(this.hitBoxes == null && GameScreen.pointerEventsSupported) {
         this.hitBoxes = new int[rows][4];
         for(int i = 0; i < rows; ++i) {
            this.hitBoxes[i] = new int[]{8, y + 4 + i * UiConfig.lineHeight, width - 16, UiConfig.lineHeight - 2};
         }
      }

      if(this.items.length == 0) {
         g.setColor(0);
         g.drawString("背包是空的", width >> 1, y + 8, 17);
      }

      for(int i = this.top; i < this.items.length && i < this.top + rows; ++i) {
         int rowY = y + 4 + (i - this.top) * UiConfig.lineHeight;
         if(i == this.cursor) {
            UiRenderer.drawPanel(8, rowY, width - 16, UiConfig.lineHeight - 2, g);
         }

         Sprite item = this.items[i];
         if(item.image != null) {
            g.drawImage(item.image, 12, rowY + (UiConfig.lineHeight - 18 >> 1), 20);
         }

         g.setColor(UiConfig.colors[item.priority < 0 || item.priority >= UiConfig.colors.length?0:item.priority]);
         g.drawString(item.locked?item.spriteName + "[装]":item.spriteName, 32, rowY, 20);
         if(item.count > 1) {
            g.setColor(0);
            g.drawString("x" + item.count, width - 12, rowY, 24);
         }
      }

      if(this.detailOpen) {
         UiRenderer.drawTiledImage(0, listBottom, width, bottom - listBottom, ImageCache.panelBg, 0, 0, ImageCache.panelBg.getWidth(), ImageCache.panelBg.getHeight(), g);
         Sprite item = this.selected();
         if(item != null && item.label != null) {
            g.setColor(1326079);
            UiRenderer.drawScrollList(item.label, 10, listBottom + 5, width - 20, bottom - listBottom - 10, g);
         }
      }

      UiRenderer.drawNameTags(this.picker == null?"操作":"选择", "返回", g);
      if(GameScreen.waitingReply) {
         UiRenderer.drawCenteredMessage(null, g);
      }
   }
}
