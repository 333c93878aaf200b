/*
 * Field-only record with no methods; fields keep Java defaults until assigned.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class IconEntry {
    byte state;
    int itemId;
    int width;
    int color;
    String name;
    Image icon;
    long timer;
}
