package cn.jalbevik.spacetime.control;

import java.io.File;
import java.io.FileOutputStream;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Starts StubServer and the MIDlet headless in MicroEmulator, once per test JVM, with the application
 * properties of the packaged jar; the tests then drive the program's own canvas.
 */
public final class Harness {
	private static GameScreen screen;

	public static synchronized GameScreen start() throws Exception {
		if (screen == null) {
			String game = System.getProperty("stub.gamePort", "17001");
			Class.forName("StubServer").getMethod("main", String[].class)
					.invoke(null, (Object) new String[] { game, System.getProperty("stub.httpPort", "17080") });
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", System.getProperty("stub.httpPort", "17080"));
			Manifest manifest = new JarFile(System.getProperty("midlet.jar")).getManifest();
			File jad = File.createTempFile("midlet", ".jad");
			FileOutputStream out = new FileOutputStream(jad);
			manifest.write(out);
			out.close();
			org.microemu.app.Headless.main(new String[] { "--propertiesjad", jad.getPath(), "--appclassloader",
					"system", manifest.getMainAttributes().getValue("MIDlet-1").split(",")[2] });
			waitFor("the canvas", () -> GameScreen.getInstance() != null);
			screen = GameScreen.getInstance();
		}
		return screen;
	}

	public interface Check {
		boolean holds() throws Exception;
	}

	/** Waits up to 20 seconds for the check; fails the test with the reason when it never holds. */
	public static void waitFor(String what, Check check) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			if (check.holds()) {
				return;
			}
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	public interface Action {
		void run() throws Exception;
	}

	/** Runs the action on the display's event thread, as the device delivers input: between paints. */
	public static void onEventThread(final Action action) throws Exception {
		final boolean[] done = { false };
		screen.gameLogic.getDisplay().callSerially(() -> {
			try {
				action.run();
			} catch (Exception e) {
				throw new RuntimeException(e);
			} finally {
				done[0] = true;
			}
		});
		waitFor("the event thread", () -> done[0]);
		Thread.sleep(100);
	}

	/** Keys and taps reach the canvas only while it is shown. */
	public static void canvasShown() throws Exception {
		waitFor("the canvas shown", () -> screen.gameLogic.getDisplay().getCurrent() == screen);
	}

	public static void key(final int keyCode) throws Exception {
		canvasShown();
		onEventThread(() -> {
			screen.keyPressed(keyCode);
			screen.keyReleased(keyCode);
		});
	}

	public static void tap(final int x, final int y) throws Exception {
		canvasShown();
		onEventThread(() -> screen.pointerPressed(x, y));
	}
}
