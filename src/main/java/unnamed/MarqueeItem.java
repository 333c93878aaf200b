package unnamed;

/**
 * One system marquee message (21008): the pause between passes in units of 10 seconds, the number
 * of passes, and the text.
 */
final class MarqueeItem {
    private final byte interval;
    private final byte repeats;
    private final String text;

    MarqueeItem(byte interval, byte repeats, String text) {
        this.interval = interval;
        this.repeats = repeats;
        this.text = text;
    }

    String getText() {
        return this.text;
    }

    int getInterval() {
        return this.interval;
    }

    int getRepeats() {
        return this.repeats;
    }
}
