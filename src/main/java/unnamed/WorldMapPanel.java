package unnamed;

import cn.jalbevik.mgup.client.GameClientBase;
import cn.jalbevik.mgup.client.Message;
import cn.jalbevik.spacetime.control.GameScreen;

/**
 * 20412, sent by the server with no body read: opens the world map of the travel screen (state 49)
 * the way the map menu does, by asking 10206 for map 0.
 */
public final class WorldMapPanel {

	public final void handleMessage20412(Message m) {
		GameScreen screen = GameScreen.getInstance();
		screen.getTravelPanel();
		Message packet = GameClientBase.newPacket(10206);
		packet.writeShort((short) 0);
		screen.gameLogic.sendPacket(packet);
		GameScreen.waitingReply = true;
		screen.setGameState((byte) 49);
	}
}
