/*
 * Keeps the player's friend list from server packets, draws it as a scrolling name, gender and
 * favour table, and turns key and pointer input into cursor moves and friend actions that send
 * request packets. Replies come back through the handle methods, which show the result in the
 * shared message box and clear GameScreen.waitingReply, which the request paths set. While that
 * flag is true, every input handler returns at once. The instance state (friends, selectedIndex,
 * scrollOffset, visibleRows, helpText) is shared between input handling and paint. visibleRows
 * stays unset until the first paint.
 */
package unnamed;

import cn.jalbevik.mgup.client.GameClientBase;
import cn.jalbevik.mgup.client.Message;
import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Graphics;

public final class FriendPanel {

   /**
    * Null until a list reply arrives; replaced wholesale by that reply and shrunk by one on a
    * successful delete. Entries may be null: paint skips them and most actions check for them.
    */
   private NoticeRecord[] friends = null;

   /**
    * Overwritten by each request performAction builds; it is only passed to sendPacket here.
    */
   private Message pendingPacket = null;
   /**
    * Static, so the add-friend and delete replies share it; it holds the status byte of whichever
    * was handled last.
    */
   private static byte lastStatus;

   /**
    * selectedIndex indexes friends. scrollOffset is the cursor's row inside the visible window, so
    * paint starts at selectedIndex - scrollOffset: with selectedIndex 7 and scrollOffset 4, rows 3
    * onward are drawn.
    */
   private int selectedIndex;
   private int scrollOffset;
   /**
    * Stays -1 until paint computes it. Until then a down move never raises scrollOffset, since the
    * test is against -2.
    */
   private int visibleRows = -1;

   /**
    * Parallel arrays from the shop reply: the same index gives an item's name and its code.
    */
   private String[] itemNames = null;
   private byte[] itemCodes = null;
   /**
    * When non-null, paint shows only this text and both key handlers ignore every key but -7,
    * which clears it.
    */
   private String helpText = null;

   /**
    * Shows a message for status 0, 1 or 2. Any other status is stored in lastStatus but shows
    * nothing.
    */
   public static void handleAddFriendReply(Message packet) {
      lastStatus = packet.readByte();
      switch (lastStatus) {
         case 0:
            GameScreen.getInstance().messageBox
                  .show("温馨提示", "角色不存在", (byte) 19);
            return;
         case 1:
            GameScreen.getInstance().messageBox
                  .show("温馨提示", "已经加为好友了,不需重复操作", (byte) 19);
            return;
         case 2:
            GameScreen.getInstance().messageBox
                  .show("温馨提示", "添加好友成功", (byte) 19);
            break;
      }

   }

   public final void handleFriendCommand(Message packet, int command) {
      // Cleared before the switch, so every command, including the empty command 0, ends the wait.
      GameScreen.waitingReply = false;
      GameScreen game = GameScreen.getInstance();

      switch (command) {
         case 0: {
            return;
         }

         case 1: {
            // Status 0 means the target was not found. Status 1 is followed by the removed
            // friend's id. Other values read nothing more.
            lastStatus = packet.readByte();
            switch (lastStatus) {
               case 0:
                  game.messageBox
                        .show("温馨提示", "要删除的角色不存在", (byte) 19);
                  return;
               case 1:
                  long friendId = packet.readLong();

                  // Only the first entry with a matching id is cleared. The loop also tolerates
                  // earlier null slots.
                  for (int i = 0; friends != null && i < friends.length; ++i) {
                     if (friends[i] != null && friends[i].roleId == friendId) {
                        friends[i] = null;
                        break;
                     }
                  }

                  int size = 0;
                  // Copies the non-null entries into an array one shorter, keeping their order:
                  // removing index 2 of [A,B,C,D] gives [A,B,D].
                  NoticeRecord[] remaining = new NoticeRecord[friends.length - 1];

                  for (int i = 0; i < friends.length; ++i) {
                     if (friends[i] != null) {
                        remaining[size] = friends[i];
                        ++size;
                     }
                  }

                  friends = remaining;
                  // The last row removed leaves the cursor past the end, so it steps back onto
                  // the new last row.
                  if (selectedIndex >= friends.length && selectedIndex > 0) {
                     --selectedIndex;
                     if (scrollOffset > 0)
                        --scrollOffset;
                  }
                  // Dropping the hit boxes makes paint rebuild them for the shorter list on its
                  // next frame, when pointer events are supported.
                  game.buttonRects = null;

                  game.messageBox
                        .show("温馨提示", "删除好友成功", (byte) 19);
                  break;
            }

            return;
         }

         case 2: {
            // A count below 1 still replaces the list with an empty array before showing the
            // no-friends notice, so paint shows the help labels.
            final short size = packet.readShort();
            friends = new NoticeRecord[size];

            if (size < 1) {
               game.messageBox
                     .show("温馨提示", "您还未添加任何好友!", (byte) 19);
               return;
            }

            // read data of friend in detail
            for (int i = 0; i < friends.length; ++i) {
               friends[i] = new NoticeRecord();
               // Each entry begins with a long that is read and discarded. The fields after it
               // must be read in exactly this order to stay aligned with the packet.
               packet.readLong();
               friends[i].roleId = packet.readLong();
               friends[i].name = packet.readString();
               friends[i].gender = packet.readByte();
               friends[i].favor = packet.readShort();
               friends[i].online = packet.readBoolean();
            }

            break;
         }
      }
   }

   /**
    * Reads a byte count and then name/code pairs, and offers the names in menu 54. A zero count
    * instead shows the message box of type 29 offering the shop. The wait flag is cleared in both
    * cases.
    */
   public final void handleShopList(Message packet) {
      byte size = packet.readByte();
      if (size != 0) {
         itemNames = new String[size];
         itemCodes = new byte[size];

         for (int i = 0; i < size; ++i) {
            itemNames[i] = packet.readString();
            itemCodes[i] = packet.readByte();
         }

         GameScreen.getInstance().menu
               .show(itemNames, (byte) 54, true, true);
      }
      else
         GameScreen.getInstance().messageBox
               .show("温馨提示", "您没有足够的鲜花,是否立刻前往商城购买？", (byte) 29);

      GameScreen.waitingReply = false;
   }

   /**
    * The argument indexes the shop list (itemCodes), while the recipient is the friend under the
    * cursor, taken from selectedIndex. It sets waitingReply; handleFlowerResult clears it.
    */
   public final void sendGift(int currentIndex) {
      Message packet = GameClientBase.newPacket(10824);
      packet.writeLong(friends[selectedIndex].roleId);
      packet.writeByte(itemCodes[currentIndex]);
      GameScreen.getInstance().gameLogic.sendPacket(packet);
      GameScreen.waitingReply = true;
   }

   public static void handleFlowerResult(Message packet) {
      // Codes 0 to 3 each pick a message; an unknown code shows nothing, though the wait is still
      // cleared.
      switch (packet.readByte()) {
         case 0:
            GameScreen
                  .getInstance()
                  .messageBox
                  .show("恭喜你", "鲜花已经送到对方手上,对方好感度增加!",
                        (byte) 19);
            break;
         case 1:
            GameScreen.getInstance().messageBox
                  .show("很抱歉", "送花失败,请继续加油!", (byte) 19);
            break;
         case 2:
            GameScreen.getInstance().messageBox
                  .show("很抱歉", "送花对象不在线!", (byte) 19);
            break;
         case 3:
            GameScreen.getInstance().messageBox
                  .show("很抱歉", "必须双方都加对方为好友才能送花!", (byte) 19);
            break;
      }

      GameScreen.waitingReply = false;
   }

   /**
    * selection is the position in the menu built by handleKey, so 0 to 7 are always offered and 8
    * and 9 only for an online friend.
    */
   public final void performAction(int selection) {
      GameScreen game = GameScreen.getInstance();
      switch (selection) {
         // 查看
         case 0:
            if (friends[selectedIndex] != null)
               if (!friends[selectedIndex].online) {
                  game.messageBox.show(null, "对不起,只能查看在线玩家的信息.",
                        (byte) 19);
               } else {
                  // Viewing is allowed only for online friends. On success it switches to state 48
                  // and releases this panel, so no state here is used after this.
                  pendingPacket = GameClientBase.newPacket(10443);
                  pendingPacket.writeLong(friends[selectedIndex].roleId);
                  game.gameLogic.sendPacket(pendingPacket);
                  game.setGameState((byte) 48);
                  game.releaseFriendPanel();
                  GameScreen.waitingReply = true;
               }
            break;

         // 聊天
         case 1:
            if (friends[selectedIndex] != null) {
               // The chat form gets "2", the friend's id and the name, in that order, under mode
               // 8.
               String[] info = new String[3];
               info[0] = Integer.toString(2);
               info[1] = String.valueOf(friends[selectedIndex].roleId);
               info[2] = friends[selectedIndex].name;

               game.gameLogic.inputForm.setMode("聊天模式", (byte) 8, info);
            }
            break;

         // 组队
         case 2:
            // The team and guild requests send only the friend's id; they leave the screen state
            // and the wait flag unchanged.
            pendingPacket = GameClientBase.newPacket(10426);
            pendingPacket.writeLong(friends[selectedIndex].roleId);
            game.gameLogic.sendPacket(pendingPacket);
            break;

         // 入帮
         case 3:
            pendingPacket = GameClientBase.newPacket(10464);
            pendingPacket.writeLong(friends[selectedIndex].roleId);
            game.gameLogic.sendPacket(pendingPacket);
            break;

         // 邮件
         case 4:
            if (friends[selectedIndex] == null) {
               game.messageBox.show("温馨提示", "请选择发邮件对象",
                     (byte) 19);
               return;
            }

            // Comparing ids stops a mail to oneself before the compose screen opens.
            if (friends[selectedIndex].roleId == game.player.roleId) {
               game.messageBox.show("温馨提示", "你不能给自己发邮件",
                     (byte) 19);
               return;
            }

            // initCompose receives the recipient name, a subject naming the sender, and the
            // recipient id, in that order.
            String[] mail = new String[3];
            mail[0] = friends[selectedIndex].name;
            mail[1] = "收到好友[" + game.player.name + "]来信";
            mail[2] = Long.toString(friends[selectedIndex].roleId);

            game.getMailPanel().initCompose(mail);
            game.setGameState((byte) 51);
            game.releaseFriendPanel();
            break;

         // 删除
         case 5:
            if (friends[selectedIndex] != null) {
               pendingPacket = GameClientBase.newPacket(10421);
               pendingPacket.writeLong(friends[selectedIndex].roleId);
               game.gameLogic.sendPacket(pendingPacket);
               GameScreen.waitingReply = true;
            }
            break;

         // 拜师
         case 6:
            // The master and apprentice requests both send the id, return to state 30 and release
            // the panel without waiting for a reply.
            pendingPacket = GameClientBase.newPacket(10447);
            pendingPacket.writeLong(friends[selectedIndex].roleId);
            game.gameLogic.sendPacket(pendingPacket);
            game.setGameState((byte) 30);
            game.releaseFriendPanel();
            break;

         // 收徒
         case 7:
            pendingPacket = GameClientBase.newPacket(10448);
            pendingPacket.writeLong(friends[selectedIndex].roleId);
            game.gameLogic.sendPacket(pendingPacket);
            game.setGameState((byte) 30);
            game.releaseFriendPanel();
            break;

         // 瞬移
         case 8:
            // Teleport requires a non-null, online entry; otherwise only a notice is shown.
            if (friends[selectedIndex] != null && friends[selectedIndex].online) {
               game.requestTeleport(friends[selectedIndex].roleId);
            } else {
               game.messageBox.show(null, "对不起,只能对在线玩家执行此操作.",
                     (byte) 19);
            }
            break;

         // 送花
         case 9:
            // The request carries no friend id; the recipient is read from selectedIndex later,
            // when sendGift runs.
            pendingPacket = GameClientBase.newPacket(10726);
            game.gameLogic.sendPacket(pendingPacket);
            GameScreen.waitingReply = true;
            break;

      }
   }

   /**
    * Turns a press inside a stored hit box into synthetic key presses on GameScreen. For box index
    * 1 with scrollOffset 3, it sends two -1 presses. A box index equal to scrollOffset sends -6.
    */
   public final void handlePointerPressed(int x, int y) {
      if (GameScreen.waitingReply)
         return;
      GameScreen game = GameScreen.getInstance();

      for (int i = 0; i < game.buttonRects.length; ++i) {
         if (UiRenderer.isInsideRect(x, y, game.buttonRects[i][0],
               game.buttonRects[i][1], game.buttonRects[i][2], game.buttonRects[i][3])) {
            if (i < scrollOffset) {
               for (int k = 0; k < this.scrollOffset - i; ++k)
                  GameScreen.getInstance().keyPressed(-1);
            } else if (i > scrollOffset) {
               for (int k = 0; k < i - this.scrollOffset; ++k)
                  GameScreen.getInstance().keyPressed(-2);
            } else {
               GameScreen.getInstance().keyPressed(-6);
            }

            return;
         }
      }
   }

   /**
    * -1 and -2 move the cursor, -5 or -6 opens the action menu or the help text, and -7 leaves the
    * panel.
    */
   public final void handleKey(int keyCode) {
      if (GameScreen.waitingReply)
         return;
      if (helpText != null) {
         if (keyCode == -7)
            helpText = null;
         return;
      }

      switch (keyCode) {
         case -1:
            // Moving up lowers scrollOffset only while it is above 0. At the window's top row the
            // window itself scrolls up instead.
            if (selectedIndex > 0) {
               --selectedIndex;
               if (scrollOffset > 0)
                  --scrollOffset;
            }
            break;

         case -2:
            // scrollOffset grows only until the cursor reaches the last visible row. After that,
            // further moves scroll the window by raising the start row.
            if (friends != null)
               if (selectedIndex < friends.length - 1) {
                  ++selectedIndex;
                  if (scrollOffset < visibleRows - 1)
                     ++scrollOffset;
               }
            break;

         case -6:
         case -5:
            if (friends != null && friends.length >= 1) {
               String[] options = null;

               // The online list has ten entries, whose positions match performAction cases 0 to
               // 9. Offline friends get only the first eight, so teleport and flowers cannot be
               // chosen.
               if (friends[selectedIndex] != null && friends[selectedIndex].online)
                  options = new String[] { "(1)查看", "(2)聊天", "(3)组队", "(4)入帮",
                        "(5)邮件", "(6)删除", "(7)拜师", "(8)收徒", "(9)瞬移", "(0)送花" };
               else
                  options = new String[] { "(1)查看", "(2)聊天", "(3)组队", "(4)入帮",
                        "(5)邮件", "(6)删除", "(7)拜师", "(8)收徒" };
               GameScreen.getInstance().menu.show(options, (byte) 14, false, true);
            } else {
               // With no friends, the select key shows how to add friends instead of a menu.
               helpText = "  加好友有三种方法:一.选中任意一个玩家,按OK键弹出菜单,选择好友即可添加对方为好友."
                     + "二.左软键弹出菜单-社交-附近，选择某位玩家，左软键弹出菜单选择好友即可将对方添加为好友."
                     + "三.在聊天频道中选择某玩家的聊天记录,按左软键弹出菜单,选择加为好友,即可将该玩家加入好友名单.";
            }
            break;

         case -7:
            GameScreen.getInstance().setGameState((byte) 30);
            GameScreen.getInstance().releaseFriendPanel();
            break;
      }
   }

   /**
    * Does the same hit-box-to-key translation as handlePointerPressed, but feeds handleKeyOption
    * directly instead of going through GameScreen.
    */
   public final void handlePointerTapped(int x, int y) {
      if (GameScreen.waitingReply)
         return;

      GameScreen game = GameScreen.getInstance();
      for (int k = 0; k < game.buttonRects.length; ++k) {
         if (UiRenderer.isInsideRect(x, y, game.buttonRects[k][0],
               game.buttonRects[k][1], game.buttonRects[k][2], game.buttonRects[k][3])) {
            if (k < scrollOffset) {
               for (int i = 0; i < this.scrollOffset - k; ++i)
                  this.handleKeyOption(-1);
            } else if (k > scrollOffset) {
               for (int i = 0; i < k - this.scrollOffset; ++i)
                  this.handleKeyOption(-2);
            } else {
               this.handleKeyOption(-6);
            }

            return;
         }
      }
   }

   /**
    * Moves the cursor like handleKey, but select opens the mail input form for the chosen friend
    * straight away, and -7 also resets the action menu's pending flag.
    */
   public final void handleKeyOption(int keyCode) {
      if (GameScreen.waitingReply)
         return;
      if (helpText != null) {
         if (keyCode == -7)
            helpText = null;
         return;
      }

      switch (keyCode) {
         case -1:
            if (selectedIndex > 0) {
               --selectedIndex;
               if (scrollOffset > 0)
                  --scrollOffset;
            }
            break;

         case -2:
            if (friends != null)
               if (selectedIndex < friends.length - 1) {
                  ++selectedIndex;
                  if (scrollOffset < visibleRows - 1)
                     ++scrollOffset;
               }
            break;

         case -6:
         case -5:
            if (friends != null && friends.length >= 1) {
               // The same null and self checks as mail in performAction, run before the input form
               // is set up.
               if (friends[selectedIndex] == null) {
                  GameScreen.getInstance().messageBox.show("温馨提示",
                        "请选择发邮件对象", (byte) 19);
                  return;
               }

               if (friends[selectedIndex].roleId == GameScreen.getInstance().player.roleId) {
                  GameScreen.getInstance().messageBox.show("温馨提示",
                        "你不能给自己发邮件", (byte) 19);
                  return;
               }

               // This form's data order differs from initCompose's: name, id, then subject.
               String[] info = new String[3];
               info[0] = friends[selectedIndex].name;
               info[1] = Long.toString(friends[selectedIndex].roleId);
               info[2] = "收到好友[" + GameScreen.getInstance().player.name + "]来信";

               GameScreen.getInstance().gameLogic.inputForm.setMode("邮件内容", (byte) 6, info);
               GameScreen.getInstance().setGameState((byte) 30);
               GameScreen.getInstance().releaseFriendPanel();
            } else {
               helpText = "  加好友有三种方法:一.选中任意一个玩家,按OK键弹出菜单,选择好友即可添加对方为好友."
                     + "二.左软键弹出菜单-社交-附近，选择某位玩家，左软键弹出菜单选择好友即可将对方添加为好友."
                     + "三.在聊天频道中选择某玩家的聊天记录,按左软键弹出菜单,选择加为好友,即可将该玩家加入好友名单.";
            }
            break;

         case -7:
            // Leaving this mode also clears actionMenu.pending, which paint uses to choose between
            // the "选择" and "菜单" labels.
            GameScreen.getInstance().actionMenu.pending = false;
            GameScreen.getInstance().setGameState((byte) 30);
            GameScreen.getInstance().releaseFriendPanel();
            break;
      }
   }

   /**
    * Draws one of three views: the help text, the empty-list screen, or the friend table. Each
    * draws its own soft-key labels, and the busy message is drawn while a reply is awaited.
    */
   public final void paint(Graphics g) {
      final GameScreen game = GameScreen.getInstance();
      final boolean wide = GameScreen.bigScreen;

      g.setColor(0x5B7D83);
      g.fillRect(0, 0, GameScreen.getScreenWidth(),
            GameScreen.getScreenHeight());

      final int top = ImageCache.titleBar.getHeight();
      final int w = GameScreen.getScreenWidth();
      // The content height leaves out the title bar, the soft-key bar and a 6 pixel gap.
      final int h = GameScreen.getScreenHeight()
            - ImageCache.softKeyImage.getHeight() - 6 - top;

      UiRenderer.drawTiledImage(0, top, w, h, ImageCache.background, 0, 0,
            ImageCache.background.getWidth(), ImageCache.background.getHeight(),
            g);

      if (helpText != null) {
         UiRenderer.drawLabelWithIcon("好友帮助", 0, 0, g);

         g.setColor(0);
         UiRenderer.drawScrollList(helpText, 10, top + 10, w - 20, h - 20, g);

         UiRenderer.drawNameTags(null, "返回", g);
         return;
      }

      UiRenderer.drawLabelWithIcon("好友", 0, 0, g);

      if (friends == null || friends.length < 1) {
         UiRenderer.drawNameTags("帮助", "返回", g);

         if (GameScreen.waitingReply)
            UiRenderer.drawCenteredMessage(null, g);

         return;
      }

      int nameX = wide ? 35 : 25;
      // The right-hand columns are measured from the screen's right edge with the font: favour
      // ends 10 pixels from the edge, and gender starts where the combined header text would fit
      // 20 pixels from the edge.
      int sexX = w - UiConfig.font.stringWidth("性别好感度") - 20;
      int favourX = w - UiConfig.font.stringWidth("好感度") - 10;

      g.setColor(0);
      g.drawString("昵称", nameX, top + 4, Graphics.LEFT | Graphics.TOP);
      g.drawString("性别", sexX, top + 4, Graphics.LEFT | Graphics.TOP);
      g.drawString("好感度", favourX, top + 4, Graphics.LEFT | Graphics.TOP);

      int y = top + UiConfig.lineHeight;

      // Computed once, from the first frame's height. With h = 200 and lineHeight = 21, this gives
      // 200 / 20 - 1 = 9 rows.
      if (visibleRows == -1)
         visibleRows = h / (UiConfig.lineHeight - 1) - 1;

      int from = selectedIndex - scrollOffset;
      // Clamping stops the start row going negative if scrollOffset is ever above selectedIndex.
      if (from < 0)
         from = 0;

      boolean hitReady = false;
      // Hit boxes are built only on the frame after buttonRects is cleared, and only for rows
      // drawn on that frame; they are indexed by friend index.
      if (game.buttonRects == null && GameScreen.pointerEventsSupported && friends != null) {
         game.buttonRects = new int[friends.length][4];
         hitReady = true;
      }

      for (int i = from; friends != null && i < from + visibleRows
            && i < friends.length; ++i) {
         // Null entries take no row, so y advances only for drawn friends.
         if (friends[i] != null) {
            if (i == selectedIndex) {
               UiRenderer.drawPanel(21, y, w - 30, UiConfig.lineHeight - 2, g);
               UiRenderer.drawCursor(6, y + 3, g);
            }

            // Online friends are drawn in purple, offline ones in the configured colour 6.
            g.setColor(friends[i].online ? 0x5D1188 : UiConfig.colors[6]);
            // Clipping the name to the space before the gender column stops long names from
            // overlapping it. The full-screen clip is restored at once so the other columns are
            // drawn.
            g.setClip(nameX, y, sexX - nameX, UiConfig.lineHeight);
            g.drawString(friends[i].name, nameX, y, Graphics.LEFT | Graphics.TOP);
            g.setClip(0, 0, GameScreen.getScreenWidth(),
                  GameScreen.getScreenHeight());

            g.drawString(friends[i].gender == 0 ? "女" : "男", sexX, y,
                  Graphics.LEFT | Graphics.TOP);
            g.drawString(Integer.toString(friends[i].favor), favourX, y, Graphics.LEFT
                  | Graphics.TOP);

            if (hitReady) {
               game.buttonRects[i][0] = 21;
               game.buttonRects[i][1] = y;
               game.buttonRects[i][2] = w - 30;
               game.buttonRects[i][3] = UiConfig.lineHeight - 2;
            }

            y += UiConfig.lineHeight;
         }
      }

      if (friends != null)
         UiRenderer.drawScrollThumb(w - 8,
               ImageCache.titleBar.getHeight() + 8, 7,
               h - 16, selectedIndex, friends.length, g);

      if (friends != null && friends.length >= 1) {
         // The left label reads 选择 while the action menu is pending and 菜单 otherwise.
         if (game.actionMenu.pending)
            UiRenderer.drawNameTags("选择", "返回", g);
         else
            UiRenderer.drawNameTags("菜单", "返回", g);
      } else {
         UiRenderer.drawNameTags("帮助", "返回", g);
      }

      if (GameScreen.waitingReply)
         UiRenderer.drawCenteredMessage(null, g);
   }
}
