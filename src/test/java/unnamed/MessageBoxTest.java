package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Boxes queue in order; a notice closes on either soft key, a question closes on cancel without acting. */
public class MessageBoxTest {
	@Test
	public void noticeThenQuestionInTurn() {
		MessageBox box = new MessageBox();
		box.show("t", "saved", (byte) 19);
		box.show(null, "back to login?", (byte) 17);
		assertEquals(19, box.getType());
		box.keyPressed(-7);
		assertEquals(17, box.getType());
		box.keyPressed(-7);
		assertFalse(box.isVisible());
		assertEquals(-1, box.getType());
	}
}
