package cn.jalbevik.mgup.client;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.Map;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import cn.jalbevik.spacetime.control.GameScreen;
import cn.jalbevik.spacetime.control.Harness;
import cn.jalbevik.spacetime.control.InputForm;

/**
 * Registering through the input form: the 2002/2004 requests carry the password as its MD5, and the 2504 frame that
 * MessageReader reads back gives the client the sequence id the stand-in keeps for the account.
 */
public class LoginWireTest {
	@Test
	public void registerSendsMd5AndReadsSequenceId() throws Exception {
		final GameScreen s = Harness.start();
		while (s.getGameState() == 7 && !s.networkSetupDone) { // the first key may close the start-up notice
			Harness.waitFor("the network choice", () -> s.accountReady);
			Harness.key(-5);
		}

		Harness.waitFor("the login screen", () -> s.getGameState() == 2 && !GameScreen.waitingReply);
		InputForm f = s.gameLogic.handler;
		f.setMode("注册", (byte) 1, null);
		((TextField) f.get(0)).setString("wire1");
		((TextField) f.get(1)).setString("123456");
		Field ok = InputForm.class.getDeclaredField("confirmCommand");
		ok.setAccessible(true);
		f.commandAction((Command) ok.get(null), f);
		Harness.waitFor("the server list", () -> s.getGameState() == 3 && !GameScreen.waitingReply);

		Object acc = stubMap("accounts").get("wire1");
		Field pw = acc.getClass().getDeclaredField("pw");
		pw.setAccessible(true);
		assertEquals("E10ADC3949BA59ABBE56E057F20F883E", pw.get(acc));
		assertEquals(acc, stubMap("sessions").get(s.gameLogic.sequenceId));

		Harness.key(-7);
		Harness.waitFor("the login screen again", () -> s.getGameState() == 2);
	}

	static Map<?, ?> stubMap(String name) throws Exception {
		Field f = Class.forName("StubServer").getDeclaredField(name);
		f.setAccessible(true);
		return (Map<?, ?>) f.get(null);
	}

}
