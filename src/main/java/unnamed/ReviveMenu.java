/*
 * Lets a dead player choose between two revive options by key or touch, and sends the matching
 * request when one is confirmed. paint records touch rectangles on its first call when pointer
 * input is supported, and handlePointer reads them, so a paint must come before any tap is
 * handled.
 */
package unnamed;

import cn.jalbevik.mgup.client.GameClientBase;
import cn.jalbevik.mgup.client.Message;
import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Graphics;

public final class ReviveMenu
{
	private String[] options =
	{
		"释放灵魂", "道具复活"
	};
	/**
	 * Touch rectangles per option as x, y, width and height; null until the first paint on a
	 * pointer device.
	 */
	private int[][] bounds = null;

	private int selectedIndex;

	public final void handleKey(int keyCode)
	{
		switch (keyCode)
		{
			// With two options, both up and down simply toggle between 0 and 1.
			case -2:
				selectedIndex = (selectedIndex + 1) % 2;
				break;

			case -1:
				selectedIndex = (selectedIndex + 1) % 2;
				break;

			case -6:
			case -5:
				// Confirming closes the revive menu, sends one of two requests, and marks a reply
				// as pending in both cases.
				GameScreen instance;
				(instance = GameScreen.getInstance()).gameMap.reviveMenuVisible = false;
				if (selectedIndex == 0)
                                {
					// Option 0 returns to state 1 and sends packet 10613 with no body.
					instance.setGameState((byte) 1);
					instance.gameLogic.sendPacket(GameClientBase.newPacket(10613));
                                }
				else
                                {
					// Option 1 enters state 39 and sends packet 10714 with a single byte 2.
					instance.setGameState((byte) 39);
					Message payload;
					(payload = GameClientBase.newPacket(10714)).writeByte((byte) 2);
					instance.gameLogic.sendPacket(payload);
                                }
				
                                GameScreen.waitingReply = true;
				break;
		}
	}

	public final void handlePointer(int x, int y)
	{
		for (int i = 0; i < options.length; i++)
		{
			if (UiRenderer.isInsideRect(x, y, bounds[i][0], bounds[i][1], bounds[i][2],
					bounds[i][3]))
			{
				// Tapping the option that is already selected confirms it, as the select key
				// would; tapping the other option only moves the selection. Taps outside every
				// rectangle change nothing.
				if (selectedIndex == i)
				{
					handleKey(-6);
					break;
				}
				selectedIndex = i;
				break;
			}
		}
	}

	public final void paint(Graphics g)
	{
		// The box is three quarters of the screen width, centred, four lines tall and 30 pixels
		// above the bottom; on a 240-pixel-wide screen, boxW is 180 and boxLeft is 30.
		int boxW = GameScreen.getScreenWidth() - (GameScreen.getScreenWidth() >> 2);
		int boxLeft = (GameScreen.getScreenWidth() - boxW) >> 1;
		int boxH = UiConfig.lineHeight << 2;
		int boxTop = GameScreen.getScreenHeight() - boxH - 30;

		UiRenderer.drawTiledImage(boxLeft, boxTop, boxW, boxH, ImageCache.panelTile, 0, 0,
				ImageCache.panelTile.getWidth(), ImageCache.panelTile.getHeight(), g);
		int baseY = boxTop + UiConfig.lineHeight;
		// The highlight bar is five characters wide and centred in the box, with the cursor 20
		// pixels to its left.
		int panelLeft = boxLeft + ((boxW - UiConfig.charWidth * 5) >> 1);
		int panelWidth = UiConfig.charWidth * 5;
		
		// Touch bounds are recorded only on the first paint when pointer input is available
		boolean needStore = false;
		if (bounds == null && GameScreen.pointerEventsSupported)
		{
			bounds = new int[2][4];
			needStore = true;
		}

		for (int i = 0; i < options.length; i++)
		{
			if (i == selectedIndex)
			{
				UiRenderer.drawPanel(panelLeft, baseY, panelWidth,
						UiConfig.lineHeight - 2, g);
				UiRenderer.drawCursor(panelLeft - 20, baseY + 3, g);
			}
			g.setColor(0);
			// Anchor 17 is HCENTER | TOP, so each label is centred on the screen's middle column,
			// which the stored touch rectangle mirrors.
			g.drawString(options[i], GameScreen.getScreenWidth() >> 1, baseY, 17);

			if (needStore)
			{
				// The touch rectangle covers only the label's text width, centred on the screen
				// and one line tall, so taps beside the text miss.
				bounds[i][0] = (GameScreen.getScreenWidth() >> 1)
						- UiConfig.font.stringWidth(options[i]) / 2;
				bounds[i][1] = baseY;
				bounds[i][2] = UiConfig.font.stringWidth(options[i]);
				bounds[i][3] = UiConfig.lineHeight;
			}
			baseY += UiConfig.lineHeight;
		}
	}
}
