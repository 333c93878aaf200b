package cn.jalbevik.mgup.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import cn.jalbevik.spacetime.control.GameScreen;
import cn.jalbevik.spacetime.control.Harness;
import cn.jalbevik.spacetime.control.InputForm;
import unnamed.MessageBox;

/**
 * Registering through the input form: the 2002/2004 requests carry the password as its MD5, and the 2504 frame that
 * MessageReader reads back gives the client the sequence id the stand-in keeps for the account; the channel comes from
 * the channel file, and an HTTP answer reaches its reader whole.
 */
public class LoginWireTest {
	/** The channel file as an editor saves it, with a line end; the MIDlet reads it at its start. */
	static final File CHANNEL = new File(new File(System.getProperty("midlet.jar")).getParentFile(), "test-classes/AgencyID.txt");

	@BeforeClass
	public static void channelFile() throws Exception {
		FileOutputStream out = new FileOutputStream(CHANNEL);
		out.write("1000\n".getBytes("UTF-8"));
		out.close();
	}

	@AfterClass
	public static void noChannelFile() {
		CHANNEL.delete();
	}

	static GameScreen loginScreen() throws Exception {
		final GameScreen s = Harness.start();
		while (s.getGameState() == 7 && !s.networkSetupDone) { // the first key may close the start-up notice
			Harness.waitFor("the network choice", () -> s.logoPlayed);
			Harness.key(-5);
		}

		Harness.waitFor("the login screen", () -> s.getGameState() == 2 && !GameScreen.waitingReply);
		return s;
	}

	@Test
	public void registerSendsMd5AndReadsSequenceId() throws Exception {
		final GameScreen s = loginScreen();
		InputForm f = s.gameLogic.inputForm;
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
		assertEquals(1000, s.gameLogic.getChannel());

		Harness.key(-7);
		Harness.waitFor("the login screen again", () -> s.getGameState() == 2);
	}

	/** An HTTP answer reaches the client byte for byte: a notice in Chinese, and a server list of more than 1 KB. */
	@Test
	public void httpAnswerArrivesWhole() throws Exception {
		final GameScreen s = loginScreen();
		final ServerSocket web = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		String list = "loginserverip=true=70";
		for (int i = 0; i <= 70; i++) {
			list += "=127.0.0.1=" + System.getProperty("stub.gamePort", "17001");
		}
		final String[] bodies = { "MGUP:maintenance=十点=十二点", list };
		new Thread(() -> {
			for (String body : bodies) {
				try (Socket c = web.accept()) {
					BufferedReader r = new BufferedReader(new InputStreamReader(c.getInputStream(), "ISO-8859-1"));
					for (String h = r.readLine(); h != null && h.length() > 0; h = r.readLine()) {
					}
					byte[] b = body.getBytes("UTF-8");
					c.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + b.length + "\r\n\r\n").getBytes("ISO-8859-1"));
					c.getOutputStream().write(b);
				} catch (IOException e) {
				}
			}
		}).start();
		String url = "http://127.0.0.1:" + web.getLocalPort() + "/gameips.php";

		new HttpRequestTask(url, MGUPMidlet.getInstance().connection, (short) -2);
		Harness.waitFor("the maintenance notice", () -> s.messageBox.isVisible());
		Field current = MessageBox.class.getDeclaredField("current"), body = current.getType().getDeclaredField("body");
		current.setAccessible(true);
		body.setAccessible(true);
		String notice = (String) body.get(current.get(s.messageBox));
		Harness.key(-5);
		assertTrue(notice, notice.endsWith("十点到十二点"));

		GameScreen.waitingReply = true;
		new HttpRequestTask(url, MGUPMidlet.getInstance().connection, (short) -2);
		Harness.waitFor("the server list read", () -> !GameScreen.waitingReply);
		web.close();
	}

	static Map<?, ?> stubMap(String name) throws Exception {
		Field f = Class.forName("StubServer").getDeclaredField(name);
		f.setAccessible(true);
		return (Map<?, ?>) f.get(null);
	}

}
