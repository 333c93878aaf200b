package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import cn.jalbevik.mgup.client.GameClientBase;
import cn.jalbevik.mgup.client.Message;
import cn.jalbevik.spacetime.control.GameScreen;

/**
 * The screen of game state 30: it draws the map that GameScreen.mapData holds, with the player on
 * the centre of the screen, moves the player by keys and taps, fights the chosen target with the
 * shortcut skills, opens the map menu and reads the server messages of the world.
 * Directions are 0 down, 1 left, 2 up, 3 right; tiles are 16 pixels. Map objects of type 1 are
 * players, 2 NPCs and 3 monsters.
 */
public final class GameMap {
   /** Menu id of the map menu in GameScreen.menu. */
   public static final byte MENU_MAP = 0;
   /** Menu id of the flower list (20726) in GameScreen.menu. */
   public static final byte MENU_FLOWER = 2;
   /** Menu id of the navigation choices (导航) in GameScreen.menu. */
   public static final byte MENU_NAV = 3;

   private final String[] menuItems = new String[]{"(1) 背包", "(2) 属性", "(3) 技能", "(4) 任务", "(5) 队伍", "(6) 好友", "(7) 邮件", "(8) 师徒", "(9) 导航", "(10) 帮派", "(11) 自动战斗", "(12) PK模式", "(13) 系统设置", "(14) 聊天"};

   public boolean autoBattle = false;
   public boolean autoMove = false;
   public boolean autoPickup = false;
   public boolean exitRequested = false;
   public boolean reviveMenuVisible = false;
   public boolean jumping = false;

   /** The player's own corpse, keyed by the negated player object id. */
   public MapBlock corpse = null;
   public short corpseMapId;
   public long corpseExpireTime;

   /** The body left behind when the soul is released on the same map (20613). */
   public MapBlock soulBody = null;
   /** Deadline of the soul's way back to its body; 0 means none (21038 clears it). */
   public long soulDeadline = 0L;

   /** Shown over the map while the player is dead; message boxes wait while it is up. */
   public ReviveMenu overlay = null;
   public Image screenBuffer = null;

   /** Skill slots: 16 per class from slotOffset, the four extra skills from 49; 0 is the normal attack. */
   public PlayerStats[] slots = new PlayerStats[53];
   public short slotOffset = 0;

   /** The map the player stands on, and the map the navigation goes to (0: none). */
   public short currentMapId;
   public short targetMapId = 0;
   public byte[] npcList = null;
   public byte[] monsterList = null;
   public Image markerImage;

   private MapBlock target = null;
   private Vector path = null;
   private int pathTick = 0;
   private int walkX;
   private int walkY;
   private boolean homeAsked = false;
   private int moveDelay = 0;
   private int attackDelay = 0;
   private byte pendingSkill = -1;
   private PlayerStats[] autoSkills = null;
   private int autoIndex = 0;
   /** The next place in the combo that '*' casts (row 2 of the shortcut table); -1: none. */
   private int comboStep = -1;
   private Vector effects = new Vector();
   private Vector numbers = new Vector();
   private String noticeText = null;
   private int noticeTicks = 0;
   private long[] requestFrom = new long[2];
   private String[] requestName = new String[2];
   private String[] flowerNames = null;
   private byte[] flowerCodes = null;
   private int[][] shortcuts = null;

   public GameMap() {
      for(int i = 0; i < this.slots.length; ++i) {
         this.slots[i] = new PlayerStats();
         this.slots[i].typeCode = (byte)i;
      }

      this.markerImage = ImageCache.arrowImage;
   }

   /**
    * Drops what belongs to the map being left: target, path, effects, automation and the soul's
    * body. The corpse and the skill slots stay.
    */
   public final void reset() {
      this.target = null;
      this.path = null;
      this.autoMove = false;
      this.autoBattle = false;
      this.pendingSkill = -1;
      this.effects.removeAllElements();
      this.numbers.removeAllElements();
      this.soulBody = null;
      this.soulDeadline = 0L;
      this.screenBuffer = null;
   }

   /** The map can be painted: while its tiles load, paint shows the loading screen. */
   public final boolean isLoaded() {
      GameScreen screen = GameScreen.getInstance();
      return screen.mapData != null && screen.player != null;
   }

   /**
    * The part of 1002 after the corpse: the player's class, then the learned skills as b n,
    * n×(b slot, b count), then B autoPickup.
    */
   public final void readState(Message message) {
      GameScreen screen = GameScreen.getInstance();
      this.currentMapId = screen.mapData.mapId;
      byte profession = message.readByte();
      // Each class owns 16 slots: 0 from 1, 1 from 17, 2 from 33; code 0 stays the normal attack.
      this.slotOffset = (short)(profession * 16 + 1);
      int count = message.readByte();
      for(int i = 0; i < count; ++i) {
         this.slots[message.readByte()].count = message.readByte();
      }

      this.autoPickup = message.readBoolean();
      this.shortcuts = screen.gameLogic.saveData.findSlot(0, new long[]{screen.player.roleId});
      screen.setShortcuts(this.shortcuts);
   }

   public final void addCorpse() {
      GameScreen screen = GameScreen.getInstance();
      if(this.corpse != null && this.corpseMapId == screen.mapData.mapId) {
         screen.mapData.addActor(this.corpse);
      }
   }

   /**
    * The player lies dead: automation stops and the revive choice is shown over the map.
    */
   public final void onPlayerDead() {
      GameScreen screen = GameScreen.getInstance();
      this.stopAuto();
      this.target = null;
      screen.player.state = 1;
      screen.player.hp = 0;
      screen.player.action = 4;
      this.overlay = new ReviveMenu();
      this.reviveMenuVisible = true;
   }

   /** Dead and not yet a soul on its way back (a soul walks). */
   private boolean isDead() {
      return GameScreen.getInstance().player.state == 1 && this.soulBody == null;
   }

   /**
    * Before a teleport to another player the walk stops; jumping stays set until 20613.
    */
   public final void prepareTeleport() {
      this.stopAuto();
      this.jumping = true;
   }

   public final void stopAuto() {
      this.autoBattle = false;
      this.autoMove = false;
      this.pendingSkill = -1;
      this.comboStep = -1;
      this.path = null;
   }

   /** Leaving the auto battle settings without confirming ends auto battle. */
   public final void close() {
      this.autoBattle = false;
      this.autoSkills = null;
   }

   /**
    * Auto battle with the skills set in AutoBattleScreen, confirmed by the server (10619).
    */
   public final void setSkills(PlayerStats[] skills, short state) {
      this.autoSkills = skills;
      this.autoIndex = 0;
      this.autoBattle = true;
      this.showNotice("自动战斗开始");
   }

   /** Skills cannot be learned or washed in dungeons and battlefields. */
   public final boolean isRestricted() {
      GameScreen screen = GameScreen.getInstance();
      return screen.mapData != null && (screen.mapData.dungeon || screen.mapData.battlefield);
   }

   /** The dream map is the dungeon map where mail is refused. */
   public final boolean isInDream() {
      GameScreen screen = GameScreen.getInstance();
      return screen.mapData != null && screen.mapData.dungeon;
   }

   public final void showNotice(String text) {
      this.noticeText = text;
      this.noticeTicks = 30;
   }

   /** Sent when the game leaves the map: the walk and the fight stop. */
   public final void pauseConnection() {
      this.stopAuto();
      GameScreen.waitingReply = false;
   }

   /**
    * Navigation (TravelMenu2): on this map the player walks to (x, y); to another map the way to
    * its exit is asked with 10205 and walked when 20205 answers.
    */
   public final void teleportTo(short mapId, byte x, byte y) {
      GameScreen screen = GameScreen.getInstance();
      this.targetMapId = mapId;
      if(mapId == this.currentMapId) {
         this.walkTo(x, y);
         return;
      }

      Message message = GameClientBase.newPacket(10205);
      message.writeShort(mapId);
      message.writeByte(x);
      message.writeByte(y);
      screen.gameLogic.sendPacket(message);
      GameScreen.waitingReply = true;
   }

   /**
    * Walks the player to (x, y) around blocked tiles; the byM mark shows where the walk ends.
    */
   private void walkTo(int x, int y) {
      GameScreen screen = GameScreen.getInstance();
      MapData map = screen.mapData;
      if(map.pathFinder == null || y < 0 || x < 0 || y >= map.tiles.length || x >= map.tiles[0].length) {
         return;
      }

      this.path = map.pathFinder.findPath(screen.player.colIndex, screen.player.rowIndex, x, y);
      if(this.path != null) {
         // The first node is the tile the player stands on.
         this.path.removeElementAt(0);
         this.autoMove = this.path.size() > 0;
         this.walkX = x;
         this.walkY = y;
         screen.player.moveFrame.reset();
      }
   }

   /**
    * One tile in a direction (0 down, 1 left, 2 up, 3 right), sent as it is: the server refuses a
    * step into a wall.
    */
   private void step(int dir) {
      GameScreen screen = GameScreen.getInstance();
      MapBlock player = screen.player;
      int x = player.colIndex + (dir == 1?-1:(dir == 3?1:0));
      int y = player.rowIndex + (dir == 2?-1:(dir == 0?1:0));
      player.facing = (byte)dir;
      if(screen.mapData.tiles != null && x >= 0 && y >= 0 && y < screen.mapData.tiles.length && x < screen.mapData.tiles[0].length) {
         this.stepOn(new GridNode(x, y));
      }
   }

   /**
    * The player steps onto the next tile of the path, sent as 10601 (b dir, b x, b y); 20601
    * answers. MessageQueue times the wait for it.
    */
   private void stepOn(GridNode node) {
      GameScreen screen = GameScreen.getInstance();
      MapBlock player = screen.player;
      int dx = node.x - player.colIndex;
      int dy = node.y - player.rowIndex;
      player.facing = (byte)(Math.abs(dx) >= Math.abs(dy)?(dx < 0?1:3):(dy < 0?2:0));
      player.action = 1;
      player.setPosition((byte)node.y, (byte)node.x);
      Message message = GameClientBase.newPacket(10601);
      message.writeByte(player.facing);
      message.writeByte((byte)node.x);
      message.writeByte((byte)node.y);
      screen.requestTime = System.currentTimeMillis();
      screen.gameLogic.sendPacket(message);
   }

   /**
    * Next to an NPC, with no living monster targeted, fire talks with it: 10101 i npcId (kept in
    * player.dialogNpcId for the dialog's later requests), b 0, S "" asks for its dialog page
    * (20101, MessageListPanel).
    */
   private boolean talk() {
      GameScreen screen = GameScreen.getInstance();
      if(this.target != null && this.target.hp > 0) {
         return false;
      }

      for(int i = 0; screen.mapData != null && i < screen.mapData.objects.length; ++i) {
         MapBlock block = (MapBlock)screen.mapData.objects[i];
         if(block != null && block.objectType == 2 && distance(screen.player, block) <= 1) {
            screen.player.dialogNpcId = block.objectId;
            Message message = GameClientBase.newPacket(10101);
            message.writeInt(screen.player.dialogNpcId);
            message.writeByte((byte)0);
            message.writeString("");
            screen.gameLogic.sendPacket(message);
            GameScreen.waitingReply = true;
            return true;
         }
      }

      return false;
   }

   private static int distance(MapBlock a, MapBlock b) {
      return Math.abs(a.colIndex - b.colIndex) + Math.abs(a.rowIndex - b.rowIndex);
   }

   private static MapBlock findActor(short objectId) {
      GameScreen screen = GameScreen.getInstance();
      if(screen.player != null && screen.player.objectId == objectId) {
         return screen.player;
      }

      for(int i = 0; screen.mapData != null && i < screen.mapData.objects.length; ++i) {
         if(screen.mapData.objects[i] != null && ((MapBlock)screen.mapData.objects[i]).objectId == objectId) {
            return (MapBlock)screen.mapData.objects[i];
         }
      }

      return null;
   }

   /** The next living monster after the current target, nearest first when there is none. */
   private MapBlock nextTarget() {
      GameScreen screen = GameScreen.getInstance();
      MapBlock best = null;
      boolean passed = this.target == null;
      for(int i = 0; i < screen.mapData.objects.length; ++i) {
         MapBlock block = (MapBlock)screen.mapData.objects[i];
         if(block == null || block.objectType != 3 || block.hp <= 0) {
            continue;
         }

         if(passed) {
            if(this.target != null) {
               return block;
            }

            if(best == null || distance(screen.player, block) < distance(screen.player, best)) {
               best = block;
            }
         } else if(block == this.target) {
            passed = true;
         }
      }

      if(best == null && this.target != null) {
         // Past the last monster the choice wraps round to the nearest.
         this.target = null;
         return this.nextTarget();
      }

      return best;
   }

   /**
    * Attacks the target with a skill slot (0 = normal attack): out of reach the player walks up
    * first. 10602 carries s targetId and b skill; 20602 is the result.
    */
   private void attack(byte skill) {
      GameScreen screen = GameScreen.getInstance();
      // Neither the dead nor a soul fights.
      if(screen.player.state == 1 || GameScreen.waitingReply) {
         return;
      }

      if(this.target == null || this.target.hp <= 0) {
         this.target = this.nextTarget();
         if(this.target == null) {
            this.showNotice("附近没有目标");
            return;
         }
      }

      if(skill > 0 && this.slots[skill].count <= 0) {
         screen.messageBox.show(null, "您未修炼此技能.", (byte)19);
         return;
      }

      // Normal attacks need a neighbouring tile, skills reach four tiles.
      int reach = skill == 0?1:4;
      if(distance(screen.player, this.target) > reach) {
         this.pendingSkill = skill;
         this.walkTo(this.target.colIndex, this.target.rowIndex);
         return;
      }

      this.pendingSkill = -1;
      if(this.attackDelay > 0) {
         return;
      }

      this.attackDelay = 5;
      MapBlock player = screen.player;
      int dx = this.target.colIndex - player.colIndex;
      int dy = this.target.rowIndex - player.rowIndex;
      player.facing = (byte)(Math.abs(dx) > Math.abs(dy)?(dx < 0?1:3):(dy < 0?2:0));
      player.action = 2;
      Message message = GameClientBase.newPacket(10602);
      message.writeShort(this.target.objectId);
      message.writeByte(skill);
      screen.gameLogic.sendPacket(message);
   }

   /**
    * An attack (20602 the player's own, 20603 any other): s attackerId, s targetId, b skill,
    * s damage, s targetHp, B dead, i exp gained by the player.
    */
   private void readAttack(Message message) {
      GameScreen screen = GameScreen.getInstance();
      MapBlock attacker = findActor(message.readShort());
      MapBlock victim = findActor(message.readShort());
      byte skill = message.readByte();
      short damage = message.readShort();
      short hp = message.readShort();
      boolean dead = message.readBoolean();
      int exp = message.readInt();
      if(attacker != null) {
         attacker.action = 2;
         if(victim != null && skill > 0 && canDraw(screen.byPFrame)) {
            // Skills fly from the attacker to the victim.
            this.effects.addElement(new MoveEffect(attacker.originX, attacker.originY, victim.originX, victim.originY, screen.byPFrame, screen.byPFrame));
         }
      }

      if(victim != null) {
         victim.hp = hp;
         if(victim.idleFrame != null) {
            victim.idleFrame.reset();
         }
         this.numbers.addElement(new int[]{victim.originX, victim.originY - 20, damage, 10});
         if(dead) {
            victim.hp = 0;
            if(victim == screen.player) {
               this.onPlayerDead();
            } else {
               victim.action = 4;
               if(victim == this.target) {
                  this.target = null;
               }

               screen.mapData.removeActor(victim.objectId);
            }
         }
      }

      if(exp > 0) {
         screen.player.exp += exp;
         this.showNotice(new StringBuffer("经验+").append(exp).toString());
      }
   }

   public final void update(int key) {
      GameScreen screen = GameScreen.getInstance();
      if(!this.isLoaded() || screen.mapData.isLoading() || screen.getGameState() != 30) {
         return;
      }

      if(this.attackDelay > 0 && --this.attackDelay == 0 && screen.player.action == 2) {
         screen.player.action = 0;
      }

      if(this.noticeTicks > 0 && --this.noticeTicks == 0) {
         this.noticeText = null;
      }

      // Closing the revive item list without using one brings the choice back.
      if(this.exitRequested) {
         this.exitRequested = false;
         if(this.isDead()) {
            this.overlay = new ReviveMenu();
            this.reviveMenuVisible = true;
         }
      }

      if(!this.reviveMenuVisible) {
         this.overlay = null;
      }

      // 21038 ends the soul's way back: the player lives again and the body left behind goes.
      if(this.soulBody != null && this.soulDeadline == 0L) {
         screen.mapData.removeActor(this.soulBody.objectId);
         this.soulBody = null;
         this.homeAsked = false;
         screen.player.state = 0;
         screen.player.action = 0;
         if(this.corpse != null) {
            screen.mapData.removeActor(this.corpse.objectId);
            this.corpse = null;
         }
      }

      if(this.corpse != null && System.currentTimeMillis() > this.corpseExpireTime) {
         screen.mapData.removeActor(this.corpse.objectId);
         this.corpse = null;
      }

      if(this.isDead() || GameScreen.waitingReply) {
         return;
      }

      if(this.moveDelay > 0) {
         --this.moveDelay;
      } else if(key >= -4 && key <= -1 && screen.menu != null && !screen.menu.isVisible() && (screen.optionMenu == null || !screen.optionMenu.visible) && this.path == null) {
         // A held direction key walks on, a tile every other tick, unless a menu or the settings
         // overlay (OptionMenu) takes the keys.
         this.step(key == -1?2:(key == -2?0:(key == -3?1:3)));
         this.moveDelay = 1;
      }

      if(this.path != null && this.pendingSkill >= 0 && this.target != null && distance(screen.player, this.target) <= (this.pendingSkill == 0?1:4)) {
         // Close enough to the target: the walk ends and the attack goes.
         this.path = null;
         this.autoMove = false;
      }

      if(this.path != null) {
         // One tile every other tick.
         if(++this.pathTick % 2 == 0) {
            if(this.path.size() > 0) {
               this.stepOn((GridNode)this.path.elementAt(0));
               this.path.removeElementAt(0);
            }

            if(this.path.size() == 0) {
               this.path = null;
               this.autoMove = false;
               screen.player.action = 0;
            }
         }
         return;
      }

      if(this.soulBody != null && !this.homeAsked && screen.player.colIndex == this.soulBody.colIndex && screen.player.rowIndex == this.soulBody.rowIndex) {
         // The soul has found its body: 11038 asks to come back to life, 21038 answers.
         this.homeAsked = true;
         screen.gameLogic.sendPacket(GameClientBase.newPacket(11038));
         return;
      }

      if(this.pendingSkill >= 0) {
         this.attack(this.pendingSkill);
         return;
      }

      if(this.comboStep >= 0 && this.attackDelay == 0) {
         // The combo's skills go out one after another, empty places skipped.
         while(this.comboStep < this.shortcuts[2].length && this.shortcuts[2][this.comboStep] > -10) {
            ++this.comboStep;
         }

         if(this.comboStep < this.shortcuts[2].length) {
            this.attack((byte)(-10 - this.shortcuts[2][this.comboStep++]));
            return;
         }

         this.comboStep = -1;
      }

      if(this.autoBattle && this.autoSkills != null) {
         if(this.target == null || this.target.hp <= 0) {
            this.target = this.nextTarget();
         }

         if(this.target != null && this.attackDelay == 0) {
            for(int i = 0; i < this.autoSkills.length; ++i) {
               PlayerStats skill = this.autoSkills[(this.autoIndex + i) % this.autoSkills.length];
               if(skill != null) {
                  this.autoIndex = (this.autoIndex + i + 1) % this.autoSkills.length;
                  this.attack(skill.typeCode);
                  break;
               }
            }
         }
      }
   }

   public final void paint(Graphics g) {
      GameScreen screen = GameScreen.getInstance();
      if(screen.mapData.isLoading()) {
         screen.loadingScreen.paint("地图加载中...", g);
         return;
      }

      this.render(g);
      MapBlock player = screen.player;
      int width = GameScreen.getScreenWidth();
      // Level, HP, MP and experience along the top.
      g.setColor(0);
      g.fillRect(0, 0, width, UiConfig.lineHeight + 6);
      g.setColor(16777215);
      g.drawString(new StringBuffer("Lv").append(player.level).toString(), 2, 1, 20);
      int barX = UiConfig.charWidth * 3;
      int barW = width - barX - 4;
      this.drawBar(barX, 2, barW, player.hp, player.maxHp, 16711680, g);
      this.drawBar(barX, 7, barW, player.mp, player.maxMp, 255, g);
      this.drawBar(barX, 12, barW, player.exp, player.maxExp, 16776960, g);
      if(this.target != null) {
         g.setColor(16777215);
         g.drawString(new StringBuffer(String.valueOf(this.target.name)).append(" ").append(this.target.hp).toString(), width >> 1, UiConfig.lineHeight + 8, 17);
      }

      if(this.soulBody != null) {
         g.setColor(16777215);
         g.drawString("幽灵状态下可按#键自动导航找到自己的坟墓进行复活", width >> 1, GameScreen.getScreenHeight() - (UiConfig.lineHeight << 1) - 4, 17);
      }

      if(this.noticeText != null) {
         g.setColor(16776960);
         g.drawString(this.noticeText, width >> 1, (UiConfig.lineHeight << 1) + 8, 17);
      }

      if(this.requestName[0] != null || this.requestName[1] != null) {
         // A blinking mark bottom right while a team or PK request waits.
         if(GameScreen.frameTick % 4 < 2) {
            g.setColor(16711680);
            g.fillRect(width - 12, GameScreen.getScreenHeight() - UiConfig.lineHeight - 14, 10, 10);
         }
      }

      if(screen.dialogPanel != null) {
         screen.dialogPanel.paintBox(g);
      }

      if(this.reviveMenuVisible && this.overlay != null) {
         this.overlay.paint(g);
      } else {
         UiRenderer.drawNameTags("菜单", this.autoBattle || this.autoMove?"停止":"聊天", g);
      }

      if(GameScreen.waitingReply) {
         UiRenderer.drawCenteredMessage(null, g);
      }
   }

   private void drawBar(int x, int y, int w, int value, int max, int color, Graphics g) {
      g.setColor(8421504);
      g.fillRect(x, y, w, 3);
      if(max > 0 && value > 0) {
         g.setColor(color);
         g.fillRect(x, y, (int)((long)w * Math.min(value, max) / max), 3);
      }
   }

   /**
    * Draws the map with the player in the middle, the effects and the damage numbers. With a null
    * Graphics only the numbers age, so the world keeps time while nothing is drawn.
    */
   public final void render(Graphics g) {
      GameScreen screen = GameScreen.getInstance();
      for(int i = this.numbers.size() - 1; i >= 0; --i) {
         int[] number = (int[])this.numbers.elementAt(i);
         if(--number[3] <= 0) {
            this.numbers.removeElementAt(i);
         }
      }

      if(g == null || !this.isLoaded() || screen.mapData.isLoading()) {
         return;
      }

      int camX = screen.player.originX - (GameScreen.getScreenWidth() >> 1);
      int camY = screen.player.originY - (GameScreen.getScreenHeight() >> 1);
      screen.mapData.paint(g, camX, camY);
      if(this.target != null) {
         g.setColor(16711680);
         g.drawRect(this.target.originX - camX - 9, this.target.originY - camY - 24, 18, 26);
      }

      for(int i = 0; i < screen.mapData.objects.length; ++i) {
         MapBlock block = (MapBlock)screen.mapData.objects[i];
         if(block != null) {
            this.drawEffects(block, camX, camY, g);
         }
      }

      for(int i = this.effects.size() - 1; i >= 0; --i) {
         if(((MoveEffect)this.effects.elementAt(i)).playFrame((short)-camX, (short)-camY, ImageCache.images, g)) {
            this.effects.removeElementAt(i);
         }
      }

      g.setColor(16711680);
      for(int i = 0; i < this.numbers.size(); ++i) {
         int[] number = (int[])this.numbers.elementAt(i);
         // Numbers rise two pixels a tick.
         g.drawString(String.valueOf(number[2]), number[0] - camX, number[1] - camY - (10 - number[3]) * 2, 17);
      }
   }

   /** A frame is drawn only when the image it cuts from is there (server-sent or loaded). */
   private static boolean canDraw(Animation animation) {
      Image[] images = ImageCache.images;
      return animation != null && !animation.isFinished() && images != null && animation.currentFrame().getImageId() < images.length && images[animation.currentFrame().getImageId()] != null;
   }

   private void drawEffects(MapBlock block, int camX, int camY, Graphics g) {
      // byP shows a hit, levelup a level gained.
      if(canDraw(block.idleFrame)) {
         block.idleFrame.drawFrame(block.originX - camX, block.originY - camY, ImageCache.images, g);
      }

      if(canDraw(block.attackFrame)) {
         block.attackFrame.drawFrame(block.originX - camX, block.originY - camY, ImageCache.images, g);
      }

      if(block == GameScreen.getInstance().player && this.autoMove && block.moveFrame != null) {
         // byM marks where the walk ends.
         if(block.moveFrame.isFinished()) {
            block.moveFrame.reset();
         }

         if(canDraw(block.moveFrame)) {
            block.moveFrame.drawFrame(this.walkX * 16 + 8 - camX, this.walkY * 16 + 16 - camY, ImageCache.images, g);
         }
      }
   }

   public final void keyPressed(int key) {
      GameScreen screen = GameScreen.getInstance();
      if(this.reviveMenuVisible && this.overlay != null) {
         this.overlay.handleKey(key);
         return;
      }

      if(GameScreen.waitingReply) {
         return;
      }

      if(key == -6) {
         screen.menu.show(this.menuItems, MENU_MAP, true, true);
         return;
      }

      if(key == -7) {
         if(this.autoBattle || this.autoMove) {
            this.stopAuto();
            return;
         }

         screen.gameLogic.inputForm.setMode("聊天", (byte)8, null);
         return;
      }

      if(this.isDead()) {
         return;
      }

      switch(key) {
      case -4:
      case -3:
      case -2:
      case -1:
         this.stopAuto();
         this.step(key == -1?2:(key == -2?0:(key == -3?1:3)));
         this.moveDelay = 2;
         return;
      case -5:
         // A drop within reach is picked up instead (ItemMenu, state 31); next to an NPC the
         // player talks with it.
         if(!screen.itemMenu.openLoot() && !this.talk()) {
            this.attack((byte)0);
         }
         return;
      case 35:
         // As a soul, '#' walks back to the body.
         if(this.soulBody != null) {
            this.walkTo(this.soulBody.colIndex, this.soulBody.rowIndex);
         }
         return;
      case 48:
         this.target = this.nextTarget();
         return;
      case 42:
         // '*' accepts a waiting team (10402) or PK (10504) request: l fromId, B yes; with none
         // waiting it casts the combo set on the shortcut screen (TeamListPanel).
         for(int kind = 0; kind < 2; ++kind) {
            if(this.requestName[kind] != null) {
               Message message = GameClientBase.newPacket(kind == 0?10402:10504);
               message.writeLong(this.requestFrom[kind]);
               message.writeBoolean(true);
               screen.gameLogic.sendPacket(message);
               GameScreen.waitingReply = true;
               return;
            }
         }

         if(this.shortcuts != null) {
            this.comboStep = 0;
         }
         return;
      default:
         // Keys 1 to 8 use the shortcut skills of row 0, where skill slot s is kept as -10 - s
         // (TeamListPanel).
         if(key >= 49 && key <= 57 && this.shortcuts != null && key - 49 < this.shortcuts[0].length && this.shortcuts[0][key - 49] <= -10) {
            this.attack((byte)(-10 - this.shortcuts[0][key - 49]));
         }
      }
   }

   /**
    * A tap on a monster attacks it; a tap elsewhere walks there.
    */
   public final void pointerPressed(int x, int y) {
      GameScreen screen = GameScreen.getInstance();
      if(this.reviveMenuVisible && this.overlay != null) {
         this.overlay.handlePointer(x, y);
         return;
      }

      if(!this.isLoaded() || screen.mapData.isLoading() || GameScreen.waitingReply || this.isDead()) {
         return;
      }

      int softKey = UiRenderer.softKeyAt(x, y);
      if(softKey != 0) {
         this.keyPressed(softKey);
         return;
      }

      int tileX = (screen.player.originX - (GameScreen.getScreenWidth() >> 1) + x) / 16;
      int tileY = (screen.player.originY - (GameScreen.getScreenHeight() >> 1) + y) / 16;
      for(int i = 0; i < screen.mapData.objects.length; ++i) {
         MapBlock block = (MapBlock)screen.mapData.objects[i];
         if(block != null && block.objectType == 3 && block.colIndex == tileX && block.rowIndex == tileY) {
            this.target = block;
            this.attack((byte)0);
            return;
         }
      }

      this.stopAuto();
      this.walkTo(tileX, tileY);
   }

   /**
    * The popup menu reports the chosen row of a menu opened here.
    */
   public final void selectMenu(byte menuId, int index) {
      GameScreen screen = GameScreen.getInstance();
      Message message;
      if(menuId == MENU_FLOWER) {
         if(this.target != null && this.target.objectType == 1 && index < this.flowerCodes.length) {
            message = GameClientBase.newPacket(10824);
            message.writeLong(this.target.roleId);
            message.writeByte(this.flowerCodes[index]);
            screen.gameLogic.sendPacket(message);
            GameScreen.waitingReply = true;
         }
         return;
      }

      if(menuId == MENU_NAV) {
         // 导航 (TravelMenu2, state 49): the map (10206), or this map's NPC or monster list, kept
         // in npcList/monsterList when 20203/20204 came.
         byte[] list = index == 1?this.npcList:this.monsterList;
         if(index > 0 && list == null) {
            this.showNotice("本地图没有导航目标");
            return;
         }

         if(index == 1) {
            screen.getTravelPanel().readNpcList(new Message(0, list));
         } else if(index == 2) {
            screen.getTravelPanel().readMonsterList(new Message(0, list));
         } else {
            screen.getTravelPanel();
            message = GameClientBase.newPacket(10206);
            message.writeShort((short)0);
            screen.gameLogic.sendPacket(message);
            GameScreen.waitingReply = true;
         }

         screen.setGameState((byte)49);
         return;
      }

      switch(index) {
      case 0:
         screen.dealMenu = new DealMenu((byte)0);
         screen.setGameState((byte)34);
         return;
      case 1:
         screen.attributePanel = new AttributePanel();
         this.sendOpen(10407, (byte)32);
         return;
      case 2:
         screen.getSkillMenu();
         this.sendOpen(10409, (byte)33);
         return;
      case 3:
         // The task lists (TaskListScreen, state 41 when 20201 answers).
         screen.getTaskListScreen().requestList(true);
         return;
      case 4:
         screen.getTeamMemberPanel();
         this.sendOpen(10430, (byte)42);
         return;
      case 5:
         // The friend list (10424, state 45).
         screen.getFriendPanel();
         this.sendOpen(10424, (byte)45);
         return;
      case 6:
         // Write a mail (the recipient chooser) or the mail box (10810, state 51).
         screen.menu.show(new String[]{"(1) 写信", "(2) 收件箱"}, (byte)24, false, true);
         return;
      case 7:
         screen.getMentorPanel();
         this.sendOpen(10446, (byte)52);
         return;
      case 8:
         screen.menu.show(new String[]{"(1) 地图", "(2) NPC", "(3) 怪物"}, MENU_NAV, false, true);
         return;
      case 9:
         // 20471 answers with the guild menu.
         screen.gameLogic.sendPacket(GameClientBase.newPacket(10471));
         GameScreen.waitingReply = true;
         return;
      case 10:
         screen.autoBattleScreen = new AutoBattleScreen((byte)1);
         return;
      case 11:
         screen.getOptionMenu().open((byte)4);
         return;
      case 12:
         screen.getOptionMenu().open((byte)5);
         return;
      case 13:
         // The chat log (state 38); speaking is one of its choices.
         screen.setGameState((byte)38);
         return;
      default:
      }
   }

   private void sendOpen(int type, byte state) {
      GameScreen screen = GameScreen.getInstance();
      screen.gameLogic.sendPacket(GameClientBase.newPacket(type));
      GameScreen.waitingReply = true;
      screen.setGameState(state);
   }

   /** Server text shown over the map; the wait for a reply ends. */
   private void readNotice(Message message) {
      GameScreen.waitingReply = false;
      this.showNotice(message.readString());
   }

   /** A result code with its text, shown in a box. */
   private void readResult(Message message) {
      GameScreen.waitingReply = false;
      message.readByte();
      GameScreen.getInstance().messageBox.show(null, message.readString(), (byte)11);
   }

   /** 20013, reply to the rename 10013: b r; 0 → S new name. */
   public final void handleMessage20013(Message message) {
      GameScreen.waitingReply = false;
      GameScreen screen = GameScreen.getInstance();
      if(message.readByte() == 0) {
         screen.player.name = message.readString();
         screen.messageBox.show(null, "修改成功", (byte)11);
         return;
      }

      screen.messageBox.show(null, "该名称已被使用,请换一个名称.", (byte)11);
   }

   /** 20014: the player's HP and MP (s hp, s mp). */
   public final void handleMessage20014(Message message) {
      MapBlock player = GameScreen.getInstance().player;
      player.hp = message.readShort();
      player.mp = message.readShort();
   }

   /** 20015: the player's money and experience (i exp, i maxExp). */
   public final void handleMessage20015(Message message) {
      MapBlock player = GameScreen.getInstance().player;
      player.exp = message.readInt();
      player.maxExp = message.readInt();
   }

   /** 20107, reply to the dungeon entry 10107: b r; r≠0 → S reason and back to the map. */
   public final void handleMessage20107(Message message) {
      GameScreen.waitingReply = false;
      GameScreen screen = GameScreen.getInstance();
      if(message.readByte() != 0) {
         screen.setGameState((byte)30);
         screen.messageBox.show(null, message.readString(), (byte)11);
      }
   }

   public final void handleMessage20115(Message message) {
      this.readNotice(message);
   }

   public final void handleMessage20116(Message message) {
      this.readNotice(message);
   }

   public final void handleMessage20118(Message message) {
      this.readNotice(message);
   }

   public final void handleMessage20119(Message message) {
      this.readNotice(message);
   }

   public final void handleMessage20120(Message message) {
      this.readNotice(message);
   }

   public final void handleMessage20128(Message message) {
      this.readResult(message);
   }

   public final void handleMessage20202(Message message) {
      this.readNotice(message);
   }

   /** 20205, reply to 10205: b x, b y, the exit of this map toward the target map. */
   public final void handleMessage20205(Message message) {
      GameScreen.waitingReply = false;
      this.walkTo(message.readByte(), message.readByte());
   }

   public final void handleMessage20209(Message message) {
      this.readNotice(message);
   }

   /**
    * 20401 (kind 0, team) and 20503 (kind 1, PK): another player asks, l fromId, S fromName. The
    * mark blinks until the request is answered.
    */
   public final void handleRequest(Message message, byte kind) {
      this.requestFrom[kind] = message.readLong();
      this.requestName[kind] = message.readString();
      this.showNotice(new StringBuffer(this.requestName[kind]).append(kind == 0?"邀请您组队":"向您发起PK").toString());
   }

   /** 20402 (team) and 20504 (PK): the request was answered, b r, S text. */
   public final void handleRequestAnswer(Message message, byte kind) {
      this.requestName[kind] = null;
      this.readResult(message);
   }

   /**
    * 20403, and 20613 when the soul is sent to another map: B ok, s mapId. The map changes, so
    * the game waits on the loading screen for 1002.
    */
   public final void handleTeleport(Message message, boolean revive) {
      GameScreen.waitingReply = false;
      GameScreen screen = GameScreen.getInstance();
      if(!message.readBoolean() && !revive) {
         screen.messageBox.show(null, "无法传送", (byte)11);
         return;
      }

      this.targetMapId = message.readShort();
      this.jumping = true;
      this.stopAuto();
      screen.setGameState((byte)1);
   }

   public final void handleMessage20405(Message message) {
      this.readNotice(message);
   }

   public final void handleMessage20406(Message message) {
      this.readNotice(message);
   }

   /** 20418 / 20419 (flag 1): S text from the team (0) or the guild (1). */
   public final void handleMessage20418(Message message, int flag) {
      this.showNotice(new StringBuffer(flag == 0?"[队伍]":"[帮派]").append(message.readString()).toString());
   }

   /** 20426, 20428 and 20429, replies to the team invite 10426: b r. */
   public final void handleMessage20426(Message message) {
      GameScreen.waitingReply = false;
      switch(message.readByte()) {
      case 0:
         this.showNotice("组队邀请已发出");
         break;
      case 1:
         this.showNotice("对方已有队伍");
         break;
      default:
         this.showNotice("对方不在线");
      }
   }

   /** 20437: the team was disbanded. */
   public final void handleMessage20437() {
      GameScreen.getInstance().saveRecords = null;
      this.showNotice("队伍已解散");
   }

   public final void handleMessage20445(Message message) {
      this.readNotice(message);
   }

   public final void handleMessage20451(Message message) {
      this.readNotice(message);
   }

   /** 20464, reply to the guild invite 10464: b r. */
   public final void handleMessage20464(Message message) {
      GameScreen.waitingReply = false;
      this.showNotice(message.readByte() == 0?"入帮邀请已发出":"对方不能加入帮派");
   }

   public final void handleMessage20476(Message message) {
      this.readNotice(message);
   }

   /** 20478, reply to the donation 10478: b r; 0 adds the amount to the store money shown. */
   public final void handleMessage20478(Message message) {
      GameScreen.waitingReply = false;
      GameScreen screen = GameScreen.getInstance();
      if(message.readByte() == 0) {
         if(screen.warehouse != null) {
            screen.warehouse.addPendingAmount();
         }

         screen.messageBox.show(null, "捐献成功", (byte)19);
         return;
      }

      screen.messageBox.show(null, "捐献失败,金钱不足", (byte)19);
   }

   public final void handleMessage20479(Message message) {
      this.readNotice(message);
   }

   public final void handleMessage20488(Message message) {
      this.readNotice(message);
   }

   public final void handleMessage20489(Message message) {
      this.readNotice(message);
   }

   public final void handleMessage20491(Message message) {
      this.readNotice(message);
   }

   public final void handleMessage20494(Message message) {
      this.readNotice(message);
   }

   public final void handleMessage20495(Message message) {
      this.readNotice(message);
   }

   public final void handleMessage20505(Message message) {
      this.readNotice(message);
   }

   public final void handleMessage20506(Message message) {
      this.readNotice(message);
   }

   public final void handleMessage20508(Message message) {
      this.readNotice(message);
   }

   public final void handleMessage20509(Message message) {
      this.readNotice(message);
   }

   /**
    * 20601, reply to the step 10601: B ok, b x, b y. A refused step puts the player back where the
    * server has him and ends the walk.
    */
   public final void handleMessage20601(Message message, boolean forced) {
      MapBlock player = GameScreen.getInstance().player;
      boolean ok = message.readBoolean();
      byte x = message.readByte();
      byte y = message.readByte();
      if(!ok || forced) {
         player.setPosition(y, x);
         player.action = 0;
         this.path = null;
         this.autoMove = false;
      } else if(this.path == null && player.action == 1) {
         player.action = 0;
      }
   }

   /** 20602, reply to the attack 10602 (layout at readAttack). */
   public final void handleMessage20602(Message message) {
      this.readAttack(message);
   }

   /** 20603: another actor attacks (layout at readAttack). */
   public final void handleMessage20603(Message message) {
      this.readAttack(message);
   }

   /**
    * 20604 (kind 0): the player died, b x, b y, s expireSec of the corpse. 20606 (kind 1): another
    * actor died, s objectId.
    */
   public final void handleDeath(Message message, byte kind) {
      GameScreen screen = GameScreen.getInstance();
      if(kind == 0) {
         this.corpseMapId = screen.mapData.mapId;
         this.corpse = new MapBlock();
         this.corpse.objectId = (short)(-screen.player.objectId);
         this.corpse.colIndex = message.readByte();
         this.corpse.rowIndex = message.readByte();
         this.corpse.refreshLayout();
         this.corpse.action = 4;
         this.corpseExpireTime = System.currentTimeMillis() + (long)(message.readShort() * 1000);
         this.addCorpse();
         this.onPlayerDead();
         return;
      }

      MapBlock block = findActor(message.readShort());
      if(block != null) {
         block.hp = 0;
         if(block == this.target) {
            this.target = null;
         }

         screen.mapData.removeActor(block.objectId);
      }
   }

   /** 20605: s objectId reaches b level; for the player also s maxHp, s maxMp, i maxExp follow. */
   public final void handleMessage20605(Message message) {
      GameScreen screen = GameScreen.getInstance();
      MapBlock block = findActor(message.readShort());
      byte level = message.readByte();
      short maxHp = message.readShort();
      short maxMp = message.readShort();
      int maxExp = message.readInt();
      if(block == null) {
         return;
      }

      block.level = level;
      block.attackFrame.reset();
      if(block == screen.player) {
         block.maxHp = maxHp & 0xFFFF;
         block.maxMp = maxMp & 0xFFFF;
         block.hp = block.maxHp;
         block.mp = block.maxMp;
         block.exp = 0;
         block.maxExp = maxExp;
         this.showNotice(new StringBuffer("恭喜您升到").append(level).append("级").toString());
      }
   }

   /** 20607: s objectId, s hp, an actor's HP changes (healing, poison). */
   public final void handleMessage20607(Message message) {
      MapBlock block = findActor(message.readShort());
      short hp = message.readShort();
      if(block != null) {
         block.hp = hp;
      }
   }

   public final void handleMessage20608(Message message) {
      this.readNotice(message);
   }

   public final void handleMessage20609(Message message) {
      this.readNotice(message);
   }

   public final void handleMessage20610(Message message) {
      this.readNotice(message);
   }

   public final void handleMessage20611(Message message) {
      this.readNotice(message);
   }

   public final void handleMessage20612(Message message) {
      this.readNotice(message);
   }

   public final void handleMessage20614(Message message) {
      this.readNotice(message);
   }

   public final void handleMessage20616(Message message) {
      this.readNotice(message);
   }

   public final void handleMessage20617(Message message) {
      this.readNotice(message);
   }

   public final void handleMessage20618(Message message) {
      this.readNotice(message);
   }

   public final void handleMessage20620(Message message) {
      this.readNotice(message);
   }

   /** 20712, reply to the revive item 10712: b r; 0 → s hp, s mp, alive where the player fell. */
   public final void handleMessage20712(Message message) {
      GameScreen.waitingReply = false;
      GameScreen screen = GameScreen.getInstance();
      if(message.readByte() == 0) {
         screen.player.state = 0;
         screen.player.action = 0;
         screen.player.hp = message.readShort();
         screen.player.mp = message.readShort();
         this.reviveMenuVisible = false;
         if(this.corpse != null) {
            screen.mapData.removeActor(this.corpse.objectId);
            this.corpse = null;
         }
         return;
      }

      screen.messageBox.show(null, "复活失败", (byte)11);
      this.exitRequested = true;
   }

   public final void handleMessage20713(Message message) {
      this.readNotice(message);
   }

   public final void handleMessage20715(Message message) {
      this.readNotice(message);
   }

   public final void handleMessage20716(Message message) {
      this.readNotice(message);
   }

   /** 20726, reply to 10726 on the map: the flowers to send, b n, n×(S name, b code). */
   public final void handleMessage20726(Message message) {
      GameScreen.waitingReply = false;
      int count = message.readByte();
      this.flowerNames = new String[count];
      this.flowerCodes = new byte[count];
      for(int i = 0; i < count; ++i) {
         this.flowerNames[i] = message.readString();
         this.flowerCodes[i] = message.readByte();
      }

      GameScreen.getInstance().menu.show(this.flowerNames, MENU_FLOWER, false, true);
   }

   /** 20824, reply to the flowers 10824 sent from the map: b r. */
   public static void handleMessage20824(Message message) {
      GameScreen.waitingReply = false;
      GameScreen.getInstance().messageBox.show(null, message.readByte() == 0?"送花成功":"送花失败", (byte)11);
   }

   public final void handleMessage20925(Message message) {
      this.readNotice(message);
   }

   public final void handleMessage21001(Message message) {
      this.readNotice(message);
   }

   public final void handleMessage21004(Message message) {
      this.readNotice(message);
   }

   public final void handleMessage21005(Message message) {
      this.readNotice(message);
   }

   /** 21006: the automation ends on the server's word. */
   public final void handleMessage21006() {
      this.stopAuto();
      this.showNotice("自动战斗结束");
   }

   public final void handleMessage21012(Message message) {
      this.readNotice(message);
   }

   public final void handleMessage21013(Message message) {
      this.readNotice(message);
   }

   public final void handleMessage21014(Message message) {
      this.readNotice(message);
   }

   public final void handleMessage21020(Message message) {
      this.readNotice(message);
   }

   public final void handleMessage21029(Message message) {
      this.readNotice(message);
   }

   public final void handleMessage21030(Message message) {
      this.readNotice(message);
   }

   /** OptionMenu 21003 result 1: S text of the display change. */
   public final void handleReply(Message message, byte kind) {
      this.readNotice(message);
   }

   /** MessageQueue (20458): a team answer, shown over the map. */
   public final void onEvent(int color, String text) {
      this.showNotice(text);
   }

   /** The soul is back on this map (20613): the map redraws around the player. */
   public final void refreshView() {
      this.screenBuffer = null;
      this.autoMove = false;
      this.path = null;
      this.homeAsked = false;
   }
}
