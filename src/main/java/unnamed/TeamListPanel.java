package unnamed;

import cn.jalbevik.mgup.client.GameClientBase;
import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Graphics;

/**
 * 攻击动作 / 快捷键. Mode 1 (state 35, from the auto battle's action slots): the normal attack or a
 * skill picked in SkillMenu mode 1; the learned skills are asked for again with 10409 (20409 ends
 * the wait). Mode 0 (state 36, from the skill menu): the skills of number keys 1-8, row 0 of the
 * shortcut table (GameScreen.shortcuts), where a skill slot s is kept as -10 - s and 0 is empty;
 * its ninth row opens the combo that '*' casts, row 2 of the table (row 1 holds the keys' codes).
 */
public final class TeamListPanel {
   private byte mode;
   /** The row of the shortcut table shown in mode 0: 0 the keys 1-8, 2 the combo. */
   private int row;
   private int cursor;
   private int[][] hitBoxes = null;

   public final void open(byte mode) {
      this.mode = mode;
      this.row = 0;
      this.cursor = 0;
      this.hitBoxes = null;
      if(mode == 1) {
         GameScreen.getInstance().gameLogic.sendPacket(GameClientBase.newPacket(10409));
      }
   }

   private int rows() {
      return this.mode == 1?2:(this.row == 0?9:8);
   }

   /** The next learned skill after the key's one (-1: before), or empty past the last. */
   private static int nextSkill(int value, int step) {
      GameMap map = GameScreen.getInstance().gameMap;
      int[] order = new int[21];
      int n = 0;
      order[n++] = 0;
      for(int i = 0; i < map.slots.length; ++i) {
         if((i >= map.slotOffset && i < map.slotOffset + 16 || i >= 49) && map.slots[i].count > 0) {
            order[n++] = -10 - i;
         }
      }

      int at = 0;
      while(at < n && order[at] != value) {
         ++at;
      }

      return order[((at == n?0:at) + step + n) % n];
   }

   public final void keyPressed(int key) {
      GameScreen screen = GameScreen.getInstance();
      if(GameScreen.waitingReply) {
         return;
      }

      if(this.mode == 0 && (this.row == 2 || this.cursor == 8) && (key == -5 || key == -6 || key == -7 && this.row == 2)) {
         // The combo opens from the ninth row and goes back to it.
         this.cursor = this.row == 0?0:8;
         this.row = 2 - this.row;
         this.hitBoxes = null;
         return;
      }

      switch(key) {
      case -1:
         this.cursor = (this.cursor + this.rows() - 1) % this.rows();
         return;
      case -2:
         this.cursor = (this.cursor + 1) % this.rows();
         return;
      case -3:
      case -4:
         if(this.mode == 0 && this.cursor < 8) {
            screen.shortcuts[this.row][this.cursor] = nextSkill(screen.shortcuts[this.row][this.cursor], key == -3?-1:1);
         }
         return;
      case -5:
      case -6:
         if(this.mode == 0) {
            screen.releaseTeamListPanel();
            screen.setGameState((byte)33);
         } else if(this.cursor == 0) {
            PlayerStats attack = new PlayerStats();
            attack.count = 1;
            screen.autoBattleScreen.setSkill(attack);
            screen.setGameState((byte)78);
         } else {
            screen.skillMenu = new SkillMenu(1);
            screen.setGameState((byte)33);
         }
         return;
      case -7:
         if(this.mode == 0) {
            screen.releaseTeamListPanel();
         }

         screen.setGameState(this.mode == 0?(byte)33:(byte)78);
         return;
      default:
      }
   }

   public final void pointerPressed(int x, int y) {
      int softKey = UiRenderer.softKeyAt(x, y);
      if(softKey != 0) {
         this.keyPressed(softKey);
         return;
      }

      for(int i = 0; this.hitBoxes != null && i < this.hitBoxes.length; ++i) {
         if(UiRenderer.isInsideRect(x, y, this.hitBoxes[i][0], this.hitBoxes[i][1], this.hitBoxes[i][2], this.hitBoxes[i][3])) {
            if(i == this.cursor) {
               this.keyPressed(this.mode == 0 && i < 8?-4:-5);
            } else {
               this.cursor = i;
            }
            return;
         }
      }
   }

   public final void paint(Graphics g) {
      GameScreen screen = GameScreen.getInstance();
      int width = GameScreen.getScreenWidth();
      g.setColor(5995907);
      g.fillRect(0, 0, width, GameScreen.getScreenHeight());
      UiRenderer.drawLabelWithIcon(this.mode == 1?"攻击动作":(this.row == 0?"快捷键":"组合技"), 0, 0, g);
      int y = ImageCache.titleBar.getHeight();
      int bottom = GameScreen.getScreenHeight() - (ImageCache.softKeyImage.getHeight() + 6);
      UiRenderer.drawTiledImage(0, y, width, bottom - y, ImageCache.panelTile, 0, 0, ImageCache.panelTile.getWidth(), ImageCache.panelTile.getHeight(), g);
      if(this.hitBoxes == null && GameScreen.pointerEventsSupported) {
         this.hitBoxes = new int[this.rows()][];
         for(int i = 0; i < this.hitBoxes.length; ++i) {
            this.hitBoxes[i] = new int[]{20, y + 6 + i * UiConfig.lineHeight, width - 40, UiConfig.lineHeight - 2};
         }
      }

      for(int i = 0; i < this.rows(); ++i) {
         int rowY = y + 6 + i * UiConfig.lineHeight;
         if(i == this.cursor) {
            UiRenderer.drawPanel(20, rowY, width - 40, UiConfig.lineHeight - 2, g);
         }

         g.setColor(0);
         if(this.mode == 1) {
            g.drawString(i == 0?"普通攻击":"技能", 28, rowY, 20);
            continue;
         }

         if(i == 8) {
            g.drawString("*键:组合技", 28, rowY, 20);
            continue;
         }

         g.drawString((this.row == 0?"键":"招") + (i + 1) + ":", 28, rowY, 20);
         int value = screen.shortcuts[this.row][i];
         if(value > -10) {
            g.drawString("无", 28 + UiConfig.charWidth * 3, rowY, 20);
         } else {
            // Skills of the class sheet, or of sheet 3 for the four extra skills.
            int index = -10 - value - screen.gameMap.slotOffset;
            UiRenderer.drawImageRegion(28 + UiConfig.charWidth * 3, rowY + (UiConfig.lineHeight - 18 >> 1), index >= 16?ImageCache.classIcons[3]:ImageCache.classIcons[screen.player.profession], 16 * (index >= 16?index % 16:index), 0, 16, 16, g);
         }
      }

      UiRenderer.drawNameTags("确定", "返回", g);
      if(GameScreen.waitingReply) {
         UiRenderer.drawCenteredMessage(null, g);
      }
   }
}
