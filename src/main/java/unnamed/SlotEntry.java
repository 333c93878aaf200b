/*
 * Field-only holder of a sprite, a short and a flag.
 */
package unnamed;

final class SlotEntry {
    Sprite anim;
    short reset;
    boolean state;
}
