package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Digits append, # deletes, and an empty or zero amount is not confirmed. */
public class InputBoxTest {
	@Test
	public void typesAnAmount() {
		InputBox box = new InputBox();
		box.open("count", (byte) 99, false, 5);
		box.keyPressed('1');
		box.keyPressed('2');
		box.keyPressed(35);
		assertEquals("51", box.text);
		box.keyPressed(35);
		box.keyPressed(35);
		box.keyPressed(-5);
		assertTrue(box.isOpen());
		box.keyPressed(-7);
		assertFalse(box.isOpen());
	}
}
