package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import cn.jalbevik.spacetime.control.GameScreen;
import cn.jalbevik.spacetime.control.Harness;

/** The in-map screen: its menu opens a panel, a wolf is fought till it dies, the player dies and comes back. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameMapTest {
	static GameScreen inWorld() throws Exception {
		final GameScreen s = Harness.start();
		if (s.player == null) {
			new MapDataTest().mapLoadsAndThePlayerWalks();
		}
		Harness.waitFor("the map", () -> s.getGameState() == 30 && !s.mapData.isLoading());
		return s;
	}

	@Test
	public void a_menuOpensAttributes() throws Exception {
		final GameScreen s = inWorld();
		Harness.key(-6);
		assertTrue(s.menu.isVisible());
		Harness.key(50); // (2) 属性
		Harness.waitFor("the attribute panel with its stats", () -> s.getGameState() == 32 && !GameScreen.waitingReply);
		assertNotNull(s.attributePanel);
		Harness.key(-7);
		Harness.waitFor("back on the map", () -> s.getGameState() == 30);
	}

	/** The map's resource push leaves the travel map's hero icons (images 1 and 2) loaded from the jar. */
	@Test
	public void a_resourcesKeepTheTravelIcons() throws Exception {
		inWorld();
		assertNotNull(ImageCache.images[1]);
		assertNotNull(ImageCache.images[2]);
	}

	@Test
	public void b_wolfFoughtTillItDies() throws Exception {
		final GameScreen s = inWorld();
		final int exp = s.player.exp;
		Harness.key(48); // the nearest monster
		for (int i = 0; i < 60 && MapDataTest.find(s.mapData, 4) != null; i++) {
			Harness.key(-5); // walks up to it, then hits
			Thread.sleep(400);
		}
		assertEquals(null, MapDataTest.find(s.mapData, 4));
		assertEquals(exp + 50, s.player.exp);
		assertTrue(s.player.hp > 0);
	}

	@Test
	public void c_playerDiesAndComesBack() throws Exception {
		final GameScreen s = inWorld();
		final MapBlock wolf = MapDataTest.find(s.mapData, 5); // the other wolf, fought by tapping it
		for (int i = 0; i < 60 && !s.gameMap.reviveMenuVisible; i++) {
			Harness.tap(wolf.colIndex * 16 + 8 - s.player.originX + (GameScreen.getScreenWidth() >> 1),
					wolf.rowIndex * 16 + 8 - s.player.originY + (GameScreen.getScreenHeight() >> 1));
			Thread.sleep(400);
		}
		assertTrue(s.gameMap.reviveMenuVisible);
		assertNotNull(s.gameMap.corpse);
		Harness.key(-5); // 释放灵魂: a soul on this map, its body left behind
		Harness.waitFor("the soul", () -> s.getGameState() == 30 && s.gameMap.soulBody != null);
		Harness.key(35); // '#' walks back to the body
		Harness.waitFor("alive again", () -> s.player.state == 0 && s.gameMap.soulBody == null);
		assertEquals(100, s.player.hp);
	}

	/** The server goes away on the map: the box shows while it is away; once it is back, a confirm leads to the login list. */
	@Test
	public void d_serverGoneAndBack() throws Exception {
		final GameScreen s = inWorld();
		Class<?> stub = Class.forName("StubServer");
		stub.getDeclaredMethod("close").invoke(null);
		Harness.waitFor("the 网络断开 box", () -> s.messageBox.getType() == 1);
		stub.getDeclaredMethod("listen").invoke(null);
		Harness.key(-5);
		OptionMenu2Test.s = s;
		OptionMenu2Test.atState(2);
		OptionMenu2Test.pick(2); // 登录游戏
		OptionMenu2Test.atState(9);
		OptionMenu2Test.pick(0); // 快速登录
		OptionMenu2Test.atState(5);
		Harness.key(-5);
		Harness.waitFor("the world again", () -> s.loginPanel == null && s.getGameState() == 30 && "hero".equals(s.player.name));
	}
}
