/*
 * An abstract game client whose subclasses receive login, player, item, session, event and result
 * callbacks, while its final helpers build and send protocol messages. Each sender makes a Message
 * from a numeric ID, writes fields in a fixed order and hands it to sendPacket. sendPacket sends
 * it over the connection owned by the single MGUPMidlet instance. That connection is only created
 * in the midlet's startApp, so sending before then fails. switchMode connects first and then sends
 * the 2001 handshake, so the handshake goes out on the new link. The mode, serverTime, zoneHost
 * and zonePort fields hold what the last sends used.
 */
package cn.jalbevik.mgup.client;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;

public abstract class GameClientBase {
    /**
     * Starts at -1 and is written as a long into the login message by sendLogin.
     */
    public long sequenceId = -1;
    /**
     * Stays -1 until sendTimeSync copies in the number of the ItemInfo it sends.
     */
    public long serverTime = -1;
    protected String url;
    /**
     * zoneHost and zonePort stay null until applySession records the chosen zone, with the port
     * stored as a string.
     */
    protected String zoneHost = null;
    protected String zonePort = null;
    /**
     * Set by switchMode: 0 connects to the wap address and any other value to the net address.
     * sendTimeSync also sends it as one byte.
     */
    protected byte mode = 0;

    /**
     * 获取MIDIET对象，如果对象不存在，则返回NULL
     *
     * @return MIDIET对象，如果对象不存在，则返回NULL
     */
    public static MGUPMidlet getMidlet() {
        return MGUPMidlet.getInstance();
    }

    /**
     * 用于MIDIET初始化时执行
     */
    public abstract void start();

    public abstract void stop();

    /**
     * 登录成功(2504)时调用此方法
     *
     * @param text
     *            公告
     */
    public abstract void onPlayerLoginSuccess(String text);

    /**
     * 系统获取到玩家用户名、GUID、级别以及原始数据是调用此方法
     *
     * @param userName
     *            玩家用户名
     * @param guid
     *            当前玩家各个游戏唯一ID
     * @param level
     *            当前玩家在游戏中的级别
     * @param rawData
     *            当前玩家数据
     */
    public abstract void onPlayerInfo(String userName, String guid, long level, String rawData);

    public abstract void handleMessage(Message payload);

    public abstract void onTimer();

    public abstract void destroy();

    /**
     * 系统应用被隐藏时调用此方法
     */
    public abstract void pause();

    /**
     * @param payload
     *            数据内容
     */
    public abstract void handleResponse(Message payload);

    public abstract void onReset();

    public abstract void onItems(ListEntry listEntries[]);

    public abstract void onTimeSyncs(ItemInfo itemInfos[]);

    public abstract void onSessions(StateInfo zones[]);

    public abstract void onEvent(int status, final String type);

    /**
     * 发送登录消息
     */
    public final void sendLogin() {
        Message payload = newPacket(2006);
        // Field order is a short game id, a long sequence id, then the channel string.
        // Short.parseShort throws NumberFormatException if gameId is not a number in the short
        // range, including the empty string readProperty returns when the property is missing.
        payload.writeShort(Short.parseShort(MGUPMidlet.getInstance().gameId));
        payload.writeLong(sequenceId);
        // 填入渠道号
        payload.writeString(MGUPMidlet.getInstance().channel + "");
        sendPacket(payload);
    }

    /**
     * 发送时间同步信息\n 系统将预先由服务器端发送过来同步的时间信息发送给服务端
     *
     * @param itemInfo
     *            时间同步id
     */
    public final void sendTimeSync(ItemInfo itemInfo) {
        Message payload = newPacket(2008);
        // Stored before writing so serverTime always matches the value last sent.
        serverTime = itemInfo.getNumber();
        payload.writeLong(serverTime);
        payload.writeByte(mode);
        sendPacket(payload);
    }

    /**
     * 发送会话分配信息\n 系统调用此方法发送服务器分配的会话信息给服务器进行确认
     *
     * @param zone
     *            会话信息
     */
    public final void applySession(StateInfo zone) {
        zoneHost = zone.host;
        zonePort = String.valueOf(zone.port);
        Message payload = newPacket(2014);
        // The cast keeps only the low 32 bits of the zone number.
        payload.writeInt((int) zone.number);
        sendPacket(payload);
    }

    /**
     * 根据消息类型创建消息对象
     *
     * @param id
     *            消息ID
     * @return 数据内容
     */
    public static Message newPacket(int id) {
        return new Message(id);
    }

    /**
     * 发送数据，发送后清空消息内容
     *
     * @param packet
     *            需要发送的数据
     */
    public final void sendPacket(Message packet) {
        // The frame is built before clear() empties the message, so a Message can't be resent
        // after this call. If the midlet's connection has not been created yet, this throws
        // NullPointerException.
        MGUPMidlet.getInstance().connection.send(packet.toFrame());
        packet.clear();
    }

    public final boolean isConnected() {
        // The connection is only made in startApp, so a null check comes before asking it for its
        // state.
        if (MGUPMidlet.getInstance().connection == null) {
            return false;
        }
        return MGUPMidlet.getInstance().connection.isConnected();
    }

    /**
     * 获取显示对象
     *
     * @return 显示对象
     */
    public final Display getDisplay() {
        return MGUPMidlet.getInstance().display;
    }

    /**
     * 注册或登录
     *
     * @param userId
     *            注册或者登录的用户账号
     * @param password
     *            注册或者登录的用户密码
     * @param newUser
     *            true注册，false登录
     * @param introducer
     *            推荐人ID（选填）
     * @param appName
     *            游戏名称（仅newUser为false时发送）
     * @param operSystem
     *            操作系统（仅newUser为false时发送）
     */
    public final void sendAccount(String userId, String password, boolean newUser,
            String introducer, String appName, String operSystem) {
        Message payload = null;
        // A new user with no id sends message 2016, which carries no id or password. Otherwise a
        // new user sends 2002 and a login sends 2004, each with the id and the 32-character
        // uppercase hex MD5 of the password. A null password throws inside hashString.
        if (newUser && userId == null) {
            payload = newPacket(2016);
        } else {
            payload = newPacket(newUser ? 2002 : 2004);
            payload.writeString(userId);
            Md5Digest md5Digest = new Md5Digest();
            payload.writeString(md5Digest.hashString(password));
        }
        payload.writeString(MGUPMidlet.getInstance().channel + "");
        // A null or empty introducer both send a single 0 flag byte. A non-empty one sends flag 1
        // followed by the string.
        if (introducer == null || introducer.length() < 1) {
            payload.writeByte((byte) 0x00);
        } else {
            payload.writeByte((byte) 0x01);
            payload.writeString(introducer);
        }
        // Only logins append the app name and operating system, so registrations and 2016 messages
        // end after the introducer field.
        if (!newUser) {
            payload.writeString(appName);
            payload.writeString(operSystem);
        }

        sendPacket(payload);
    }

    /**
     * 发送确认
     *
     * @param respondId
     *            确认ID
     */
    public final void sendAck(long respondId) {
        Message payload = newPacket(2);
        payload.writeLong(respondId);
        payload.writeString(MGUPMidlet.getInstance().channel + "");
        sendPacket(payload);
    }

    /**
     * 打开游戏首页
     */
    public final void openHomePage() throws ConnectionNotFoundException {
        // Opens whatever the protected url field holds, and passes it to the platform through
        // openUrl.
        openUrl(url);
    }

    /**
     * 打开网址
     *
     * @param url
     *            网址
     */
    public final void openUrl(String url) throws ConnectionNotFoundException {
        MGUPMidlet.getInstance().platformRequest(url);
    }

    /**
     * 切换应用连接的模式
     *
     * @param newMode
     *            应用模式
     */
    public final void switchMode(final byte newMode) {
        mode = newMode;
        final MGUPMidlet midlet = MGUPMidlet.getInstance();

        // Mode 0 connects to the wap address. When relay is on, it then sends 4004 naming the net
        // endpoint as "netIp:netPort", which goes out on the wap connection.
        if (newMode == 0) {
            midlet.connection.connect(midlet.wapIp, midlet.wapPort);
            if (midlet.isRelay()) {
                Message payload = newPacket(4004);
                payload.writeString(midlet.netIp + ":" + midlet.netPort);
                sendPacket(payload);
            }
        } else {
            midlet.connection.connect(midlet.netIp, midlet.netPort);
        }

        // Both branches end with the same handshake: game id as a short, then edition, then
        // channel text.
        Message payload = newPacket(2001);
        payload.writeShort(Short.parseShort(MGUPMidlet.getInstance().gameId));
        payload.writeString(MGUPMidlet.getInstance().edition);
        payload.writeString(MGUPMidlet.getInstance().channel + "");
        sendPacket(payload);
    }

    public final void exitGame() {
        MGUPMidlet.getInstance().quit();
    }

    public final void pauseConnection() {
        MGUPMidlet.getInstance().connection.close(false);
    }

    public final int getChannel() {
        return MGUPMidlet.getInstance().channel;
    }

    public abstract void onResult(boolean type, final String text);

    public final void connectAddress(String onlineHost, String path, short type) {
        // The new task gets the shared connection and the request type, and the reference is not
        // kept here.
        new HttpRequestTask(onlineHost, path, MGUPMidlet.getInstance().connection, type);
    }

    public final void connectTo(String url, short type) {
        new HttpRequestTask(url, MGUPMidlet.getInstance().connection, type);
    }
}
