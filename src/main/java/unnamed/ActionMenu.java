/*
 * Turns a numbered menu choice into one of four actions through the GameScreen singleton: opening
 * a submenu, sending a request and waiting for the reply, opening the guild panel, or starting an
 * input form. Choices that no case handles do nothing. The request is kept in a field, and pending
 * is set only by option 0.
 */
package unnamed;

import cn.jalbevik.mgup.client.GameClientBase;
import cn.jalbevik.mgup.client.Message;
import cn.jalbevik.spacetime.control.GameScreen;

public final class ActionMenu {
    private Message request = null;
    public boolean pending = false;

    public boolean allowed;


    public boolean confirmed;


    public byte mode;

    public String text = null;

    public final void executeAction(int choice) {
        switch (choice) {
            case 0:
                // Choice 0 only shows a three-entry submenu with id 23; no packet is sent.
                GameScreen.getInstance().menu.show(new String[]{"(1) Bạn bè", "(2) Guild", "(3) Other"}, (byte) 23, true, true);

                return;

            case 1:
                // The request has no payload. Setting game state 51 and waitingReply after sending
                // marks the screen as waiting for the server's answer.
                this.request = GameClientBase.newPacket(10810);
                GameScreen.getInstance().gameLogic.sendPacket(this.request);
                GameScreen.getInstance().setGameState((byte) 51);
                GameScreen.waitingReply = true;
                return;
        }

    }

    /**
     * Case 0 sends request 10424 and sets both pending and waitingReply. Case 1 opens dialog
     * mode 3. Case 2 starts input mode 6.
     */
    public final void executeOption(int choice) {
        switch (choice) {
            case 0:
                this.request = GameClientBase.newPacket(10424);
                GameScreen.getInstance().gameLogic.sendPacket(this.request);
                GameScreen.waitingReply = true;
                this.pending = true;
                GameScreen.getInstance().setGameState((byte) 56);
                return;

            case 1:
                // The panel is opened in mode 3 and then marked visible.
                GameScreen.getInstance().getGuildPanel().open((byte) 3);
                GameScreen.getInstance().getGuildPanel().visible = true;
                return;

            case 2:
                GameScreen.getInstance().gameLogic.inputForm.setMode("Thông báo nội dung", (byte) 6, new String[3]);
                return;
        }
    }
}
