package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import org.junit.Test;

/** Walking: the path goes around blocked tiles, and each search starts afresh. */
public class PathFinderTest {
	// Tile 1 is blocked; the wall in column 1 leaves only row 2 open.
	static final byte[][] GRID = { { 0, 1, 0 }, { 0, 1, 0 }, { 0, 0, 0 } };

	static String cells(Vector path) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < path.size(); i++) {
			GridNode n = (GridNode) path.elementAt(i);
			b.append(n.x).append(',').append(n.y).append(' ');
		}
		return b.toString().trim();
	}

	@Test
	public void goesAroundTheWallAndBack() {
		PathFinder finder = new PathFinder(GRID, new byte[] { 1 });
		assertEquals("0,0 0,1 0,2 1,2 2,2 2,1 2,0", cells(finder.findPath(0, 0, 2, 0)));
		assertEquals("2,0 2,1 2,2 1,2 0,2 0,1 0,0", cells(finder.findPath(2, 0, 0, 0)));
	}

	@Test
	public void noPathIntoAWall() {
		assertNull(new PathFinder(GRID, new byte[] { 1 }).findPath(0, 0, 1, 0));
	}
}
