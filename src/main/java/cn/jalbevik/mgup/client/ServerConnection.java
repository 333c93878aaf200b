/*
 * Owns one TCP socket with a MessageWriter and a MessageReader thread, and routes each incoming
 * Message to the midlet's game logic by type. connect first tears down any previous connection,
 * then opens the socket and starts the writer on its output and the reader on its input; send only
 * queues bytes on the writer. Types above 10000 go straight to handleResponse, the listed system
 * types are decoded field by field in the order the server wrote them, and any other type is
 * rewound and passed to handleResponse. close stops both threads, closes the socket and can
 * trigger a game reset.
 */
package cn.jalbevik.mgup.client;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * 服务器连接类.
 * <p>
 * 通过此类与远程服务器进行TCP连接.
 * </p>
 */
public final class ServerConnection {

	/** 向当前连接套接写数据 */
	private MessageWriter writer = null;

	/** 从当前连接套接读数据 */
	private MessageReader reader = null;

	/** 当前连接套接 */
	private SocketConnection socket = null;

	/** Midlet入口类 */
	private MGUPMidlet midlet = null;

	/**
	 * 构造函数.
	 *
	 * @param midlet
	 *            Midlet入口类.
	 */
	public ServerConnection(MGUPMidlet midlet) {
		this.midlet = midlet;
	}

	/**
	 * 当前是否已连接到服务器.
	 *
	 * @return true, 已连接; false, 未连接.
	 */
	public final boolean isConnected() {
		// Connected means both the writer and the reader exist. The socket alone does not count,
		// and close clears all three.
		return (writer != null && reader != null);
	}

	/**
	 * 通过TCP连接服务器.
	 *
	 * @param address
	 *            服务器地址.
	 * @param port
	 *            服务器端口.
	 * @return true, 连接成功; false, 连接失败.
	 */
	public final boolean connect(String address, String port) {
		// Closing without reset lets a repeated connect drop the old threads and socket while the
		// game state stays as it is.
		close(false);

		String url = new StringBuffer().append("socket://").append(address)
				.append(":").append(port).toString();
		try {
			socket = (SocketConnection) Connector.open(url);
			writer = new MessageWriter(socket.openDataOutputStream());
			reader = new MessageReader(socket.openDataInputStream(), this);
		} catch (Exception e) {
			System.out.println(new StringBuffer()
					.append("Socket 启动错误!连接地址: ").append(url).toString());
			e.printStackTrace();
			// A failure while opening reports false; the packet sent next without a writer then
			// throws, and onReset shows the 网络断开 box (showDisconnected).
			return false;
		}
		System.out.println(new StringBuffer().append("Socket 已启动.连接地址: ")
				.append(url).toString());
		return true;
	}

	/**
	 * 发送消息数据.
	 *
	 * @param data
	 *            消息数据.
	 */
	public final void send(byte[] data) {
		// Requires an open connection. The writer is null before connect and after close.
		writer.enqueue(data);
	}

	/**
	 * 关闭服务器连接.
	 *
	 * @param reset
	 *            是否重置游戏对象.true, 重置; false, 不重置.
	 */
	public final void close(boolean reset) {
		// Each part is stopped and cleared on its own, so close can be called repeatedly, even
		// before any connect.
		if (writer != null) {
			writer.stop();
			writer = null;
		}
		if (reader != null) {
			reader.stop();
			reader = null;
		}
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			socket = null;
		}

		if (reset) {
			// Runs only after the threads and socket are gone; MessageReader passes true when its
			// read fails.
			this.midlet.gameLogic.onReset();
		}
	}

	/**
	 * 处理服务器发送过来的消息.
	 *
	 * @param msg
	 *            服务器发送过来的消息.
	 */
	public final void handleMessage(Message msg) {
		// 类型大于10000的消息直接交由游戏逻辑处理
		if (msg.getType() > 10000) {
			this.midlet.gameLogic.handleResponse(msg);
			return;
		}
		// 系统消息
		switch (msg.getType()) {
		case 1001:
			// One byte follows: 0 stops the game logic, any other value raises event 8.
			switch (msg.readByte()) {
			case 0:
				this.midlet.gameLogic.stop();
				break;
			default:
				this.midlet.gameLogic.onEvent(8, null);
				break;
			}
			break;
		case 1002:
			this.midlet.gameLogic.handleMessage(msg);
			break;
		case 1003:
			this.midlet.gameLogic.onTimer();
			break;
		case 2501:
			if (msg.readBoolean()) {
				// The entry count is read unsigned, so 0 to 255 entries; for example, byte 0xC8
				// gives 200 entries of three strings each.
				ListEntry[] res = new ListEntry[msg.readByte() & 0xFF];
				for (int i = 0; i < res.length; i++) {
					res[i] = new ListEntry();
					res[i].name = msg.readString();
					res[i].value = msg.readString();
					res[i].extra = msg.readString();
				}
				// The three trailing strings may be absent; reading past the end of the data
				// throws a RuntimeException, which is ignored, so the entries still reach onItems.
				try {
					this.midlet.appName = msg.readString();
					this.midlet.appVendor = msg.readString();
					this.midlet.appUrl = msg.readString();
				} catch (RuntimeException ignore) {
				}
				this.midlet.gameLogic.onItems(res);
			} else {
				// On false, only one string follows, stored as the game logic's url before event
				// 1.
				this.midlet.gameLogic.url = msg.readString();
				this.midlet.gameLogic.onEvent(1, null);
			}
			break;
		case 2502:
			// An int code selects the outcome; for 9006, a flag byte of 1 means no string follows
			// and null is passed instead.
			switch (msg.readInt()) {
			case 9006:
				this.midlet.gameLogic.onPlayerInfo(null, null, 0L,
						msg.readByte() == 1 ? null : msg.readString());
				break;
			case 9007:
				this.midlet.gameLogic.onEvent(2, null);
				break;
			case 9008:
				this.midlet.gameLogic.onEvent(3, null);
				break;
			case 9010:
				this.midlet.gameLogic.onEvent(10, null);
				break;
			default:
				this.midlet.gameLogic.onEvent(111, null);
				break;
			}
			break;
		case 2504: {
			// For 9003, the long read here is kept as sequenceId and is sent again in the type-1
			// packet when a 2514 message arrives.
			int code = msg.readInt();
			switch (code) {
			case 9001:
				this.midlet.gameLogic.onEvent(4, null);
				break;
			case 9002:
				this.midlet.gameLogic.onEvent(5, null);
				break;
			case 9003:
				this.midlet.gameLogic.sequenceId = msg.readLong();
				this.midlet.gameLogic.onPlayerLoginSuccess(msg.readByte() == 1 ? null : msg
						.readString());
				break;
			case 9004:
				this.midlet.gameLogic.onEvent(6, msg.readString());
				break;
			case 9005:
				this.midlet.gameLogic.onEvent(7, null);
				break;
			case 9009:
				this.midlet.gameLogic.onEvent(9, null);
				break;
			case 9010:
				this.midlet.gameLogic.onEvent(6, "账号被锁定!");
				break;
			default:
				this.midlet.gameLogic.onEvent(6, new StringBuffer().append(
						"登录异常,错误代码 = ").append(code).toString());
				break;
			}
			break;
		}
		case 2506: {
			// Count read unsigned, then four fields per item in the server's order.
			ItemInfo[] items = new ItemInfo[msg.readByte() & 0xFF];
			for (int i = 0; i < items.length; i++) {
				items[i] = new ItemInfo();
				items[i].number = msg.readLong();
				items[i].name = msg.readString();
				items[i].kind = msg.readByte();
				items[i].remark = msg.readString();
			}
			this.midlet.gameLogic.onTimeSyncs(items);
			break;
		}
		case 2508: {
			StateInfo[] zones = new StateInfo[msg.readByte() & 0xFF];
			for (int i = 0; i < zones.length; i++) {
				zones[i] = new StateInfo();
				zones[i].number = msg.readLong();
				zones[i].name = msg.readString();
				zones[i].host = msg.readString();
				zones[i].port = msg.readInt();
				zones[i].remark = msg.readString();
			}
			this.midlet.gameLogic.onSessions(zones);
			break;
		}
		case 2514: {
			// 重新建立连接, 然后发送序号
			if (this.midlet.gameLogic.mode == 0
					&& this.midlet.isRelay()) {
				this.midlet.connection.connect(this.midlet.wapIp,
						this.midlet.wapPort);
				Message target = GameClientBase.newPacket(4004);
				target.writeString(new StringBuffer(String
						.valueOf(this.midlet.gameLogic.zoneHost)).append(":")
						.append(this.midlet.gameLogic.zonePort).toString());
				this.midlet.gameLogic.sendPacket(target);
			} else {
				connect(this.midlet.gameLogic.zoneHost,
						this.midlet.gameLogic.zonePort);
			}
			Message login = GameClientBase.newPacket(1);
			login.writeLong(this.midlet.gameLogic.sequenceId);
			this.midlet.gameLogic.sendPacket(login);
			break;
		}
		case 2516:
			// Byte 1 means two strings, a long, a flag byte and, unless the flag is 1, one more
			// string.
			switch (msg.readByte()) {
			case 1:
				this.midlet.gameLogic.onPlayerInfo(msg.readString(), msg
						.readString(), msg.readLong(),
						msg.readByte() == 1 ? null : msg.readString());
				break;
			default:
				this.midlet.gameLogic.onEvent(10, null);
				break;
			}
			break;
		// 修改密码结果
		case 2519: {
			// Codes 0, 1 and 2 map to fixed texts; any other code is shown in the failure text.
			byte result = msg.readByte();
			switch (result) {
			case 0:
				this.midlet.gameLogic.onResult(true, "修改密码成功!");
				break;
			case 1:
				this.midlet.gameLogic.onResult(false, "修改密码失败:不存在此用户名.");
				break;
			case 2:
				this.midlet.gameLogic
						.onResult(false, "修改密码失败:您输入的旧密码有误.");
				break;
			default:
				this.midlet.gameLogic.onResult(false, new StringBuffer().append(
						"修改密码失败,错误码=").append(result).toString());
				break;
			}
			break;
		}
		// 默认消息
		default:
			// The read position goes back to 0, so handleResponse starts at the first body byte.
			msg.reset();
			this.midlet.gameLogic.handleResponse(msg);
			break;
		}
	}
}
