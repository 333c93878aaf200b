package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import cn.jalbevik.mgup.client.GameClientBase;
import cn.jalbevik.mgup.client.Message;
import cn.jalbevik.spacetime.control.GameScreen;
import cn.jalbevik.spacetime.control.Harness;
import cn.jalbevik.spacetime.control.InputForm;

/** Guild, chat, mail, friends, mentor and team from the map, against the stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SocialTest {
	static GameScreen s;

	static Object get(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Picks row n of the map menu and waits for the answer. */
	static void menu(int n) throws Exception {
		Harness.key(-6);
		for (int i = 0; i < n; i++)
			Harness.key(-2);
		Harness.key(-5);
		idle();
	}

	/** Picks entry n of the popup menu shown. */
	static void pick(int n) throws Exception {
		for (int i = 0; i < n; i++)
			Harness.key(-2);
		Harness.key(-5);
	}

	static void idle() throws Exception {
		Harness.waitFor("the reply", () -> !GameScreen.waitingReply);
	}

	static void box(int type) throws Exception {
		OptionMenu2Test.s = s;
		OptionMenu2Test.boxShown(type);
	}

	static void toMap() throws Exception {
		Harness.key(-7);
		Harness.waitFor("the map", () -> s.getGameState() == 30);
	}

	@Test
	public void a_guildCreatedAndAMemberExpelled() throws Exception {
		s = GameMapTest.inWorld();
		menu(9); // (10) 帮派
		pick(3); // (4)帮派管理
		pick(0); // (1)创建帮派
		OptionMenu2Test.type("测试帮", "描述");
		box(19);
		menu(9);
		pick(2); // (3)帮派成员
		Harness.waitFor("the members", () -> s.getGameState() == 75 && !GameScreen.waitingReply);
		assertEquals(2, ((long[]) get(s.guildPanel, "ids")).length);
		Harness.key(-2);
		Harness.key(-5);
		pick(4); // (5)开除
		box(19);
		assertEquals(1, ((long[]) get(s.guildPanel, "ids")).length);
		toMap();
	}

	/** The contribution's number, marked for a colour, is drawn in that colour. */
	@Test
	public void aa_contributionInColour() throws Exception {
		menu(9);
		pick(0); // (1)贡献
		Harness.waitFor("the box", () -> s.messageBox.getType() == 11);
		Image img = Image.createImage(GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
		s.messageBox.paint(img.getGraphics());
		int[] px = new int[img.getWidth() * img.getHeight()];
		img.getRGB(px, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
		int marked = 0;
		for (int p : px)
			if ((p & 0xFFFFFF) == UiConfig.colors[5])
				marked++;
		assertTrue(marked > 0);
		Harness.key(-5);
	}

	/** The channel's own line is logged, the world answers; team chat is refused outside a team. */
	@Test
	public void b_chat() throws Exception {
		Harness.key(-7);
		InputForm f = s.gameLogic.inputForm;
		((ChoiceGroup) get(f, "chatTypeGroup")).setSelectedIndex(4, true);
		((TextField) get(f, "secondaryField")).setString("大家好");
		Field send = InputForm.class.getDeclaredField("sendCommand");
		send.setAccessible(true);
		f.commandAction((Command) send.get(null), f);
		Harness.waitFor("two lines", () -> ((java.util.Vector) get(s.dialogPanel, "lines")).size() == 2);
		Harness.key(-7);
		((ChoiceGroup) get(f, "chatTypeGroup")).setSelectedIndex(2, true);
		((TextField) get(f, "secondaryField")).setString("hi");
		f.commandAction((Command) send.get(null), f);
		box(19);
	}

	@Test
	public void c_friendAddedFromTheChatLogThenDeleted() throws Exception {
		menu(13); // (14) 聊天: the log
		Harness.key(-2); // the world's line
		Harness.key(-5);
		pick(2); // (3)加为好友
		box(19);
		toMap();
		menu(5); // (6) 好友
		assertEquals(45, s.getGameState());
		Object panel = s.getFriendPanel();
		assertEquals(2, ((Object[]) get(panel, "friends")).length); // and the one the account began with
		Harness.key(-2); // the one added
		Harness.key(-5);
		pick(5); // (6)删除
		box(19);
		assertEquals(1, ((Object[]) get(panel, "friends")).length);
		assertEquals(0, get(panel, "selectedIndex")); // the bottom row went: the cursor is on the new last one
		toMap();
	}

	/** A guild mail reaches the inbox beside the welcome mail; the welcome gold is taken, the guild mail read and deleted.
	 *  A letter given an item and left unsent keeps the map's 导航 targets. */
	@Test
	public void d_mailAttachmentTakenThenReadAndDeleted() throws Exception {
		menu(9);
		pick(3);
		pick(1); // (2)帮派邮件
		OptionMenu2Test.type("明晚攻城");
		menu(6); // (7) 邮件
		pick(1); // (2) 收件箱
		idle();
		assertEquals(51, s.getGameState());
		Harness.key(-5);
		pick(0); // (1)查看: the welcome mail
		idle();
		Harness.key(-5);
		pick(1); // (2)提取附件: its gold
		box(19);
		assertEquals(0L, s.getMailPanel().attachGold);
		Harness.key(-7);
		Harness.key(-2);
		Harness.key(-5);
		pick(0);
		idle();
		assertEquals("明晚攻城", s.getMailPanel().content);
		Harness.key(-5);
		pick(2); // (3)删除
		box(19);
		toMap();
		// 写信 to 云中鹤, an item attached and back unsent: 导航 still finds the map's NPCs.
		menu(6);
		pick(0); // (1) 写信
		pick(0); // (1) friends
		Harness.waitFor("the friends", () -> s.getGameState() == 56 && !GameScreen.waitingReply);
		Harness.key(-5);
		OptionMenu2Test.type(); // recipient and title as the friend list filled them
		Harness.waitFor("the letter", () -> s.getGameState() == 51 && !GameScreen.waitingReply);
		Harness.key(-6);
		pick(2); // (3)添加附件
		Harness.waitFor("the bag", () -> s.getGameState() == 34 && !GameScreen.waitingReply);
		Harness.key(-5);
		Harness.waitFor("the letter", () -> s.getGameState() == 51);
		toMap();
		menu(8); // (9) 导航
		pick(1); // (2) NPC
		Harness.waitFor("the NPC list", () -> s.getGameState() == 49);
		toMap();
	}

	/** Left, before the item's reply comes: the keys wait, and the reply clears the item's slot. */
	@Test
	public void da_mailItemTakenWhileTheCursorMoves() throws Exception {
		menu(6);
		pick(1);
		idle();
		Harness.key(-5);
		pick(0); // the welcome mail: its item is left
		idle();
		Harness.key(-4); // the item's slot
		MailWindow m = s.getMailPanel();
		Harness.onEventThread(() -> {
			m.handleDetailCommand(1);
			m.keyPressed(-3);
		});
		box(19);
		assertEquals(1, m.cursor);
		assertEquals(null, m.attachments[0]);
		Harness.key(-7);
		toMap();
	}

	@Test
	public void e_mentorAndTeamJoinedThenLeft() throws Exception {
		menu(7); // (8) 师徒
		assertEquals(52, s.getGameState());
		toMap();
		Message teams = new Message(20104);
		teams.writeByte((byte) 1);
		teams.writeLong(77L);
		teams.writeString("云中鹤");
		teams.writeByte((byte) 12);
		teams.writeByte((byte) 2);
		teams.writeString("洛阳");
		s.messageQueue.enqueue(new Message(20104, teams.toBytes()));
		Harness.waitFor("the team list", () -> s.getGameState() == 65);
		Harness.key(-5); // join: applied; the leader agrees
		box(19);
		toMap();
		menu(4); // (5) 队伍
		assertEquals(2, s.saveRecords.length);
		Harness.key(-6);
		pick(2); // (3)队长: only the leader may
		box(19);
		Harness.key(-6);
		pick(4); // (5)离队
		Harness.waitFor("left", () -> s.saveRecords == null && s.getGameState() == 30);
		box(19);
	}

	/** Opens 好友 and picks row n of the menu of its first friend, 云中鹤, who is online. */
	static void friend(int n) throws Exception {
		menu(5);
		Harness.key(-5);
		pick(n);
	}

	static String boxText() throws Exception {
		WorkshopTest.s = s;
		return WorkshopTest.boxText();
	}

	/** Flowers raise the 好感度; a teleport to him uses up the one scroll, the next asks for the mall. */
	@Test
	public void f_flowersAndTeleportToTheOnlineFriend() throws Exception {
		friend(9); // (0)送花
		idle();
		pick(0);
		assertEquals("鲜花已经送到对方手上,对方好感度增加!", boxText());
		toMap();
		friend(8); // (9)瞬移
		Harness.waitFor("the map again", () -> s.getGameState() == 30 && !s.mapData.isLoading() && s.player.colIndex == 10);
		friend(8);
		Harness.waitFor("the mall prompt", () -> s.messageBox.getType() == 29);
		Harness.key(-7);
		assertEquals(1, ((NoticeRecord[]) get(s.getFriendPanel(), "friends"))[0].favor);
		toMap();
	}

	/** Invited, he joins a team the player leads: the loot mode is set and kept, a shared-bag item is shared out. */
	@Test
	public void g_teamLedAfterAnInvite() throws Exception {
		friend(2); // (3)组队
		toMap();
		menu(4); // (5) 队伍
		TeamPanel2 t = s.getTeamMemberPanel();
		assertTrue(t.selfMember.leader);
		for (int i = 0; i < 3; i++)
			Harness.key(-2); // past the members to the loot modes: the second
		Harness.key(-5);
		box(19);
		Harness.key(-4); // the shared bag
		Harness.key(-5);
		idle();
		Harness.key(-5); // its first item, to the member below the player
		Harness.key(-2);
		Harness.key(-6);
		box(19);
		assertEquals(1, ((Object[]) get(t, "items")).length);
		Harness.key(-7);
		Harness.key(-7);
		menu(4);
		assertEquals(2, get(s.getTeamMemberPanel(), "distributeMode"));
		Harness.key(-6);
		pick(4); // (5)离队
		box(19);
	}

	/**
	 * A removal of someone not in the team leaves it whole; an emptied shared bag takes keys and taps; the team shrunk
	 * to the player closes the panel from the bag.
	 */
	@Test
	public void ga_emptySharedBagThenTheTeamShrinks() throws Exception {
		friend(2);
		toMap();
		menu(4);
		TeamPanel2 t = s.getTeamMemberPanel();
		Message gone = new Message(20438);
		gone.writeLong(77L);
		t.handleTeamEvent(new Message(20438, gone.toBytes()), (byte) 5);
		assertEquals(2, s.saveRecords.length);
		box(19);
		for (int i = 0; i < 3; i++)
			Harness.key(-2);
		Harness.key(-5);
		box(19);
		Harness.key(-4);
		Harness.key(-5);
		idle();
		for (int i = 0; i < 2; i++) { // both items to him
			Harness.key(-5);
			Harness.key(-2);
			Harness.key(-6);
			box(19);
		}
		t.onKey(-5);
		t.onKey(-6); // nothing to share out
		Harness.key(-7);
		Harness.key(-5); // the bag again: none
		idle();
		t.onKey(-2);
		t.onPointer(30, 60);
		t.onKey(-5);
		t.onKey(-6);
		assertTrue((Boolean) get(t, "showBagPanel"));
		Message kick = GameClientBase.newPacket(10436);
		kick.writeLong(s.saveRecords[1].roleId);
		s.gameLogic.sendPacket(kick);
		Harness.waitFor("the map", () -> s.getGameState() == 30);
		box(19);
	}

	/** After 拜师 and 收徒 the mentor rows list him as master and as apprentice; leaving and expelling remove the rows. */
	@Test
	public void h_mentorRows() throws Exception {
		friend(6); // (7)拜师
		box(19);
		friend(7); // (8)收徒
		box(19);
		menu(7); // (8) 师徒
		assertEquals(2, ((Object[]) get(s.getMentorPanel(), "members")).length);
		Harness.key(-5);
		pick(3); // (4)申请脱离
		assertEquals("脱离师傅成功", boxText());
		menu(7);
		Harness.key(-5);
		pick(3); // (4)清理
		assertEquals("清理门户成功", boxText());
		assertEquals(0, ((Object[]) get(s.getMentorPanel(), "members")).length);
		toMap();
	}

	/** Of two apprentices the last is cleaned: the cursor is on the one left. */
	@Test
	public void ha_mentorLastRowCleaned() throws Exception {
		menu(7);
		Message rows = new Message(20446);
		rows.writeByte((byte) 0);
		rows.writeInt(20);
		rows.writeByte((byte) 0);
		rows.writeShort((short) 2);
		for (long id = 5; id <= 6; id++) {
			rows.writeLong(0L);
			rows.writeLong(id);
			rows.writeString("徒弟" + id);
			rows.writeBoolean(true);
		}
		s.messageQueue.enqueue(new Message(20446, rows.toBytes()));
		Harness.waitFor("the rows", () -> ((Object[]) get(s.getMentorPanel(), "members")).length == 2);
		Harness.key(-2);
		Message cleaned = new Message(20450);
		cleaned.writeByte((byte) 1);
		cleaned.writeLong(6L);
		s.messageQueue.enqueue(new Message(20450, cleaned.toBytes()));
		assertEquals("清理门户成功", boxText());
		assertEquals(0, get(s.getMentorPanel(), "selectedMember"));
		toMap();
		Message left = new Message(20449); // (4)申请脱离 closes the screen before its reply
		left.writeByte((byte) 1);
		left.writeLong(5L);
		s.getMentorPanel().onLeaveMasterResult(new Message(20449, left.toBytes()));
		box(11);
	}

	/** Star on an option that wraps to two rows picks it. */
	@Test
	public void i_starOnAWrappedOption() throws Exception {
		Message page = new Message(20101);
		page.writeByte((byte) 1);
		page.writeBoolean(false);
		page.writeByte((byte) 99);
		page.writeString("任务");
		page.writeString("");
		page.writeByte((byte) 1);
		page.writeString("这是一个很长很长的任务名字,它在屏幕上要占两行才能放得下");
		page.writeByte((byte) 99);
		page.writeByte((byte) 2);
		s.messageQueue.enqueue(new Message(20101, page.toBytes()));
		// The state turns 40 before the rows are built: the star waits for the page's own rows.
		MessageListPanel list = s.getMessageListPanel();
		Harness.waitFor("the page", () -> s.getGameState() == 40 && get(list, "items") != null
				&& ((RecordEntry[]) get(list, "items"))[0].text.startsWith("这是"));
		Harness.key(42);
		Harness.waitFor("the map", () -> s.getGameState() == 30);
	}
}
