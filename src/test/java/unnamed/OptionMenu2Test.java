/*
 * Drives the login screens end to end on one shared GameScreen. JUnit runs the tests in name
 * order, so each test starts where the previous one left off: a_register creates the account, b
 * changes its password, c logs in with the new password, and d to f pick a server and zone, then
 * create and select a role. The helpers wait for a game state with no reply pending, choose list
 * rows by writing the private cursor, fill the input form's text fields, and close message boxes.
 * The last test sends a version check and expects cancel to end the program.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.TextField;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import cn.jalbevik.mgup.client.GameClientBase;
import cn.jalbevik.mgup.client.MGUPMidlet;
import cn.jalbevik.mgup.client.Message;
import cn.jalbevik.spacetime.control.GameScreen;
import cn.jalbevik.spacetime.control.Harness;
import cn.jalbevik.spacetime.control.InputForm;

/** The login screens against the stand-in, one account and one role carried through in order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OptionMenu2Test {
	/**
	 * Set by toLogin and never reset, so d_chooseServerAndZone onward reuse the screen that
	 * c_logIn left in state 3 and fail if run alone.
	 */
	static GameScreen s;

	static void atState(final int state) throws Exception {
		// Matching the state alone is not enough, because a request sent from that state may still
		// be unanswered and its reply could change the state again.
		Harness.waitFor("state " + state, () -> s.getGameState() == state && !GameScreen.waitingReply);
	}

	static void toLogin() throws Exception {
		s = Harness.start();
		// the first-run hint, then the network choice
		Harness.waitFor("the login", () -> {
			// Each poll that finds state 7 presses fire once, so the loop steps through every
			// screen in that state until the login list, state 2, appears.
			if (s.getGameState() == 7)
				Harness.key(-5);
			return s.getGameState() == 2 && !GameScreen.waitingReply;
		});
	}

	/** Puts the shown list's cursor on row n and picks it. */
	static void pick(final int n) throws Exception {
		final Field cursor = OptionMenu2.class.getDeclaredField("cursor");
		cursor.setAccessible(true);
		Harness.canvasShown();
		Harness.onEventThread(() -> {
			// Rows count from 0, so pick(3) chooses the fourth row; press and release run on the
			// event thread like a real keypress.
			cursor.setInt(s.loginPanel, n);
			s.keyPressed(-5);
			s.keyReleased(-5);
		});
	}

	/** Fills the input form's text fields in order and confirms. */
	static InputForm type(String... values) throws Exception {
		final InputForm f = s.gameLogic.inputForm;
		Harness.waitFor("the input form", () -> s.gameLogic.getDisplay().getCurrent() == f);
		// v advances only on TextFields, so other form items are skipped and values beyond the
		// last text field are ignored.
		for (int i = 0, v = 0; i < f.size() && v < values.length; i++)
			if (f.get(i) instanceof TextField)
				((TextField) f.get(i)).setString(values[v++]);
		final Field ok = InputForm.class.getDeclaredField("confirmCommand");
		ok.setAccessible(true);
		// The confirm command is a static field, read with get(null).
		Harness.onEventThread(() -> f.commandAction((Command) ok.get(null), f));
		// The pause lets the form react before callers inspect it, such as the checks that an
		// ImageItem now heads a refused form.
		Thread.sleep(200);
		return f;
	}

	static void boxShown(int type) throws Exception {
		Harness.waitFor("message box " + type, () -> s.messageBox.isVisible() && s.messageBox.getType() == type);
		// Fire is pressed until no box is visible, so boxes queued behind the awaited one are
		// closed too.
		while (s.messageBox.isVisible())
			Harness.key(-5);
	}

	@Test
	public void a_register() throws Exception {
		toLogin();
		pick(3);
		type("tester1", "abc123");
		atState(3); // registered, logged in, server list shown
		assertEquals("tester1", s.gameLogic.saveData.playerName);
		Harness.key(-7);
		atState(2);
	}

	@Test
	public void b_changePasswordAndBindPhone() throws Exception {
		toLogin();
		pick(5);
		atState(10);
		pick(0);
		type("tester1", "abc123", "abc456");
		boxShown(11);
		assertEquals("", s.gameLogic.saveData.password);
		pick(1);
		assertTrue(type("tester1", "abc456", "11111111111").get(0) instanceof ImageItem); // refused
		type("tester1", "abc456", "13800000001");
		boxShown(11);
		Harness.key(-7);
		atState(2);
	}

	@Test
	public void c_logIn() throws Exception {
		toLogin();
		s.gameLogic.saveData.password = "";
		pick(2);
		boxShown(11); // empty password refused
		s.gameLogic.saveData.password = "wrong1";
		pick(2);
		atState(9);
		pick(1);
		boxShown(4); // wrong password refused
		s.gameLogic.saveData.password = "abc456";
		atState(2);
		pick(2);
		atState(9);
		pick(1);
		atState(3);
	}

	@Test
	public void d_chooseServerAndZone() throws Exception {
		atState(3);
		Harness.key(-5);
		atState(4);
		Harness.key(-5);
		atState(6); // the new account has no role yet
	}

	@Test
	public void e_createRole() throws Exception {
		atState(6);
		Harness.key(-5);
		assertTrue(type("a b").get(0) instanceof ImageItem); // the form refuses the name
		type("GM1"); // the server refuses it
		Harness.key(-6);
		boxShown(11);
		Harness.key(-5);
		type("hero");
		Harness.key(-6);
		atState(5);
	}

	@Test
	public void f_selectRole() throws Exception {
		atState(5);
		Harness.key(-5);
		Harness.waitFor("the world", () -> s.player != null && "hero".equals(s.player.name) && s.loginPanel == null);
		Harness.waitFor("the marquee", () -> Marquee.hasMessages);
	}

	@Test
	public void g_versionErrorCancelEndsTheProgram() throws Exception {
		Message check = GameClientBase.newPacket(2001); // an edition the stand-in does not serve
		check.writeShort((short) 1);
		check.writeString("0.9.0");
		check.writeString("1000");
		s.gameLogic.sendPacket(check);
		Harness.waitFor("版本错误", () -> s.messageBox.isVisible() && s.messageBox.getType() == 2);
		// gameRunning is static and private, so it is read by reflection once cancel on the type-2
		// box has been pressed.
		final Field running = MGUPMidlet.class.getDeclaredField("gameRunning");
		running.setAccessible(true);
		Harness.key(-7);
		Harness.waitFor("the program's end", () -> !running.getBoolean(null));
	}
}
