package cn.jalbevik.mgup.client;

/**
 * 网络数据包.
 * <p>
 * 服务器连接过程中传送的网络数据包, 可从流中独立读取数据流, 不影响其它数据对象. 包结构: 2字节总长+2字节类型+数据.
 * </p>
 *
 */
public final class Message {

	/** 数据类型 */
	private int type = 0;

	/** 数据流 */
	private byte[] data = null;

	/** 流访问指针 */
	private int pos = 0;

	/**
	 * 构造函数.
	 *
	 * @param type
	 *            消息类型.
	 */
	public Message(int type) {
		// Outgoing buffer starts at 1024 bytes and grows as writes need. toFrame still caps a frame
		// at 32767 bytes.
		this.type = type;
		this.data = new byte[1024];
		this.pos = 0;
	}

	/**
	 * 构造函数.
	 *
	 * @param type
	 *            消息类型.
	 * @param data
	 *            消息内容.
	 */
	public Message(int type, byte[] data) {
		this.type = type;
		// The array is used as given, with pos at 0 for reading.
		this.data = data;
		this.pos = 0;
	}

	/**
	 * 重置消息的读写指针.
	 * <p>
	 * 此方法可以反复读取缓存中的数据.
	 * </p>
	 */
	public final void reset() {
		// Only pos is rewound. The type and data are kept.
		this.pos = 0;
	}

	/**
	 * 清空数据,重置指针和类型.
	 */
	public final void clear() {
		this.pos = 0;
		this.type = 0;
		this.data = null;
	}

	/**
	 * 写入布尔变量, 占一个字节.
	 *
	 * @param value
	 *            写入值.
	 */
	public final void writeBoolean(boolean value) {
		ensure(1);
		this.data[this.pos++] = (byte) (value ? 1 : 0);
	}

	/**
	 * 读取布尔值, 占一个字节.
	 *
	 * @return 布尔值.
	 */
	public final boolean readBoolean() {
		// Any byte other than 1 reads as false, including 2.
		return this.data[this.pos++] == 1;
	}

	/**
	 * 写入字节, 占一个字节
	 *
	 * @param value
	 *            写入值.
	 */
	public final void writeByte(byte value) {
		ensure(1);
		this.data[this.pos++] = value;
	}

	/**
	 * 读取字节, 占一个字节.
	 *
	 * @return 字节值.
	 */
	public final byte readByte() {
		return this.data[this.pos++];
	}

	/**
	 * 写入二进制流.
	 *
	 * @param value
	 *            二进制流.
	 */
	public final void writeBytes(byte[] value) {
		// 写入二进制流长度信息
		writeLength(value.length);
		for (int i = 0; i < value.length; i++) {
			writeByte(value[i]);
		}
	}

	/**
	 * 读取二进制流.
	 *
	 * @return 二进制流.
	 */
	public final byte[] readBytes() {
		// 读取二进制流长度
		byte[] data = new byte[readLength()];
		// 读取二进制流
		for (int i = 0; i < data.length; i++) {
			data[i] = readByte();
		}
		return data;
	}

	/**
	 * 写入16位整数, 占两个字节.
	 *
	 * @param value
	 *            16位整数
	 */
	public final void writeShort(short value) {
		ensure(2);
		this.data[this.pos++] = (byte) (value >>> 8);
		this.data[this.pos++] = (byte) (value);
	}

	/**
	 * 读取16位整数, 占两个字节.
	 *
	 * @return 16位整型数据.
	 */
	public final short readShort() {
		// Big-endian. For example, 0x12 0x34 reads as 0x1234.
		return (short) (((this.data[this.pos++] & 0xFF) << 8) + (this.data[this.pos++] & 0xFF));
	}

	/**
	 * 写入32位整数，占四个字节.
	 *
	 * @param value
	 *            32位整型数据.
	 */
	public final void writeInt(int value) {
		ensure(4);
		this.data[this.pos++] = (byte) (value >>> 24);
		this.data[this.pos++] = (byte) (value >>> 16);
		this.data[this.pos++] = (byte) (value >>> 8);
		this.data[this.pos++] = (byte) (value);
	}

	/**
	 * 读取32位整数，占四个字节.
	 *
	 * @return 32位整数.
	 */
	public final int readInt() {
		// Big-endian. For example, bytes 00 00 23 29 read as 9001.
		return ((this.data[this.pos++] & 0xFF) << 24)
				+ ((this.data[this.pos++] & 0xFF) << 16)
				+ ((this.data[this.pos++] & 0xFF) << 8)
				+ (this.data[this.pos++] & 0xFF);
	}

	/**
	 * 写入数据流长度信息.
	 * <p>
	 * 占三个字节, 最大支持16M数据流长度.
	 * </p>
	 *
	 * @param value
	 *            数据流长度.
	 */
	private void writeLength(int value) {
		// Three bytes hold at most 16,777,215. Higher bits are dropped.
		ensure(3);
		this.data[this.pos++] = (byte) (value >>> 16);
		this.data[this.pos++] = (byte) (value >>> 8);
		this.data[this.pos++] = (byte) (value);
	}

	/**
	 * 读取数据流长度信息.
	 *
	 * @return 数据流长度.
	 */
	private int readLength() {
		return ((this.data[this.pos++] & 0xFF) << 16)
				+ ((this.data[this.pos++] & 0xFF) << 8)
				+ (this.data[this.pos++] & 0xFF);
	}

	/**
	 * 写入64位长整数, 占8个字节.
	 *
	 * @param value
	 *            64位长整数数据.
	 */
	public final void writeLong(long value) {
		ensure(8);
		this.data[this.pos++] = (byte) ((value >>> 56) & 0xFF);
		this.data[this.pos++] = (byte) ((value >>> 48) & 0xFF);
		this.data[this.pos++] = (byte) ((value >>> 40) & 0xFF);
		this.data[this.pos++] = (byte) ((value >>> 32) & 0xFF);
		this.data[this.pos++] = (byte) ((value >>> 24) & 0xFF);
		this.data[this.pos++] = (byte) ((value >>> 16) & 0xFF);
		this.data[this.pos++] = (byte) ((value >>> 8) & 0xFF);
		this.data[this.pos++] = (byte) ((value) & 0xFF);
	}

	/**
	 * 读取64位长整数, 占8个字节.
	 *
	 * @return 64位长整数
	 */
	public final long readLong() {
		// Masking after the cast stops negative bytes from sign-extending into the high bits.
		return ((((long) this.data[this.pos++]) & 0xFF) << 56)
				+ ((((long) this.data[this.pos++]) & 0xFF) << 48)
				+ ((((long) this.data[this.pos++]) & 0xFF) << 40)
				+ ((((long) this.data[this.pos++]) & 0xFF) << 32)
				+ ((((long) this.data[this.pos++]) & 0xFF) << 24)
				+ ((((long) this.data[this.pos++]) & 0xFF) << 16)
				+ ((((long) this.data[this.pos++]) & 0xFF) << 8)
				+ ((((long) this.data[this.pos++]) & 0xFF));
	}

	/**
	 * 写入字符串, 每个字符占两个字节.
	 *
	 * @param value
	 *            字符串.
	 */
	public final void writeString(String value) {
		// null is written as an empty string, so readString returns "" rather than null. Callers
		// signal absence with a separate flag byte.
		if (value == null) {
			value = "";
		}
		// 写入字符串长度
		writeLength(value.length());
		// 写入字符串流
		ensure(value.length() << 1);
		for (int i = 0; i < value.length(); i++) {
			// Each UTF-16 unit takes 2 bytes, and the length counts chars. For example, "ab" is 00
			// 00 02 00 61 00 62, which is 7 bytes.
			final int ch = value.charAt(i);
			this.data[this.pos++] = (byte) ((ch) >> 8);
			this.data[this.pos++] = (byte) (ch);
		}
	}

	/**
	 * 读取字符串数据.
	 *
	 * @return 字符串.
	 */
	public final String readString() {
		// 读取字符长度
		final int len = readLength();
		final StringBuffer sb = new StringBuffer(len);
		for (int i = 0; i < len; i++) {
			// 读取字符流
			sb.append((char) (((this.data[this.pos++] & 0xFF) << 8) + (this.data[this.pos++] & 0xFF)));
		}
		return sb.toString();
	}

	/**
	 * 保证缓存还能写入指定字节数, 不够时加倍扩容.
	 *
	 * @param length
	 *            将写入的字节数.
	 */
	private void ensure(int length) {
		if (this.pos + length > this.data.length) {
			final byte[] buffer = new byte[Math.max(this.data.length << 1, this.pos + length)];
			System.arraycopy(this.data, 0, buffer, 0, this.pos);
			this.data = buffer;
		}
	}

	/**
	 * 返回消息类型.
	 *
	 * @return 消息类型.
	 */
	public final int getType() {
		return this.type;
	}

	/**
	 * 返回二进制数据.
	 *
	 * @return 二进制数据.
	 */
	public final byte[] toBytes() {
		// A full buffer is returned without copying. pos 0 returns null.
		if (this.pos == this.data.length) {
			return this.data;
		} else if (this.pos > 0) {
			// 截取有效数据长度
			final byte[] buffer = new byte[this.pos];
			System.arraycopy(this.data, 0, buffer, 0, this.pos);
			return buffer;
		} else {
			return null;
		}
	}

	/**
	 * 生成带包头(总长和类型)的消息帧.
	 * <p>
	 * 简化版协议每条消息限制为最大32767字节内, 且不支持数据校验.
	 * </p>
	 *
	 * @return 二进制数据.
	 */
	protected final byte[] toFrame() {
		// The 4 extra bytes are the header, so the total is at most 32767 and the payload at most
		// 32763.
		final byte[] tmp = new byte[this.pos + 4];

		if (tmp.length <= Short.MAX_VALUE && this.type <= Short.MAX_VALUE) {
			// Big-endian total length, then type, matching the two readShort calls in
			// MessageReader.
			tmp[0] = (byte) (tmp.length >>> 8);
			tmp[1] = (byte) (tmp.length);
			tmp[2] = (byte) (this.type >>> 8);
			tmp[3] = (byte) (this.type);
			if (this.pos > 0) {
				System.arraycopy(this.data, 0, tmp, 4, this.pos);
			}
			return tmp;
		} else {
			throw new RuntimeException(new StringBuffer()
					.append("出错了:简化版消息长度和消息类型用short表示,")
					.append("最大值为 ").append(Short.MAX_VALUE).append(
							",当前消息长度 = ").append(tmp.length).append(
							",消息类型 = ").append(this.type).toString());
		}
	}
}
