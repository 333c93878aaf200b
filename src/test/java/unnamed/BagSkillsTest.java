package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import cn.jalbevik.mgup.client.GameClientBase;
import cn.jalbevik.mgup.client.Message;
import cn.jalbevik.spacetime.control.GameScreen;
import cn.jalbevik.spacetime.control.Harness;
import cn.jalbevik.spacetime.control.InputForm;

/** From the map: bag, auto battle, attributes, skills, their keys and combo, loot, revive item, player view, PK mode and settings. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BagSkillsTest {
	static GameScreen s;

	static void at(final int state) throws Exception {
		Harness.waitFor("state " + state, () -> s.getGameState() == state && !GameScreen.waitingReply);
	}

	/** Row n of the map menu. */
	static void open(int n) throws Exception {
		s = GameMapTest.inWorld();
		Harness.key(-6);
		for (int i = 0; i < n; i++) Harness.key(-2);
		Harness.key(-5);
	}

	static Object get(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Row n of the bag; null while a reply's list is being filled (DealMenu sets the array first). */
	static Sprite item(int row) throws Exception {
		return ((Sprite[]) get(s.dealMenu, "items"))[row];
	}

	static void type(String text) throws Exception {
		Harness.waitFor("the form", () -> s.gameLogic.inputForm.isShown());
		InputForm f = s.gameLogic.inputForm;
		((TextField) f.get(0)).setString(text);
		Field ok = InputForm.class.getDeclaredField("confirmCommand");
		ok.setAccessible(true);
		f.commandAction((Command) ok.get(null), f);
	}

	/** The skill panel, where the class's first skill may be learned, opens the shortcut screen. */
	static PlayerStats shortcuts(boolean learn) throws Exception {
		open(2);
		at(33);
		final PlayerStats first = s.gameMap.slots[s.gameMap.slotOffset];
		if (learn) {
			Harness.key(-5);
			Harness.waitFor("learned", () -> !GameScreen.waitingReply && first.count == 1);
		}
		Harness.key(-6);
		Harness.key(-5); // (1) 快捷键
		at(36);
		return first;
	}

	/** The key given leaves the shortcut screen for the skill panel, and that for the map. */
	static int backToTheMap(int key) throws Exception {
		Harness.key(key);
		at(33);
		Harness.key(-7);
		at(30);
		return wolves();
	}

	/** The HP left to the map's two wolves; a dead one is gone. */
	static int wolves() {
		int hp = 0;
		for (int id = 4; id < 6; id++) {
			MapBlock wolf = MapDataTest.find(s.mapData, id);
			hp += wolf == null ? 0 : wolf.hp;
		}
		return hp;
	}

	static void boxShown() throws Exception {
		Harness.waitFor("a message box", () -> s.messageBox.isVisible());
		while (s.messageBox.isVisible()) Harness.key(-5);
	}

	@Test
	public void a_bagUseEquipDropEngraveRename() throws Exception {
		open(0);
		at(34);
		int count = item(0).count;
		Harness.key(-5);
		Harness.key(49); // (1) 使用
		Harness.waitFor("one used", () -> !GameScreen.waitingReply && item(0) != null && item(0).count == count - 1);
		Harness.key(-2);
		Harness.key(-5);
		Harness.key(49); // (1) 装备
		Harness.waitFor("worn", () -> !GameScreen.waitingReply && item(1) != null && item(1).locked);
		Harness.key(-5);
		Harness.key(50); // (2) 丢弃: worn things stay
		boxShown();
		Harness.key(-5);
		Harness.key(51); // (3) 铭刻
		type("龙");
		Harness.waitFor("engraved", () -> !GameScreen.waitingReply && item(1) != null && item(1).spriteName.indexOf("<龙>") > 0);
		Harness.key(-2);
		Harness.key(-5);
		Harness.key(49); // 改名卡
		type("newname");
		Harness.waitFor("renamed", () -> "newname".equals(s.player.name));
		boxShown();
		Harness.key(-7);
		at(30);
		assertNull(s.dealMenu);
	}

	@Test
	public void b_autoBattle() throws Exception {
		open(10);
		at(78);
		Harness.key(-6); // no action set yet
		boxShown();
		Harness.key(50);
		Harness.key(-4);
		Harness.key(-5); // the HP item from the bag
		at(34);
		Harness.key(-5);
		at(78);
		assertNotNull(get(s.autoBattleScreen, "hpItem"));
		Harness.key(53);
		Harness.key(-5);
		at(35);
		Harness.key(-5); // 普通攻击
		at(78);
		Harness.key(-6);
		Harness.waitFor("auto battle", () -> s.gameMap.autoBattle);
		s.gameMap.stopAuto();
	}

	@Test
	public void c_attributesAndSkills() throws Exception {
		open(1);
		at(32);
		int free = (Integer) get(s.attributePanel, "freePoints");
		Harness.key(-4);
		Harness.key(-5);
		Harness.waitFor("points added", () -> !GameScreen.waitingReply && (Integer) get(s.attributePanel, "freePoints") == free - 1);
		Harness.key(-7);
		final PlayerStats first = shortcuts(true);
		Harness.key(-4);
		assertEquals(-10 - s.gameMap.slotOffset, s.shortcuts[0][0]);
		Harness.key(-5);
		at(33);
		Harness.key(-6);
		Harness.key(-2);
		Harness.key(-5); // (2) 洗点
		Harness.waitFor("washed", () -> !GameScreen.waitingReply && first.count == 0);
		assertEquals(0, s.shortcuts[0][0]);
		Harness.key(-7);
		at(30);
	}

	/** A drop at the player's cell, and its loot menu opened. */
	static void lootMenu() throws Exception {
		s = GameMapTest.inWorld();
		s.mapData.handleMessage20701(MapDataDropsTest.drops(1, 900, s.player.colIndex, s.player.rowIndex));
		Harness.key(-5);
		at(31);
	}

	@Test
	public void d_lootAndReviveItem() throws Exception {
		lootMenu();
		Harness.key(-5); // 全部拾取
		at(30);
		assertFalse(s.messageBox.isVisible());
		s.mapData.removeActor((short) 900);
		s.gameMap.onPlayerDead();
		Harness.key(-2);
		Harness.key(-5); // 道具复活
		at(39);
		Harness.key(-5);
		Harness.waitFor("alive", () -> s.player.state == 0 && !s.gameMap.reviveMenuVisible);
	}

	/** The revive item menu after the loot menu was closed: a tap hits its own row, and its title row is never chosen. */
	@Test
	public void d_useMenuTapsAfterTheLootMenu() throws Exception {
		lootMenu();
		Harness.waitFor("the loot's tap areas", () -> get(s.itemMenu, "items") != null && get(s.itemMenu, "hitBoxes") != null);
		Harness.key(-7); // closed, nothing picked
		s.mapData.removeActor((short) 900);
		s.gameMap.onPlayerDead();
		Harness.key(-2);
		Harness.key(-5); // 道具复活
		at(39);
		Harness.waitFor("the use menu's tap areas", () -> get(s.itemMenu, "items") != null && get(s.itemMenu, "hitBoxes") != null);
		int lh = UiConfig.lineHeight, x = GameScreen.getScreenWidth() >> 1;
		int top = (GameScreen.getScreenHeight() - (20 + 4 * lh) >> 1) + 5 + lh / 2; // the middle of the title row of 3
		Harness.tap(x, top + 2 * lh); // the second item
		assertEquals(2, get(s.itemMenu, "cursor"));
		Harness.tap(x, top);
		Harness.tap(x, top);
		assertEquals(39, s.getGameState());
		Harness.key(-5);
		Harness.waitFor("alive", () -> s.player.state == 0 && !s.gameMap.reviveMenuVisible);
	}

	@Test
	public void e_viewPlayerPkAndSettings() throws Exception {
		s = GameMapTest.inWorld();
		for (long id : new long[] { 1, 100000 }) { // nobody, then a stand-in role
			Message m = GameClientBase.newPacket(10443);
			m.writeLong(id);
			s.gameLogic.sendPacket(m);
			s.setGameState((byte) 48);
			GameScreen.waitingReply = true;
			Harness.waitFor("the reply", () -> !GameScreen.waitingReply);
		}
		boxShown(); // 1 is not online
		assertNotNull(get(s.skillPanel, "lines"));
		Harness.key(-7);
		at(30);
		open(11);
		Harness.key(-2);
		Harness.key(-5);
		Harness.waitFor("PK mode 2", () -> s.player.rank == 2);
		boxShown();
		Harness.key(-7);
		open(12);
		boolean names = s.gameLogic.saveData.flags[0];
		Harness.key(-5);
		assertEquals(!names, s.gameLogic.saveData.flags[0]);
		Harness.key(-7);
		at(30);
	}

	@Test
	public void f_fullBagKeepsTheLootLeft() throws Exception {
		s = GameMapTest.inWorld();
		Message m = new Message(20705);
		m.writeShort((short) 0); // no gold row
		m.writeByte((byte) 2);
		for (int id = 7; id < 9; id++) {
			m.writeLong(id);
			m.writeString("药");
			m.writeByte((byte) 1);
			m.writeByte((byte) 1);
			m.writeByte((byte) 1);
		}
		s.itemMenu.loadPickupItems(new Message(20705, m.toBytes()));
		s.itemMenu.handlePickup(-2);
		s.itemMenu.handlePickup(-2); // on the last row
		Message r = new Message(20707);
		r.writeByte((byte) 2); // bag full, item 8 left
		r.writeByte((byte) 1);
		r.writeLong(8);
		s.itemMenu.applyItemUpdate(new Message(20707, r.toBytes()), true);
		Sprite[] left = (Sprite[]) get(s.itemMenu, "items");
		assertEquals(2, left.length);
		assertEquals(8, left[1].spriteId);
		s.itemMenu.handlePickup(35); // the detail of the row under the cursor
		s.itemMenu.handlePickup(-7);
		boxShown();
	}

	/** The 战士's first skill on key 1 goes out as that skill (60), not as the normal attack (40). */
	@Test
	public void g_keyOneCastsTheFirstSkill() throws Exception {
		shortcuts(true);
		Harness.key(-4);
		final int hp = backToTheMap(-5);
		Harness.key(49);
		Harness.waitFor("the hit", () -> wolves() != hp);
		assertEquals(hp - 60, wolves());
	}

	/** A combo of two skills set on the shortcut screen's 组合技 row goes out with one '*'. */
	@Test
	public void h_comboCastWithStar() throws Exception {
		shortcuts(false);
		Harness.key(-1); // *键:组合技, below 键8
		Harness.key(-5);
		Harness.key(-4);
		Harness.key(-2);
		Harness.key(-4);
		Harness.key(-7);
		final int hp = backToTheMap(-7);
		Harness.key(42);
		Harness.waitFor("both skills' hits", () -> wolves() <= hp - 100);
	}
}
