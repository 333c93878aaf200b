package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Data holder. iconId and profession are signed bytes, so values above 127 read as negative.
 */
final class ImageEntry
{
	long id;
	String name;
	byte kind;
	Image image;
	byte iconId;
	byte profession;
	byte level;
	int count;
}
