/*
 * Rebuilds image bytes by swapping alternate byte pairs from the two ends in place, then framing
 * the result between the fixed header and trailer tables.
 */
package unnamed;

public final class PngWrapper
{
	private static byte[] pngHeader =
	{
		(byte) 137, 80, 78, 71, 13, 10, 26, 10
	};

	private static byte[] pngTrailer =
	{
		0, 0, 0, 0, 73, 69, 78, 68, (byte) 174, 66, 96, (byte) 130
	};

	public static byte[] wrapPng(byte[] bytes)
	{
		int half = bytes.length / 2;

		// Swaps position i with its mirror for each even i below half. With 8 bytes, half is 4, so
		// pairs 0/7 and 2/5 swap while bytes 1, 3, 4 and 6 stay put. The caller's array is
		// changed.
		for (int i = 0; i < half; i += 2)
		{
			if (i < half)
			{
				byte temp = bytes[bytes.length - 1 - i];
				bytes[bytes.length - 1 - i] = bytes[i];
				bytes[i] = temp;
			}
		}

		// The output is 20 bytes longer than the input: the 8-byte header goes in front and the
		// 12-byte trailer at the end.
		byte[] newBytes = new byte[bytes.length + 20];
		System.arraycopy(pngHeader, 0, newBytes, 0, pngHeader.length);
		System.arraycopy(bytes, 0, newBytes, pngHeader.length, bytes.length);
		System.arraycopy(pngTrailer, 0, newBytes,
				newBytes.length - pngTrailer.length, pngTrailer.length);

		return newBytes;
	}
}
