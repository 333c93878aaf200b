package unnamed;

import cn.jalbevik.mgup.client.Message;
import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Graphics;

/**
 * The settlement table (state 83). 23001 makes the client ask with 13002; 23002 answers S title,
 * u8 n, n x S line and opens the table; 23003 (same layout) replaces it while it is shown.
 */
public final class SubScreen {
	private String title;
	private String[] lines;
	private int top;

	private void read(Message m) {
		GameScreen.waitingReply = false;
		title = m.readString();
		lines = new String[m.readByte() & 255];
		for (int i = 0; i < lines.length; i++) {
			lines[i] = m.readString();
		}
		top = 0;
	}

	public final void handleMessage23002(Message m) {
		read(m);
		GameScreen.getInstance().setGameState((byte) 83);
	}

	public final void handleMessage23003(Message m) {
		read(m);
	}

	public final void paint(Graphics g) {
		HelpPanel.drawRows(title, lines, -1, top, null, g);
	}

	public final void keyPressed(int key) {
		if (key == -7) {
			GameScreen.getInstance().setGameState((byte) 30);
			GameScreen.getInstance().subScreen = null;
		} else if (lines != null) {
			int[] cursor = { top };
			HelpPanel.scroll(key, cursor, lines.length - HelpPanel.visibleRows() + 1, 0);
			top = cursor[0];
		}
	}

	public final void pointerPressed(int x, int y) {
		keyPressed(y < GameScreen.getScreenHeight() >> 1 ? -1 : -2);
	}
}
