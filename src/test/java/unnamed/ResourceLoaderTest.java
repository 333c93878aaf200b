package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Animation .d files: frames, parts and the hold count that paces them. */
public class ResourceLoaderTest {
	@Test
	public void parsesFramesAndPlaysThemByHoldCount() {
		byte[] d = { 2, // two frames
				7, 1, 5, 1, -8, -24, (byte) 200, 0, 16, 24, // image 7, held twice, kind 5, one part
				0, 7, 0 }; // second frame: image carried over, kind 7, no parts
		Animation a = ResourceLoader.parseResource(d);
		assertEquals(2, a.frameCount());
		Unit first = a.getFrame(0);
		assertEquals(7, a.getFrame(1).getImageId());
		assertEquals(5, first.getKind());
		UnitItem part = first.items[0];
		assertEquals(-24, part.y);
		assertEquals(200, part.srcX);
		assertEquals(24, part.height);
		assertFalse(a.drawFrameWith(0, 0, null, null)); // hold count 1: drawn twice
		assertTrue(a.drawFrameWith(0, 0, null, null));
		assertEquals(7, a.currentFrame().getKind());
		a.drawFrameWith(0, 0, null, null);
		assertTrue(a.isFinished());
	}

	@Test
	public void readsAFrameOf200PartsAndNoFileAsNull() {
		byte[] d = new byte[5 + 200 * 6];
		d[0] = 1; // one frame: image 0, no hold, kind 0,
		d[4] = (byte) 200; // 200 parts
		assertEquals(200, ResourceLoader.parseResource(d).getFrame(0).items.length);
		assertNull(new ResourceLoader().loadResource("/action/none.d"));
	}
}
