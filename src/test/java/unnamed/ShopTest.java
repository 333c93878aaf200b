package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import cn.jalbevik.mgup.client.GameClientBase;
import cn.jalbevik.mgup.client.Message;
import cn.jalbevik.spacetime.control.GameScreen;
import cn.jalbevik.spacetime.control.Harness;

/** The NPC shop, the mall with card top-up (answered unpaid) and the warehouse, each from the guide NPC's row. */
public class ShopTest {
	static GameScreen npc(int row, final int state) throws Exception {
		final GameScreen s = GameMapTest.inWorld();
		Message m = GameClientBase.newPacket(10101); // as MessageListPanel.openItem sends a chosen row
		m.writeInt(s.player.objectId);
		m.writeByte((byte) row);
		m.writeString("");
		s.gameLogic.sendPacket(m);
		Harness.waitFor("state " + state, () -> s.getGameState() == state && !GameScreen.waitingReply);
		return s;
	}

	/** Waits for the box of this type and answers it with the key. */
	static void box(final GameScreen s, final int type, int key) throws Exception {
		Harness.waitFor("box " + type, () -> s.messageBox.getType() == type);
		Harness.key(key);
	}

	static void keys(int... keys) throws Exception {
		for (int k : keys) Harness.key(k);
	}

	/** The NPC shop's buy list, shown. */
	static ShopMenu buyList(GameScreen s) throws Exception {
		final ShopMenu shop = s.getShopMenu();
		keys(-5);
		list(shop);
		return shop;
	}

	@Test
	public void shopBuysRepairsAndSells() throws Exception {
		final GameScreen s = npc(1, 43);
		final ShopMenu shop = buyList(s);
		keys(-5, 50, -5); // buy the first item, 12 of it
		box(s, 19, -7);
		keys(-7, -2, -2, -5); // the piece repair list: the broken sword first
		list(shop);
		Harness.key(-5);
		box(s, 22, -5); // its cost, accepted
		box(s, 19, -7);
		assertFalse(shop.items[0].mirrored);
		keys(-7, -1, -5); // the sell list
		list(shop);
		Harness.key(-5);
		box(s, 36, -5);
		Harness.waitFor("the sword sold", () -> shop.items[0] == null);
		keys(-7, -7);
		assertEquals(30, s.getGameState());
	}

	@Test
	public void buyListPagesPastOneGrid() throws Exception {
		final GameScreen s = npc(1, 43);
		final ShopMenu shop = buyList(s);
		final Message m = new Message(20901);
		m.writeInt(100);
		m.writeByte((byte) 50); // more than a 9x5 grid
		for (int i = 0; i < 50; i++) {
			m.writeLong(500 + i);
			m.writeByte((byte) 1);
			m.writeByte((byte) 1);
			m.writeString("药");
			m.writeByte((byte) 1);
			m.writeByte((byte) 1);
		}
		Harness.onEventThread(() -> shop.readItems(new Message(20901, m.toBytes())));
		keys(35);
		assertEquals(1, field(shop, "page"));
		keys(-7, -7);
	}

	static void list(final ShopMenu shop) throws Exception {
		Harness.waitFor("the item grid", () -> shop.items != null && !GameScreen.waitingReply);
	}

	@Test
	public void mallIsUnpaidAndCardTopupRefused() throws Exception {
		final GameScreen s = npc(2, 43);
		keys(-5); // the first mall
		Harness.waitFor("its goods", () -> s.getGameState() == 44 && s.getShopMenu().items != null && !GameScreen.waitingReply);
		keys(-5, -5); // one of the first item
		box(s, 55, -5); // unpaid: recharge now
		assertEquals(79, s.getGameState());
		keys(-1, -5); // this account's card top-up
		Harness.waitFor("the card list", () -> s.getGameState() == 74);
		keys(-5);
		Harness.waitFor("the card form", () -> s.getGameState() == 72);
		keys(-6); // no card number yet: refused before sending
		box(s, 19, -7);
		keys(49, 50, -2, 51, 52, -2, -5, -5, -6);
		box(s, 11, -7); // the stand-in's unpaid answer
		assertEquals(30, s.getGameState());
		assertEquals("5050", PasswordEncoder.encode("ab", "12"));
	}

	/** Back from a card type above 30 (amount only), the next card form starts on its first box again. */
	@Test
	public void cardFormAfterAnAmountOnlyType() throws Exception {
		final GameScreen s = GameMapTest.inWorld();
		final TopupScreen t = s.getTopupScreen();
		Harness.onEventThread(() -> t.open(1)); // this account's card top-up
		Harness.waitFor("the card list", () -> s.getGameState() == 74 && !GameScreen.waitingReply);
		((byte[]) field(t, "itemCodes"))[0] = 31;
		keys(-5);
		Harness.waitFor("its form", () -> s.getGameState() == 72);
		keys(-7, -2, -5); // back, the second card type
		Harness.waitFor("the card form", () -> s.getGameState() == 72);
		keys(-2, -2, -5); // down to the amount
		assertEquals(true, field(t, "popupOpen"));
		keys(-7, -7, -7, -7);
		assertEquals(30, s.getGameState());
	}

	@Test
	public void warehouseTakesAnItemAndStoresMoney() throws Exception {
		final GameScreen s = npc(3, 76);
		final Warehouse w = s.warehouse;
		keys(-5, 50, -5); // (2) take one of the three out
		box(s, 19, -7);
		assertEquals(2, ((Sprite[]) field(w, "items"))[0].count);
		keys(-2, -2, -2, -5, 50, 53, 48, -5); // the money slot: (2) put 50 in
		box(s, 19, -7);
		Harness.waitFor("50 stored", () -> ((int[]) field(w, "money"))[0] == 50);
		s.warehouse = new Warehouse((byte) 1); // as GuildPanel opens the guild store
		Harness.waitFor("the guild store", () -> !GameScreen.waitingReply && field(s.warehouse, "items") != null);
		keys(-5, 49, 49, -5); // (1) buy one
		box(s, 19, -7);
		assertNull(((Sprite[]) field(s.warehouse, "items"))[0]);
		keys(-7);
	}

	static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
