package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import cn.jalbevik.mgup.client.GameClientBase;
import cn.jalbevik.mgup.client.Message;
import cn.jalbevik.spacetime.control.GameScreen;
import cn.jalbevik.spacetime.control.Harness;

/** The panels the server opens from the guide NPC: dungeon, tournament, ranking, market, records, settlement, status. */
public class ServerPanelsTest {
	static GameScreen s;

	/** Picks the NPC option by its name, as MessageListPanel sends a chosen row, and waits for the state. */
	static void npc(String option, int state) throws Exception {
		s = GameMapTest.inWorld();
		java.lang.reflect.Field f = Class.forName("StubServer").getDeclaredField("NPC");
		f.setAccessible(true);
		String[] names = (String[]) f.get(null);
		Message m = GameClientBase.newPacket(10101);
		m.writeInt(s.player.objectId);
		m.writeByte((byte) (Arrays.asList(names).indexOf(option) + 1));
		m.writeString("");
		s.gameLogic.sendPacket(m);
		at(state);
	}

	static void at(final int state) throws Exception {
		Harness.waitFor("state " + state, () -> s.getGameState() == state && !GameScreen.waitingReply);
	}

	static void keys(int... keys) throws Exception {
		for (int k : keys) Harness.key(k);
	}

	/** Waits for a box of this type and closes it. */
	static void box(final int type) throws Exception {
		Harness.waitFor("box " + type, () -> s.messageBox.getType() == type);
		Harness.key(-5);
	}

	static void paint() {
		s.paint(Image.createImage(GameScreen.getScreenWidth(), GameScreen.getScreenHeight()).getGraphics());
	}

	@Test
	public void dungeonEntersAndRefusesTooLowALevel() throws Exception {
		npc("副本", 70);
		paint();
		keys(-5);
		Harness.waitFor("the dungeon's map", () -> s.getGameState() == 30 && s.mapData.dungeon && !s.mapData.isLoading());
		assertEquals("试炼洞窟", s.mapData.name);
		assertNull(s.gameMap.soulBody); // alive, not a soul
		assertNull(s.dungeonPanel);
		Message m = new Message(0); // the same dungeon asking for level 99
		m.writeBoolean(false);
		m.writeByte((byte) 1);
		m.writeString("试炼洞窟");
		m.writeString("说明");
		m.writeByte((byte) 99);
		m.writeByte((byte) 30);
		m.writeByte((byte) 2);
		m.writeByte((byte) 5);
		s.messageQueue.enqueue(new Message(20106, m.toBytes()));
		box(19);
		keys(-5); // enter is refused
		assertEquals(70, s.getGameState());
		keys(-7);
		at(30);
	}

	@Test
	public void battleTeamNamedOnce() throws Exception {
		for (String answer : new String[] { "战队[飞虎队]创建成功!", "该战队名称已被使用." }) {
			npc("创建战队", 30);
			OptionMenu2Test.s = s;
			OptionMenu2Test.type("飞虎队");
			WorkshopTest.s = s;
			assertEquals(answer, WorkshopTest.boxText());
		}
	}

	@Test
	public void tournamentSignsUpOnceAndShowsBracketAndGroups() throws Exception {
		npc("武林大会报名", 55);
		keys(-5);
		box(11); // signed up
		keys(-5);
		box(11); // a second sign-up is refused
		keys(-7);
		at(30);
		assertNull(s.tournamentScreen);
		npc("武林大会对阵", 55);
		keys(-2, -5); // the matches of the second entry: the bracket
		Harness.waitFor("the bracket", () -> !GameScreen.waitingReply);
		paint(); // two entries of 31 slots
		keys(-5);
		at(30);
		npc("武林大会分组", 55);
		keys(-4, -5); // the second group's first match
		at(55);
		paint();
		keys(-7);
	}

	/** The server sends the tournament's lists anew while its screen is open: each starts at its top. */
	@Test
	public void tournamentListsSentAnew() throws Exception {
		npc("武林大会对阵", 55);
		keys(-2, -2); // the third of three entries
		Message m = new Message(0); // now a match list of one
		m.writeByte((byte) 1);
		m.writeByte((byte) 1);
		m.writeByte((byte) 5);
		m.writeString("决赛");
		s.messageQueue.enqueue(new Message(20124, m.toBytes()));
		Harness.waitFor("the list of one at its top", () -> ((Object[]) SocialTest.get(s.tournamentScreen, "entries")).length == 1
				&& (Integer) SocialTest.get(s.tournamentScreen, "selectedRow") == 0);
		keys(-5); // its matches: the bracket
		Harness.waitFor("the bracket", () -> "第5组".equals(SocialTest.get(s.tournamentScreen, "title")));
		m = new Message(0); // a bracket titled by one character
		m.writeByte((byte) 0);
		m.writeString("决");
		s.messageQueue.enqueue(new Message(20127, m.toBytes()));
		Harness.waitFor("the title", () -> "决".equals(SocialTest.get(s.tournamentScreen, "title")));
		paint();
		keys(-4, -4, -4, -4, -4); // the sixth column
		m = new Message(0); // three groups of one match
		m.writeByte((byte) 3);
		for (int g = 0; g < 3; g++) {
			m.writeByte((byte) 1);
			m.writeString("组" + g);
			m.writeByte((byte) 1);
			m.writeByte((byte) g);
			m.writeString("云中鹤");
			m.writeString("小龙女");
			m.writeByte((byte) 0);
		}
		s.messageQueue.enqueue(new Message(20125, m.toBytes()));
		Harness.waitFor("the groups", () -> (Byte) SocialTest.get(s.tournamentScreen, "mode") == 3);
		paint();
		Harness.tap(GameScreen.getScreenWidth() - 1, 1); // right edge of the tabs; the width is not a multiple of 3
		assertEquals(2, SocialTest.get(s.tournamentScreen, "selectedGroup"));
		keys(-5);
		at(55);
		keys(-7);
		at(30);
	}

	@Test
	public void rankingListShown() throws Exception {
		npc("积分排名", 84);
		paint();
		keys(-2, -7);
		at(30);
		assertNull(s.rankingMenu);
	}

	@Test
	public void marketBuysSellsWithdrawsAndRecords() throws Exception {
		npc("市场", 59);
		keys(-5);
		at(60);
		keys(-2, -2, -5); // the dearest ware
		at(61);
		keys(-5);
		box(11); // too little money
		assertEquals(61, s.getGameState());
		keys(-7, -1, -1, -5); // the first ware
		at(61);
		keys(-5);
		box(11);
		at(59);
		keys(-2, -5); // own items
		at(62);
		paint();
		keys(-5); // put the first on sale
		box(11);
		keys(-2, -5); // own listings
		at(60);
		keys(-5); // withdraw it
		box(11);
		keys(-2, -5); // trade record
		at(61);
		paint();
		keys(-7, -7);
		at(30);
	}

	@Test
	public void recordItemTaken() throws Exception {
		npc("物品记录", 82);
		keys(-5);
		box(11);
		at(82);
		paint();
		keys(-7);
		at(30);
	}

	@Test
	public void settlementStatusAndInvitations() throws Exception {
		npc("结算", 83);
		paint();
		keys(-7);
		npc("状态", 85);
		paint();
		keys(-7);
		Message m = new Message(0);
		m.writeLong(7);
		m.writeByte((byte) 0);
		m.writeString("组队邀请");
		s.messageQueue.enqueue(new Message(20413, m.toBytes()));
		Harness.waitFor("the invitation", () -> ChatHistory.state == 1);
		s.messageQueue.enqueue(new Message(20414, new byte[] { 0, 0, 0, 0, 0, 0, 0, 7 }));
		Harness.waitFor("withdrawn", () -> ChatHistory.state == -1);
	}
}
