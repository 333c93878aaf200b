package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Data holder. width and height are signed bytes, so values above 127 read as negative.
 */
final class ImageEntry
{
	long id;
	String name;
	byte kind;
	Image image;
	byte width;
	byte height;
	byte align;
	int offset;
}
