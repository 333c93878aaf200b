package cn.jalbevik.mgup.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

/** The login's password digest and the frame layout that the server reads. */
public class WireFormatTest {

	@Test
	public void passwordIsSentAsItsMd5() {
		assertEquals("E10ADC3949BA59ABBE56E057F20F883E", new Md5Digest().hashString("123456"));
	}

	@Test
	public void frameReadsBackFieldByField() throws Exception {
		Message out = new Message(2004);
		out.writeShort((short) -2);
		out.writeInt(70000);
		out.writeLong(1234567890123L);
		out.writeString("账号a");
		out.writeBytes(new byte[] { 1, 2, 3 });
		out.writeBoolean(true);
		byte[] frame = out.toFrame();

		DataInputStream in = new DataInputStream(new ByteArrayInputStream(frame));
		assertEquals(frame.length, in.readShort() & 0xFFFF);
		assertEquals(2004, in.readShort());
		byte[] body = new byte[frame.length - 4];
		in.readFully(body);
		Message back = new Message(2004, body);
		assertEquals(-2, back.readShort());
		assertEquals(70000, back.readInt());
		assertEquals(1234567890123L, back.readLong());
		assertEquals("账号a", back.readString());
		assertArrayEquals(new byte[] { 1, 2, 3 }, back.readBytes());
		assertEquals(true, back.readBoolean());
	}
}
