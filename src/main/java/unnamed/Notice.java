/*
 * Holds a message in one of two shapes: kind 0 with text and param, or kind 1 with text, sender
 * and extra.
 */
package unnamed;

final class Notice
{
	byte kind;
	String text;
	String sender;
	byte param;
	byte extra;

	public Notice(String text, byte param)
	{
		kind = 0;
		this.text = text;
		this.param = param;
	}

	public Notice(String text, String sender, byte extra)
	{
		kind = 1;
		this.text = text;
		this.sender = sender;
		this.extra = extra;
	}
}
