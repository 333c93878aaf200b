/*
 * Scrolls server messages one at a time across a band near the top of the screen. addMessage
 * queues entries read from a network message, and paint shows the head of the queue. Each entry
 * scrolls left 4 pixels per paint for its repeat count, and the code waits between repeats. A
 * finished entry is dropped, and the static hasMessages flag tells other code whether any entries
 * remain.
 */
package unnamed;

import java.util.Vector;

import cn.jalbevik.mgup.client.Message;
import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Graphics;

/**
 * 系统滚动消息控件.
 */
public final class Marquee {
    /**
     * FIFO of MarqueeItem entries, and index 0 is the entry being shown.
     */
    private Vector messages;
    private int repeatsLeft;
    private int displayTime;
    private String currentText;
    /**
     * Left edge of the scrolling text, shared statically and moved by drawScrollingMessage on
     * every paint.
     */
    public static int textX = 0;
    public static boolean hasMessages = false;
    /**
     * True when the head entry's text, interval and repeats still have to be copied into the
     * fields below.
     */
    private boolean needsLoad;
    /**
     * False while waiting out the pause between two passes of the same entry.
     */
    private boolean showing;
    /**
     * Tells drawScrollingMessage to put the text back at the right edge before its next pass.
     */
    private boolean resetPosition;
    /**
     * Zero means no pause timer is running, and the next paint starts one from
     * GameScreen.frameStartTime.
     */
    private long startTime;

    public Marquee() {
        this.messages = new Vector();
        this.repeatsLeft = 0;
        this.displayTime = 0;
        this.needsLoad = true;
        this.showing = false;
        this.resetPosition = true;
        this.startTime = 0L;
    }

    /**
     * Reads two bytes and then a string, in that order, and passes them straight to the
     * MarqueeItem constructor.
     */
    public final void addMessage(Message message) {
        this.messages.addElement(new MarqueeItem(message.readByte(), message.readByte(),
                message.readString()));
        hasMessages = true;
    }

    public final void paint(Graphics graphics) {
        if (this.messages.size() > 0) {
            try {
                if (this.needsLoad) {
                    MarqueeItem message = (MarqueeItem) this.messages.elementAt(0);
                    this.currentText = message.getText();
                    this.displayTime = message.getInterval();
                    this.repeatsLeft = message.getRepeats();
                    this.needsLoad = false;
                    this.showing = true;
                }
                // This runs on every paint, so the timer is armed again right after a pass ends
                // and startTime is cleared.
                if (this.startTime == 0L) {
                    this.startTime = GameScreen.frameStartTime;
                }
                // During a pause nothing is drawn until elapsed time exceeds interval*1000*10, so
                // an interval of 2 waits past 20000. A newly loaded entry has showing set to true,
                // so it starts without this pause.
                if (!this.showing && GameScreen.frameStartTime - this.startTime <= this.displayTime * 1000 * 10) {
                    return;
                }
                drawScrollingMessage(this.currentText,
                        GameScreen.getScreenHeight() / 6,
                        GameScreen.getScreenWidth(), graphics);
                graphics.setClip(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
                graphics.setColor(0);
                // The pass ends once the text's right end, measured with the graphics' current
                // font, is at or left of x=4. For example, with a width of 100 that happens when
                // textX reaches -96.
                if (!(Marquee.textX + graphics.getFont().stringWidth(this.currentText) - 4 > 0)) {
                    --this.repeatsLeft;
                    this.startTime = 0L;
                    this.showing = false;
                    // After the last repeat the head is removed and needsLoad is set. The next
                    // paint then reloads the new head and sets showing to true.
                    if (this.repeatsLeft <= 0) {
                        this.messages.removeElementAt(0);
                        this.needsLoad = true;
                        if (this.messages.size() > 0) {
                            MarqueeItem message = (MarqueeItem) this.messages.elementAt(0);
                            this.currentText = message.getText();
                            this.displayTime = message.getInterval();
                            this.repeatsLeft = message.getRepeats();
                        } else {
                            hasMessages = false;
                        }
                    }
                    // Every finished pass, including the last one, sends the next pass back to the
                    // right edge.
                    this.resetPosition = true;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    // 在消息条内绘制文字并左移4像素
    private void drawScrollingMessage(String text, int y, int width, Graphics graphics) {
        if (this.resetPosition) {
            this.currentText = text;
            // Starts the text 20 pixels left of the right edge, so a 240-pixel screen gives textX
            // 220.
            textX = width + 0 - 20;
            this.resetPosition = false;
        }
        // Clips drawing to one line-high band so the text cannot spill outside it. paint restores
        // the full-screen clip afterwards.
        graphics.setClip(0, y, GameScreen.getScreenWidth(), UiConfig.lineHeight);
        graphics.setColor(16777032);
        graphics.fillRect(0, y, GameScreen.getScreenWidth(), UiConfig.lineHeight);
        graphics.setColor(15532032);
        UiRenderer.drawColoredString(this.currentText, textX, y, 15532032, graphics);
        // Moves 4 pixels per paint, so scroll speed depends on how often paint runs.
        textX -= 4;
    }
}
