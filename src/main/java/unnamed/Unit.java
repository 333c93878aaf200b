/*
 * Holds an image id, type, kind and items, and exposes getters for the image id and kind.
 */
package unnamed;

public final class Unit {
    protected short imageId = 0;
    protected byte type = 0;
    protected byte kind = 0;
    protected UnitItem[] items = null;

    public final short getImageId() {
        return this.imageId;
    }

    public final byte getKind() {
        return this.kind;
    }
}
