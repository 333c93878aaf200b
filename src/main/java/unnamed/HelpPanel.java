package unnamed;

import cn.jalbevik.mgup.client.GameClientBase;
import cn.jalbevik.mgup.client.Message;
import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Graphics;

/**
 * The market an NPC opens with 20105 (states 59-62): 59 the index, 60 a list of goods (on sale, or
 * the player's own listings), 61 a text page (a ware's detail or the trade record), 62 the
 * player's own items to put on sale, each with its 10717 description.
 * Requests and replies (reply = request + 10000): index 10912 goods, 10913 own items, 10914 own
 * listings, 10908 trade record; 10915 ware detail, 10916 buy, 10917 withdraw, 10918 put on sale
 * (each l id). Lists: u8 n, n x (l id, S name [, i price]); pages: S text; results: b code, S text.
 * 20909-20911 are pushed notices (S text).
 */
public final class HelpPanel {
	private String[] options = { "购买物品", "出售物品", "我的寄售", "交易记录" };
	private int indexRow;
	private int row;
	private int top;
	private long[] ids;
	private String[] rows;
	private String[] lines;
	private String detail;
	private long contentId;
	// true while the list holds the player's own listings, which fire withdraws
	private boolean mine;
	// true while the page is a ware's detail, which fire buys
	private boolean buyable;

	/**
	 * Draws the shared list layout: title bar, rows from top with the selected one framed, the
	 * rows' touch rectangles on the first paint after a state change, and the soft keys.
	 */
	static void drawRows(String title, String[] items, int selected, int first, String left, Graphics g) {
		GameScreen screen = GameScreen.getInstance();
		int width = GameScreen.getScreenWidth();
		g.setColor(5995907);
		g.fillRect(0, 0, width, GameScreen.getScreenHeight());
		UiRenderer.drawLabelWithIcon(title, 0, 0, g);
		int y = ImageCache.titleBar.getHeight();
		int height = GameScreen.getScreenHeight() - y - (ImageCache.softKeyImage.getHeight() + 6);
		UiRenderer.drawTiledImage(0, y, width, height, ImageCache.panelTile, 0, 0, ImageCache.panelTile.getWidth(), ImageCache.panelTile.getHeight(), g);
		int visible = visibleRows();
		boolean fill = false;
		if (screen.buttonRects == null && GameScreen.pointerEventsSupported) {
			screen.buttonRects = new int[visible][4];
			fill = true;
		}
		y += 12;
		for (int i = first; items != null && i < items.length && i < first + visible; i++) {
			if (i == selected) {
				UiRenderer.drawPanel(21, y, width - 30, UiConfig.lineHeight - 2, g);
				UiRenderer.drawCursor(6, y + 3, g);
			}
			if (fill) {
				screen.buttonRects[i - first][0] = 21;
				screen.buttonRects[i - first][1] = y;
				screen.buttonRects[i - first][2] = width - 30;
				screen.buttonRects[i - first][3] = UiConfig.lineHeight - 2;
			}
			g.setColor(0);
			UiRenderer.drawColoredString(items[i], 23, y, 0, g);
			y += UiConfig.lineHeight;
		}
		if (items != null && visible < items.length) {
			UiRenderer.drawScrollThumb(width - 8, ImageCache.titleBar.getHeight() + 8, 7, height - 16, selected, items.length, g);
		}
		UiRenderer.drawNameTags(left, "返回", g);
		if (GameScreen.waitingReply) {
			UiRenderer.drawCenteredMessage(null, g);
		}
	}

	static int visibleRows() {
		return (GameScreen.getScreenHeight() - ImageCache.titleBar.getHeight() - (ImageCache.softKeyImage.getHeight() + 6) - 12) / UiConfig.lineHeight;
	}

	/** Index of the row tapped, as a list position, or -1; the rectangles cover rows first onward. */
	static int tappedRow(int x, int y, int first) {
		int[][] rects = GameScreen.getInstance().buttonRects;
		for (int i = 0; rects != null && i < rects.length; i++) {
			if (UiRenderer.isInsideRect(x, y, rects[i][0], rects[i][1], rects[i][2], rects[i][3])) {
				return first + i;
			}
		}
		return -1;
	}

	/** Moves a cursor by an up/down key within count rows; returns the new first visible row. */
	static int scroll(int key, int[] cursor, int count, int first) {
		if (key == -1 && cursor[0] > 0) {
			cursor[0]--;
		} else if (key == -2 && cursor[0] < count - 1) {
			cursor[0]++;
		}
		if (cursor[0] < first) {
			return cursor[0];
		}
		if (cursor[0] >= first + visibleRows()) {
			return cursor[0] - visibleRows() + 1;
		}
		return first;
	}

	private static void send(int type, long id) {
		Message packet = GameClientBase.newPacket(type);
		if (id != 0) {
			packet.writeLong(id);
		}
		GameScreen.getInstance().gameLogic.sendPacket(packet);
		GameScreen.waitingReply = true;
	}

	public final void paintIndex(Graphics g) {
		drawRows("市场", options, indexRow, 0, "确定", g);
	}

	public final void paintList(Graphics g) {
		drawRows(mine ? "我的寄售" : "购买物品", rows, row, top, "确定", g);
	}

	public final void paintContent(Graphics g) {
		drawRows(buyable ? "购买物品" : "交易记录", lines, -1, top, buyable ? "购买" : null, g);
	}

	public final void paint(Graphics g) {
		drawRows("出售物品", rows, row, top, "出售", g);
		if (detail != null) {
			g.setColor(0);
			UiRenderer.drawClippedString(detail, 8, GameScreen.getScreenHeight() - (ImageCache.softKeyImage.getHeight() + 6) - UiConfig.lineHeight, GameScreen.getScreenWidth() - 16, g);
		}
	}

	public final void keyPressedIndex(int key) {
		if (GameScreen.waitingReply) {
			return;
		}
		switch (key) {
		case -1:
		case -2:
			int[] cursor = { indexRow };
			scroll(key, cursor, options.length, 0);
			indexRow = cursor[0];
			break;
		case -5:
		case -6:
			int[] types = { 10912, 10913, 10914, 10908 };
			send(types[indexRow], 0);
			break;
		case -7:
			GameScreen.getInstance().setGameState((byte) 30);
			GameScreen.getInstance().helpPanel = null;
			break;
		}
	}

	public final void keyPressedList(int key) {
		if (GameScreen.waitingReply) {
			return;
		}
		switch (key) {
		case -1:
		case -2:
			int[] cursor = { row };
			top = scroll(key, cursor, rows.length, top);
			row = cursor[0];
			break;
		case -5:
		case -6:
			if (rows.length > 0) {
				send(mine ? 10917 : 10915, ids[row]);
			}
			break;
		case -7:
			GameScreen.getInstance().setGameState((byte) 59);
			break;
		}
	}

	public final void keyPressedContent(int key) {
		if (GameScreen.waitingReply) {
			return;
		}
		switch (key) {
		case -1:
		case -2:
			int[] cursor = { top };
			scroll(key, cursor, lines.length - visibleRows() + 1, 0);
			top = cursor[0];
			break;
		case -5:
		case -6:
			if (buyable) {
				send(10916, contentId);
			}
			break;
		case -7:
			top = 0;
			GameScreen.getInstance().setGameState(buyable ? (byte) 60 : (byte) 59);
			break;
		}
	}

	public final void keyPressed(int key) {
		if (GameScreen.waitingReply) {
			return;
		}
		switch (key) {
		case -1:
		case -2:
			int[] cursor = { row };
			top = scroll(key, cursor, rows.length, top);
			if (cursor[0] != row) {
				row = cursor[0];
				detail = null;
				send(10717, ids[row]);
			}
			break;
		case -5:
		case -6:
			if (rows.length > 0) {
				send(10918, ids[row]);
			}
			break;
		case -7:
			GameScreen.getInstance().setGameState((byte) 59);
			break;
		}
	}

	public final void pointerPressedIndex(int x, int y) {
		int tapped = tappedRow(x, y, 0);
		if (tapped == indexRow) {
			keyPressedIndex(-5);
		} else if (tapped >= 0) {
			indexRow = tapped;
		}
	}

	public final void pointerPressedList(int x, int y) {
		int tapped = tappedRow(x, y, top);
		if (tapped == row) {
			keyPressedList(-5);
		} else if (tapped >= 0 && tapped < rows.length) {
			row = tapped;
		}
	}

	public final void pointerPressedContent(int x, int y) {
		// The upper half of the screen scrolls back, the lower half on.
		keyPressedContent(y < GameScreen.getScreenHeight() >> 1 ? -1 : -2);
	}

	public final void pointerPressed(int x, int y) {
		int tapped = tappedRow(x, y, top);
		if (tapped == row) {
			keyPressed(-5);
		} else if (tapped >= 0 && tapped < rows.length && !GameScreen.waitingReply) {
			row = tapped;
			detail = null;
			send(10717, ids[row]);
		}
	}

	/** A list reply: u8 n, n x (l id, S name [, i price]); it is shown in the given state. */
	private void readList(Message m, boolean priced, byte state) {
		GameScreen.waitingReply = false;
		ids = new long[m.readByte() & 255];
		rows = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = m.readLong();
			rows[i] = m.readString();
			if (priced) {
				rows[i] = rows[i] + " " + m.readInt();
			}
		}
		row = 0;
		top = 0;
		detail = null;
		GameScreen.getInstance().setGameState(state);
	}

	private void readPage(Message m, boolean ware) {
		GameScreen.waitingReply = false;
		lines = UiRenderer.wrapText(m.readString(), GameScreen.getScreenWidth() - 40, UiConfig.font);
		buyable = ware;
		top = 0;
		GameScreen.getInstance().setGameState((byte) 61);
	}

	/** b code, S text: the text is shown, and a success goes back to the index. */
	private void readResult(Message m) {
		GameScreen.waitingReply = false;
		byte code = m.readByte();
		GameScreen.getInstance().messageBox.show(null, m.readString(), (byte) 11);
		if (code == 0) {
			GameScreen.getInstance().setGameState((byte) 59);
		}
	}

	private static void readNotice(Message m) {
		GameScreen.getInstance().messageBox.show("市场", m.readString(), (byte) 11);
	}

	public final void handleMessage20908(Message m) {
		readPage(m, false);
	}

	public final void handleMessage20909(Message m) {
		readNotice(m);
	}

	public final void handleMessage20910(Message m) {
		readNotice(m);
	}

	public final void handleMessage20911(Message m) {
		readNotice(m);
	}

	public final void handleMessage20912(Message m) {
		mine = false;
		readList(m, true, (byte) 60);
	}

	public final void handleMessage20913(Message m) {
		readList(m, false, (byte) 62);
		if (ids.length > 0) {
			send(10717, ids[0]);
		}
	}

	public final void handleMessage20914(Message m) {
		mine = true;
		readList(m, true, (byte) 60);
	}

	public final void handleMessage20915(Message m) {
		contentId = ids[row];
		readPage(m, true);
	}

	public final void handleMessage20916(Message m) {
		readResult(m);
	}

	public final void handleMessage20917(Message m) {
		readResult(m);
	}

	public final void handleMessage20918(Message m) {
		readResult(m);
	}

	/** 20717 in state 62: the selected own item's description. */
	public final void handleMessage20717(Message m) {
		detail = m.readString();
		GameScreen.waitingReply = false;
	}
}
