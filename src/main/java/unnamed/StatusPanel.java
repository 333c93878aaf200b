package unnamed;

import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Graphics;

/**
 * The player's status (state 85). 23004 makes the client ask with 13005; 23005 ends the wait with
 * refresh(), which shows the status from the player's own fields.
 */
public final class StatusPanel {

	public final void refresh() {
		GameScreen.waitingReply = false;
		GameScreen.getInstance().setGameState((byte) 85);
	}

	public final void paint(Graphics g) {
		MapBlock p = GameScreen.getInstance().player;
		String[] rows = { p.name, "等级: " + p.level, "生命: " + p.hp + "/" + p.maxHp, "法力: " + p.mp + "/" + p.maxMp,
				"经验: " + p.exp + "/" + p.maxExp };
		HelpPanel.drawRows("状态", rows, -1, 0, null, g);
	}

	public final void keyPressed(int key) {
		if (key == -7) {
			GameScreen.getInstance().setGameState((byte) 30);
		}
	}
}
