package unnamed;

import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Graphics;

/**
 * Shown while a map loads (GameMap paints it until MapData.isLoading() turns false): the
 * spinning loading animation and a line of text on black.
 */
public final class LoadingScreen {
    public final void paint(String text, Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
        g.setColor(0xFFFFFF);
        UiRenderer.drawCenteredMessage(text, g);
    }
}
