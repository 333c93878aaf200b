package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import cn.jalbevik.mgup.client.Message;
import cn.jalbevik.spacetime.control.GameScreen;
import cn.jalbevik.spacetime.control.Harness;

/** Navigation and walking to an NPC, its dialog, tasks, the quiz, travel, the wedding list and the message board. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NpcTravelTest {
	static GameScreen s;

	static Object get(Object o, String name) throws Exception {
		return SocialTest.get(o, name);
	}

	static void set(Object o, String name, Object value) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	static void at(final int state) throws Exception {
		Harness.waitFor("state " + state, () -> s.getGameState() == state && !GameScreen.waitingReply);
	}

	static void box(int type) throws Exception {
		OptionMenu2Test.s = s;
		OptionMenu2Test.boxShown(type);
	}

	/** 导航 → NPC → 村长: the player walks up to it; fire talks, then picks the dialog's option by name. */
	static void talk(String option) throws Exception {
		s = GameMapTest.inWorld();
		SocialTest.menu(8); // (9) 导航
		SocialTest.pick(1); // (2) NPC
		at(49);
		Harness.key(-5);
		Harness.waitFor("next to the NPC", () -> Math.abs(s.player.colIndex - 8) + Math.abs(s.player.rowIndex - 11) <= 1);
		Harness.key(-5);
		at(40);
		Harness.waitFor("the page", () -> get(s.getMessageListPanel(), "items") != null);
		if (option != null) {
			Field npc = Class.forName("StubServer").getDeclaredField("NPC");
			npc.setAccessible(true);
			SocialTest.pick(Arrays.asList((String[]) npc.get(null)).indexOf(option));
		}
	}

	/** Back where the map tests start. */
	@AfterClass
	public static void home() throws Exception {
		s.gameMap.teleportTo(s.gameMap.currentMapId, (byte) 10, (byte) 10);
		Harness.waitFor("back", () -> s.player.colIndex == 10 && s.player.rowIndex == 10);
	}

	@Test
	public void a_npcDialogOpensAndCloses() throws Exception {
		talk(null);
		assertTrue(((Object[]) get(s.getMessageListPanel(), "items")).length > 5);
		Harness.key(-7); // the cancel id (离开) closes it
		at(30);
	}

	@Test
	public void b_taskAcceptedRewardTakenAndRefusedTwice() throws Exception {
		for (int round = 0; round < 2; round++) {
			SocialTest.menu(3); // (4) 任务
			at(41);
			assertEquals(2, ((Object[]) get(s.getTaskListScreen(), "items")).length);
			Harness.key(-5); // 查看
			at(41);
			Harness.key(-5); // 接受
			if (round == 0) {
				at(41);
				assertEquals(2, ((Object[]) get(s.getTaskListScreen(), "rewards")).length);
				Harness.key(-4); // the second reward
				Harness.key(-5); // 领取
			}
			box(18); // the reward, or: already accepted
			at(30);
		}
	}

	@Test
	public void bb_activityReplyReadForTheRowActedOn() throws Exception {
		talk("活动");
		at(41);
		final TaskListScreen t = s.getTaskListScreen();
		Harness.waitFor("the activities", () -> get(t, "items") != null);
		set(((Object[]) get(t, "items"))[1], "hasStatus", true); // the second activity carries a status
		Harness.key(-2);
		Harness.onEventThread(() -> { // its action answered by sub-type 1: the line to show
			Message m = new Message(0);
			m.writeInt(2);
			m.writeByte((byte) -3);
			m.writeByte((byte) 1);
			m.writeByte((byte) 0);
			m.writeBoolean(false);
			m.writeString("已报名");
			m.writeByte((byte) 0);
			t.handleReply(new Message(20201, m.toBytes()));
		});
		assertEquals("已报名", get(t, "message"));
		Harness.key(-7);
		at(30);
	}

	/** The quiz from the guide NPC, past its rules page to the first question. */
	static QuizScreen quiz() throws Exception {
		talk("答题");
		at(53);
		Harness.key(-5);
		at(54);
		return s.getQuizPanel();
	}

	@Test
	public void c_quizAnsweredHelperUsedOnce() throws Exception {
		QuizScreen q = quiz();
		Harness.key(49); // 1+0=? is option 1
		Harness.waitFor("question 2", () -> (Short) get(q, "round") == 2 && !GameScreen.waitingReply);
		Harness.key(49); // wrong
		Harness.waitFor("question 3", () -> (Short) get(q, "round") == 3 && !GameScreen.waitingReply);
		assertEquals(2, (byte) (Byte) get(q, "chances"));
		Harness.key(53); // the helper item of slot 1
		Harness.waitFor("the item used", () -> ((Sprite[]) get(q, "goodsSlots"))[0].count == 0 && !GameScreen.waitingReply);
		Harness.key(53);
		box(19); // 没有该物品
		Harness.key(-7);
		at(30);
	}

	static void nextQuestion(final QuizScreen q, final int round) throws Exception {
		Harness.waitFor("question " + round, () -> (Short) get(q, "round") == round && !GameScreen.waitingReply);
	}

	/** Tap on the middle of the row-th option line. */
	static void tapRow(QuizScreen q, int row) throws Exception {
		q.onSpecialPointer(30, ((int[][]) get(q, "hitBoxes"))[row][1] + 6);
	}

	@Test
	public void cb_quizFlashTimeItemDirectAnswerAndTaps() throws Exception {
		final QuizScreen q = quiz();
		Harness.onEventThread(() -> { // wrong, and again while the cross still shows
			s.keyPressed(50);
			s.keyPressed(50);
		});
		nextQuestion(q, 2);
		assertEquals(2, (byte) (Byte) get(q, "chances"));
		set(q, "startTime", System.currentTimeMillis() - 3000);
		Harness.waitFor("7 seconds left", () -> Integer.parseInt((String) get(q, "timeText")) <= 7);
		Harness.key(53); // 增加10秒
		Harness.waitFor("the item used", () -> ((Sprite[]) get(q, "goodsSlots"))[0].count == 0 && !GameScreen.waitingReply);
		assertTrue((Integer) get(q, "timeLimit") > 10);
		final boolean[] busy = { false };
		Harness.onEventThread(() -> { // 直接答对题 used: the answer goes out, the next question is awaited
			set(q, "selectedIndex", 7);
			Message ok = new Message(0);
			ok.writeByte((byte) 0);
			q.handleItemReply(new Message(20718, ok.toBytes()));
			busy[0] = GameScreen.waitingReply;
		});
		assertTrue(busy[0]);
		nextQuestion(q, 3);
		Harness.key(51); // right, with the cursor still on option 1; then a tap on option 4
		tapRow(q, 3);
		nextQuestion(q, 4);
		for (int i = 0; i < 3; i++)
			Harness.key(-2);
		Harness.key(50); // wrong, with the cursor on option 4; then a tap on option 1
		tapRow(q, 0);
		nextQuestion(q, 5);
		assertEquals(1, (byte) (Byte) get(q, "chances"));
		((Sprite[]) get(q, "goodsSlots"))[3].count = 1; // a 直接答对题 again
		Harness.onEventThread(() -> { // right, then 直接答对题 while the tick still shows: not used
			s.keyPressed(49);
			s.keyPressed(56);
		});
		Harness.waitFor("the last result", () -> (Byte) get(q, "flashTicks") < 0 && !GameScreen.waitingReply);
		assertEquals(1, ((Sprite[]) get(q, "goodsSlots"))[3].count);
		Harness.key(-5); // the reward taken
		box(19);
		at(30);
		QuizScreen2 q2 = new QuizScreen2();
		q2.onQuizKey(50);
		q2.onQuizKey(50); // again while the popup still shows
		assertEquals(2, (byte) (Byte) get(q2, "chances"));
	}

	/** An NPC list of n entries, each at the player's own spot. */
	static Message npcs(int n) {
		Message m = new Message(0);
		m.writeByte((byte) n);
		for (int i = 0; i < n; i++) {
			m.writeString("NPC" + i);
			m.writeByte((byte) s.player.colIndex);
			m.writeByte((byte) s.player.rowIndex);
			m.writeShort(s.mapData.mapId);
			m.writeShort((short) i);
			m.writeString("新手村");
		}
		return new Message(20203, m.toBytes());
	}

	@Test
	public void da_travelListsScrolledEmptyAndShorter() throws Exception {
		s = GameMapTest.inWorld();
		TravelMenu m = new TravelMenu();
		Graphics g = Image.createImage(GameScreen.getScreenWidth(), GameScreen.getScreenHeight()).getGraphics();
		m.readNpcList(npcs(20));
		m.paint(g);
		for (int i = 0; i < 15; i++)
			m.handleKey(-2);
		s.buttonRects = null; // the touch rows are laid out again while scrolled
		m.paint(g);
		m.readWeddingList(new Message(20213, new byte[] { 0 })); // no weddings
		m.handleKey(-5);
		m.handleKey(-7);
		m.readNpcList(npcs(2)); // a shorter list after row 15 was selected
		m.handleKey(-5);
		at(30);

		TravelMenu2 t = new TravelMenu2(); // the same steps on the travel panel the map opens
		t.readNpcList(npcs(20));
		t.paint(g);
		for (int i = 0; i < 15; i++)
			t.handleKey(-2);
		s.buttonRects = null;
		t.paint(g);
		t.readWeddingList(new Message(20213, new byte[] { 0 }));
		t.handleKey(-5);
		t.handleKey(-7);
		t.readNpcList(npcs(2));
		t.handleKey(-5);
		at(30);
	}

	@Test
	public void d_worldMapAndWeddingGifts() throws Exception {
		SocialTest.menu(8);
		SocialTest.pick(0); // (1) 地图
		at(49);
		Harness.key(-6); // the way to the city the player is in
		box(11); // 您已经在本地图了.
		at(30);
		talk("婚礼列表");
		at(49);
		for (int i = 0; i < 3; i++) {
			Harness.key(-5);
			box(11); // twice sent, then over the limit
		}
		Harness.key(-7);
		at(30);
	}

	@Test
	public void e_messageBoard() throws Exception {
		talk("留言板");
		at(47);
		MessageBoard b = s.messageBoard;
		assertEquals(4, ((long[]) get(b, "ids")).length);
		Harness.key(-5); // the player's own post
		Harness.waitFor("read", () -> get(b, "page") != null && ((String[]) get(b, "titles"))[0].startsWith("[已读]"));
		Harness.key(-7);
		Harness.key(42); // deleted
		box(11);
		Harness.waitFor("deleted", () -> ((long[]) get(b, "ids")).length == 3);
		Harness.key(42); // another's: refused
		box(11);
		Harness.key(35); // more
		Harness.waitFor("more posts", () -> ((long[]) get(b, "ids")).length == 5);
		Harness.key(-7);
		at(30);
	}
}
