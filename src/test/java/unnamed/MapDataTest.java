package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import cn.jalbevik.spacetime.control.GameScreen;
import cn.jalbevik.spacetime.control.Harness;

/** The world: the chosen role's map loads with the player and others; keys and taps walk; others come, move and go. */
public class MapDataTest {
	static MapBlock find(MapData map, int id) {
		for (int i = 0; i < map.objects.length; i++)
			if (map.objects[i] != null && map.objects[i].objectId == id)
				return (MapBlock) map.objects[i];
		return null;
	}

	@Test
	public void mapLoadsAndThePlayerWalks() throws Exception {
		final GameScreen s = Harness.start();
		if (s.player == null) {
			OptionMenu2Test login = new OptionMenu2Test();
			login.a_register();
			login.b_changePasswordAndBindPhone();
			login.c_logIn();
			login.d_chooseServerAndZone();
			login.e_createRole();
			login.f_selectRole();
		}
		Harness.waitFor("the map with a drop", () -> s.getGameState() == 30 && s.mapData != null
				&& !s.mapData.isLoading() && find(s.mapData, 6) != null && !GameScreen.waitingReply);
		final MapData map = s.mapData;
		assertEquals(map.mapId, map.currentMapId);
		assertSame(s.player, find(map, s.player.objectId));
		assertEquals(3, find(map, 4).objectType); // a monster, beside a player (2) and an NPC (3)
		assertEquals("村长", find(map, 3).name);

		Harness.key(-1); // up one cell; the wolf paces
		Harness.waitFor("a step up", () -> s.player.rowIndex == 9 && find(map, 4).colIndex == 15);
		Harness.key(-1); // into the wall across row 8: refused
		Harness.waitFor("the refusal", () -> find(map, 4).colIndex == 14 && s.player.rowIndex == 9);

		int x = 12 * 16 + 8 - s.player.originX + (GameScreen.getScreenWidth() >> 1);
		int y = 9 * 16 + 8 - s.player.originY + (GameScreen.getScreenHeight() >> 1);
		Harness.tap(x, y); // two cells right
		Harness.waitFor("the walk and the other player gone", () -> s.player.colIndex == 12 && find(map, 2) == null);
	}
}
