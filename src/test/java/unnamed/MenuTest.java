package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A number key past the last entry is ignored; one within the list picks and closes the menu; 0 picks the tenth. */
public class MenuTest {
	@Test
	public void numberKeyPicks() {
		Menu menu = new Menu();
		menu.show(new String[] { "(1) a", "(2) b" }, (byte) 99, false, true);
		menu.keyPressed(51);
		assertTrue(menu.isVisible());
		menu.keyPressed(50);
		assertFalse(menu.isVisible());
		menu.show(new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "(0)" }, (byte) 99, false, true);
		menu.keyPressed(48);
		assertFalse(menu.isVisible());
	}
}
