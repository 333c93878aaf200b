package unnamed;

/**
 * One part of an animation frame: the region (srcX, srcY, width, height) of the frame's image,
 * drawn at offset (x, y) from the animation's position.
 */
public final class UnitItem {
    public byte x;
    public byte y;
    public short srcX;
    public short srcY;
    public short width;
    public short height;

    public UnitItem(byte x, byte y, short srcX, short srcY, short width, short height) {
        this.x = x;
        this.y = y;
        this.srcX = srcX;
        this.srcY = srcY;
        this.width = width;
        this.height = height;
    }
}
