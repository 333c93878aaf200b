/*
 * Field-only holder of a sprite, text, ids and vertical positions.
 */
package unnamed;

final class MenuEntry {
    Sprite anim;
    byte label;
    byte action;
    short y;
    String text;
    short yLow;
    short yHigh;
}
