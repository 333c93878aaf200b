/*
 * Reads frames from a stream on its own thread and hands each one to the ServerConnection as a
 * Message. Each frame is a 2-byte unsigned total length that counts the 4 header bytes, a 2-byte
 * type, then the body; for example, length 10 gives a 6-byte body. The loop runs while both stop
 * has not been called and the midlet's gameRunning flag is set, and the stream is closed once the
 * loop ends or fails.
 */
package cn.jalbevik.mgup.client;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 消息读取线程类.
 * <p>
 * 不断读取远程服务器发送过来的数据, 交给服务器连接对象做相应的处理.
 * </p>
 */
public final class MessageReader implements Runnable {

	/** 数据输入流 */
	private DataInputStream input;

	/** 数据类型 */
	private int msgType = 0;

	/** 数据长度 */
	private int length = 0;

	/** 数据流 */
	private byte[] buffer = null;

	/** 运行状态 */
	private boolean running = true;

	/** 服务器连接对象 */
	private ServerConnection client = null;

	/** 收到字节数 */
	private static int totalBytes = 0;

	/**
	 * Number of body bytes read so far for the current frame.
	 */
	private int readCount = 0;

	/**
	 * 构造函数.
	 *
	 * @param input
	 *            数据输入流.
	 * @param client
	 *            服务器连接对象.
	 */
	public MessageReader(DataInputStream input, ServerConnection client) {
		this.input = input;
		this.client = client;

		// 启动消息读取线程
		new Thread(this).start();
	}

	/**
	 * 停止消息读取线程.
	 */
	public final void stop() {
		this.running = false;
	}

	/**
	 * 开启线程不断读取数据.
	 */
	public final void run() {
		try {
			while (MGUPMidlet.gameRunning && running
					&& (length = input.readUnsignedShort()) != -1) {
				length = length & 0xFFFF;
				// A length below 4 cannot even hold the header; the throw lands in the catch,
				// which closes the connection.
				if (length < 4) {
					throw new IOException(new StringBuffer()
							.append("消息长度错误, length = ").append(length)
							.toString());
				}
				msgType = input.readShort();
				buffer = new byte[length - 4];
				// A single read may return fewer bytes than the buffer holds, so the rest are
				// pulled one at a time.
				readCount = this.input.read(buffer);
				if (readCount != buffer.length) {
					while (readCount < buffer.length) {
						buffer[readCount++] = this.input.readByte();
					}
				}
				// 创建消息对象并交由服务器连接对象进行相应的处理
				client.handleMessage(new Message(msgType, buffer));
				buffer = null;
				totalBytes += length;
				Thread.sleep(5);
			}
		} catch (Exception e) {
			System.out.println("~~~~网络故障,收消息时出现错误~~~~");
			e.printStackTrace();
			// close stops the reader before closing the socket, so a read that fails because of
			// that close sees running false and does not close again.
			if (MGUPMidlet.gameRunning && running) {
				this.client.close(true);
			}
		}
		try {
			this.input.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
