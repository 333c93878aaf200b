package unnamed;

import javax.microedition.lcdui.Image;

class Sprite
{
    byte sprite;
    long spriteId;
    int itemId;
    String spriteName;
    boolean visible;
    byte count;
    Image image;
    byte iconId = 0;
    int offsetX;
    boolean mirrored = false;
    boolean enabled = true;
    String label;
    byte priority;
    boolean locked = false;
    boolean hidden = false;
    boolean solid;
    byte rateBonus;
    byte successRate;
    byte level;
    byte mode;

	int offsetY;
	byte group;
	
	public Sprite()
	{
	}

	/**
	 * Sets only sprite. iconId starts at 0, enabled at true, and mirrored, locked and hidden at
	 * false.
	 */
	public Sprite(byte sprite)
	{
		this.sprite = sprite;
	}
}
