package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import cn.jalbevik.spacetime.control.GameScreen;
import cn.jalbevik.spacetime.control.Harness;

/** The NPC's workshop: drill (68), inlay (69), refine (71), copper smelting, escort and casting (81). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorkshopTest {
	static GameScreen s;

	/** Walks to the NPC and picks the named row of its dialog. */
	static void npc(String option, final int state) throws Exception {
		NpcTravelTest.talk(option);
		s = NpcTravelTest.s;
		at(state);
	}

	static void at(final int state) throws Exception {
		Harness.waitFor("state " + state, () -> s.getGameState() == state && !GameScreen.waitingReply);
	}

	static Object get(Object o, String name) throws Exception {
		return SocialTest.get(o, name);
	}

	static Graphics g() {
		return Image.createImage(GameScreen.getScreenWidth(), GameScreen.getScreenHeight()).getGraphics();
	}

	/** Opens the screen's menu and picks row n. */
	static void menu(int n) throws Exception {
		Harness.key(-5);
		for (int i = 0; i < n; i++) Harness.key(-2);
		Harness.key(-5);
	}

	/** Calls the screen's own handler on the event thread and throws here what it throws there. */
	static void call(final Harness.Action action) throws Exception {
		final Exception[] thrown = { null };
		Harness.onEventThread(() -> {
			try {
				action.run();
			} catch (Exception e) {
				thrown[0] = e;
			}
		});
		if (thrown[0] != null) throw thrown[0];
	}

	static void digits(String d) throws Exception {
		for (int i = 0; i < d.length(); i++) Harness.key(d.charAt(i));
	}

	static void boxShown() throws Exception {
		Harness.waitFor("a message box", () -> s.messageBox.isVisible());
		while (s.messageBox.isVisible()) Harness.key(-5);
	}

	@Test
	public void a_drill() throws Exception {
		npc("装备打孔", 68);
		unnamed.GameScreen d = s.getDrillScreen();
		Harness.key(-3); // catalyst slot 3, empty
		call(() -> d.handleCommand(42)); // the text key asks nothing for an empty catalyst slot
		assertFalse(GameScreen.waitingReply);
		menu(0); // (1) Loại bỏ
		boxShown();
		Harness.key(-4); // back to the grid
		menu(0); // (1) Đặt the equipment
		final Sprite item = (Sprite) get(d, "selectedItem");
		Harness.key(-4);
		Harness.key(-4);
		d.render(g());
		menu(0); // one catalyst of two
		assertEquals(1, ((Sprite[]) get(d, "items"))[2].count);
		int funds = (Integer) get(d, "funds");
		menu(1); // (2) Khoan: the cost is asked first
		Harness.waitFor("the cost", () -> s.messageBox.getType() == 39);
		Harness.key(-5);
		Harness.waitFor("drilled", () -> !GameScreen.waitingReply && item.level == 1);
		assertEquals(funds - 10, get(d, "funds"));
		assertNull(get(d, "attachedItems"));
		boxShown();
		Harness.key(-7);
		at(30);
	}

	@Test
	public void b_inlayAndRemove() throws Exception {
		npc("宝石镶嵌", 69);
		final MosaicScreen m = s.getMosaicScreen();
		Harness.key(-3); // the empty gem slot: the text button asks nothing
		call(() -> m.handleAction(42));
		assertFalse(GameScreen.waitingReply);
		Harness.key(-4);
		menu(1); // (2) khảm with nothing placed
		boxShown();
		menu(0); // the equipment
		Harness.key(-4);
		m.paint(g());
		menu(0); // one gem of three
		assertEquals(2, ((Sprite[]) get(m, "items"))[1].count);
		final Sprite piece = (Sprite) get(m, "mosaicPiece");
		menu(1);
		Harness.waitFor("inlaid", () -> !GameScreen.waitingReply && piece.level == 1);
		assertNull(get(m, "gemPiece"));
		boxShown();
		menu(2); // (3) Chia: the gems come out
		Harness.waitFor("removed", () -> !GameScreen.waitingReply && s.messageBox.isVisible());
		boxShown();
		Harness.key(-7);
		at(30);
	}

	@Test
	public void c_refine() throws Exception {
		npc("装备精炼", 71);
		final RefineScreen2 r = s.getRefinePanel();
		Harness.key(-3); // the empty equipment slot: the text key asks nothing
		call(() -> r.onKeyAction(42));
		assertFalse(GameScreen.waitingReply);
		Harness.key(-4);
		menu(1); // (2) 精炼 with nothing placed
		boxShown();
		final Sprite[] items = (Sprite[]) get(r, "items");
		Harness.key(42); // the text of the equipment
		Harness.waitFor("its text", () -> !GameScreen.waitingReply && items[0].label.length() > 0);
		menu(0); // (1) 放上
		final int gold = (Integer) get(r, "gold"), cost = items[0].offsetX;
		menu(1);
		Harness.waitFor("the cost", () -> s.messageBox.getType() == 44);
		Harness.key(-5);
		Harness.waitFor("refined", () -> !GameScreen.waitingReply && items[0].level == 1);
		assertEquals(gold - cost, get(r, "gold")); // the cost confirmed, not the next level's
		boxShown();
		Harness.key(-7);
		at(30);
		assertNull(s.refinePanel);
	}

	@Test
	public void d_copperSmeltEscortCast() throws Exception {
		npc("铜矿冶炼", 81);
		final CopperSmeltPanel c = s.getSmeltPanel();
		final short copper = (Short) get(c, "copperCount");
		digits("40000"); // the fifth digit would not fit the request: 4000 ores are asked for
		c.drawPanel(g());
		Harness.key(-5);
		assertEquals("提炼的铜矿数量不足！", boxText());
		for (int i = 0; i < 4; i++) Harness.key(35);
		Harness.key(53); // 5 ores make no ingot
		c.drawPanel(g());
		Harness.key(-5);
		boxShown();
		Harness.key(48); // 50 ores make 5
		c.drawPanel(g());
		Harness.key(-5);
		Harness.waitFor("smelted", () -> !GameScreen.waitingReply && (Short) get(c, "copperCount") == copper + 5);
		boxShown();
		Harness.key(-7);
		at(30);
		npc("押运铜锭", 81);
		digits("40000");
		Harness.key(-5);
		assertEquals("押运一次性最多只能押运50个铜锭!", boxText());
		for (int i = 0; i < 4; i++) Harness.key(35);
		Harness.key(54);
		Harness.key(48); // 60: over 50, refused before sending
		Harness.key(-5);
		boxShown();
		Harness.key(35);
		Harness.key(35);
		Harness.key(50); // 2
		Harness.key(-5);
		Harness.waitFor("on the road", () -> s.getGameState() == 30 && s.smeltPanel == null);
		boxShown();
		npc("铸造金钱", 81);
		final CopperSmeltPanel k = s.getSmeltPanel();
		assertEquals(copper + 3, (short) (Short) get(k, "copperCount"));
		digits("40000");
		Harness.key(-5);
		assertEquals("没有足够的铜锭可以铸造金钱!", boxText());
		for (int i = 0; i < 4; i++) Harness.key(35);
		Harness.key(49);
		Harness.key(-5);
		Harness.waitFor("cast", () -> !GameScreen.waitingReply && (Short) get(k, "copperCount") == copper + 2);
		boxShown();
		Harness.key(-7);
		at(30);
	}

	/** Crafting (46/50): a recipe's text, a craft, and one whose materials the bag lacks. */
	@Test
	public void e_craft() throws Exception {
		npc("制作", 46);
		Harness.key(-5); // 回魔散: its text is asked for
		at(50);
		assertEquals("需要 金创药 x2", ((Sprite[]) get(s.craftPanel, "items"))[0].label);
		Harness.key(-5);
		assertEquals("制作成功,得到回魔散.", boxText());
		Harness.key(-7);
		at(46);
		Harness.key(-2); // 布衣 needs a 兽皮
		Harness.key(-5);
		at(50);
		Harness.key(-5);
		assertEquals("材料不足,无法制作布衣.", boxText());
		Harness.key(-7);
		Harness.key(-7);
		at(30);
	}

	static String boxText() throws Exception {
		Harness.waitFor("a message box", () -> s.messageBox.isVisible());
		String text = ((DialogInfo) get(s.messageBox, "current")).body;
		boxShown();
		return text;
	}
}
