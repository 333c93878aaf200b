/*
 * Shows a dungeon entry screen filled from a server message. readFrom parses the payload, wraps
 * the description into lines and switches the game state. paint draws the header, the time, the
 * remaining counts and a scrolling page of text. handleKey scrolls, closes the panel or sends the
 * entry request. selectedIndex marks the last visible line, and pageSize is set by the first
 * paint, so scrolling depends on paint having run.
 */
package unnamed;

import cn.jalbevik.mgup.client.GameClientBase;
import cn.jalbevik.mgup.client.Message;
import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Graphics;

public final class DungeonPanel
{
	private boolean full;
	private byte actionId;
	private String header;
	byte requiredLevel;
	private String timeText;
	private String[] lines;
	private int selectedIndex;
	private int pageSize = -1;
	byte dailyLeft;
	private byte weeklyLeft;

	/**
	 * Reads fields in a fixed order: full flag, action id, header, description, required level, a
	 * time byte shown with a minutes suffix, then the daily and weekly counts. The header gets the
	 * level in brackets, so header "X" with level 30 becomes "X[30]". If the dungeon is full and
	 * the level is also too low, show is called twice.
	 */
	public final void readFrom(Message payload)
	{
		full = payload.readBoolean();
		actionId = payload.readByte();
		header = payload.readString();
		String description = payload.readString();
		requiredLevel = payload.readByte();
		timeText = new StringBuffer(String.valueOf(payload.readByte()))
				.append("分钟").toString();
		dailyLeft = payload.readByte();
		weeklyLeft = payload.readByte();
		header = new StringBuffer(String.valueOf(this.header)).append("[")
				.append(requiredLevel).append("]").toString();
		// Wraps to the screen width minus 15 pixels, leaving room for the 8-pixel text indent and
		// the scroll thumb at the right edge.
		lines = UiRenderer.wrapText(description, GameScreen.getScreenWidth() - 15,
				UiConfig.font);
		GameScreen instance = GameScreen.getInstance();
		instance.setGameState((byte) 70);

		if (full)
			instance.messageBox.show(null,
					"当前副本线程已满,稍后再来吧.", (byte) 19);

		if (requiredLevel > instance.player.level)
			instance.messageBox.show(null,
					"您的等级太低,不能进入此副本.", (byte) 19);
	}

	public final void handleKey(int keyCode)
	{
		// Keys are ignored while a reply is pending and until readFrom has filled lines.
		if (GameScreen.waitingReply)
			return;

		if (lines == null)
			return;

		switch (keyCode)
		{
			case -7:
				// The back key returns to state 30 and drops GameScreen's reference to this panel.
				GameScreen.getInstance().setGameState((byte) 30);
				GameScreen.getInstance().dungeonPanel = null;
				break;

			case -2:
				// Scrolling down moves the last visible line forward, only when the text is longer
				// than one page, and it stops at the final line.
				if (pageSize < lines.length
						&& selectedIndex < lines.length - 1)
					selectedIndex++;
				break;

			case -1:
				if (pageSize < lines.length
						&& selectedIndex > pageSize - 1)
					selectedIndex--;
				break;

			case -6:
			case -5:
				// Entry is sent only under the same conditions that show the left soft key label:
				// not full and level high enough. Packet 10107 carries just the action id read in
				// readFrom.
				if(!full && requiredLevel <= GameScreen.getInstance().player.level)
                                {
					Message payload = GameClientBase.newPacket(10107);
					payload.writeByte(actionId);
					GameScreen.getInstance().gameLogic.sendPacket(payload);
					GameScreen.getInstance().setGameState((byte) 1);
					GameScreen.getInstance().dungeonPanel = null;
                                }
				break;
		}
	}

	public final void paint(Graphics g)
	{
		g.setColor(5995907);
		g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());

		UiRenderer.drawTiledImage(0, 0, GameScreen.getScreenWidth(), UiConfig.lineHeight,
				ImageCache.titleBar, 0, 0,
				ImageCache.titleBar.getWidth(),
				ImageCache.titleBar.getHeight(), g);
		UiRenderer.drawTiledImage(0, UiConfig.lineHeight, GameScreen.getScreenWidth(),
				GameScreen.getScreenHeight() - UiConfig.lineHeight - (ImageCache.softKeyImage.getHeight() + 6),
				ImageCache.panelTile, 0, 0,
				ImageCache.panelTile.getWidth(), ImageCache.panelTile.getHeight(), g);

		g.setColor(0);
		g.drawString("本日剩余:", 5, UiConfig.lineHeight + GameScreen.getScreenHeight() - UiConfig.lineHeight
				- (ImageCache.softKeyImage.getHeight() + 6) - UiConfig.lineHeight, 20);
		g.drawString("本周剩余:", GameScreen.getScreenWidth() - UiConfig.font.stringWidth("本周剩余88:") - 5,
				UiConfig.lineHeight + GameScreen.getScreenHeight()
				- UiConfig.lineHeight - (ImageCache.softKeyImage.getHeight() + 6) - UiConfig.lineHeight, 20);
		g.setColor(16711680);
		g.drawString(
				new StringBuffer().append(dailyLeft).toString(),
				5 + UiConfig.font.stringWidth("本周剩余:"), UiConfig.lineHeight
				+ GameScreen.getScreenHeight() - UiConfig.lineHeight - (ImageCache.softKeyImage.getHeight() + 6)
				- UiConfig.lineHeight,
				20);
		g.drawString(
				new StringBuffer().append(weeklyLeft).toString(),
				GameScreen.getScreenWidth() - UiConfig.font.stringWidth("88") - 5,
				UiConfig.lineHeight + GameScreen.getScreenHeight()
				- UiConfig.lineHeight - (ImageCache.softKeyImage.getHeight() + 6) - UiConfig.lineHeight, 20);
		g.setColor(6099336);
		UiRenderer.drawColoredString(header, 8, 1, 6099336, g);

		g.setColor(16711680);
		g.drawString(
				timeText,
				GameScreen.getScreenWidth() - UiConfig.font.stringWidth(timeText) - 5, 1, 20);

		if (lines != null)
		{
			int beginY = UiConfig.lineHeight;
			int rightX = GameScreen.getScreenWidth();
			int bottomY = GameScreen.getScreenHeight() - UiConfig.lineHeight
					- (ImageCache.softKeyImage.getHeight() + 6) - UiConfig.lineHeight;

			// Computed once, from the text area height divided by line height minus 1; for
			// example, bottomY - 10 = 100 with lineHeight 13 gives 100 / 12 = 8 lines.
			if (pageSize == -1)
				pageSize = (bottomY - 10) / (UiConfig.lineHeight - 1);

			// The leftover pixels are halved and added above the first line; in the example 100 %
			// 12 = 4, so the text starts 2 pixels further down.
			int startY = beginY + 5 + ((bottomY - 10) % (UiConfig.lineHeight - 1) >> 1);

			// A selectedIndex of 0 means not yet positioned, so it jumps to the last line of the
			// first page, or to the last line when the text is shorter than a page.
			if (selectedIndex == 0)
				selectedIndex = Math.min(pageSize - 1, lines.length - 1);

			int startIndex = selectedIndex + 1 - pageSize;

			if (startIndex < 0)
				startIndex = 0;

			g.setColor(0);

			for (int i = startIndex; i < startIndex + pageSize && i < lines.length; i++)
			{
				UiRenderer.drawColoredString(lines[i], 8, startY, 0, g);
				startY += UiConfig.lineHeight;
			}

			// The thumb appears only when the text overflows; its position runs from 0 to
			// lines.length - pageSize, which is 4 in the example.
			if (pageSize < lines.length)
				UiRenderer.drawScrollThumb(rightX - 8, UiConfig.lineHeight + 8, 7,
						bottomY - 16 + UiConfig.lineHeight, selectedIndex - pageSize + 1,
						lines.length - pageSize, g);
		}

		// The left soft key label is dropped when entry is not allowed, matching the check in
		// handleKey.
		if(full || requiredLevel > GameScreen.getInstance().player.level)
                {
                    UiRenderer.drawNameTags(null, "返回", g);
                }
                else
                {
                    UiRenderer.drawNameTags("进入", "返回", g);
                }
	}
}
