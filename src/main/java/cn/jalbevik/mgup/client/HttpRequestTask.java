package cn.jalbevik.mgup.client;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Http请求.
 * <p>
 * 用于向HTTP服务器发送请求并读取服务器返回的数据.
 * </p>
 */
public final class HttpRequestTask implements Runnable {

	/** 是否经代理连接并设置X-Online-Host头 */
	private boolean useHostHeader = false;

	/** 请求地址 */
	private String url;

	/** 服务名 */
	private String onlineHost;

	/** 资源路径 */
	private String path;

	/** 通知结果消息 */
	private short msgType;

	/** Midlet服务器连接对象 */
	private ServerConnection client = null;

	/** 死亡时间 */
	private long deadline = 0;

	/**
	 * 构造函数.
	 *
	 * @param onlineHost
	 *            服务名称.
	 * @param path
	 *            资源地址.
	 * @param client
	 *            Midlet服务器连接对象.
	 * @param msgType
	 *            通知结果消息类型.
	 */
	public HttpRequestTask(String onlineHost, String path,
			ServerConnection client, short msgType) {
		this.onlineHost = onlineHost;
		this.path = path;
		// This path goes through the fixed proxy address, and the real host travels in
		// X-Online-Host.
		this.useHostHeader = true;
		this.client = client;
		this.msgType = msgType;
		// 读取数据持续30秒
		this.deadline = System.currentTimeMillis() + 30 * 1000;
		// 启动线程读取数据
		new Thread(this).start();
	}

	/**
	 * 构造函数.
	 *
	 * @param url
	 *            完整地址.
	 * @param client
	 *            Midlet服务器连接对象.
	 * @param msgType
	 *            消息类型.
	 */
	public HttpRequestTask(String url, ServerConnection client, short msgType) {
		this.url = url;
		this.useHostHeader = false;
		this.client = client;
		this.msgType = msgType;
		// 读取数据持续30秒
		this.deadline = System.currentTimeMillis() + 30 * 1000;
		// 启动线程读取数据
		new Thread(this).start();
	}

	/**
	 * 打开资源连接.
	 * <p>
	 * 经代理网关创建到http服务器的连接.
	 * </p>
	 *
	 * @return Http连接对象.
	 */
	private HttpConnection openPathConnection() {
		HttpConnection conn = null;
		try {
			// path is appended right after ":80", so it must start with "/".
			conn = (HttpConnection) Connector.open(
					new StringBuffer().append("http://10.0.0.172:80").append(
							this.path).toString(),
					Connector.READ, true);
			conn.setRequestProperty("X-Online-Host", this.onlineHost);
			conn.setRequestMethod(HttpConnection.GET);
			conn.setRequestProperty("User-Agent",
					"Profile/MIDP-2.0 Configuration/CLDC-1.0");
		} catch (IOException e) {
			conn = null;
			e.printStackTrace();
		}
		return conn;
	}

	/**
	 * 打开客户端到服务器的连接(http).
	 *
	 * @return Http 连接对象.
	 */
	private HttpConnection openUrlConnection() {
		HttpConnection conn = null;
		try {
			conn = (HttpConnection) Connector.open(this.url);
			conn.setRequestMethod(HttpConnection.GET);
		} catch (IOException e) {
			conn = null;
			e.printStackTrace();
		}
		return conn;
	}

	/**
	 * 向服务器请求数据并读取返回数据.
	 */
	public final void run() {
		// 获取资源连接
		HttpConnection conn = this.useHostHeader ? openPathConnection()
				: openUrlConnection();
		// When opening fails, the client gets an empty payload, as after a read failure.
		if (conn == null) {
			System.out.println("------Http连接失败------");
			Message msg = new Message(this.msgType);
			msg.writeBytes(new byte[0]);
			this.client.handleMessage(msg);
			return;
		}
		DataInputStream dis = null;
		try {
			System.out.println(new StringBuffer()
					.append("------Http连接成功------conn.getURL() = ").append(
							conn.getURL()).toString());
			// 读取服务器返回结果, 直到结束或超时
			dis = new DataInputStream(conn.openInputStream());
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			int ch;
			while (System.currentTimeMillis() < deadline
					&& (ch = dis.read()) != -1) {
				// The bytes are kept as they came, so the reader decodes them itself.
				result.write(ch);
			}
			byte[] data = null;
			// An empty result is only logged. It is still delivered below as a zero-length
			// payload.
			if ((data = result.toByteArray()) == null || data.length < 1) {
				System.out.println("------Http连接超时------");
			}

			// 通知服务器连接对象返回数据结果
			Message msg = new Message(this.msgType);
			msg.writeBytes(data);
			// handleMessage runs on this HTTP thread, not on the reader thread.
			this.client.handleMessage(msg);
		} catch (IOException e) {
			System.out.println("------Http读取数据失败------");
			e.printStackTrace();
			Message msg = new Message(this.msgType);
			msg.writeBytes(new byte[0]);
			this.client.handleMessage(msg);
		} finally {
			try {
				// 释放资源
				if (dis != null)
					dis.close();
				conn.close();
			} catch (IOException e) {
				System.out.println("----Http关闭连接时出现错误-----");
				e.printStackTrace();
			}
		}
	}
}
