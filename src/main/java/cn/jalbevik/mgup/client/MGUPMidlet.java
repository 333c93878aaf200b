/*
 * The MIDlet entry point, which keeps one static instance reachable from the client code. The
 * constructor reads deployment properties into the address, port, game id, edition and relay
 * fields, and reads the channel from a bundled text resource. startApp creates the server
 * connection and the game logic once each and starts the logic. pauseApp and destroyApp pass on to
 * the game logic's pause and destroy, and quit runs destroy before telling the platform to end.
 */
package cn.jalbevik.mgup.client;

import cn.jalbevik.spacetime.control.GameLogic;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MGUPMidlet extends MIDlet {
	protected static boolean gameRunning = false;
	protected Display display = null;
	protected GameClientBase gameLogic = null;
	protected ServerConnection connection = null;
	private static MGUPMidlet instance = null;
	public String wapIp;
	public String netIp;
	public String wapPort;
	public String netPort;
	protected String gameId; // 游戏ID
	protected String edition; // 游戏版本号
	protected String appName; // 游戏名称
	protected String appVendor; // 游戏发布商
	protected String appUrl; // 游戏主页url
	protected int channel;
	private boolean relay = false;

	public MGUPMidlet() {
		// 产生display对象
		System.out.println("*****Create Midlet*****:" + System.currentTimeMillis());
		// The instance is stored during construction so getInstance works as soon as the object
		// exists. A later construction would replace it.
		display = Display.getDisplay(this);
		instance = this;
		// 设置参数
		readProperty("className");
		wapIp = readProperty("ipWap");
		netIp = readProperty("ipNet");
		wapPort = readProperty("portWap");
		netPort = readProperty("portNet");
		gameId = readProperty("gameId");
		edition = readProperty("edition");
		// readProperty gives an empty string, never null, when a property is missing. So a missing
		// isRelay reads as false instead of throwing.
		relay = readProperty("isRelay").equals("true");
		// 读取渠道号
		byte[] btChannel = readResource("/AgencyID.txt");
		// readResource returns null when the resource is missing, empty or unreadable, and then
		// the channel defaults to 1000. If the text can't be parsed, for example "12a", channel
		// keeps the int default 0. Surrounding whitespace is trimmed, so " 1203\n" gives 1203.
		if (btChannel == null) {
			channel = 1000;
		} else {
			String str = null;
			try {
				str = new String(btChannel, "UTF-8");
				channel = Integer.parseInt(str.trim());
			} catch (Exception e) {
				System.out.println("***********getChannel err:str = " + str);
				e.printStackTrace();
			}
		}
		System.out.println("*****Create succeeded****channel = " + channel);
	}

	private String readProperty(String property) {
		String ret = "";
		try {
			// If getAppProperty returns null, trim() throws, and that is caught, so the empty
			// default is returned instead.
			ret = getAppProperty(property).trim();
		} catch (Exception e) {
			System.out.println("***********jad缺少必要的参数:" + property);
		}
		return ret;
	}

	public final byte[] readResource(String path) {
		DataInputStream iStream = null;
		byte[] result = null;
		try {
			InputStream inputStream;
			inputStream = getClass().getResourceAsStream(path);

			if (inputStream != null) {
				iStream = new DataInputStream(inputStream);
				// The array is sized from available(). If one read() returns fewer bytes, the loop
				// fills the rest one byte at a time with readByte.
				if (iStream.available() > 0) {
					result = new byte[iStream.available()];
					int index = iStream.read(result);
					for (int i = index; i < result.length; i++) {
						result[i] = iStream.readByte();
					}
				}
			}
		} catch (Exception e) {
			System.out.println("----ReadBytes-Err1-----path = " + path);
			e.printStackTrace();
		} finally {
			try {
				if (iStream != null) {
					iStream.close();
				}
			} catch (IOException err) {
				System.out.println("----ReadBytes-Err2-----path = " + path);
				err.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 获取MIDIET对象
	 * 
	 * @return MIDIET对象，如果对象不存在，则返回NULL
	 */
	protected static MGUPMidlet getInstance() {
		return instance;
	}

	/**
	 * 销毁时将调用此方法
	 */
	protected void destroyApp(boolean unconditional) {
		gameLogic.destroy();
	}

	/**
	 * 暂停时将调用此方法
	 */
	protected void pauseApp() {
		gameLogic.pause();
	}

	/**
	 * 关闭应用程序
	 */
	public final void quit() {
		// The flag is cleared and game logic is destroyed before notifyDestroyed, because the
		// platform does not call destroyApp itself after notifyDestroyed.
		gameRunning = false;
		destroyApp(true);
		notifyDestroyed();
	}

	/**
	 * 启动时将调用此方法
	 */
	protected void startApp() {
		System.out.println("*****startApp*****:" + System.currentTimeMillis());
		gameRunning = true;
		// 创建连接
		if (connection == null) {
			connection = new ServerConnection(this);
		}
		if (gameLogic == null) {
			try {
				gameLogic = new GameLogic();
			} catch (Exception e) {
				e.printStackTrace();
			}
			gameLogic.start();
		}
	}

	/**
	 * @return the relay
	 */
	public final boolean isRelay() {
		return relay;
	}

	/**
	 * @param relay
	 *            the relay to set
	 */
	public final void setRelay(boolean relay) {
		this.relay = relay;
	}

	/**
	 * 获取游戏名称
	 * 
	 * @return 游戏名称
	 */
	public final String getAppName() {
		return appName;
	}

	/**
	 * 获取游戏发行商
	 * 
	 * @return 游戏发行商
	 */
	public final String getAppVendor() {
		return appVendor;
	}

	/**
	 * 获取游戏主页
	 * 
	 * @return 游戏主页
	 */
	public final String getAppUrl() {
		return appUrl;
	}
}
