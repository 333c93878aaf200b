/*
 * Drives the client's login and session flow by reacting to server callbacks and sending packets,
 * while keeping the screen and the saved profile in step. start() must run first, because it
 * creates the saveData and screen fields that every other method dereferences. connectServer sends
 * the account; onPlayerLoginSuccess reports device details and then calls sendLogin. onTimeSyncs
 * and onSessions store the server and zone lists on the login panel, and auto-pick an entry while
 * the shared connecting flag is set. Errors arrive through onEvent as message boxes, and
 * resetSession tears the session down back to the login state.
 */
package cn.jalbevik.spacetime.control;

import cn.jalbevik.mgup.client.GameClientBase;
import cn.jalbevik.mgup.client.ItemInfo;
import cn.jalbevik.mgup.client.ListEntry;
import cn.jalbevik.mgup.client.Message;
import cn.jalbevik.mgup.client.StateInfo;

import unnamed.KeyMap;
import unnamed.OptionMenu2;

public class GameLogic extends GameClientBase {

    public InputForm inputForm = null;

    public GameScreen screen = null;

    public SaveData saveData = null;

    public boolean connecting = false;

    public boolean busy = false;

    public boolean formShown = false;

    /**
     * Saves the profile, then pauses the connection if a message queue exists and, when saveOnExit
     * is set, opens the application URL; any exception from opening it is swallowed.
     */
    public final void destroy() {
        System.out.println("~~~关闭程序,保存数据...~~~");
        // The exit time is only refreshed when it is already nonzero, so a profile whose timestamp
        // is still 0 keeps writing 0; handleMessage is what first makes it nonzero.
        if (saveData.timestamp != 0)
            saveData.timestamp = System.currentTimeMillis();
        saveData.save();
        if (screen.messageQueue != null) {
            pauseConnection();

            if (screen.saveOnExit) {
                try {
                    screen.gameLogic.openUrl(GameClientBase.getMidlet().getAppUrl());
                } catch (Exception e) {
                }
                return;
            }
        }
    }

    public final void pause() {
        System.out.println("程序被中断:pauseApp()");
    }

    /**
     * The profile must be loaded before KeyMap reads its settings array, and before the screen is
     * built, since the screen receives this object.
     */
    public final void start() {
        System.out.println("----游戏启动:init()----");

        // 加载记录
        saveData = new SaveData();
        saveData.load();
        KeyMap.setKeyMap(saveData.settings);

        screen = new GameScreen(this);
        screen.show();
        screen.setGameState((byte) 7);

        String s;
        if ((s = System.getProperty("microedition.platform")) != null) {
            s = s.toLowerCase();
            s.equals("j2me");
        }

        // tries counts saves and is raised by each SaveData.save, so this prompt appears only
        // while fewer than three saves exist, and only when the platform string is missing or
        // names neither nokia nor sonyericsson.
        if (saveData.tries < 3) {
            if (s == null || s.toLowerCase().indexOf("nokia") == -1 && s.toLowerCase().indexOf("sonyericsson") == -1)
                screen.messageBox.show(null, screen.messages[2], (byte) 11);
        }
    }

    /**
     * Switches to mode 1 when channelType is 0, otherwise to mode 0; a failure shows the
     * disconnect box. netChecked is set either way, which is the flag resetSession requires before
     * it does anything.
     */
    public final void onReset() {
        try {
            super.switchMode((byte) (screen.channelType == 0 ? 1 : 0));
        } catch (Exception e) {
            e.printStackTrace();
            showDisconnected();
        }
        screen.netChecked = true;
    }

    /**
     * Sends one of two packets: with no equipFrames it sends 10309 with three fixed bytes;
     * otherwise it sends 10001 carrying the current sequenceId and serverTime.
     */
    public final void stop() {
        screen.releaseLogo();
        if (screen.equipFrames == null) {
            Message packet = newPacket(10309);
            packet.writeByte((byte) 101);
            packet.writeByte((byte) 3);
            packet.writeByte((byte) 46);
            sendPacket(packet);
            return;
        }
        Message packet = newPacket(10001);
        packet.writeLong(sequenceId);
        packet.writeLong(serverTime);
        sendPacket(packet);
    }

    /**
     * Incoming messages are only queued here; the screen's messageQueue processes them, and
     * destroy checks that same queue for null.
     */
    public final void handleResponse(Message data) {
        screen.messageQueue.enqueue(data);
    }

    public final void showDisconnected() {
        screen.messageBox.show("网络断开", "对不起,网络已经断开,需要重新连接网络吗?", (byte) 1);
    }

    /**
     * Does nothing unless onReset has set netChecked, and clears that flag at the end, so a second
     * call needs another onReset first. The map's connection is paused and the map dropped; a
     * login panel is ensured so the next onItems takes the list path.
     */
    public final void resetSession() {
        if (!screen.netChecked)
            return;
        if (screen.gameMap != null) {
            try {
                screen.gameMap.pauseConnection();
            } catch (Exception e) {
            }
            screen.gameMap = null;
        }
        if (screen.loginPanel == null)
            screen.loginPanel = new OptionMenu2();

        pauseConnection();
        try {
            // One-second wait after pausing the connection, on the calling thread, before the
            // login flags are cleared.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        screen.connected = false;
        screen.loggingIn = false;
        screen.netChecked = false;
        if (screen.loader != null)
            screen.loadLogo();

        screen.setGameState((byte) 7);
    }

    /**
     * Every status message also forces game state 1, so callers use this to show progress text.
     */
    public final void setStatus(String s) {
        screen.statusText = s;
        screen.setGameState((byte) 1);
    }

    /**
     * Chooses among three paths: with no login panel it resets the session, with awaitingLogin set
     * it connects at once, otherwise it shows the list in state 2.
     */
    public final void onItems(ListEntry[] entries) {
        if (screen.loginPanel == null) {
            // Reconnected after a drop in the world: back to the login list, between two paints,
            // since the map's paint reads the gameMap that resetSession drops.
            getDisplay().callSerially(new Runnable() {
                public void run() {
                    resetSession();
                }
            });
            return;
        }
        if (screen.loginPanel.awaitingLogin) {
            // 自动登录选择区服
            connectServer();
            return;
        }
        screen.loginPanel.listEntries = entries;
        screen.setGameState((byte) 2);
        screen.loginPanel.refresh();
    }

    /**
     * On channel 1019 the login panel must allow entry first. Setting connecting makes the later
     * server and zone callbacks choose an entry automatically instead of showing a list.
     */
    public final void connectServer() {
        if (screen.gameLogic.getChannel() == 1019) {
            if (!screen.loginPanel.canEnter())
                return;
        }
        connecting = true;
        setStatus("正在连接服务器...");
        sendAccount(saveData.playerName, saveData.password, false, saveData.notice, screen.custId,
                screen.md5Token);
    }

    /**
     * Moves the last-used server to the front of the list. For server numbers [5, 8, 12] and a
     * saved serverId of 12, the loop stops at index 2 and the swap gives [12, 8, 5]. If the id is
     * absent, index ends at the length and nothing moves. The check is skipped for an id of 0, a
     * single server, or one already first.
     */
    public final void onTimeSyncs(ItemInfo[] servers) {
        screen.loginPanel.servers = servers;
        // 根据上次记录的服务器加速
        if (saveData.serverId != 0 && servers.length > 1 && saveData.serverId != servers[0].getNumber()) {
            int index = 0;
            for (index = 1; index < servers.length; index++) {
                if (servers[index].getNumber() == saveData.serverId)
                    break;
            }
            if (index < servers.length) {
                ItemInfo tempItem = servers[0];
                servers[0] = servers[index];
                servers[index] = tempItem;
            }
        }

        // A pending auto-login ends here: both flags are cleared and the server list is shown in
        // state 3.
        if (screen.loginPanel.awaitingLogin) {
            screen.setGameState((byte) 3);
            screen.loginPanel.awaitingLogin = false;
            connecting = false;
            return;
        }

        // Takes the first server whose remark contains neither 爆满 (full) nor 维护 (maintenance),
        // requests a time sync for it and remembers its number. If none qualifies, a busy box is
        // shown and control falls through to the list in state 3.
        if (connecting) {
            // 自动选择一个服务器
            for (int i = 0; i < screen.loginPanel.servers.length; i++) {
                if (screen.loginPanel.servers[i].getRemark().indexOf("爆满") == -1
                        && screen.loginPanel.servers[i].getRemark().indexOf("维护") == -1) {
                    sendTimeSync(screen.loginPanel.servers[i]);
                    screen.selectedServer = screen.loginPanel.servers[i].getName();
                    saveData.serverId = screen.loginPanel.servers[i].getNumber();
                    setStatus("通信中...");
                    return;
                }
            }
            screen.messageBox.show(null, "系统繁忙,请稍后再试!", (byte) 11);
        }
        // 显示服务器列表
        screen.setGameState((byte) 3);
    }

    /**
     * The list cursor and top are reset for each new zone list. While connecting, zones with port
     * 0 or a full or maintenance remark are skipped; otherwise a lone zone is applied directly.
     * Any other case, including no qualifying zone while connecting, shows the zone list in state
     * 4.
     */
    public final void onSessions(StateInfo[] zones) {
        screen.loginPanel.zones = zones;
        screen.loginPanel.listCursor = 0;
        screen.loginPanel.listTop = 0;
        if (connecting) {
            // 自动选择一个分区
            for (int i = 0; i < screen.loginPanel.zones.length; i++) {
                if (0 == screen.loginPanel.zones[i].getPort())
                    continue;
                if (screen.loginPanel.zones[i].getRemark().indexOf("爆满") == -1
                        && screen.loginPanel.zones[i].getRemark().indexOf("维护") == -1) {
                    applySession(screen.loginPanel.zones[i]);
                    return;
                }
            }
            screen.messageBox.show(null, "系统繁忙,请稍后再试!", (byte) 11);
        }
        // 单个分区时自动登录
        else if (screen.loginPanel.zones.length == 1) {
            applySession(screen.loginPanel.zones[0]);
            return;
        }
        // 显示分区列表,触发选择动作
        screen.setGameState((byte) 4);
    }

    /**
     * Maps server event codes to message boxes; the box type byte differs per case and decides how
     * the box responds.
     */
    public final void onEvent(int event, String remark) {
        switch (event) {
            case 1:
                screen.messageBox.show("版本错误", "您当前的游戏版本需要更新才能继续游戏,现在更新吗?", (byte) 2);
                break;

            case 2:
                screen.messageBox.show("创建失败", "您输入的用户名不符合规定,请重新输入.", (byte) 3);
                break;

            case 3:
                // For a taken name, a suggestion is built from the current milliseconds mod 1000
                // (0 to 999, not padded). With 123: "alice" becomes "alice123", and "jonathan99",
                // longer than six characters, is cut to "jonath123". The suggestion is stored as
                // the profile's name.
                long currentTime = System.currentTimeMillis() % 1000;

                if (saveData.playerName.length() < 7)
                    saveData.playerName = saveData.playerName + currentTime;
                else
                    saveData.playerName = saveData.playerName.substring(0, 6) + currentTime;
                screen.messageBox.show("创建失败", "您输入的用户名已经被使用啦,建议您使用:" + saveData.playerName,
                        (byte) 3);
                break;

            case 4:
                screen.messageBox
                        .show("登陆失败", "您输入的用户名不存在,请重新输入.",
                                (byte) 4);
                break;
            case 5:
                screen.messageBox.show("登陆失败", "您输入的密码有误,请重新输入.",
                        (byte) 4);
                break;

            case 6:
                screen.messageBox.show("登陆失败", (remark == null) ? "对不起,登录期间发生系统错误,请稍后再试." : remark,
                        (byte) 5);
                break;

            case 7:
                screen.messageBox.show("登陆失败", "系统检测到您的帐号正处于在线状态,要强制登录吗?",
                        (byte) 28);
                break;

            case 8:
                screen.messageBox.show("登陆失败", "系统繁忙,请稍后再试.", (byte) 6);
                break;

            case 9:
                screen.messageBox
                        .show("登陆失败",
                                "对不起,您的账号是论坛注册账号,在测试期间,暂不能进入游戏.在公测后此账号即可在论坛和游戏同步使用,敬请保留!",
                                (byte) 4);
                break;
            case 10:
                screen.messageBox
                        .show("创建失败", "对不起,此功能当前不可用,请尝试其他注册方式!", (byte) 3);
                // Clearing connecting stops the list callbacks from auto-selecting after
                // registration is refused.
                connecting = false;
                break;

            default:
                // Unknown codes use the server's remark when given, otherwise a generic message
                // with the code appended.
                remark = (remark == null) ? "对不起,系统发送未知错误,错误代码:" + event : remark;
                screen.messageBox.show("错误", remark, (byte) 5);
        }
    }

    /**
     * When both credentials arrive, they replace the stored ones and all shortcut slots are reset.
     * Either way the stored account is then sent to log in.
     */
    public final void onPlayerInfo(String playerName, String password, long serverId, String notice) {
        if (playerName != null && password != null) {
            saveData.playerName = playerName;
            saveData.password = password;
            saveData.serverId = serverId;
            if (notice != null)
                saveData.notice = notice;
            saveData.resetAll();
        }

        sendAccount(saveData.playerName, saveData.password, false, saveData.notice, screen.custId,
                screen.md5Token);

        setStatus("创建成功,开始登录...");
    }

    /**
     * Sends packet 2017 with the platform, screen size in 16-pixel cells, locale, encoding,
     * memory, a fresh session key and the client type, then waits two seconds on the calling
     * thread before sendLogin.
     */
    public final void onPlayerLoginSuccess(String notice) {
        System.out.println("---------------onPlayerLoginSuccess---------------");

        if (notice != null)
            saveData.notice = notice;

        String platform = System.getProperty("microedition.platform");
        String locale = System.getProperty("microedition.locale");
        String encoding = System.getProperty("microedition.encoding");
        int memory = 2048;
        try {
            // A missing or non-numeric memory property leaves the default 2048, since parsing null
            // or bad text throws and the exception is caught; clientType falls back to 1 the same
            // way.
            memory = Integer.parseInt(getMidlet().getAppProperty("memory"));
        } catch (Exception e) {
        }
        byte clientType = 1;
        try {
            clientType = Byte.parseByte(getMidlet().getAppProperty("clientType"));
        } catch (Exception e) {
        }

        System.out.println("---platform\t" + platform);
        System.out.println("---locale  \t" + locale);
        System.out.println("---encoding\t" + encoding);
        System.out.println("---memory  \t" + memory);

        Message packet = newPacket(2017);
        packet.writeLong(sequenceId);
        packet.writeString(platform);
        // Cell counts round down and add one: a 240-pixel width gives 240/16+1 = 16, and 176 gives
        // 11+1 = 12.
        packet.writeByte((byte) (GameScreen.getScreenWidth() / 16 + 1));
        packet.writeByte((byte) (GameScreen.getScreenHeight() / 16 + 1));
        packet.writeString(locale);
        packet.writeString(encoding);
        packet.writeInt(memory);

        packet.writeString(generateSessionKey());

        // 写入客户端类型
        packet.writeByte(clientType);

        sendPacket(packet);

        setStatus("开始获取分区列表...");
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        sendLogin();
    }

    /**
     * Each map message stamps the profile's exit time, which lets destroy keep refreshing it. It
     * also measures delay as now minus the screen's requestTime.
     */
    public final void handleMessage(Message data) {
        System.out.println("---------------onActorLoginSuccess---------------");
        saveData.timestamp = System.currentTimeMillis();
        screen.netDelay = (int) (System.currentTimeMillis() - screen.requestTime);
        screen.handleMapUpdate(data);
    }

    /**
     * Forces state 1, drops the map data, then calls stop(), which sends one of its two packets.
     */
    public final void onTimer() {
        System.out.println("---------------onActorLogoutSuccess---------------");
        if (screen.getGameState() != 1)
            screen.setGameState((byte) 1);
        screen.mapData = null;
        stop();
    }

    /**
     * Builds 30 characters from the clock, each 32 + (base / i) % 94, so every character lies in
     * printable ASCII 32 to 125. For base 1000, i = 1 gives 60 + 32 = 92 ('\') and i = 2 gives 500
     * % 94 = 30, so 62 ('>'). The key is also stored on the screen.
     */
    private String generateSessionKey() {
        StringBuffer sb = new StringBuffer();
        long base = System.currentTimeMillis();
        for (int i = 1; i <= 30; i++)
            sb.append((char) (32 + base / i % 94l));
        screen.sessionKey = sb.toString();
        return screen.sessionKey;
    }

    /**
     * Applies only while a login panel exists. A success clears the stored password, so the next
     * login asks for the new one.
     */
    public final void onResult(boolean success, String errorInfo) {
        if (screen.loginPanel != null) {
            GameScreen.waitingReply = false;
            if (success) {
                saveData.password = "";// 密码
                screen.messageBox.show(null, "修改密码成功！下次登录请输入新密码.", (byte) 11);
            } else {
                screen.messageBox.show("操作失败", errorInfo, (byte) 11);
            }
        }
    }
}
