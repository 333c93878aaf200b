/*
 * Fills its display data from a 20443 reply and then paints it. handleMessage20443 turns the reply
 * into text lines and three equipment arrays of the same length, which paint reads. Until a reply
 * has been read, paint shows only a waiting message. Any closing key clears screen.skillPanel and
 * returns to state 30.
 */
package unnamed;

import cn.jalbevik.mgup.client.Message;
import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 查看玩家 (states 37/48): another player's details and worn equipment, asked for with 10443 from
 * the friend, team and mentor lists (which close themselves, so Back returns to the map).
 * 20443: B found; true → S name, b level, b profession, S guild, s maxHp, s maxMp,
 * b n, n×(S equipment name, b icon, b color 1-based).
 */
public final class SkillPanel {
   /**
    * Null until a reply is read; paint uses it to choose between the waiting message and the
    * details.
    */
   private String[] lines = null;
   /**
    * The three equipment arrays line up by index, and each has the count read from the reply as
    * its length.
    */
   private String[] equipNames = null;
   private Image[] equipIcons = null;
   private byte[] equipColors = null;

   public final void handleMessage20443(Message message) {
      GameScreen.waitingReply = false;
      GameScreen screen = GameScreen.getInstance();
      if(!message.readBoolean()) {
         screen.messageBox.show(null, "该玩家不在线.", (byte)19);
         // The player was not found, so the panel closes by the same path as Back.
         this.keyPressed(-7);
         return;
      }

      String name = message.readString();
      byte level = message.readByte();
      byte profession = message.readByte();
      String guild = message.readString();
      // A profession outside 0-3 falls back to class name 3. The shorts are read as unsigned, so
      // -1 shows as 65535, and Java's left-to-right evaluation reads HP before MP.
      this.lines = new String[]{name, "等级: " + level, "职业: " + screen.classNames[profession < 0 || profession > 3?3:profession], "帮派: " + (guild.length() == 0?"无":guild), "HP: " + (message.readShort() & '\uffff') + "  MP: " + (message.readShort() & '\uffff')};
      int count = message.readByte();
      this.equipNames = new String[count];
      this.equipIcons = new Image[count];
      this.equipColors = new byte[count];
      for(int i = 0; i < count; ++i) {
         this.equipNames[i] = message.readString();
         this.equipIcons[i] = ImageCache.loadImage("/image/item/" + (message.readByte() & 255) + ".png");
         // The 1-based color becomes a 0-based index into UiConfig.colors, so 1 becomes 0; paint
         // uses color 0 for any index outside the table.
         this.equipColors[i] = (byte)(message.readByte() - 1);
      }
   }

   public final void keyPressed(int key) {
      if(key == -7 || key == -6 || key == -5) {
         GameScreen screen = GameScreen.getInstance();
         screen.skillPanel = null;
         screen.setGameState((byte)30);
      }
   }

   public final void pointerPressed(int x, int y) {
      if(UiRenderer.softKeyAt(x, y) == -7) {
         this.keyPressed(-7);
      }
   }

   public final void paint(Graphics g) {
      int width = GameScreen.getScreenWidth();
      int height = GameScreen.getScreenHeight();
      g.setColor(5995907);
      g.fillRect(0, 0, width, height);
      UiRenderer.drawLabelWithIcon("查看玩家", 0, 0, g);
      int y = ImageCache.titleBar.getHeight();
      int bottom = height - (ImageCache.softKeyImage.getHeight() + 6);
      UiRenderer.drawTiledImage(0, y, width, bottom - y, ImageCache.panelTile, 0, 0, ImageCache.panelTile.getWidth(), ImageCache.panelTile.getHeight(), g);
      if(this.lines == null) {
         UiRenderer.drawCenteredMessage(null, g);
      } else {
         y += 6;
         g.setColor(0);
         for(int i = 0; i < this.lines.length; ++i, y += UiConfig.lineHeight) {
            g.drawString(this.lines[i], 10, y, 20);
         }

         g.drawString("装备:", 10, y, 20);
         // Rows stop before the next one would reach the soft key bar, so any further equipment is
         // not drawn.
         for(int i = 0; i < this.equipNames.length && y + UiConfig.lineHeight < bottom; ++i) {
            y += UiConfig.lineHeight;
            // This centres an 18-pixel icon in the row; with lineHeight 24 the offset is
            // (24-18)>>1 = 3.
            g.drawImage(this.equipIcons[i], 14, y + (UiConfig.lineHeight - 18 >> 1), 20);
            g.setColor(UiConfig.colors[this.equipColors[i] < 0 || this.equipColors[i] >= UiConfig.colors.length?0:this.equipColors[i]]);
            g.drawString(this.equipNames[i], 34, y, 20);
         }
      }

      UiRenderer.drawNameTags(null, "返回", g);
   }
}
