/*
 * Loads an animation from a bundled resource. loadResource reads the whole stream into a byte
 * array and hands it to parseResource, which decodes the frames and their items through a Message
 * reader. Any read failure yields null instead of an animation.
 */
package unnamed;

import cn.jalbevik.mgup.client.Message;
import java.io.DataInputStream;

public final class ResourceLoader
{
	public final Animation loadResource(String path)
	{
		byte[] bytes = null;
		DataInputStream dis = null;

		try
		{
			dis = new DataInputStream(getClass().getResourceAsStream(path));
			// The buffer is sized by available(); if the resource reports nothing available, bytes
			// stays null and the method returns null.
			if (dis.available() > 0)
			{
				bytes = new byte[dis.available()];
				int i = dis.read(bytes);

				// read may return fewer bytes than requested, so the rest is filled one byte at a
				// time. readByte throws at the end of the stream, and the catch turns that into a
				// null result.
				while (i < bytes.length)
				{
					bytes[i++] = dis.readByte();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any failure while opening or reading gives null rather than a partly filled
			// animation.
			bytes = null;
		}
		finally
		{
			try
			{
				dis.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return bytes == null ? null : parseResource(bytes);
	}

	public static Animation parseResource(byte[] bytes)
	{
		Animation animation = new Animation();
		Message reader = new Message(0, bytes);

		// The frame count is unsigned, 0 to 255. Only the first frame carries an image id byte, and
		// the later frames copy it.
		short frameCount = (short) (reader.readByte() & 0xFF);
		animation.frames = new Unit[frameCount];

		for (int i = 0; i < frameCount; i++)
		{
			Unit frame = new Unit();

			if (i == 0)
				frame.imageId = (short) (reader.readByte() & 0xFF);
			else
				frame.imageId = animation.frames[0].imageId;

			// After the image id, each frame holds a signed type byte, a signed kind byte and an
			// unsigned item count.
			frame.type = reader.readByte();
			frame.kind = reader.readByte();
			
			short itemCount = (short) (reader.readByte() & 0xFF);
			frame.items = new UnitItem[itemCount];

			for (int j = 0; j < itemCount; j++)
			{
				// Each item takes six bytes, two signed values followed by four unsigned ones,
				// passed to UnitItem in read order because Java evaluates arguments left to right.
				frame.items[j] = new UnitItem(reader.readByte(), reader.readByte(),
						(short) (reader.readByte() & 0xFF), (short) (reader
								.readByte() & 0xFF), (short) (reader.readByte() & 0xFF),
						(short) (reader.readByte() & 0xFF));
			}

			animation.frames[i] = frame;
		}

		return animation;
	}
}
