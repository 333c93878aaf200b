/*
 * Plain holder of kind, stamp, count, text, icon, level and quality fields.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class ItemData {
    byte kind;
    long stamp;
    short count;
    String label;
    String desc;
    Image icon;
    byte level;
    byte quality;
}
