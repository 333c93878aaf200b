package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A number key past the last entry is ignored; one within the list picks and closes the menu. */
public class MenuTest {
	@Test
	public void numberKeyPicks() {
		Menu menu = new Menu();
		menu.show(new String[] { "(1) a", "(2) b" }, (byte) 99, false, true);
		menu.keyPressed(51);
		assertTrue(menu.isVisible());
		menu.keyPressed(50);
		assertFalse(menu.isVisible());
	}
}
