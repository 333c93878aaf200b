/*
 * Drives the client's game canvas. The constructor registers the instance statically and starts a
 * thread running run(), whose loop drains the network message queue, repeats held arrow keys,
 * sends periodic packets, advances the map and requests repaints. A byte gameState decides what
 * paint draws and where keyPressed and pointerPressed send input: values 1–10 cover loading, the
 * logo and network setup screen and the login panel, and values from 30 up draw the game map under
 * the panel for that state. paint clears paintingDone while it runs and the loop waits for it, so
 * ticks do not overlap a paint. Handler methods decode server messages into the player, the map,
 * the animation tables and the shared image cache, and many panels are created by a getter on
 * first use and dropped by a release method or null assignment so the next use rebuilds them.
 */
package cn.jalbevik.spacetime.control;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import cn.jalbevik.mgup.client.GameClientBase;
import cn.jalbevik.mgup.client.Message;

import unnamed.ActionMenu;
import unnamed.Animation;
import unnamed.AttributePanel;
import unnamed.AutoBattleScreen;
import unnamed.Contribution;
import unnamed.CopperSmeltPanel;
import unnamed.CraftPanel;
import unnamed.DealMenu;
import unnamed.DialogPanel;
import unnamed.DungeonPanel;
import unnamed.FriendPanel;
import unnamed.GameMap;
import unnamed.GroupSelectScreen;
import unnamed.GuildPanel;
import unnamed.HelpPanel;
import unnamed.ImageCache;
import unnamed.InputBox;
import unnamed.ItemMenu;
import unnamed.LoadingScreen;
import unnamed.MailWindow;
import unnamed.MapBlock;
import unnamed.MapData;
import unnamed.Marquee;
import unnamed.MentorScreen;
import unnamed.MessageBox;
import unnamed.MessageBoard;
import unnamed.MessageListPanel;
import unnamed.MosaicScreen;
import unnamed.OptionMenu;
import unnamed.OptionMenu2;
import unnamed.PathFinder;
import unnamed.PngWrapper;
import unnamed.QuizScreen;
import unnamed.RankingMenu;
import unnamed.RecordPanel;
import unnamed.RefineScreen2;
import unnamed.ResourceLoader;
import unnamed.ReviveMenu;
import unnamed.SaveRecord;
import unnamed.ScreenSwitch;
import unnamed.ShopMenu;
import unnamed.SkillMenu;
import unnamed.SkillPanel;
import unnamed.StatusPanel;
import unnamed.SubScreen;
import unnamed.TeamListPanel;
import unnamed.TeamPanel;
import unnamed.TaskListScreen;
import unnamed.TeamPanel2;
import unnamed.TopupScreen;
import unnamed.Menu;
import unnamed.TravelMenu;
import unnamed.TravelMenu2;
import unnamed.UiConfig;
import unnamed.UiRenderer;
import unnamed.KeyMap;
import unnamed.Warehouse;
import unnamed.WorldMapPanel;

public final class GameScreen extends Canvas implements Runnable {
   /**
    * Result codes of a GM call reply compared in handleGmCallResult; any other result shows no
    * message.
    */
   private static int GM_OK_CODE = 1;
   private static int GM_OFFLINE_CODE = 2;

   /**
    * Static so panels can test it without a reference: set before a request goes out and cleared
    * by the reply handler. While set, the network setup screen ignores keys, the smelt panel
    * ignores touches and several screens draw a centred wait message.
    */
   public static boolean waitingReply = false;

   /**
    * Index of the highlighted network option (0 or 1) on the setup screen, also the row of
    * loginOptions whose hint is shown; the constructor starts it at 1 for channel 1019 and the
    * arrow keys flip it with (channelType + 1) % 2.
    */
   public byte channelType = 0;
   public final String[] classNames = new String[] {"战士", "刺客", "术士", "无职业"};

   public boolean debugFlag = false;
   public boolean stateFlag = false;
   /**
    * Read once in the constructor from the canvas; the network setup screen builds its touch
    * rectangles only when this is set.
    */
   public static boolean pointerEventsSupported = false;
   /**
    * Gates pointerDragged, which turns vertical drags into up and down keys.
    */
   private static boolean motionEventsSupported = false;
   /**
    * Touch rectangles as {x, y, width, height} rows, built by whichever screen paints them.
    * setGameState and any exception in pointerPressed set this back to null so the painter builds
    * it again.
    */
   public int[][] buttonRects = null;

   /**
    * A single {x, y, width, height} list area: pointerPressed treats its upper half as the up key
    * and its lower half as the down key, and pointerDragged only scrolls while it is set.
    */
   public int[] buttonRect = null;
   public String statusText = null;

   public String[] messages = null;

   public GameLogic gameLogic = null;

   /**
    * Set first thing in the constructor and returned by getInstance.
    */
   private static GameScreen instance = null;

   public MessageQueue messageQueue = null;

   public MessageBox messageBox = null;

   public Menu menu = null;
   /**
    * The run loop keeps going while this stays true.
    */
   private boolean running = true;
   /**
    * Selects the active screen; -1 until the first setGameState call, which paint reports through
    * its unknown-state text.
    */
   private byte gameState = -1;

   /**
    * Tick counter advanced once per loop pass and reset to 0 after it reaches 1000; taken modulo
    * for blinking, key repeat, periodic packets and for picking a tip and a server.
    */
   public static short frameTick = 0;

   /**
    * Logical screen size, never below 176×208 after initScreen; drawing uses it, and paint fills
    * black any canvas area outside it.
    */
   private static short screenWidth;
   private static short screenHeight;
   /**
    * True when the clamped height is above 260, for example 320 gives true and 208 false; it picks
    * the larger logo for channel 1004 and the banner on the network screen.
    */
   public static boolean bigScreen = true;
   /**
    * False while paint runs; the run loop sleeps in 10 ms steps until it is true again unless
    * idleTimeout is set.
    */
   private static boolean paintingDone = true;
   /**
    * Set by run when this canvas is current in a map state and nothing has been painted for over
    * 2000 ms; while set, run steps the map and message box without drawing. keyPressed clears it
    * and zeroes lastPaintTime so the next check does not set it again at once.
    */
   private static boolean idleTimeout;
   /**
    * Remapped code of the key held now, or Integer.MAX_VALUE for none; run repeats it, and release
    * events put MAX_VALUE back.
    */
   public int pendingKey = Integer.MAX_VALUE;
   /**
    * Time of the last key press; drives the repeat delay, the long press on the setup screen and
    * the 30 minute inactivity notice.
    */
   private long lastKeyTime;
   /**
    * End time of the last paint, used by run to detect a display that has stopped painting.
    */
   private long lastPaintTime;
   public static long frameStartTime = 0L;

   public ResourceLoader loader = null;

   /**
    * Length of the last paint in ms; it stretches the loop period beyond 100 ms and feeds
    * getFrameFlag.
    */
   private short frameDuration = 0;

   /**
    * Frames left to draw the blinking red border; paint lowers it by one per frame.
    */
   public byte flashFrames = 0;

   /**
    * Loading bar value on a 0–10000 scale; when paint sees it above 10000 it clamps it and
    * switches to pendingState.
    */
   private short loadProgress;

   /**
    * Per-tick increment used once the target state is known; -1 means not yet computed.
    */
   private short progressStep = -1;

   /**
    * False while the loading screen waits for a target state, so the bar only creeps; true once
    * setGameState has stored pendingState, so the bar runs to the end.
    */
   private boolean loadingPending = true;
   private byte pendingState;
   public long requestTime;
   public long syncTimeB;
   /**
    * Measured network delay in ms that picks one of the three status texts on the loading screen.
    */
   public int netDelay = 0;

   public String loadingText = null;
   /**
    * Defaults kept until handleCustId parses a platform reply; its failure path empties custId and
    * restores md5Token.
    */
   public String custId = "custId";
   public String md5Token = "md5code";
   public String errorText = null;

   /**
    * One entry per map update read in handleMapUpdate, each read as an int and narrowed to short.
    */
   public short[] mapUpdateFlags = new short[0];

   /**
    * Raw canvas size as "width/height", taken before clamping.
    */
   private String screenSizeText = "";

   public OptionMenu2 loginPanel = null;

   public MapData mapData;

   public GameMap gameMap = null;

   /**
    * Indexed [sex][action][aspect]: sex 0 from the GIRL files and 1 from the BOY files, five
    * actions, four aspects; filled by initFrames.
    */
   public Animation[][][] actionFrames = null;

   /**
    * Indexed [equipment id][state][aspect] with a 5×4 table per id; sized by loadResources and
    * filled there or on demand by loadEquipFrame.
    */
   public Animation[][][] equipFrames = null;

   /**
    * Indexed [sex][pose][aspect] for the sitting and riding poses, loaded by initFrames.
    */
   public Animation[][][] sitRideFrames = null;

   /**
    * Template copied into every actor built by readActor, like byPFrame and levelUpFrame below.
    */
   private Animation moveFrame;

   public Animation byPFrame;

   private Animation levelUpFrame;

   /**
    * Indexed [effect id][index], four slots per id, sized by loadResources and filled lazily by
    * loadEffectFrame.
    */
   private Animation[][] effectFrames = null;

   public MapBlock player = null;

   public int[][] shortcuts;

   /**
    * Starts at 1; setShortcuts lowers it to 0 when the first shortcut row holds any nonzero entry.
    */
   public int mapFree = 1;

   public DealMenu dealMenu = null;

   public ItemMenu itemMenu = null;

   public SkillMenu skillMenu = null;

   public TeamListPanel teamListPanel = null;

   public AttributePanel attributePanel = null;

   public SkillPanel skillPanel = null;

   public ReviveMenu reviveMenu = null;

   public LoadingScreen loadingScreen = null;

   private TeamPanel2 teamMemberPanel = null;

   public MessageListPanel messageListPanel = null;

   public TaskListScreen taskListScreen = null;

   private FriendPanel friendPanel = null;

   public MessageBoard messageBoard = null;

   public ShopMenu shopMenu = null;

   public CraftPanel craftPanel = null;

   public MentorScreen mentorPanel = null;

   public QuizScreen quizPanel = null;

   public HelpPanel helpPanel = null;

   public unnamed.GameScreen drillScreen = null;

   public MosaicScreen mosaicScreen = null;

   public RefineScreen2 refinePanel = null;

   public TopupScreen topupScreen = null;

   public Warehouse warehouse = null;

   public TravelMenu2 travelPanel = null;

   public OptionMenu optionMenu = null;

   public SaveRecord[] saveRecords = null;

   private MailWindow mailPanel = null;

   public TeamPanel teamPanel = null;

   private Marquee marquee = null;

   /**
    * Static so other classes can draw it; loaded in initFrames.
    */
   public static Animation loadingFrame;

   private Animation logoAnim;

   private Animation logoSprite;

   private Image logoImage;

   private Image spLogoImage;

   /**
    * Rows 0 and 1 are {option label, hint text} for the two network options and row 2 holds a
    * banner; set by loadLogo and dropped by releaseLogo.
    */
   private String[][] loginOptions = null;

   /**
    * Extra plays of the channel logo left after the current one.
    */
   private byte logoReplays = 0;

   /**
    * True while the setup screen on state 7 is recording keys instead of offering network options.
    */
   private boolean keySetupMode = false;

   /**
    * Prompts for the key setup screen, loaded lazily by paint; hintIndex is the prompt shown and
    * hintKeyText the last key code pressed.
    */
   private String[] hintTexts = null;

   private int hintIndex = 0;

   private String hintKeyText = "0";

   /**
    * Set once the game logo animation has played through; keys and touches on the network setup
    * screen are ignored until then.
    */
   public boolean logoPlayed = false;

   public boolean networkSetupDone = false;

   /**
    * Until this is set, reaching networkSetupDone makes run call onReset on state 7 each tick.
    */
   public boolean netChecked = false;

   public DungeonPanel dungeonPanel = null;

   public static PngWrapper pngWrapper = null;

   public GuildPanel guildPanel = null;

   public ActionMenu actionMenu = new ActionMenu();

   public AutoBattleScreen autoBattleScreen = null;

   public GroupSelectScreen tournamentScreen = null;

   public CopperSmeltPanel smeltPanel = null;

   public RecordPanel recordPanel = null;

   public PathFinder pathFinder = null;

   public SubScreen subScreen = null;

   public RankingMenu rankingMenu = null;

   private StatusPanel statusPanel = null;

   public DialogPanel dialogPanel = null;

   public Contribution contribution = new Contribution();

   public MapBlock selectedTarget = null;

   private WorldMapPanel worldMapPanel = null;

   public ScreenSwitch pendingAction = null;

   /**
    * Indexed by the delay level 0–2 computed from netDelay in paint.
    */
   private String[] networkStatusTexts = new String[] {"网络良好,登录中", "网络一般,登录中", "网络较差,请耐心等待"};

   /**
    * Counts refetches of the server list in handleServerIp; the post-increment test allows three.
    */
   private byte reconnectCount = 0;

   /**
    * Extra connectNetwork attempts handleCustId makes before reporting a failed platform sync.
    */
   public byte syncRetries = 2;
   /**
    * Cached line count of the selected option's hint; 0 forces paint to wrap the text again, so it
    * is zeroed whenever the option changes.
    */
   private byte wrappedLineCount = 0;
   /**
    * Y of the current press, or 0 when no press is in progress; pointerDragged compares against
    * it.
    */
   private int lastPointerY;
   /**
    * When set, run empties custId, calls onReset (a second time if the first call throws) and
    * clears the flag.
    */
   public boolean needReconnect = false;
   public boolean saveOnExit, connected, loggingIn;
   public String selectedServer, sessionKey;
   /**
    * Mean paint time over the last window of ten ticks; isLagging compares it with 150 ms.
    */
   private short averageFrameTime = 0;
   private int frameTimeSum = 0;
   private int frameCount = 0;
   /**
    * The chosen tip wrapped to the screen width, drawn at the bottom of the loading screen.
    */
   private String[] tipLines;
   private final String[] tipTexts = new String[]{"幽灵状态下可按#键自动导航找到自己的坟墓进行复活", "通过组队集结官可以了解附近队伍的情况并申请入队", "屏幕右下角的图标闪烁表示有组队,PK申请或邮件来临", "通过导航系统可以轻松找到玩家所在区域的NPC和怪物", "屏幕右侧出现装备图标表示该装备即将损坏", "装备坏了会自动从身上脱下并回到背包里有红框标识", "屏幕多人时请尝试在系统的优化显示里关闭玩家或昵称显示,也可以将屏蔽玩家的快捷键设置在技能栏里", "使用组合技可以让你打怪更轻松,在快捷技能里可设置组合技并按*键发动", "组队时的拾取包裹有队长分配和轮流拾取两种方式", "如果背包即将满了系统会自动提示玩家提早清理背包", "如果某些任务无法完成时可能背包已满,可放弃任务清理背包再领取任务", "大家组队进行任务可以共享任务物品,减少做任务的时间", "低于20级的玩家处于被保护状态,盗墓和杀人都会增加罪孽值或遭到天雷惩罚,死后会进地狱", "高于50级的装备在装备后会被绑定,绑定的装备不能直接进行交易,需要在商城购买解除装备道具", "如果遇到漆黑一片的地图请到商城购买照明弹（全屏）或者杂货店购买火把（局部）点亮地图", "各地的驿站传送官可以随时把玩家传送到去过的主城区域"};
   private boolean pendingFlag = false;
   private long stampA = 0L;
   private long stampB = 0L;
   private long stampC = 0L;
   private long stampD = 0L;

   /**
    * Order matters: the instance is registered before any panel is built so panels can reach it
    * through getInstance, initScreen fixes the screen size before the message box exists, and the
    * thread starts last so run sees every field already set.
    */
   public GameScreen(GameLogic gameLogic) {
      this.gameLogic = gameLogic;
      instance = this;
      pointerEventsSupported = this.hasPointerEvents();
      motionEventsSupported = this.hasPointerMotionEvents();
      this.initScreen();
      this.messageQueue = new MessageQueue();
      pngWrapper = new PngWrapper();
      this.loader = new ResourceLoader();
      ImageCache.messageBlankImage = ImageCache.loadImage("/image/messageblank2.png");
      this.messageBox = new MessageBox();
      ImageCache.arrowImage = ImageCache.loadImage("/image/arrow.png");
      this.loadLogo();
      this.messages = this.readStringArray("/md/str_2.d");
      // A configured character width under 12 px swaps in the medium system font, and the line
      // height becomes that font's height plus 3.
      if(UiConfig.charWidth < 12) {
         UiConfig.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
         UiConfig.charWidth = (byte)UiConfig.font.stringWidth("字");
         UiConfig.lineHeight = (byte)(UiConfig.font.getHeight() + 3);
      }
      // Channel 1019 starts on network option 1, every other channel on option 0.
      this.channelType = (byte)(this.gameLogic.getChannel() == 1019?1:0);
      (new Thread(this)).start();
   }

   /**
    * Full-screen mode comes from saved flag 8 and the size is read after setting it, so it
    * reflects that mode. A 128×160 canvas, for example, is stored as 176×208 while screenSizeText
    * keeps "128/160". The map's screen buffer is dropped, and the shared layout is recomputed
    * after the new sizes are stored.
    */
   public final void initScreen() {
      this.setFullScreenMode(this.gameLogic.saveData.flags[8]);
      screenWidth = (short)this.getWidth();
      screenHeight = (short)this.getHeight();
      System.out.println(new StringBuffer(String.valueOf(screenWidth)).append("/--屏幕大小--/").append(screenHeight).toString());
      this.screenSizeText = new StringBuffer(String.valueOf(screenWidth)).append("/").append(screenHeight).toString();
      screenWidth = (short)Math.max(176, screenWidth);
      screenHeight = (short)Math.max(208, screenHeight);
      bigScreen = screenHeight > 260;
      if(this.gameMap != null) {
         this.gameMap.screenBuffer = null;
      }

      UiConfig.computeLayout();
   }

   /**
    * Always returns false.
    */
   public final boolean isTransitioning() {
      return false;
   }

   /**
    * Makes this canvas current and stamps lastPaintTime so run does not count the time spent on
    * another displayable as a stalled paint; clearing formShown lets run request repaints again.
    */
   public final void show() {
      this.gameLogic.getDisplay().setCurrent(this);
      this.lastPaintTime = System.currentTimeMillis();
      this.gameLogic.formShown = false;
   }

   /**
    * Like the other get methods below, builds its panel on first call and then returns the same
    * object until a release method or a null assignment drops it, so the next call starts with
    * fresh state.
    */
   public final GroupSelectScreen getTournamentScreen() {
      if(this.tournamentScreen == null) {
         this.tournamentScreen = new GroupSelectScreen();
      }

      return this.tournamentScreen;
   }

   public final GuildPanel getGuildPanel() {
      if(this.guildPanel == null) {
         this.guildPanel = new GuildPanel();
      }

      return this.guildPanel;
   }

   public final DungeonPanel getDungeonPanel() {
      if(this.dungeonPanel == null) {
         this.dungeonPanel = new DungeonPanel();
      }

      return this.dungeonPanel;
   }

   /**
    * While Marquee.hasMessages is false, every call discards the old marquee, resets Marquee.textX
    * to 0 and returns a new one, so scrolling restarts with the next message.
    */
   public final Marquee getMarquee() {
      if(!Marquee.hasMessages) {
         this.marquee = null;
         Marquee.textX = 0;
      }

      if(this.marquee == null) {
         this.marquee = new Marquee();
      }

      return this.marquee;
   }

   public final TeamPanel getTeamPanel() {
      if(this.teamPanel == null) {
         this.teamPanel = new TeamPanel();
      }

      return this.teamPanel;
   }

   public final OptionMenu2 getLoginPanel() {
      if(this.loginPanel == null) {
         this.loginPanel = new OptionMenu2();
      }

      return this.loginPanel;
   }

   public final TravelMenu2 getTravelPanel() {
      if(this.travelPanel == null) {
         this.travelPanel = new TravelMenu2();
      }

      return this.travelPanel;
   }

   public final MessageListPanel getMessageListPanel() {
      if(this.messageListPanel == null) {
         this.messageListPanel = new MessageListPanel();
      }

      return this.messageListPanel;
   }

   public final MailWindow getMailPanel() {
      if(this.mailPanel == null) {
         this.mailPanel = new MailWindow();
      }

      return this.mailPanel;
   }

   /**
    * Dropping the reference lets the panel be collected; the next getter call rebuilds it.
    */
   public final void releaseMailPanel() {
      this.mailPanel = null;
   }

   public final OptionMenu getOptionMenu() {
      if(this.optionMenu == null) {
         this.optionMenu = new OptionMenu();
      }

      return this.optionMenu;
   }

   public final void releaseOptionMenu() {
      this.optionMenu = null;
   }

   public final void releaseMessageBoard() {
      this.messageBoard = null;
   }

   public final TeamPanel2 getTeamMemberPanel() {
      if(this.teamMemberPanel == null) {
         this.teamMemberPanel = new TeamPanel2();
      }

      return this.teamMemberPanel;
   }

   public final void releaseTeamMemberPanel() {
      this.teamMemberPanel = null;
   }

   public final FriendPanel getFriendPanel() {
      if(this.friendPanel == null) {
         this.friendPanel = new FriendPanel();
      }

      return this.friendPanel;
   }

   public final void releaseFriendPanel() {
      this.friendPanel = null;
   }

   public final SkillPanel getSkillPanel() {
      if(this.skillPanel == null) {
         this.skillPanel = new SkillPanel();
      }

      return this.skillPanel;
   }

   public final SkillMenu getSkillMenu() {
      if(this.skillMenu == null) {
         // The skill menu is built here with argument 0.
         this.skillMenu = new SkillMenu(0);
      }

      return this.skillMenu;
   }

   public final void releaseSkillMenu() {
      this.skillMenu = null;
   }

   public final TeamListPanel getTeamListPanel() {
      if(this.teamListPanel == null) {
         this.teamListPanel = new TeamListPanel();
      }

      return this.teamListPanel;
   }

   public final void releaseTeamListPanel() {
      this.teamListPanel = null;
   }

   public final TaskListScreen getTaskListScreen() {
      if(this.taskListScreen == null) {
         this.taskListScreen = new TaskListScreen();
      }

      return this.taskListScreen;
   }

   public final void releaseTaskListScreen() {
      this.taskListScreen = null;
   }

   public final ShopMenu getShopMenu() {
      if(this.shopMenu == null) {
         this.shopMenu = new ShopMenu();
      }

      return this.shopMenu;
   }

   public final CraftPanel getCraftPanel() {
      if(this.craftPanel == null) {
         this.craftPanel = new CraftPanel();
      }

      return this.craftPanel;
   }

   public final MentorScreen getMentorPanel() {
      if(this.mentorPanel == null) {
         this.mentorPanel = new MentorScreen();
      }

      return this.mentorPanel;
   }

   public final QuizScreen getQuizPanel() {
      if(this.quizPanel == null) {
         this.quizPanel = new QuizScreen();
      }

      return this.quizPanel;
   }

   public final HelpPanel getHelpPanel() {
      if(this.helpPanel == null) {
         this.helpPanel = new HelpPanel();
      }

      return this.helpPanel;
   }

   public final unnamed.GameScreen getDrillScreen() {
      if(this.drillScreen == null) {
         this.drillScreen = new unnamed.GameScreen();
      }

      return this.drillScreen;
   }

   public final MosaicScreen getMosaicScreen() {
      if(this.mosaicScreen == null) {
         this.mosaicScreen = new MosaicScreen();
      }

      return this.mosaicScreen;
   }

   public final RefineScreen2 getRefinePanel() {
      if(this.refinePanel == null) {
         this.refinePanel = new RefineScreen2();
      }

      return this.refinePanel;
   }

   public final TopupScreen getTopupScreen() {
      if(this.topupScreen == null) {
         this.topupScreen = new TopupScreen();
      }

      return this.topupScreen;
   }

   public final CopperSmeltPanel getSmeltPanel() {
      if(this.smeltPanel == null) {
         this.smeltPanel = new CopperSmeltPanel();
      }

      return this.smeltPanel;
   }

   public final RecordPanel getRecordPanel() {
      if(this.recordPanel == null) {
         this.recordPanel = new RecordPanel();
      }

      return this.recordPanel;
   }

   public final SubScreen getSubScreen() {
      if(this.subScreen == null) {
         this.subScreen = new SubScreen();
      }

      return this.subScreen;
   }

   public final RankingMenu getRankingMenu() {
      if(this.rankingMenu == null) {
         this.rankingMenu = new RankingMenu();
      }

      return this.rankingMenu;
   }

   public final StatusPanel getStatusPanel() {
      if(this.statusPanel == null) {
         this.statusPanel = new StatusPanel();
      }

      return this.statusPanel;
   }

   public final WorldMapPanel getWorldMapPanel() {
      if(this.worldMapPanel == null) {
         this.worldMapPanel = new WorldMapPanel();
      }

      return this.worldMapPanel;
   }

   public static GameScreen getInstance() {
      return instance;
   }

   /**
    * Loads the animation templates and core panels; keyPressed calls it when the network choice is
    * confirmed on state 7. Paths are prefix + aspect + ".d", so boy action 3, aspect 2 reads
    * "/action/BOY_FIRE2_2.d". In all 2×5×4 = 40 action animations and 2×2×4 = 16 sit and ride
    * animations are read, and the input form is attached to gameLogic here.
    */
   private void initFrames() {
      ImageCache.init();
      UiConfig.computeLayout();
      String[] girlActions = new String[]{"/action/GIRL_STAND_", "/action/GIRL_MOVIND_", "/action/GIRL_FIRE_", "/action/GIRL_FIRE2_", "/action/GIRL_FIRE3_"};
      String[] boyActions = new String[]{"/action/BOY_STAND_", "/action/BOY_MOVIND_", "/action/BOY_FIRE_", "/action/BOY_FIRE2_", "/action/BOY_FIRE3_"};
      this.actionFrames = new Animation[2][5][4];

      for(int action = 0; action < 5; ++action) {
         for(int aspect = 0; aspect < 4; ++aspect) {
            this.actionFrames[0][action][aspect] = this.loader.loadResource(new StringBuffer(String.valueOf(girlActions[action])).append(aspect).append(".d").toString());
         }
      }

      for(int action = 0; action < 5; ++action) {
         for(int aspect = 0; aspect < 4; ++aspect) {
            this.actionFrames[1][action][aspect] = this.loader.loadResource(new StringBuffer(String.valueOf(boyActions[action])).append(aspect).append(".d").toString());
         }
      }

      String[] girlPoses = new String[]{"/action/GIRL_SIT_", "/action/GIRL_RIDE_"};
      String[] boyPoses = new String[]{"/action/BOY_SIT_", "/action/BOY_RIDE_"};
      this.sitRideFrames = new Animation[2][2][4];

      for(int pose = 0; pose < 2; ++pose) {
         for(int aspect = 0; aspect < 4; ++aspect) {
            this.sitRideFrames[0][pose][aspect] = this.loader.loadResource(new StringBuffer(String.valueOf(girlPoses[pose])).append(aspect).append(".d").toString());
         }
      }

      for(int pose = 0; pose < 2; ++pose) {
         for(int aspect = 0; aspect < 4; ++aspect) {
            this.sitRideFrames[1][pose][aspect] = this.loader.loadResource(new StringBuffer(String.valueOf(boyPoses[pose])).append(aspect).append(".d").toString());
         }
      }

      this.moveFrame = this.loader.loadResource("/action/byM.d");
      this.byPFrame = this.loader.loadResource("/action/byP.d");
      this.levelUpFrame = this.loader.loadResource("/action/levelup.d");
      loadingFrame = this.loader.loadResource("/action/loading_s.d");
      this.loginPanel = new OptionMenu2();
      this.gameLogic.inputForm = new InputForm(this.gameLogic);
      this.menu = new Menu();
      this.itemMenu = new ItemMenu();
      this.dialogPanel = new DialogPanel();
      this.loadingScreen = new LoadingScreen();
   }

   public static long getFreeMemory() {
      return Runtime.getRuntime().freeMemory();
   }

   /**
    * First calls loadLayers on every map object whose objectType is 1. Then, unless saved flag 7
    * is set, nulls every equipFrames entry except ids 56–60 and 73–83, which stay cached.
    * equipFrames must already be sized by loadResources.
    */
   public final void releaseEquipFrames() {
      if(this.gameMap != null && this.mapData != null) {
         for(int i = 0; i < this.mapData.objects.length; ++i) {
            if(this.mapData.objects[i] != null && this.mapData.objects[i].objectType == 1) {
               ((MapBlock)this.mapData.objects[i]).loadLayers();
            }
         }
      }

      if(!this.gameLogic.saveData.flags[7]) {
         for(int id = 0; id < this.equipFrames.length; ++id) {
            if((id <= 55 || id > 60) && (id < 73 || id > 83)) {
               for(int state = 0; this.equipFrames[id] != null && state < this.equipFrames[id].length; ++state) {
                  for(int aspect = 0; aspect < this.equipFrames[id][state].length; ++aspect) {
                     this.equipFrames[id][state][aspect] = null;
                  }
               }

               this.equipFrames[id] = null;
            }
         }

      }
   }

   /**
    * With saved flag 7 off, only ids 55–60 and 73–83 load and any other id returns null. Riding
    * adds 3 to state, so 0 becomes 3 and 1 becomes 4; when this id is outside 55–60, riding state
    * 4 falls back to 3 if otherEquipId is 56–60, so state 1, equipId 10, otherEquipId 58 gives
    * state 3.
    */
   public final Animation loadEquipFrame(int equipId, int state, int aspect, boolean riding, int otherEquipId) {
      if(!this.gameLogic.saveData.flags[7] && (equipId < 55 || equipId > 60) && (equipId < 73 || equipId > 83)) {
         return null;
      } else {
         if(riding) {
            state += 3;
            if((equipId < 55 || equipId > 60) && state == 4 && otherEquipId > 55 && otherEquipId <= 60) {
               state = 3;
            }
         }

         if(this.equipFrames[equipId] == null) {
            try {
               this.equipFrames[equipId] = new Animation[5][4];
               // On first use, "/action/equip/<id>.d" is read as 20 byte blocks in row-major
               // order: block i goes to state i / 4, aspect i % 4, so block 13 fills state 3,
               // aspect 1. Empty blocks leave their slot null, and each loaded animation's
               // first-frame image is put into the image cache.
               Message message = new Message(0, GameClientBase.getMidlet().readResource(new StringBuffer("/action/equip/").append(equipId).append(".d").toString()));
               for(int i = 0; i < 20; ++i) {
                  byte[] data;
                  if((data = message.readBytes()).length > 0) {
                     this.equipFrames[equipId][i / 4][i % 4] = ResourceLoader.parseResource(data);
                     short imageId = this.equipFrames[equipId][i / 4][i % 4].getFrame(0).getImageId();
                     ImageCache.loadImage(imageId, (new StringBuffer("/image/equipImage/")).append(imageId).append(".png").toString());
                  }
               }
               message.clear();
            } catch (Exception e) {
               // The logged state is the value after the riding adjustment.
               System.out.println(new StringBuffer("读取错误:state = ").append(state).append(",aspect = ").append(aspect).toString());
               System.out.println(new StringBuffer("读取错误:/action/equip/").append(equipId).append("_").append((state << 2) + aspect).append(".d").toString());
               e.printStackTrace();
            }
         }

         // Null for a block that was empty in the file.
         return this.equipFrames[equipId][state][aspect];
      }
   }

   /**
    * Lazily reads "/action/equip/effect/<id>_<index>.d" and caches it with its first frame's
    * image; if the resource comes back null the slot stays null and the next call tries again.
    * effectFrames must already be sized by loadResources.
    */
   public final Animation loadEffectFrame(int effectId, int index) {
      byte[] data;
      if(this.effectFrames[effectId][index] == null && (data = GameClientBase.getMidlet().readResource(new StringBuffer("/action/equip/effect/").append(effectId).append("_").append(index).append(".d").toString())) != null) {
         this.effectFrames[effectId][index] = ResourceLoader.parseResource(data);
         short imageId = this.effectFrames[effectId][index].getFrame(0).getImageId();
         ImageCache.loadImage(imageId, (new StringBuffer("/image/equipImage/")).append(imageId).append(".png").toString());
      }

      return this.effectFrames[effectId][index];
   }

   // Reads equipment frames, effect frames and images pushed by the server, then acknowledges with packet 10001.
   public final void loadResources(Message message) {
      // Each section starts with the largest id as an unsigned byte and its table is one larger so
      // that id fits: a first byte of 83 gives 84 slots for ids 0–83, and 0xFF gives 256.
      this.equipFrames = new Animation[(message.readByte() & 255) + 1][][];
      int count = message.readByte() & 255;
      byte[] data = null;

      for(int i = 0; i < count; ++i) {
         int id = message.readByte() & 255;
         // An id past the table still has its 20 blocks read, which keeps the stream aligned for
         // the following entries.
         boolean inRange = id < this.equipFrames.length;
         if(inRange) {
            this.equipFrames[id] = new Animation[5][4];
         }
         System.out.println((new StringBuffer("更新装备id:")).append(id).toString());

         for(int j = 0; j < 20; ++j) {
            data = message.readBytes();
            if(inRange) {
               this.equipFrames[id][j / 4][j % 4] = ResourceLoader.parseResource(data);
            }
         }
      }

      // Effect entries carry four blocks each, again read even when the id is out of range.
      this.effectFrames = new Animation[(message.readByte() & 255) + 1][4];
      count = message.readByte() & 255;

      for(int i = 0; i < count; ++i) {
         int id = message.readByte() & 255;
         System.out.println((new StringBuffer("更新效果id:")).append(id).toString());
         boolean inRange = id < this.effectFrames.length;

         for(int j = 0; j < 4; ++j) {
            data = message.readBytes();
            if(inRange) {
               this.effectFrames[id][j] = ResourceLoader.parseResource(data);
            }
         }
      }

      // Replaces the whole image cache and a parallel offset table of the same length, so images
      // from earlier loads are gone.
      ImageCache.images = new Image[(message.readByte() & 255) + 1];
      ImageCache.imageOffsets = new short[ImageCache.images.length][];
      // Images 1 and 2 (the travel map's hero icons) come from the jar; a server entry with the
      // same id below replaces them.
      ImageCache.loadImage((short)1, "/image/equipImage/1.png");
      ImageCache.loadImage((short)2, "/image/equipImage/2.png");
      count = message.readByte() & 255;

      for(int i = 0; i < count; ++i) {
         int id = message.readByte() & 255;
         System.out.println((new StringBuffer("更新图片id:")).append(id).toString());
         byte[] imageData = message.readBytes();
         if(id < ImageCache.images.length) {
            ImageCache.loadImage(id, imageData);
         }
      }

      // Offsets follow the images in the same message; the reply echoes gameLogic's sequenceId and
      // serverTime.
      loadImageOffsets(message);
      Message reply = GameClientBase.newPacket(10001);
      reply.writeLong(this.gameLogic.sequenceId);
      reply.writeLong(this.gameLogic.serverTime);
      this.gameLogic.sendPacket(reply);
   }

   // Built-in image offset table, followed by server-supplied entries.
   private static void loadImageOffsets(Message message) {
      // Each row holds six values for one image id. The fixed ids reach 42, so the table sized in
      // loadResources must have at least 43 slots.
      ImageCache.imageOffsets[6] = new short[]{6, 11, 74, 54, 8, 6};
      ImageCache.imageOffsets[8] = new short[]{0, -5, 16, 0, 17, 20};
      ImageCache.imageOffsets[9] = new short[]{-1, -3, 61, 0, 16, 17};
      ImageCache.imageOffsets[11] = new short[]{2, -2, 58, 0, 14, 18};
      ImageCache.imageOffsets[12] = new short[]{1, -4, 38, 0, 14, 13};
      ImageCache.imageOffsets[14] = new short[]{-1, -3, 40, 0, 15, 14};
      ImageCache.imageOffsets[15] = new short[]{-3, 0, 55, 41, 17, 15};
      ImageCache.imageOffsets[16] = new short[]{1, 3, 39, 64, 15, 8};
      ImageCache.imageOffsets[17] = new short[]{1, -5, 0, 55, 11, 12};
      ImageCache.imageOffsets[19] = new short[]{3, -1, 35, 0, 15, 13};
      ImageCache.imageOffsets[20] = new short[]{1, 1, 16, 0, 13, 12};
      ImageCache.imageOffsets[22] = new short[]{0, -8, 74, 0, 17, 22};
      ImageCache.imageOffsets[23] = new short[]{-2, -3, 97, 0, 18, 15};
      ImageCache.imageOffsets[25] = new short[]{-1, -6, 91, 0, 21, 16};
      ImageCache.imageOffsets[26] = new short[]{-4, -2, 92, 0, 20, 12};
      ImageCache.imageOffsets[27] = new short[]{0, -4, 67, 0, 20, 18};
      ImageCache.imageOffsets[28] = new short[]{-2, 2, 64, 0, 18, 11};
      ImageCache.imageOffsets[33] = new short[]{0, -5, 86, 0, 18, 21};
      ImageCache.imageOffsets[34] = new short[]{0, -2, 77, 0, 17, 16};
      ImageCache.imageOffsets[36] = new short[]{-4, -9, 147, 0, 24, 21};
      ImageCache.imageOffsets[38] = new short[]{-1, 0, 69, 0, 16, 13};
      ImageCache.imageOffsets[39] = new short[]{2, -7, 37, 0, 18, 19};
      ImageCache.imageOffsets[40] = new short[]{4, -4, 29, 0, 14, 18};
      ImageCache.imageOffsets[41] = new short[]{3, -11, 101, 0, 15, 22};
      ImageCache.imageOffsets[42] = new short[]{-2, -4, 104, 0, 19, 18};
      // Server entries follow: a count byte, then for each an unsigned id byte and six shorts,
      // which replace the built-in row for that id.
      byte count = message.readByte();

      for(int i = 0; i < count; ++i) {
         int id = message.readByte() & 255;
         // All six shorts are read before the range check, so an unknown id is skipped without
         // losing alignment.
         short[] offsets = new short[]{message.readShort(), message.readShort(), message.readShort(), message.readShort(), message.readShort(), message.readShort()};
         if(id < ImageCache.imageOffsets.length) {
            ImageCache.imageOffsets[id] = offsets;
         }
      }

   }

   /**
    * Scans only row 0: the first nonzero entry sets mapFree to 0 and stops, so [[0, 0, 5]] gives 0
    * while an all-zero row leaves mapFree as it was.
    */
   public final void setShortcuts(int[][] table) {
      this.shortcuts = table;

      for(int i = 0; i < this.shortcuts[0].length; ++i) {
         if(this.shortcuts[0][i] != 0) {
            this.mapFree = 0;
            return;
         }
      }

   }

   /**
    * Packet 11015 carries the target's id; handleTeleportResult clears waitingReply when the
    * answer comes.
    */
   public final void requestTeleport(long targetId) {
      this.gameMap.prepareTeleport();
      Message packet = GameClientBase.newPacket(11015);
      packet.writeLong(targetId);
      // Before the send: the reply can be read and handled before the line after the send runs.
      waitingReply = true;
      this.gameLogic.sendPacket(packet);
   }

   public final void handleTeleportResult(Message message) {
      waitingReply = false;
      byte result = message.readByte();
      // Code 0 is success and drops the friend panel so it is rebuilt. Code 3 and any unknown code
      // show the generic text with the code.
      switch(result) {
      case 0:
         this.friendPanel = null;
         break;
      case 1:
         this.messageBox.show("瞬移失败", "玩家不在线!", (byte)11);
         break;
      // Code 2 uses box type 29 where the other failures use 11.
      case 2:
         instance.messageBox.show("瞬移失败", "您没有相应的瞬移道具,立刻前往商城购买吗?", (byte)29);
         break;
      case 3:
      default:
         String text = (new StringBuffer("使用卷轴失败,错误代码=")).append(result).toString();
         this.messageBox.show("瞬移失败", text, (byte)11);
         break;
      case 4:
         this.messageBox.show("瞬移失败", "对方在副本地图中,您不能直接进入.", (byte)11);
         break;
      case 5:
         this.messageBox.show("瞬移失败", "您在副本地图中,不能使用此道具.", (byte)11);
         break;
      case 6:
         this.messageBox.show("瞬移失败", "对方当前不在普通地图中,您不能直接进入.", (byte)11);
      }

   }

   /**
    * Fields arrive in this fixed order. The maxima are read unsigned, so a raw short of -1 becomes
    * 65535, while hp and mp stay signed.
    */
   public final void updatePlayerStats(Message message) {
      this.player.hp = message.readShort();
      this.player.mp = message.readShort();
      this.player.maxHp = message.readShort() & '\uffff';
      this.player.maxMp = message.readShort() & '\uffff';
      this.player.exp = message.readInt();
      this.player.maxExp = message.readInt();
      this.player.state = message.readByte();
      this.player.flagged = message.readBoolean();
   }

   /**
    * A leading 0 means success; any other value only shows an error box. Success reuses an
    * existing GameMap but builds new MapData, then reads the player's ids, position and stats, an
    * optional corpse, the map state and the update list in that order before loading the map.
    */
   public final void handleMapUpdate(Message message) {
      if(message.readByte() == 0) {
         // The login panel is released and the collector run before map data is allocated.
         this.loginPanel = null;
         System.gc();
         if(this.gameMap == null) {
            this.gameMap = new GameMap();
         }

         this.mapData = null;
         this.mapData = new MapData();
         this.gameMap.reset();
         // TravelMenu2's NPC and monster lists belong to the map left.
         this.gameMap.npcList = null;
         this.gameMap.monsterList = null;
         this.player.objectId = message.readShort();
         this.mapData.mapId = message.readShort();
         this.player.colIndex = message.readByte();
         this.player.rowIndex = message.readByte();
         this.player.facing = message.readByte();
         this.player.refreshLayout();
         byte mapType = message.readByte();
         // Map type 2 marks a dungeon and 3 a battlefield; other values set neither.
         this.mapData.dungeon = mapType == 2;
         this.mapData.battlefield = mapType == 3;
         this.player.hp = message.readShort();
         this.player.mp = message.readShort();
         this.player.maxHp = message.readShort() & '\uffff';
         this.player.maxMp = message.readShort() & '\uffff';
         this.player.exp = message.readInt();
         this.player.maxExp = message.readInt();
         this.player.level = message.readByte();
         if(message.readBoolean()) {
            // The corpse takes the negated player object id, so object 12 gives -12, and expires
            // at now plus the given seconds: 300 gives now + 300000 ms.
            this.gameMap.corpseMapId = message.readShort();
            this.gameMap.corpse = new MapBlock();
            this.gameMap.corpse.objectId = (short)(-this.player.objectId);
            this.gameMap.corpse.colIndex = message.readByte();
            this.gameMap.corpse.rowIndex = message.readByte();
            this.gameMap.corpse.refreshLayout();
            this.gameMap.corpse.action = 4;
            this.gameMap.corpseExpireTime = System.currentTimeMillis() + message.readShort() * 1000;
            this.gameMap.addCorpse();
         }

         this.gameMap.readState(message);
         // The count is an unsigned byte, so 0–255 entries.
         this.mapUpdateFlags = new short[message.readByte() & 255];
         System.out.println(new StringBuffer("地图更新 = ").append(this.mapUpdateFlags.length).toString());

         for(int i = 0; i < this.mapUpdateFlags.length; ++i) {
            this.mapUpdateFlags[i] = (short)message.readInt();
            System.out.println(new StringBuffer(String.valueOf(i)).append("isMapUpde[i] = ").append(this.mapUpdateFlags[i]).toString());
         }

         // Loading runs only after the update list is read; a player whose state is 1 is then
         // passed to the map's dead handling.
         this.mapData.load();
         if(this.player.state == 1) {
            this.gameMap.onPlayerDead();
         }

      } else {
         this.messageBox.show("错误", "对不起,读取角色信息时出现错误,请稍后重试.", (byte)10);
      }
   }

   /**
    * Four booleans fill saved flags 3–6 in order, then the wait flag is cleared.
    */
   public final void handleFlagUpdate(Message message) {
      for(int i = 3; i < 7; ++i) {
         this.gameLogic.saveData.flags[i] = message.readBoolean();
      }

      waitingReply = false;
   }

   /**
    * Step 1 carries a result byte: 0 clears the saved password so the new one is typed at next
    * login, 1 and 2 show failure texts and any other result shows nothing. Step 0 asks for
    * confirmation with box type 48. waitingReply is cleared in every case.
    */
   public final void handlePasswordResult(Message message) {
      byte step;
      if((step = message.readByte()) == 1) {
         byte result;
         if((result = message.readByte()) == 0) {
            this.gameLogic.saveData.password = "";
            this.messageBox.show(null, "修改密码成功！下次登录请输入新密码.", (byte)19);
         } else if(result == 1) {
            this.messageBox.show(null, "修改密码失败,请稍后重试！", (byte)19);
         } else if(result == 2) {
            this.messageBox.show("操作失败", "密码必须在3到10位之间", (byte)19);
         }
      } else if(step == 0) {
         this.messageBox.show(null, "您确实需要修改登录密码吗？", (byte)48);
      }

      waitingReply = false;
   }

   /**
    * Copies only origin, cell, tile index, name and state; ids, stats and animation tables keep
    * MapBlock's defaults.
    */
   public static MapBlock copyActor(MapBlock source) {
      MapBlock copy;
      (copy = new MapBlock()).originX = source.originX;
      copy.originY = source.originY;
      copy.colIndex = source.colIndex;
      copy.rowIndex = source.rowIndex;
      copy.tileIndex = source.tileIndex;
      copy.name = source.name;
      copy.state = source.state;
      return copy;
   }

   /**
    * Reads an actor in wire order. Both forms start with the role id; when roleIdOnly is false a
    * short object id follows it. withPosition adds column, row, facing and then hp and mp read
    * unsigned, so a raw short of -1 becomes 65535.
    */
   public final MapBlock readActor(Message message, boolean withPosition, boolean roleIdOnly) {
      MapBlock block = new MapBlock();
      if(roleIdOnly) {
         block.roleId = message.readLong();
      } else {
         block.roleId = message.readLong();
         block.objectId = message.readShort();
      }

      block.name = message.readString();
      block.state = message.readByte();
      block.profession = message.readByte();
      // Any positive byte counts as flagged.
      block.flagged = message.readByte() > 0;
      block.rank = message.readByte();
      block.tileIndex = message.readByte();
      block.inTeam = message.readBoolean();
      block.vip = message.readBoolean();
      block.level = message.readByte();
      if(withPosition) {
         block.colIndex = message.readByte();
         block.rowIndex = message.readByte();
         block.facing = message.readByte();
         block.refreshLayout();
         block.hp = message.readShort() & '\uffff';
         block.mp = message.readShort() & '\uffff';
      }

      // Equipment ids are unsigned bytes (0–255). The frame tables are allocated before
      // loadLayers fills them.
      block.downFrameId = (short)(message.readByte() & 255);
      block.leftFrameId = (short)(message.readByte() & 255);
      block.upFrameId = (short)(message.readByte() & 255);
      block.rightFrameId = (short)(message.readByte() & 255);
      block.extraFrameId = (short)(message.readByte() & 255);
      block.effectFrameId = (short)(message.readByte() & 255);
      // The layer tables are [3][4] each, while extraFrames is a single row of four.
      block.roleFrames = new Animation[3][4];
      block.downFrames = new Animation[3][4];
      block.leftFrames = new Animation[3][4];
      block.upFrames = new Animation[3][4];
      block.rightFrames = new Animation[3][4];
      block.extraFrames = new Animation[4];
      block.effectFrames = new Animation[3][4];
      block.loadLayers();
      // On the wire the mounted flag follows the six equipment ids.
      block.mounted = message.readBoolean();
      // Copies are made per actor so their playback state is not shared, and each copy is marked
      // finished right away.
      block.moveFrame = this.moveFrame.copy();
      block.moveFrame.finish();
      block.idleFrame = this.byPFrame.copy();
      block.idleFrame.finish();
      block.attackFrame = this.levelUpFrame.copy();
      block.attackFrame.finish();
      return block;
   }

   /**
    * Clamped value, which can exceed the canvas size; getScreenHeight below is the same.
    */
   public static int getScreenWidth() {
      return screenWidth;
   }

   public static int getScreenHeight() {
      return screenHeight;
   }

   /**
    * paintingDone is cleared for the whole frame so run waits. The clamped area is cleared to
    * black, the map goes under in-game panels, the panel for gameState follows, then overlays, the
    * blinking border, timing statistics and the marquee.
    */
   public final void paint(Graphics g) {
      paintingDone = false;
      long startTime = System.currentTimeMillis();
      g.setFont(UiConfig.font);
      g.setClip(0, 0, screenWidth, screenHeight);
      g.setColor(0);
      g.fillRect(0, 0, screenWidth, screenHeight);
      // On states 30 and up the map is painted once loaded; before that it is stepped with a null
      // Graphics and the loading screen is drawn over it.
      if(this.gameState >= 30) {
         if(this.gameMap.isLoaded()) {
            this.gameMap.paint(g);
         } else {
            this.gameMap.render(null);
            this.loadingScreen.paint(this.loadingText, g);
         }
      }

      switch(this.gameState) {
      case 1: {
         if(this.loginPanel != null) {
            this.loginPanel.paintLoading(this.loadingText, g);
            break;
         }
         // The bar starts at one eighth of the width and spans three quarters: on a 240 px screen
         // x is 30 and the width 180.
         UiRenderer.drawProgressBar(screenWidth >> 3, screenHeight >> 1, screenWidth - (screenWidth >> 2), this.loadProgress, 10000, g);
         if(this.tipLines != null) {
            // Tips sit at the bottom with one blank line under them: three lines of 15 px on a 320
            // px screen start at 320 - 45 - 15 = 260.
            int top = screenHeight - this.tipLines.length * UiConfig.lineHeight - UiConfig.lineHeight;
            g.setColor(16777215);

            for(int i = 0; i < this.tipLines.length; ++i) {
               g.drawString(this.tipLines[i], 8, top + i * UiConfig.lineHeight, 20);
            }
         }

         int level;
         // netDelay thresholds pick the text and colour: below 1000, 1000–1999, and 2000 or more.
         if(this.netDelay < 1000) {
            g.setColor(121088);
            level = 0;
         } else if(this.netDelay >= 1000 && this.netDelay < 2000) {
            g.setColor(10926340);
            level = 1;
         } else {
            g.setColor(16751616);
            level = 2;
         }

         g.drawString(this.networkStatusTexts[level], (screenWidth >> 1) - (UiConfig.font.stringWidth(this.networkStatusTexts[level]) >> 1), (screenHeight >> 1) - UiConfig.lineHeight, 20);
         // frameTick % 70 / 10 gives 0 to 6 dots, so tick 45 draws 4; the dots grow and reset
         // every 70 ticks.
         int dots = frameTick % 70 / 10;

         for(int i = 0; i < dots; ++i) {
            g.fillRoundRect((screenWidth >> 1) + (UiConfig.font.stringWidth(this.networkStatusTexts[level]) >> 1) + 2 + i * 3, screenHeight - UiConfig.lineHeight >> 1, 2, 2, 0, 360);
         }
         // Assigns the field directly, so setGameState's clearing of touch rectangles and its
         // panel creation do not run on this switch.
         if(this.loadProgress > 10000) {
            this.loadProgress = 10000;
            this.gameState = this.pendingState;
         }
         break;
      }
      // Login states 2 to 10 each paint through their own loginPanel method.
      case 2:
         this.loginPanel.paintLogin(g);
         break;
      case 3:
      case 4:
         this.loginPanel.paintRegister(g);
         break;
      case 5:
         if(this.loginPanel != null) {
            this.loginPanel.paintRoleSelect(g);
         }
         break;
      case 6:
         this.loginPanel.paintRoleCreate(g);
         break;
      case 7: {
         // While keySetupMode is set the key setup screen replaces the logo screen; its prompts
         // are loaded on first paint.
         if(this.keySetupMode) {
            if(this.hintTexts == null) {
               this.hintIndex = 0;
               this.hintTexts = this.readStringArray("/md/str_1.d");
            }

            g.setColor(16711680);
            g.drawString("--欢迎使用按键适配功能--", screenWidth >> 1, 10, 17);
            if(this.hintIndex < this.hintTexts.length) {
               g.drawString(this.hintTexts[this.hintIndex], screenWidth >> 1, 20 + UiConfig.lineHeight, 17);
            }

            g.drawString(this.hintKeyText, screenWidth >> 1, (screenHeight >> 1) - 10, 17);
            // Before the last prompt the footer says a long press exits; on the last prompt any
            // key does.
            if(this.hintIndex < this.hintTexts.length - 1) {
               g.drawString("--长按任意键2秒退出--", screenWidth >> 1, screenHeight - 5 - UiConfig.lineHeight, 17);
               break;
            }
            g.drawString("--按任意键退出--", screenWidth >> 1, screenHeight - 5 - UiConfig.lineHeight, 17);
            break;
         }
         // The channel logo plays first on white and is replayed logoReplays more times before
         // the game logo. Message boxes are not drawn while it plays.
         if(this.logoSprite != null && !this.logoSprite.isFinished()) {
            g.setColor(16777215);
            g.fillRect(0, 0, screenWidth, screenHeight);
            this.logoSprite.drawFrameWith(screenWidth >> 1, screenHeight >> 1, this.spLogoImage, g);
            if(this.logoSprite.isFinished() && this.logoReplays > 0) {
               this.logoSprite.reset();
               --this.logoReplays;
            }
            break;
         }
         if(this.logoAnim != null) {
            if(this.logoAnim.isFinished()) {
               this.logoAnim.reset();
               this.logoPlayed = true;
            }

            this.logoAnim.drawFrameWith(screenWidth >> 1, (screenHeight >> 1) - 20, this.logoImage, g);
         }

         // Until logoPlayed a welcome line is drawn, then the network choice until
         // networkSetupDone, then a connecting line.
         if(!this.logoPlayed) {
            g.setColor(UiConfig.colors[6]);
            g.drawString("欢迎进入时空OL", screenWidth >> 1, (screenHeight >> 1) - 10, 17);
         } else if(!this.networkSetupDone) {
            if(bigScreen) {
               g.setColor(UiConfig.colors[0]);
               UiRenderer.drawScrollList(this.loginOptions[2][0], 8, 0, screenWidth - 16, screenHeight >> 1, g);
            }

            g.setColor(UiConfig.colors[0]);
            g.drawString("请设置您的网络:", screenWidth >> 1, (screenHeight >> 1) - 10, 17);
            int left = (screenWidth >> 2) + 20;
            int top = (screenHeight >> 1) - 10;
            g.setColor(1157375);
            g.drawString(this.loginOptions[0][0], left, top + UiConfig.lineHeight, 20);
            g.drawString(this.loginOptions[1][0], left, top + (UiConfig.lineHeight << 1), 20);
            // The two option rectangles are built once per null buttonRects, only on touch
            // devices, each one line high.
            if(this.buttonRects == null && pointerEventsSupported) {
               this.buttonRects = new int[2][4];
               this.buttonRects[0][0] = left;
               this.buttonRects[0][1] = top + UiConfig.lineHeight;
               this.buttonRects[0][2] = UiConfig.font.stringWidth(this.loginOptions[0][0]);
               this.buttonRects[0][3] = UiConfig.lineHeight;
               this.buttonRects[1][0] = left;
               this.buttonRects[1][1] = top + (UiConfig.lineHeight << 1);
               this.buttonRects[1][2] = UiConfig.font.stringWidth(this.loginOptions[1][0]);
               this.buttonRects[1][3] = UiConfig.lineHeight;
            }

            // The cursor sits on row channelType, so option 1 is one line lower than option 0.
            UiRenderer.drawCursor(screenWidth >> 2, (screenHeight >> 1) - 8 + UiConfig.lineHeight + UiConfig.lineHeight * this.channelType, g);
            if(this.wrappedLineCount == 0) {
               this.wrappedLineCount = (byte)UiRenderer.wrapText(this.loginOptions[this.channelType][1], screenWidth - 16, UiConfig.font).length;
            }

            // The hint starts at least three lines below the option block, otherwise
            // bottom-aligned so its lines fit: 4 lines of 15 px on a 320 px screen give max(top +
            // 3 lines, 260).
            int textTop = Math.max(top + UiConfig.lineHeight * 3, screenHeight - UiConfig.font.getHeight() * this.wrappedLineCount);
            g.setColor(UiConfig.colors[0]);
            UiRenderer.drawScrollList(this.loginOptions[this.channelType][1], 8, textTop, screenWidth - 16, screenHeight - textTop, g);
         } else {
            g.setColor(UiConfig.colors[6]);
            g.drawString("连接到网络...", screenWidth >> 1, (screenHeight >> 1) + 10, 17);
         }

         if(waitingReply) {
            UiRenderer.drawCenteredMessage(null, g);
         }
         break;
      }
      case 8:
         this.loginPanel.paintNotice(g);
         break;
      case 9:
         this.loginPanel.paintServerSelect(g);
         break;
      case 10:
         this.loginPanel.paintSettings(g);
         break;
      // State 30 shows only the map drawn above.
      case 30:
         break;
      case 31:
      case 39:
         this.itemMenu.paintItemList(g);
         break;
      case 32:
         this.attributePanel.paint(g);
         break;
      case 33:
         this.getSkillMenu().paint(g);
         break;
      case 34:
         this.dealMenu.paint(g);
         break;
      case 35:
      case 36:
         this.getTeamListPanel().paint(g);
         break;
      case 37:
      case 48:
         if(this.skillPanel != null) {
            this.skillPanel.paint(g);
         }
         break;
      case 38:
         this.dialogPanel.paint(g);
         break;
      case 40:
         this.getMessageListPanel().paint(g);
         break;
      case 41:
         this.getTaskListScreen().paint(g);
         break;
      case 42:
         this.getTeamMemberPanel().drawPanel(g);
         break;
      case 43:
         this.getShopMenu().paint(g);
         break;
      case 44:
         this.getShopMenu().paintItems(g);
         break;
      case 45:
         this.getFriendPanel().paint(g);
         break;
      case 46:
         this.getCraftPanel().paint(g);
         break;
      case 47:
         this.messageBoard.paint(g);
         break;
      case 49:
         this.getTravelPanel().paint(g);
         break;
      case 50:
         this.getCraftPanel().paintDetail(g);
         break;
      case 51:
         this.getMailPanel().draw(g);
         break;
      case 52:
         this.getMentorPanel().paintMemberList(g);
         break;
      // The quiz rules page is drawn here; getQuizPanel is called first so the panel exists for
      // the next state.
      case 53: {
         this.getQuizPanel();
         g.setColor(5995907);
         g.fillRect(0, 0, screenWidth, screenHeight);
         short width = screenWidth;
         byte titleHeight = UiConfig.lineHeight;
         UiRenderer.drawTiledImage(0, 0, width, titleHeight, ImageCache.titleBar, 0, 0, ImageCache.titleBar.getWidth(), ImageCache.titleBar.getHeight(), g);
         g.setColor(0);
         g.drawString("特殊任务问答", 5, 2, 20);
         int top = titleHeight;
         UiRenderer.drawTiledImage(0, top, width, screenHeight - top - (ImageCache.softKeyImage.getHeight() + 6), ImageCache.background, 0, 0, ImageCache.background.getWidth(), ImageCache.background.getHeight(), g);
         g.setColor(592137);
         g.drawString("答题规则说明", width >> 1, top + 10, 17);
         UiRenderer.drawNameTags("确定", "返回", g);
         if(waitingReply) {
            UiRenderer.drawCenteredMessage(null, g);
         }
         break;
      }
      case 54:
         this.getQuizPanel().paintSpecialQuestion(g);
         break;
      case 55:
         this.getTournamentScreen().paint(g);
         break;
      case 56:
         this.getFriendPanel().paint(g);
         break;
      case 59:
         this.getHelpPanel().paintIndex(g);
         break;
      case 60:
         this.getHelpPanel().paintList(g);
         break;
      case 61:
         this.getHelpPanel().paintContent(g);
         break;
      case 62:
         this.getHelpPanel().paint(g);
         break;
      case 63:
         this.getMentorPanel().paintHelpMenu(g);
         break;
      case 64:
         this.getMentorPanel().paintHelpDetail(g);
         break;
      case 65:
         this.getTeamPanel().paint(g);
         break;
      case 68:
         this.getDrillScreen().render(g);
         break;
      case 69:
         this.getMosaicScreen().paint(g);
         break;
      case 70:
         this.getDungeonPanel().paint(g);
         break;
      case 71:
         this.getRefinePanel().paint(g);
         break;
      case 72:
         this.getTopupScreen().paintInput(g);
         break;
      case 73:
         this.getQuizPanel().paintQuestion(g);
         break;
      case 74:
         this.getTopupScreen().paintList(g);
         break;
      case 75:
         this.getGuildPanel().paint(g);
         break;
      case 76:
         if(this.warehouse != null) {
            this.warehouse.paint(g);
         }
         break;
      case 78:
         this.autoBattleScreen.draw(g);
         break;
      case 79:
         this.getTopupScreen().paintMenu(g);
         break;
      case 81:
         this.getSmeltPanel().drawPanel(g);
         break;
      case 82:
         this.getRecordPanel().paint(g);
         break;
      case 83:
         this.getSubScreen().paint(g);
         break;
      case 84:
         this.getRankingMenu().paintRankings(g);
         break;
      case 85:
         this.getStatusPanel().paint(g);
         break;
      default:
         g.drawString(new StringBuffer(String.valueOf(frameTick)).append("---未知状态: ").append(this.gameState).toString(), screenWidth >> 1, screenHeight - screenHeight / 3, 17);
      }

      // During loading without a login panel only a topmost message box is drawn; otherwise the
      // option menu, menu, server input box and message box are layered in that order, the box
      // hidden while the map has an overlay or the channel logo plays.
      if(this.loginPanel == null && this.gameState == 1) {
         if(this.gameState == 1 && this.messageBox != null && this.messageBox.isTopmost()) {
            this.messageBox.paint(g);
         }
      } else {
         if(this.optionMenu != null) {
            this.optionMenu.paint(g);
         }

         if(this.menu != null) {
            this.menu.paint(g);
         }

         if(InputBox.serverBox != null) {
            InputBox.serverBox.paint(g);
         }

         if(this.messageBox != null && (this.gameMap == null || this.gameMap.overlay == null) && (this.logoSprite == null || this.logoSprite.isFinished())) {
            this.messageBox.paint(g);
         }
      }

      if(this.flashFrames > 0) {
         // Drawn when frameTick % 7 is 2–6, so the border shows on five ticks out of seven.
         if(frameTick % 7 > 1) {
            g.setColor(16711680);
            g.drawRect(0, 0, screenWidth - 1, screenHeight - 1);
            g.drawRect(1, 1, screenWidth - 3, screenHeight - 3);
         }

         --this.flashFrames;
      }

      this.lastPaintTime = System.currentTimeMillis();
      // Timing covers drawing up to here; the sum and count are averaged by run every ten ticks.
      this.frameDuration = (short)(this.lastPaintTime - startTime);
      this.frameTimeSum += this.frameDuration;
      ++this.frameCount;
      if(Marquee.hasMessages) {
         this.getMarquee().paint(g);
      }

      // Outside state 2, the clip widens to the whole canvas and anything right of or below the
      // clamped area is filled black.
      if(2 != this.gameState) {
         g.setClip(0, 0, this.getWidth(), this.getHeight());
         g.setColor(0);
         g.fillRect(screenWidth, 0, this.getWidth() - screenWidth, screenHeight);
         g.fillRect(0, screenHeight, this.getWidth(), this.getHeight() - screenHeight);
      }

      paintingDone = true;
   }

   /**
    * Handles the server list reply, a UTF-8 text split on '='.
    */
   public final void handleServerIp(Message message) {
      waitingReply = false;
      byte[] data = message.readBytes();

      String text;
      try {
         text = new String(data, "UTF-8");
      } catch (Exception e) {
         text = null;
         e.printStackTrace();
      }

      if(text != null && text.length() > 0) {
         // A maintenance reply shows parts 1 and 2 as the start and end of the window and stops
         // without connecting.
         if(text.indexOf("MGUP:maintenance") != -1) {
            String[] parts = UiRenderer.splitString(text, "=");
            String notice = (new StringBuffer("亲爱的玩家,服务器当前处于维护状态,请稍后再来吧.本次维护时间:")).append(parts[1]).append("到").append(parts[2]).toString();
            this.messageBox.show("温馨提示", notice, (byte)11);
            return;
         }

         // Without a server list, network option 1 refetches up to three times; otherwise, or
         // after the third retry, control falls to connectNetwork.
         if(text.indexOf("loginserverip") == -1) {
            if(this.channelType == 1 && this.reconnectCount++ < 3) {
               waitingReply = true;
               this.gameLogic.connectAddress("http://game.example", "/gameips.php", (short)-2);
               return;
            }
         } else {
            // Layout: parts[1] relay flag, parts[2] server count N, then N ip/port pairs from
            // parts[3], then one wap pair. A server is picked by frameTick % N: with N = 3 and
            // tick 7 the pick is 1, giving parts[5] and parts[6], and the wap pair is parts[9] and
            // parts[10].
            String[] parts = UiRenderer.splitString(text, "=");
            GameClientBase.getMidlet().setRelay(parts[1].equals("true"));
            int serverCount = Integer.parseInt(parts[2]);
            int pick = frameTick % serverCount;
            GameClientBase.getMidlet().netIp = parts[3 + (pick << 1)];
            GameClientBase.getMidlet().netPort = parts[3 + (pick << 1) + 1];
            GameClientBase.getMidlet().wapIp = parts[3 + (serverCount << 1)];
            GameClientBase.getMidlet().wapPort = parts[3 + (serverCount << 1) + 1];
         }
      }

      // Also reached when the text is empty or could not be decoded.
      this.connectNetwork();
   }

   /**
    * Channel 1019 first asks the channel's login interface for a customer id, answered in
    * handleCustId; every other channel marks network setup done at once.
    */
   public final void connectNetwork() {
      if(this.gameLogic.getChannel() == 1019) {
         waitingReply = true;
         this.gameLogic.connectTo("http://203.0.113.19:8080/gameinterface/LoginClientGame?netElementId=YOUR_NET_ELEMENT_ID&cpId=YOUR_CP_ID&cpProductId=YOUR_CP_PRODUCT_ID&channelId=YOUR_CHANNEL_ID", (short)-1);
         return;
      }

      this.networkSetupDone = true;
   }

   public final void handleCustId(Message message) {
      waitingReply = false;
      byte[] data = message.readBytes();
      String text = null;

      try {
         // A good reply contains "custId"; split on '=', custId is part 3 cut before "mobilePhone"
         // and md5Token is all of part 5.
         if((text = new String(data, "UTF-8")).indexOf("custId") != -1) {
            String[] parts = UiRenderer.splitString(text, "=");
            this.custId = parts[3].substring(0, parts[3].indexOf("mobilePhone"));
            parts[4].substring(0, parts[4].indexOf("md5code"));
            this.md5Token = parts[5];
         } else {
            // Retries connectNetwork while syncRetries lasts, two extra attempts from its start
            // value, returning before the code below; after that defaults are restored and an
            // error box shown.
            if(this.syncRetries > 0) {
               this.connectNetwork();
               --this.syncRetries;
               return;
            }

            this.custId = "";
            this.md5Token = "md5code";
            this.messageBox.show("同步错误", "与电信平台同步数据失败,请关闭程序重新启动,并确保您的应用程序联网接入点已设置为\"ctWap(互联星空)\".", (byte)11);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Before netChecked, success or failure only marks setup done, so run moves on from state 7.
      if(!this.netChecked) {
         this.networkSetupDone = true;
      } else if(text != null && text.indexOf("custId") != -1) {
         if(instance.loginPanel != null && instance.loginPanel.autoLogin) {
            this.gameLogic.connectServer();
         } else {
            for(; this.messageBox.isVisible(); this.keyPressed(-5)) {
               ;
            }

            this.keyPressed(-5);
         }
      } else {
         System.out.println("--已经联网了--");
      }

   }

   /**
    * Resource format: a short count, then that many strings.
    */
   public final String[] readStringArray(String path) {
      Message message;
      String[] result = new String[(message = new Message(0, GameClientBase.getMidlet().readResource(path))).readShort()];

      for(int i = 0; i < result.length; ++i) {
         result[i] = message.readString();
      }

      return result;
   }

   /**
    * Runs only while logoAnim is null, so repeated calls keep the loaded assets. Channel 1004
    * replays its sprite 2 more times (3 plays), 1017 and 1019 19 more (20 plays); other channels
    * have no sprite and go straight to the game logo. A load failure is caught and logged.
    */
   public final void loadLogo() {
      if(this.logoAnim == null) {
         this.logoAnim = this.loader.loadResource("/action/logo.d");
         this.logoImage = ImageCache.loadImage("/image/logo.png");
         int channel = this.gameLogic.getChannel();

         try {
            switch(channel) {
            case 1004:
               // Channel 1004 uses the Big variant only on large screens; 1019 always uses it.
               this.logoSprite = this.loader.loadResource(bigScreen?new StringBuffer("/action/c").append(channel).append("Big.d").toString():new StringBuffer("/action/c").append(channel).append(".d").toString());
               this.spLogoImage = ImageCache.loadImage(new StringBuffer("/image/c").append(channel).append(".png").toString());
               // logoReplays is the number of extra replays of the channel sprite.
               this.logoReplays = 2;
               break;
            case 1017:
               this.logoSprite = this.loader.loadResource(new StringBuffer("/action/c").append(channel).append(".d").toString());
               this.spLogoImage = ImageCache.loadImage(new StringBuffer("/image/c").append(channel).append(".png").toString());
               this.logoReplays = 19;
               break;
            case 1019:
               this.logoSprite = this.loader.loadResource(new StringBuffer("/action/c").append(channel).append("Big.d").toString());
               this.spLogoImage = ImageCache.loadImage(new StringBuffer("/image/c").append(channel).append(".png").toString());
               this.logoReplays = 19;
               break;
            default:
               break;
            }
         } catch (Exception e) {
            System.out.println("-----没有spLogo-----");
            e.printStackTrace();
         }

         // Channel 1019 gets its own option labels and an empty banner row.
         if(channel == 1019) {
            this.loginOptions = new String[][]{{"CTNET", "注:CTNET联网模式的玩家请选择GPRS(CTNET)接入点"}, {"CTWAP(推荐)", "注:CTWAP联网模式的玩家请选择互联星空接入点"}, {""}};
         } else {
            this.loginOptions = new String[][]{{"CMNET(推荐)", "注:CMNET联网模式的玩家请选择GPRS(CMNET)接入点"}, {"CMWAP", "注:CMWAP联网模式的玩家请选择移动梦网(CMCC MMS GPRS)接入点"}, {"好消息:广东等大部分省市的包月收费已经不区分CMWAP和CMNET,请大家尽量使用CMNET,享受流畅游戏!"}};
         }

      }
   }

   /**
    * With logoAnim null again, a later loadLogo call loads everything anew.
    */
   public final void releaseLogo() {
      this.logoAnim = null;
      this.logoImage = null;
      this.logoSprite = null;
      this.spLogoImage = null;
      this.loginOptions = null;
   }

   /**
    * Touches first emulate soft and arrow keys outside the map state, then follow the same overlay
    * priority as keyPressed, then go to the panel for gameState.
    */
   public final void pointerPressed(int pointerX, int pointerY) {
      try {
         this.lastPointerY = pointerY;
         // Only when a menu exists and is hidden: layoutRects rows 0 and 1 send -6 and -7.
         if(this.menu != null && !this.menu.isVisible()) {
            if(this.gameState != 30) {
               if(UiRenderer.isInsideRect(pointerX, pointerY, UiConfig.layoutRects[0][0], UiConfig.layoutRects[0][1], UiConfig.layoutRects[0][2], UiConfig.layoutRects[0][3])) {
                  this.keyPressed(-6);
                  return;
               }

               if(UiRenderer.isInsideRect(pointerX, pointerY, UiConfig.layoutRects[1][0], UiConfig.layoutRects[1][1], UiConfig.layoutRects[1][2], UiConfig.layoutRects[1][3])) {
                  this.keyPressed(-7);
                  return;
               }

               // buttonRect's upper half sends -1 and its lower half -2, split at height / 2.
               if(this.buttonRect != null && UiRenderer.isInsideRect(pointerX, pointerY, this.buttonRect[0], this.buttonRect[1], this.buttonRect[2], this.buttonRect[3] >> 1)) {
                  this.keyPressed(-1);
                  return;
               }

               if(this.buttonRect != null && UiRenderer.isInsideRect(pointerX, pointerY, this.buttonRect[0], this.buttonRect[1] + (this.buttonRect[3] >> 1), this.buttonRect[2], this.buttonRect[3] >> 1)) {
                  this.keyPressed(-2);
                  return;
               }
            }
         }

         if(this.loginPanel == null && this.gameState == 1) {
            if(this.gameState == 1 && this.messageBox != null && this.messageBox.isVisible() && this.messageBox.isTopmost()) {
               this.messageBox.pointerPressed(pointerX, pointerY);
               return;
            }
         } else {
            if(this.messageBox != null && this.messageBox.isVisible() && (this.gameMap == null || this.gameMap.overlay == null)) {
               this.messageBox.pointerPressed(pointerX, pointerY);
               return;
            }

            if(this.menu != null && this.menu.isVisible()) {
               this.menu.pointerPressed(pointerX, pointerY);
               return;
            }

            if(InputBox.serverBox != null && InputBox.serverBox.isOpen()) {
               InputBox.serverBox.pointerPressed(pointerX, pointerY);
               return;
            }

            if(this.optionMenu != null && this.optionMenu.visible) {
               this.optionMenu.pointerPressed(pointerX, pointerY);
               return;
            }
         }

         switch(this.gameState) {
         case 2:
            this.loginPanel.pointerPressedLogin(pointerX, pointerY);
            return;
         case 3:
         case 4:
            this.loginPanel.pointerPressedRegister(pointerX, pointerY);
            return;
         case 5:
            this.loginPanel.pointerPressedRoleSelect(pointerX, pointerY);
            return;
         case 6:
            this.loginPanel.pointerPressedRoleCreate(pointerX, pointerY);
            return;
         case 7:
            if(!this.keySetupMode) {
               // Only after the game logo has played: tapping the option already selected confirms
               // with -5, tapping the other sends -1, which keyPressed turns into a switch of
               // option, and drops the cached hint line count.
               for(byte option = 0; this.logoPlayed && this.buttonRects != null && option < 2; ++option) {
                  if(UiRenderer.isInsideRect(pointerX, pointerY, this.buttonRects[option][0], this.buttonRects[option][1], this.buttonRects[option][2], this.buttonRects[option][3])) {
                     if(this.channelType == option) {
                        this.keyPressed(-5);
                        return;
                     }

                     this.keyPressed(-1);
                     this.wrappedLineCount = 0;
                     return;
                  }
               }
            }
            return;
         case 9:
            this.loginPanel.pointerPressedServerSelect(pointerX, pointerY);
            return;
         case 10:
            this.loginPanel.pointerPressedSettings(pointerX, pointerY);
            return;
         case 30:
            this.gameMap.pointerPressed(pointerX, pointerY);
            return;
         case 31:
         case 39:
            this.itemMenu.handlePointerPressed(pointerX, pointerY);
            return;
         case 32:
            this.attributePanel.pointerPressed(pointerX, pointerY);
            return;
         case 33:
            this.getSkillMenu().handleTouch(pointerX, pointerY);
            return;
         case 34:
            this.dealMenu.pointerPressed(pointerX, pointerY);
            return;
         case 35:
         case 36:
            this.getTeamListPanel().pointerPressed(pointerX, pointerY);
            return;
         case 37:
         case 48:
            if(this.skillPanel != null) {
               this.skillPanel.pointerPressed(pointerX, pointerY);
            }
            return;
         case 38:
            this.dialogPanel.pointerPressed(pointerX, pointerY);
            return;
         case 40:
            this.getMessageListPanel().onPointer(pointerX, pointerY);
            return;
         case 41:
            this.getTaskListScreen().onPointer(pointerX, pointerY);
            return;
         case 42:
            this.getTeamMemberPanel().onPointer(pointerX, pointerY);
            return;
         case 43:
            this.getShopMenu().handlePointer(pointerX, pointerY);
            return;
         case 44:
            this.getShopMenu().handlePointerClick(pointerX, pointerY);
            return;
         case 45:
            this.getFriendPanel().handlePointerPressed(pointerX, pointerY);
            return;
         case 46:
            this.getCraftPanel().pointerPressed(pointerX, pointerY);
            return;
         case 47:
            this.messageBoard.pointerPressed(pointerX, pointerY);
            return;
         case 49:
            this.getTravelPanel().handlePointer(pointerX, pointerY);
            return;
         case 50:
            this.getCraftPanel().pointerPressedDetail(pointerX, pointerY);
            return;
         case 51:
            this.getMailPanel().handlePointer(pointerX, pointerY);
            return;
         case 52:
            this.getMentorPanel().onMemberPointer(pointerX, pointerY);
            return;
         case 54:
            this.getQuizPanel().onSpecialPointer(pointerX, pointerY);
            return;
         case 55:
            this.getTournamentScreen().onPointer(pointerX, pointerY);
            return;
         case 56:
            this.getFriendPanel().handlePointerTapped(pointerX, pointerY);
            return;
         case 59:
            this.getHelpPanel().pointerPressedIndex(pointerX, pointerY);
            return;
         case 60:
            this.getHelpPanel().pointerPressedList(pointerX, pointerY);
            return;
         case 61:
            this.getHelpPanel().pointerPressedContent(pointerX, pointerY);
            return;
         case 62:
            this.getHelpPanel().pointerPressed(pointerX, pointerY);
            return;
         case 63:
            this.getMentorPanel().onHelpPointer(pointerX, pointerY);
            return;
         case 65:
            this.getTeamPanel().handlePointer(pointerX, pointerY);
            return;
         case 68:
            this.getDrillScreen().handlePointer(pointerX, pointerY);
            return;
         case 69:
            this.getMosaicScreen().pointerPressed(pointerX, pointerY);
            return;
         case 71:
            this.getRefinePanel().onPointerPressed(pointerX, pointerY);
            return;
         case 72:
            this.getTopupScreen().handlePointerInput(pointerX, pointerY);
            return;
         case 73:
            this.getQuizPanel().onPointerPressed(pointerX, pointerY);
            return;
         case 74:
            this.getTopupScreen().handlePointerList(pointerX, pointerY);
            return;
         case 75:
            this.getGuildPanel().pointerPressed(pointerX, pointerY);
            return;
         case 76:
            if(this.warehouse != null) {
               this.warehouse.pointerPressed(pointerX, pointerY);
            }
            return;
         case 78:
            this.autoBattleScreen.onPointerPressed(pointerX, pointerY);
            return;
         case 79:
            this.getTopupScreen().handlePointerMenu(pointerX, pointerY);
            return;
         case 81: {
            CopperSmeltPanel smelt = this.getSmeltPanel();
            // Touches are forwarded as '#' and digit key codes.
            if(!waitingReply) {
               if(UiRenderer.isInsideRect(pointerX, pointerY, UiConfig.buttonBounds[1][0], UiConfig.buttonBounds[1][1], UiConfig.buttonBounds[1][2], UiConfig.buttonBounds[1][3])) {
                  smelt.handleKey(KEY_POUND);
                  return;
               }

               // Button i maps to digit key '0' + i.
               for(int i = 0; i < instance.buttonRects.length; ++i) {
                  if(UiRenderer.isInsideRect(pointerX, pointerY, instance.buttonRects[i][0], instance.buttonRects[i][1], instance.buttonRects[i][2], instance.buttonRects[i][3])) {
                     smelt.handleKey(KEY_NUM0 + i);
                     return;
                  }
               }
            }
            return;
         }
         case 82:
            this.getRecordPanel().pointerPressed(pointerX, pointerY);
            return;
         case 83:
            this.getSubScreen().pointerPressed(pointerX, pointerY);
            return;
         case 84:
            // States 84 and 85 only make sure the panel exists; the touch has no other effect.
            this.getRankingMenu();
            return;
         case 85:
            this.getStatusPanel();
            return;
         default:
            System.out.println(new StringBuffer("---------触摸屏未处理--------- getSystemState() = ").append(this.gameState).toString());
         }
      } catch (Exception e) {
         // Any failure resets buttonRects so the next paint rebuilds them.
         e.printStackTrace();
         this.buttonRects = null;
      }
   }

   /**
    * Ends key repeat in run and disables drag scrolling until the next press.
    */
   public final void pointerReleased(int pointerX, int pointerY) {
      this.pendingKey = Integer.MAX_VALUE;
      this.lastPointerY = 0;
   }

   public final void pointerDragged(int pointerX, int pointerY) {
      // Every third tick, a drag above the press point sends up (-1) and below sends down (-2);
      // lastPointerY is not updated here, so direction is relative to where the press began.
      if(motionEventsSupported && this.buttonRect != null && this.lastPointerY != 0 && frameTick % 3 == 0) {
         if(pointerY < this.lastPointerY) {
            this.keyPressed(-1);
         } else if(pointerY > this.lastPointerY) {
            this.keyPressed(-2);
         }

      }
   }

   /**
    * Key codes are remapped through KeyMap.onKeyPressed before anything else. Routing priority
    * is: an open message box, then the menu, then the option menu, and only then the current
    * state's screen.
    */
   public final void keyPressed(int keyCode) {
      // A key wakes an idle loop; zeroing lastPaintTime stops run setting idleTimeout again before
      // the next paint.
      if(idleTimeout) {
         this.lastPaintTime = 0L;
         idleTimeout = false;
      }

      try {
         int key = KeyMap.onKeyPressed(keyCode);
         // Kept for repeat in run and for the long press check on state 7.
         this.pendingKey = key;
         this.lastKeyTime = System.currentTimeMillis();
         if(this.loginPanel == null && this.gameState == 1) {
            if(this.gameState == 1 && this.messageBox != null && this.messageBox.isVisible() && this.messageBox.isTopmost()) {
               this.messageBox.keyPressed(key);
               return;
            }
         } else {
            if(this.messageBox != null && this.messageBox.isVisible() && (this.gameMap == null || this.gameMap.overlay == null)) {
               // While the channel logo plays, keys that would reach the message box are dropped.
               if(this.logoSprite != null && !this.logoSprite.isFinished()) {
                  return;
               }
               this.messageBox.keyPressed(key);
               return;
            }

            if(this.menu != null && this.menu.isVisible()) {
               this.menu.keyPressed(key);
               return;
            }

            if(InputBox.serverBox != null && InputBox.serverBox.isOpen()) {
               InputBox.serverBox.keyPressed(key);
               return;
            }

            if(this.optionMenu != null && this.optionMenu.visible) {
               this.optionMenu.onCommand(key);
               return;
            }
         }

         switch(this.gameState) {
         case 1:
            if(this.loginPanel == null) {
               // Only -7 with a map loaded asks, with box type 17, whether to leave for the login
               // screen; other keys are ignored.
               if(key == -7 && this.gameMap != null) {
                  this.messageBox.show(null, "您确定要放弃当前操作并返回登录界面吗?", (byte)17);
                  return;
               }
               System.out.println("loading~~key~~");
               return;
            }
            break;
         case 2:
            this.loginPanel.keyPressedLogin(key);
            return;
         case 3:
         case 4:
            this.loginPanel.keyPressedRegister(key);
            return;
         case 5:
            if(this.loginPanel != null) {
               this.loginPanel.keyPressedRoleSelect(key);
               return;
            }
            break;
         case 6:
            this.loginPanel.keyPressedRoleCreate(key);
            return;
         case 7:
            if(!waitingReply) {
               // Each key is shown and stored in settings[hintIndex - 1]; the first key only
               // advances past prompt 0. Index 8 is skipped, so after prompt 7 comes 9. Once the
               // index reaches the prompt count the mode ends and KeyMap takes the settings.
               if(this.keySetupMode) {
                  this.hintKeyText = (new StringBuffer()).append(key).toString();
                  if(this.hintIndex <= this.hintTexts.length) {
                     if(this.hintIndex > 0 && this.hintIndex - 1 < this.gameLogic.saveData.settings.length) {
                        this.gameLogic.saveData.settings[this.hintIndex - 1] = key;
                     }

                     ++this.hintIndex;
                     if(this.hintIndex == 8) {
                        ++this.hintIndex;
                     }

                     if(this.hintIndex >= this.hintTexts.length) {
                        this.hintTexts = null;
                        this.keySetupMode = false;
                        KeyMap.setKeyMap(this.gameLogic.saveData.settings);
                     }
                  }
                  break;
               }

               // After the logo: -5 or -6 confirms, -1 or -2 switch option, other keys are
               // ignored.
               if(this.logoPlayed) {
                  if(key != -1 && key != -2) {
                     if(key != -5 && key != -6) {
                        return;
                     }

                     // Confirming loads all animation templates before connecting, and readActor
                     // relies on those templates.
                     this.pendingKey = Integer.MAX_VALUE;
                     this.initFrames();
                     waitingReply = true;
                     // Option 1 outside channel 1019 uses connectAddress, every other case
                     // connectTo; both pass id -2.
                     if(this.channelType != 0 && this.gameLogic.getChannel() != 1019) {
                        this.gameLogic.connectAddress("http://game.example", "/gameips.php", (short)-2);
                        return;
                     }
                     this.gameLogic.connectTo("http://game.example/gameips.php", (short)-2);
                     break;
                  }

                  // Channel 1019 cannot switch option; a notice box appears instead.
                  if(this.gameLogic.getChannel() == 1019) {
                     this.messageBox.show("温馨提示", "电信用户目前只支持ctWap连接方式!", (byte)19);
                     break;
                  }

                  this.channelType = (byte)((this.channelType + 1) % 2);
                  this.wrappedLineCount = 0;
                  break;
               }
            }
            return;
         case 8:
            this.loginPanel.keyPressedNotice(key);
            return;
         case 9:
            this.loginPanel.keyPressedServerSelect(key);
            return;
         case 10:
            this.loginPanel.keyPressedSettings(key);
            return;
         case 30:
            this.gameMap.keyPressed(key);
            return;
         case 31:
            this.itemMenu.handlePickup(key);
            return;
         case 32:
            this.attributePanel.runCommand(key);
            return;
         case 33:
            this.getSkillMenu().handleKey(key);
            return;
         case 34:
            this.dealMenu.keyPressed(key);
            return;
         case 35:
         case 36:
            this.getTeamListPanel().keyPressed(key);
            return;
         case 37:
         case 48:
            if(this.skillPanel != null) {
               this.skillPanel.keyPressed(key);
               return;
            }
            break;
         case 38:
            this.dialogPanel.keyPressed(key);
            return;
         case 39:
            this.itemMenu.handleUse(key);
            return;
         case 40:
            this.getMessageListPanel().onKey(key);
            return;
         case 41:
            this.getTaskListScreen().onKey(key);
            return;
         case 42:
            this.getTeamMemberPanel().onKey(key);
            return;
         case 43:
            this.getShopMenu().handleKey(key);
            return;
         case 44:
            this.getShopMenu().handleCommand(key);
            return;
         case 45:
            this.getFriendPanel().handleKey(key);
            return;
         case 46:
            this.getCraftPanel().keyPressed(key);
            return;
         case 47:
            this.messageBoard.keyPressed(key);
            return;
         case 49:
            this.getTravelPanel().handleKey(key);
            return;
         case 50:
            this.getCraftPanel().keyPressedDetail(key);
            return;
         case 51:
            this.getMailPanel().keyPressed(key);
            return;
         case 52:
            this.getMentorPanel().onMemberKey(key);
            return;
         case 53:
            this.getQuizPanel().onSoftKey(key);
            return;
         case 54:
            this.getQuizPanel().onSpecialKey(key);
            return;
         case 55:
            this.getTournamentScreen().onKey(key);
            return;
         case 56:
            this.getFriendPanel().handleKeyOption(key);
            return;
         case 59:
            this.getHelpPanel().keyPressedIndex(key);
            return;
         case 60:
            this.getHelpPanel().keyPressedList(key);
            return;
         case 61:
            this.getHelpPanel().keyPressedContent(key);
            return;
         case 62:
            this.getHelpPanel().keyPressed(key);
            return;
         case 63:
            this.getMentorPanel().onHelpKey(key);
            return;
         case 64:
            this.getMentorPanel().onHelpDetailKey(key);
            return;
         case 65:
            this.getTeamPanel().handleAction(key);
            return;
         case 68:
            this.getDrillScreen().handleCommand(key);
            return;
         case 69:
            this.getMosaicScreen().handleAction(key);
            return;
         case 70:
            this.getDungeonPanel().handleKey(key);
            return;
         case 71:
            this.getRefinePanel().onKeyAction(key);
            return;
         case 72:
            this.getTopupScreen().handleKeyInput(key);
            return;
         case 73:
            this.getQuizPanel().onKey(key);
            return;
         case 74:
            this.getTopupScreen().handleKeyList(key);
            return;
         case 75:
            this.getGuildPanel().keyPressed(key);
            return;
         case 76:
            if(this.warehouse != null) {
               this.warehouse.keyPressed(key);
               return;
            }
            break;
         case 78:
            this.autoBattleScreen.onKey(key);
            return;
         case 79:
            this.getTopupScreen().handleKeyMenu(key);
            return;
         case 81:
            this.getSmeltPanel().handleKey(key);
            return;
         case 82:
            this.getRecordPanel().keyPressed(key);
            return;
         case 83:
            this.getSubScreen().keyPressed(key);
            return;
         case 84:
            this.getRankingMenu().handleKey(key);
            return;
         case 85:
            this.getStatusPanel().keyPressed(key);
            return;
         default:
            System.out.println(new StringBuffer("keyPressed >> 未知状态: ").append(this.gameState).toString());
            break;
         }

         return;
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public final void keyReleased(int keyCode) {
      this.pendingKey = Integer.MAX_VALUE;
   }

   /**
    * Paints under 50 ms use frameTick % 4 / 2, which changes every two ticks (tick 5 gives 0, tick
    * 6 gives 1); slower paints use frameTick % 2, which changes every tick.
    */
   public final int getFrameFlag() {
      switch(this.frameDuration / 50) {
      case 0:
         return frameTick % 4 / 2;
      default:
         return frameTick % 2;
      }
   }

   /**
    * True when the average paint time over the last window exceeds 150 ms.
    */
   public final boolean isLagging() {
      return this.averageFrameTime > 150;
   }

   /**
    * Each pass is one tick: wait for an unfinished paint, process network messages, run timers and
    * the state logic, then repaint or step without drawing, advance frameTick and sleep for the
    * rest of the period.
    */
   public final void run() {
      while(this.running) {
         long loopStart = System.currentTimeMillis();

         // The idle check applies only when this canvas is on the display in a map state;
         // elsewhere idleTimeout keeps its value.
         if(this.gameLogic.getDisplay().getCurrent() == instance && this.gameState >= 30) {
            if(this.lastPaintTime != 0L && loopStart - this.lastPaintTime > 2000L) {
               if(!idleTimeout) {
                  idleTimeout = true;
               }
            } else if(idleTimeout) {
               idleTimeout = false;
            }
         }

         // Skips the tick until paint finishes; when idle no paint is expected, so there is no
         // wait.
         if(!idleTimeout && !paintingDone) {
            try {
               Thread.sleep(10L);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
            continue;
         }

         frameStartTime = loopStart;

         try {
            if(this.messageQueue != null) {
               // The queue gets a fresh budget each tick before processing.
               this.messageQueue.resetBudget();
               this.messageQueue.processQueue();
            }

            // Outside the map (30) and the setup screen (7), or whenever the menu is open, a held
            // arrow key (-1 to -4) is sent again after 250 ms, on even ticks only; other keys are
            // not repeated.
            if((this.gameState != 30 && this.gameState != 7 || this.menu != null && this.menu.isVisible()) && this.pendingKey != Integer.MAX_VALUE && System.currentTimeMillis() - this.lastKeyTime > 250L && frameTick % 2 == 0) {
               switch(this.pendingKey) {
               case -4:
               case -3:
               case -2:
               case -1:
                  this.keyPressed(this.pendingKey);
                  break;
               default:
                  break;
               }
            }

            // Channel 1019 only: when nothing was queued for 400 ms, every fourth tick while
            // connected, packet 2023 is sent before a map exists (except on role select 5 and
            // create 6) and 11037 otherwise.
            if(this.gameLogic.getChannel() == 1019 && this.messageQueue != null && System.currentTimeMillis() - this.messageQueue.lastEnqueueTime > 400L && frameTick % 4 == 0 && this.gameLogic.isConnected()) {
               Message packet;
               if(this.gameMap == null && this.gameState != 5 && this.gameState != 6) {
                  packet = GameClientBase.newPacket(2023);
               } else {
                  packet = GameClientBase.newPacket(11037);
               }

               this.gameLogic.sendPacket(packet);
            }

            // Every 100 ticks while a map exists, packet 11027 is sent.
            if(frameTick % 100 == 0 && this.gameMap != null) {
               this.gameLogic.sendPacket(GameClientBase.newPacket(11027));
            }

            if(this.gameState >= 30) {
               this.gameMap.update(this.pendingKey);
               // 1800000 ms is 30 minutes without a key outside auto battle and auto movement; a
               // shown form is replaced by this canvas, automation stops and messages[3] is shown.
               // lastKeyTime is reset so the notice comes at most once per 30 minutes.
               if(!this.gameMap.autoBattle && !this.gameMap.autoMove && this.lastKeyTime != 0L && System.currentTimeMillis() - this.lastKeyTime > 1800000L) {
                  this.lastKeyTime = System.currentTimeMillis();
                  if(this.gameLogic.formShown) {
                     instance.show();
                  }

                  this.gameMap.stopAuto();
                  this.messageBox.show(null, this.messages[3], (byte)11);
               }
            }

            if(this.needReconnect) {
               this.custId = "";

               try {
                  this.gameLogic.onReset();
               } catch (Exception e) {
                  e.printStackTrace();
                  this.gameLogic.onReset();
               }

               this.needReconnect = false;
            }

            switch(this.gameState) {
            case 1:
               // Creeping phase: +20 per tick to 5000 (250 ticks), then on every 2nd, 4th, 8th and
               // 16th tick in the bands up to 6500, 7500, 8500 and 9500, about 1800 ticks in all
               // before the timeout box.
               if(!this.loadingPending) {
                  // Progress slows down as it nears the end while the server has not answered.
                  if(this.loadProgress < 5000) {
                     this.loadProgress += 20;
                  } else if(this.loadProgress < 6500) {
                     if(frameTick % 2 == 0) {
                        this.loadProgress += 20;
                     }
                  } else if(this.loadProgress < 7500) {
                     if(frameTick % 4 == 0) {
                        this.loadProgress += 20;
                     }
                  } else if(this.loadProgress < 8500) {
                     if(frameTick % 8 == 0) {
                        this.loadProgress += 20;
                     }
                  } else if(this.loadProgress < 9500) {
                     if(frameTick % 16 == 0) {
                        this.loadProgress += 20;
                     }
                  } else if(this.messageBox != null && !this.messageBox.isVisible()) {
                     // Type 17 when a map exists, 1 otherwise; comparing with the box's current
                     // type keeps it from being shown again each tick.
                     int boxType = this.gameMap != null?17:1;
                     if(boxType != this.messageBox.getType()) {
                        this.messageBox.show("网络超时", "亲爱的玩家,很遗憾服务器已长时间未响应,您希望尝试重新连接吗?", (byte)boxType);
                     }
                  }
               } else {
                  // The step is computed once so the rest fills in about ten ticks: from 6000,
                  // step 400 reaches 10000 after ten ticks and exceeds it on the eleventh, when
                  // paint switches state. A step of 0, as from 9995, becomes 1.
                  if(this.progressStep == -1) {
                     this.progressStep = (short)((10000 - this.loadProgress) / 10);
                  }

                  if(this.progressStep <= 0) {
                     this.progressStep = 1;
                  }

                  this.loadProgress += this.progressStep;
               }
               break;
            case 7:
               // Once setup is done but the network is not checked, onReset runs each tick.
               if(this.networkSetupDone && !this.netChecked) {
                  this.gameLogic.onReset();
                  break;
               }

               // A key held over 2 s toggles key setup mode; leaving it this way clears every key
               // setting and applies the empty map. lastKeyTime moves 2 s ahead, so another toggle
               // needs the key held about 4 s in total.
               if(this.pendingKey != Integer.MAX_VALUE && System.currentTimeMillis() - this.lastKeyTime > 2000L) {
                  if(this.keySetupMode) {
                     this.hintTexts = null;
                     this.keySetupMode = false;

                     for(int i = 0; i < this.gameLogic.saveData.settings.length; ++i) {
                        this.gameLogic.saveData.settings[i] = 0;
                     }

                     KeyMap.setKeyMap(this.gameLogic.saveData.settings);
                  } else {
                     this.keySetupMode = true;
                  }

                  this.lastKeyTime = System.currentTimeMillis() + 2000L;
               }
               break;
            default:
               break;
            }
         } catch (Exception e) {
            System.out.println((new StringBuffer("----抛错了----系统状态:")).append(this.gameState).toString());
            e.printStackTrace();
         }

         // When idle, or while gameLogic.formShown is set, no repaint is requested. The map and
         // message box are still stepped with a null Graphics so their state keeps advancing.
         if(!idleTimeout && !this.gameLogic.formShown) {
            this.repaint();
         } else {
            if(this.gameMap != null && (this.gameMap.isLoaded() || this.gameLogic.formShown)) {
               this.gameMap.render(null);
            }

            if(this.messageBox != null) {
               this.messageBox.paint(null);
            }
         }

         // The post-increment tests the old value, so frameTick runs 0 to 1000 and then restarts
         // at 0, 1001 values per cycle.
         if(frameTick++ >= 1000) {
            frameTick = 0;
         }

         // Every tenth tick the paint times gathered so far become the average and the sums
         // restart.
         if(this.frameCount != 0 && frameTick % 10 == 0) {
            this.averageFrameTime = (short)(this.frameTimeSum / this.frameCount);
            this.frameTimeSum = 0;
            this.frameCount = 0;
         }

         long elapsed = System.currentTimeMillis() - loopStart;
         // The tick period is the last paint time but at least 100 ms, minus the work already
         // done: a 60 ms paint and 30 ms of work sleep 70 ms; a 180 ms paint and 30 ms of work
         // sleep 150 ms.
         int sleepTime = (int)(Math.max(this.frameDuration, 100) - elapsed);
         if(sleepTime > 0) {
            try {
               Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
         }
      }

   }

   public final byte getGameState() {
      return this.gameState;
   }

   /**
    * Picks a tip by frameTick modulo the tip count, so tick 35 with 16 tips gives tip 3, and
    * restarts the creeping bar from 0.
    */
   public final void resetTip() {
      this.tipLines = UiRenderer.wrapText(this.tipTexts[frameTick % this.tipTexts.length], screenWidth - 16, UiConfig.font);
      this.loadingPending = false;
      this.loadProgress = 0;
      this.progressStep = -1;
   }

   /**
    * Clears touch rectangles for the new screen. While loading with no login panel, a different
    * state is deferred as pendingState and loadingPending makes the bar finish; paint then applies
    * it. Entering state 1 there resets the tip and bar.
    */
   public final void setGameState(byte state) {
      this.buttonRects = null;
      this.buttonRect = null;
      if(this.loginPanel == null) {
         if(this.gameState == 1 && state != 1) {
            this.pendingState = state;
            this.loadingPending = true;
            return;
         }

         if(state == 1) {
            this.resetTip();
         }
      }

      this.gameState = state;
      // Entering login (2) creates the login panel if missing; the bag (34) and player viewer (48)
      // panels are created when missing.
      switch(this.gameState) {
      // Entering login creates the login panel if missing. The bag (34) and the player viewer (48)
      // are created when missing.
      case 2:
         if(this.loginPanel == null) {
            this.loginPanel = new OptionMenu2();
            return;
         }
         break;
      case 34:
         if(this.dealMenu == null) {
            this.dealMenu = new DealMenu((byte)0);
         }
         break;
      case 48:
         if(this.skillPanel == null) {
            this.skillPanel = new SkillPanel();
         }
         break;
      default:
         break;
      }
   }

   /**
    * Only the two GM codes produce a message; other results are ignored.
    */
   public final void handleGmCallResult(Message message) {
      byte result;
      if((result = message.readByte()) == GM_OK_CODE) {
         this.messageBox.show(null, "呼叫GM成功,请等待回复", (byte)11);
         return;
      }

      if(result == GM_OFFLINE_CODE) {
         this.messageBox.show(null, "GM不在线,请稍后再试", (byte)11);
      }

   }

}
