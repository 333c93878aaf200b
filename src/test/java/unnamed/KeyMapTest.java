package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A key stored by the key setup (settings[0] = up) reads as the standard code; other keys pass unchanged. */
public class KeyMapTest {
	@Test
	public void storedKeyReadsAsStandard() {
		int[] settings = new int[20];
		settings[0] = 99;
		KeyMap.setKeyMap(settings);
		assertEquals(-1, KeyMap.onKeyPressed(99));
		assertEquals(-5, KeyMap.onKeyPressed(-5));
		KeyMap.setKeyMap(new int[20]);
	}
}
