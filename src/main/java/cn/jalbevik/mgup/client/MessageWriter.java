package cn.jalbevik.mgup.client;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * 消息写入器类.
 * <p>
 * 不断将队列中的消息写入服务器连接.
 * </p>
 */
public final class MessageWriter implements Runnable {

	/** TCP数据写入流 */
	private DataOutputStream out = null;

	/** 消息写入队列 */
	private Vector queue = new Vector();

	/** 运行状态 */
	private boolean running = true;

	/** 发送字节个数 */
	private static int bytesSent = 0;

	/**
	 * 构造函数.
	 *
	 * @param out
	 *            TCP数据写入流.
	 */
	public MessageWriter(DataOutputStream out) {
		this.out = out;

		// 启动消息写入线程
		new Thread(this).start();
	}

	/**
	 * 停止消息写入器.
	 */
	public final void stop() {
		this.running = false;
		// Waking run from wait lets it see running as false and exit.
		synchronized (this) {
			this.notifyAll();
		}
	}

	/**
	 * 将消息放入发送队列.
	 *
	 * @param data
	 *            消息数据.
	 */
	public final void enqueue(byte[] data) {
		// Vector is synchronized, and the notify wakes run when it is idle.
		queue.addElement(data);
		synchronized (this) {
			this.notifyAll();
		}
	}

	/**
	 * 不断发送消息队列中的数据.
	 */
	public final void run() {
		while (MGUPMidlet.gameRunning && running) {
			if (queue.size() > 0) {
				// 消息发送并刷新消息流
				byte[] data = (byte[]) queue.elementAt(0);
				queue.removeElementAt(0);
				try {
					// data must already be a complete frame, such as from toFrame. Nothing is
					// added here, and a failed message is dropped.
					out.write(data);
					out.flush();
					bytesSent += data.length;
				} catch (Exception e) {
					System.out.println("发送消息出现错误,丢弃该消息!");
					e.printStackTrace();
				}
			} else {
				// 线程等待
				// The queue and running are checked again under the lock, so an enqueue or stop
				// between the check above and the wait is not missed.
				synchronized (this) {
					try {
						if (running && queue.size() == 0) {
							this.wait();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// 关闭消息写入流
		try {
			// Messages still queued when the writer stops are never sent.
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
