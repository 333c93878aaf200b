package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import cn.jalbevik.mgup.client.Message;

/** Objects on the map are keyed by id: drops come at their cells, a new one with a known id replaces it, and they go. */
public class MapDataDropsTest {
	static Message drops(int n, int firstId, int col, int row) {
		Message m = new Message(20701);
		m.writeByte((byte) n);
		for (int i = 0; i < n; i++) {
			m.writeShort((short) (firstId + i));
			m.writeString("药" + i);
			m.writeByte((byte) col);
			m.writeByte((byte) row);
		}
		return new Message(20701, m.toBytes());
	}

	@Test
	public void dropsComeAndGo() {
		MapData map = new MapData();
		map.handleMessage20701(drops(20, 1, 3, 2)); // more than the 16 first slots
		map.handleMessage20701(drops(1, 5, 7, 6)); // id 5 again: moved, not doubled
		int count = 0;
		MapBlock five = null;
		for (int i = 0; i < map.objects.length; i++)
			if (map.objects[i] != null) {
				count++;
				five = map.objects[i].objectId == 5 ? (MapBlock) map.objects[i] : five;
			}
		assertEquals(20, count);
		assertEquals(7, five.colIndex);
		assertEquals(6 * 16 + 16, five.originY);
		map.removeActor((short) 5);
		map.handleMessage20703(null);
		for (int i = 0; i < map.objects.length; i++)
			assertNull(map.objects[i]);
	}
}
