package unnamed;

import cn.jalbevik.mgup.client.GameClientBase;
import cn.jalbevik.mgup.client.Message;
import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Graphics;

/**
 * Items the server holds for the player (state 82). 22008 makes the client ask with 12006; 22006
 * answers u8 n, n x (l id, S name) and opens the list. The cursor asks 10717 for the selected
 * item's description (20717 in state 82); fire takes it with 12007 (l id), answered by 22007
 * (b code, S text), after which the list is asked for again.
 */
public final class RecordPanel {
	private long[] ids;
	private String[] names;
	private String detail;
	private int row;
	private int top;

	private static void send(int type, long id) {
		Message packet = GameClientBase.newPacket(type);
		if (id != 0) {
			packet.writeLong(id);
		}
		GameScreen.getInstance().gameLogic.sendPacket(packet);
		GameScreen.waitingReply = true;
	}

	public final void paint(Graphics g) {
		HelpPanel.drawRows("物品记录", names, row, top, names != null && names.length > 0 ? "确定" : null, g);
		if (detail != null) {
			g.setColor(0);
			UiRenderer.drawClippedString(detail, 8, GameScreen.getScreenHeight() - (ImageCache.softKeyImage.getHeight() + 6) - UiConfig.lineHeight, GameScreen.getScreenWidth() - 16, g);
		}
	}

	public final void keyPressed(int key) {
		if (GameScreen.waitingReply || names == null) {
			return;
		}
		switch (key) {
		case -1:
		case -2:
			int[] cursor = { row };
			top = HelpPanel.scroll(key, cursor, names.length, top);
			if (cursor[0] != row) {
				row = cursor[0];
				detail = null;
				send(10717, ids[row]);
			}
			break;
		case -5:
		case -6:
			if (names.length > 0) {
				send(12007, ids[row]);
			}
			break;
		case -7:
			GameScreen.getInstance().setGameState((byte) 30);
			GameScreen.getInstance().recordPanel = null;
			break;
		}
	}

	public final void pointerPressed(int x, int y) {
		int tapped = HelpPanel.tappedRow(x, y, top);
		if (tapped == row) {
			keyPressed(-5);
		} else if (names != null && tapped >= 0 && tapped < names.length && !GameScreen.waitingReply) {
			row = tapped;
			detail = null;
			send(10717, ids[row]);
		}
	}

	public final void handleMessage22006(Message m) {
		GameScreen.waitingReply = false;
		ids = new long[m.readByte() & 255];
		names = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = m.readLong();
			names[i] = m.readString();
		}
		row = 0;
		top = 0;
		detail = null;
		GameScreen.getInstance().setGameState((byte) 82);
		if (ids.length > 0) {
			send(10717, ids[0]);
		}
	}

	public final void handleMessage22007(Message m) {
		GameScreen.waitingReply = false;
		byte code = m.readByte();
		GameScreen.getInstance().messageBox.show(null, m.readString(), (byte) 11);
		if (code == 0) {
			send(12006, 0);
		}
	}

	public final void handleMessage20717(Message m) {
		detail = m.readString();
		GameScreen.waitingReply = false;
	}
}
