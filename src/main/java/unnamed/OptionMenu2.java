package unnamed;

import cn.jalbevik.mgup.client.StateInfo;
import cn.jalbevik.mgup.client.GameClientBase;
import cn.jalbevik.mgup.client.ItemInfo;
import cn.jalbevik.mgup.client.ListEntry;
import cn.jalbevik.mgup.client.Message;
import cn.jalbevik.spacetime.control.GameLogic;
import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Graphics;

/**
 * Login side of the game (GameScreen.loginPanel, states 1-10): the account screen shown after the
 * 2501 list (2), the server and zone lists (3/4), role selection (5) and creation (6), the notice
 * list (8), the login choice (9) and the account settings (10). Text entry goes through InputForm
 * modes 1-5 and 16-18. Every screen is one list: up/down move, fire or the left soft key picks,
 * the right soft key goes back.
 */
public final class OptionMenu2 {
    private GameScreen controller = null;
    /** Set by canEnter while the channel 1019 sync runs; handleCustId then logs in. */
    public boolean autoLogin = false;
    /** The next server list is shown for a manual pick instead of being chosen automatically. */
    public boolean awaitingLogin = false;
    /** The 2501 list: name is the title, value the text of a notice. */
    public ListEntry[] listEntries = null;
    public ItemInfo[] servers = null;
    public StateInfo[] zones = null;

    /** Selected row and first shown row of the server and zone lists. */
    public int listCursor = 0;
    public int listTop = 0;
    /** Role name typed in InputForm mode 3. */
    public String roleName = null;
    private MapBlock[] roles = new MapBlock[0];
    private byte profession = 0;
    private byte gender = 1;
    private boolean deleteArmed = false;
    private int pendingRole = -1;
    private byte shownState = -1;
    private int cursor = 0;
    private int top = 0;
    private int rowTop = 0;
    private int rowHeight = 0;
    private int visibleRows = 1;

    public OptionMenu2() {
        controller = GameScreen.getInstance();
    }

    /** The 2501 list has arrived and the account screen opens. */
    public final void refresh() {
        shownState = 2;
        cursor = top = 0;
        deleteArmed = false;
    }

    /**
     * Channel 1019 may log in only once the telecom sync has given a custId. Until then the sync
     * is started and autoLogin makes handleCustId log in when it answers.
     */
    public final boolean canEnter() {
        if (controller.custId == null || controller.custId.length() == 0 || controller.custId.equals("custId")) {
            autoLogin = true;
            controller.connectNetwork();
            return false;
        }
        autoLogin = false;
        return true;
    }

    private void enter(byte state, int row) {
        shownState = state;
        cursor = row;
        top = 0;
        deleteArmed = false;
        controller.setGameState(state);
    }

    /** A screen entered from outside (GameLogic) starts at its first row. */
    private void sync() {
        byte state = controller.getGameState();
        if (state != shownState) {
            shownState = state;
            cursor = top = 0;
            deleteArmed = false;
            if (state == 3 || state == 4) {
                listCursor = listTop = 0;
            }
        }
    }

    private void paintList(String title, String[] rows, String left, String right, Graphics g) {
        int w = GameScreen.getScreenWidth();
        int h = GameScreen.getScreenHeight();
        UiRenderer.drawTiledImage(0, 0, w, h, ImageCache.background, 0, 0, ImageCache.background.getWidth(), ImageCache.background.getHeight(), g);
        UiRenderer.drawLabelWithIcon(title, 0, 0, g);
        rowHeight = UiConfig.lineHeight + 4;
        rowTop = ImageCache.titleBar.getHeight() + 6;
        int bottom = UiConfig.layoutRects != null ? UiConfig.layoutRects[0][1] : h;
        visibleRows = Math.max(1, (bottom - rowTop - 4) / rowHeight);
        if (cursor < top) {
            top = cursor;
        } else if (cursor >= top + visibleRows) {
            top = cursor - visibleRows + 1;
        }
        int y = rowTop;
        for (int i = top; i < rows.length && i < top + visibleRows; i++) {
            if (i == cursor) {
                UiRenderer.drawPanel(20, y, w - 30, rowHeight - 2, g);
                UiRenderer.drawCursor(6, y + 3, g);
            }
            g.setColor(UiConfig.colors[0]);
            g.drawString(rows[i], 24, y + 2, 20);
            y += rowHeight;
        }
        UiRenderer.drawNameTags(left, right, g);
        if (GameScreen.waitingReply) {
            UiRenderer.drawCenteredMessage(null, g);
        }
    }

    /** Up and down move the cursor round the list; any other key is returned for the screen. */
    private int listKey(int key, int count) {
        if (key != -7) {
            deleteArmed = false;
        }
        if (count == 0) {
            return key;
        }
        if (key == -1) {
            cursor = cursor > 0 ? cursor - 1 : count - 1;
            return 0;
        }
        if (key == -2) {
            cursor = cursor < count - 1 ? cursor + 1 : 0;
            return 0;
        }
        return key;
    }

    /** Soft key areas give -6/-7; a tap on a row selects it and a second tap picks it (-5). */
    private int pointerKey(int px, int py, int count) {
        if (UiConfig.layoutRects != null) {
            for (int i = 0; i < 2; i++) {
                int[] r = UiConfig.layoutRects[i];
                if (UiRenderer.isInsideRect(px, py, r[0], r[1], r[2], r[3])) {
                    return i == 0 ? -6 : -7;
                }
            }
        }
        if (rowHeight > 0 && py >= rowTop) {
            int row = top + (py - rowTop) / rowHeight;
            if (row < count && row < top + visibleRows) {
                if (row == cursor) {
                    return -5;
                }
                cursor = row;
            }
        }
        return 0;
    }

    public final void paintLoading(String text, Graphics g) {
        UiRenderer.drawTiledImage(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight(), ImageCache.background, 0, 0, ImageCache.background.getWidth(), ImageCache.background.getHeight(), g);
        g.setColor(UiConfig.colors[0]);
        UiRenderer.drawCenteredMessage(text != null ? text : controller.statusText, g);
    }

    // ---- state 2: account screen ----

    private String[] loginRows() {
        GameLogic logic = controller.gameLogic;
        StringBuffer stars = new StringBuffer();
        for (int i = 0; i < logic.saveData.password.length(); i++) {
            stars.append('*');
        }
        return new String[]{"帐号:" + logic.saveData.playerName, "密码:" + stars.toString(),
                "登录游戏", "注册帐号", "快速注册", "帐号设置", "游戏公告", "退出游戏"};
    }

    public final void paintLogin(Graphics g) {
        sync();
        paintList("用户登录", loginRows(), "确定", "退出", g);
    }

    public final void keyPressedLogin(int key) {
        if (GameScreen.waitingReply) {
            return;
        }
        sync();
        GameLogic logic = controller.gameLogic;
        switch (listKey(key, 8)) {
            case -7:
                logic.exitGame();
                return;
            case -5:
            case -6:
                break;
            default:
                return;
        }
        switch (cursor) {
            case 0:
                logic.inputForm.setMode("帐号", (byte) 2, new String[]{logic.saveData.playerName});
                return;
            case 1:
                logic.inputForm.setMode("密码", (byte) 5, new String[]{logic.saveData.password});
                return;
            case 2:
                // An empty account or password is refused with the input form's own words.
                if (logic.saveData.playerName.length() == 0) {
                    controller.messageBox.show(null, "输入有误:账号只能是3-10位数字和字母", (byte) 11);
                    return;
                }
                if (logic.saveData.password.length() == 0) {
                    controller.messageBox.show(null, "输入有误:密码只能是3-10位数字和字母", (byte) 11);
                    return;
                }
                enter((byte) 9, 0);
                return;
            case 3:
                logic.inputForm.setMode("注册帐号", (byte) 1, null);
                return;
            case 4:
                // No account and password: the server makes them up (2016 -> 2516).
                logic.sendAccount(null, null, true, logic.saveData.notice, null, null);
                logic.setStatus("正在连接服务器...");
                return;
            case 5:
                enter((byte) 10, 0);
                return;
            case 6:
                enter((byte) 8, 0);
                return;
            default:
                logic.exitGame();
        }
    }

    public final void pointerPressedLogin(int px, int py) {
        int key = pointerKey(px, py, 8);
        if (key != 0) {
            keyPressedLogin(key);
        }
    }

    // ---- state 9: login choice ----

    public final void paintServerSelect(Graphics g) {
        sync();
        paintList("选择服务器", new String[]{"快速登录", "选择服务器"}, "确定", "返回", g);
    }

    public final void keyPressedServerSelect(int key) {
        if (GameScreen.waitingReply) {
            return;
        }
        sync();
        switch (listKey(key, 2)) {
            case -7:
                enter((byte) 2, 2);
                return;
            case -5:
            case -6:
                // Row 1 shows the server list after login instead of taking the first open server.
                awaitingLogin = cursor == 1;
                controller.gameLogic.connectServer();
        }
    }

    public final void pointerPressedServerSelect(int px, int py) {
        int key = pointerKey(px, py, 2);
        if (key != 0) {
            keyPressedServerSelect(key);
        }
    }

    // ---- states 3 and 4: server list and zone list ----

    private String[] listRows() {
        // The state is read once: the network thread may switch from 3 to 4 while the rows are built.
        boolean showingServers = controller.getGameState() == 3;
        int n = showingServers ? (servers != null ? servers.length : 0) : (zones != null ? zones.length : 0);
        String[] rows = new String[n];
        for (int i = 0; i < n; i++) {
            if (showingServers) {
                rows[i] = servers[i].getName() + " " + servers[i].getRemark();
            } else {
                rows[i] = zones[i].getName() + " " + zones[i].getRemark();
            }
        }
        return rows;
    }

    public final void paintRegister(Graphics g) {
        sync();
        cursor = listCursor;
        top = listTop;
        paintList(controller.getGameState() == 3 ? "选择服务器" : "选择分区", listRows(), "进入", "返回", g);
        listTop = top;
    }

    public final void keyPressedRegister(int key) {
        if (GameScreen.waitingReply) {
            return;
        }
        sync();
        cursor = listCursor;
        int n = listRows().length;
        key = listKey(key, n);
        listCursor = cursor;
        GameLogic logic = controller.gameLogic;
        switch (key) {
            case -7:
                enter((byte) 2, 2);
                return;
            case -5:
            case -6:
                if (n == 0) {
                    return;
                }
                if (controller.getGameState() == 3) {
                    logic.sendTimeSync(servers[cursor]);
                    controller.selectedServer = servers[cursor].getName();
                    logic.saveData.serverId = servers[cursor].getNumber();
                } else {
                    logic.applySession(zones[cursor]);
                }
                logic.setStatus("通信中...");
        }
    }

    public final void pointerPressedRegister(int px, int py) {
        cursor = listCursor;
        top = listTop;
        int key = pointerKey(px, py, listRows().length);
        listCursor = cursor;
        if (key != 0) {
            keyPressedRegister(key);
        }
    }

    // ---- state 8: notices from the 2501 list ----

    public final void paintNotice(Graphics g) {
        sync();
        String[] rows = new String[listEntries != null ? listEntries.length : 0];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = listEntries[i].name;
        }
        paintList("游戏公告", rows, "查看", "返回", g);
    }

    public final void keyPressedNotice(int key) {
        sync();
        switch (listKey(key, listEntries != null ? listEntries.length : 0)) {
            case -7:
                enter((byte) 2, 6);
                return;
            case -5:
            case -6:
                if (listEntries != null && listEntries.length > 0) {
                    controller.messageBox.show(listEntries[cursor].name, listEntries[cursor].value, (byte) 11);
                }
        }
    }

    // ---- state 10: account settings ----

    private static final String[] SETTINGS = {"修改密码", "绑定手机", "取回密码", "解除绑定"};
    private static final byte[] SETTING_MODES = {4, 16, 17, 18};

    public final void paintSettings(Graphics g) {
        sync();
        paintList("帐号设置", SETTINGS, "确定", "返回", g);
    }

    public final void keyPressedSettings(int key) {
        if (GameScreen.waitingReply) {
            return;
        }
        sync();
        GameLogic logic = controller.gameLogic;
        switch (listKey(key, SETTINGS.length)) {
            case -7:
                enter((byte) 2, 5);
                return;
            case -5:
            case -6:
                logic.inputForm.setMode(SETTINGS[cursor], SETTING_MODES[cursor], new String[]{logic.saveData.playerName, logic.saveData.password});
        }
    }

    public final void pointerPressedSettings(int px, int py) {
        int key = pointerKey(px, py, SETTINGS.length);
        if (key != 0) {
            keyPressedSettings(key);
        }
    }

    /** 2520: reply to 2020 (password sent to the bound phone). */
    public final void handleMessage2520(Message m) {
        showResult(m, "您的密码已发送到绑定的手机,请注意查收.");
    }

    /** 2521: reply to 2021 (bind phone). */
    public final void handleMessage2521(Message m) {
        showResult(m, "绑定手机成功!");
    }

    /** 2522: reply to 2022 (unbind phone). */
    public final void handleMessage2522(Message m) {
        showResult(m, "解除绑定成功!");
    }

    /** b result: 0 done, 1 no such account, 2 wrong password, else S reason. */
    private void showResult(Message m, String done) {
        GameScreen.waitingReply = false;
        byte result = m.readByte();
        switch (result) {
            case 0:
                controller.messageBox.show(null, done, (byte) 11);
                break;
            case 1:
                controller.messageBox.show("操作失败", "您输入的用户名不存在,请重新输入.", (byte) 11);
                break;
            case 2:
                controller.messageBox.show("操作失败", "您输入的密码有误,请重新输入.", (byte) 11);
                break;
            default:
                controller.messageBox.show("操作失败", m.readString(), (byte) 11);
        }
    }

    /** 2524: a notice pushed by the account server (S text). */
    public final void handleMessage2524(Message m) {
        controller.messageBox.show("温馨提示", m.readString(), (byte) 11);
    }

    /** 2525: reply to 2025 (telecom top-up): b result, 0 paid. */
    public final void handleMessage2525(Message m) {
        GameScreen.waitingReply = false;
        controller.messageBox.show("温馨提示", m.readByte() == 0 ? "充值成功!" : "充值失败,请稍后再试.", (byte) 11);
    }

    // ---- state 5: role selection ----

    private String[] roleRows() {
        String[] rows = new String[roles.length + 1];
        for (int i = 0; i < roles.length; i++) {
            rows[i] = roles[i].name + " " + roles[i].level + "级 " + controller.classNames[roles[i].profession];
        }
        rows[roles.length] = "创建角色";
        return rows;
    }

    public final void paintRoleSelect(Graphics g) {
        sync();
        boolean onRole = cursor < roles.length;
        paintList("选择人物", roleRows(), onRole ? "进入" : "创建", onRole ? (deleteArmed ? "确认删除" : "删除") : "退出", g);
    }

    public final void keyPressedRoleSelect(int key) {
        if (GameScreen.waitingReply) {
            return;
        }
        sync();
        Message packet;
        switch (listKey(key, roles.length + 1)) {
            case -7:
                if (cursor == roles.length) {
                    controller.gameLogic.resetSession();
                    return;
                }
                // The first press arms the delete, the second sends 10012.
                if (!deleteArmed) {
                    deleteArmed = true;
                    return;
                }
                deleteArmed = false;
                pendingRole = cursor;
                (packet = GameClientBase.newPacket(10012)).writeLong(roles[cursor].roleId);
                GameScreen.waitingReply = true;
                controller.gameLogic.sendPacket(packet);
                return;
            case -5:
            case -6:
                if (cursor == roles.length) {
                    roleName = null;
                    profession = 0;
                    gender = 1;
                    enter((byte) 6, 0);
                    return;
                }
                // The role is the player from here on: the world (1002) is read on the network thread
                // and may arrive before the queued 20003.
                controller.player = roles[cursor];
                (packet = GameClientBase.newPacket(10003)).writeLong(roles[cursor].roleId);
                GameScreen.waitingReply = true;
                controller.gameLogic.sendPacket(packet);
        }
    }

    public final void pointerPressedRoleSelect(int px, int py) {
        int key = pointerKey(px, py, roles.length + 1);
        if (key != 0) {
            keyPressedRoleSelect(key);
        }
    }

    /** 20001: the role list, answer to 10001. u8 n, n roles as GameScreen.readActor(m, false, true) reads them. */
    public final void handleMessage20001(Message m) {
        GameScreen.waitingReply = false;
        roles = new MapBlock[m.readByte() & 0xFF];
        for (int i = 0; i < roles.length; i++) {
            roles[i] = controller.readActor(m, false, true);
        }
        if (roles.length == 0) {
            roleName = null;
            enter((byte) 6, 0);
        } else {
            enter((byte) 5, 0);
        }
    }

    /**
     * 20003: answer to 10003 (enter the world with a role) when the world does not follow at once. b result;
     * on 0 the world (1002) follows, which the network thread reads and which drops this panel.
     */
    public final void handleMessage20003(Message m) {
        GameScreen.waitingReply = false;
        if (m.readByte() == 0) {
            controller.gameLogic.setStatus("正在进入游戏...");
            return;
        }
        controller.messageBox.show("登陆失败", "系统繁忙,请稍后再试.", (byte) 11);
    }

    /** 20012: answer to 10012 (delete a role). b result; 0 removes it. */
    public final void handleMessage20012(Message m) {
        GameScreen.waitingReply = false;
        if (m.readByte() != 0) {
            controller.messageBox.show("操作失败", "删除角色失败,请稍后再试.", (byte) 11);
            return;
        }
        MapBlock[] rest = new MapBlock[roles.length - 1];
        for (int i = 0, j = 0; i < roles.length; i++) {
            if (i != pendingRole) {
                rest[j++] = roles[i];
            }
        }
        roles = rest;
        cursor = 0;
    }

    // ---- state 6: role creation ----

    public final void paintRoleCreate(Graphics g) {
        sync();
        paintList("创建人物", new String[]{"名称:" + (roleName != null ? roleName : ""), "职业:<" + controller.classNames[profession] + ">",
                "性别:<" + (gender == 0 ? "女" : "男") + ">", "创建"}, "创建", "返回", g);
    }

    public final void keyPressedRoleCreate(int key) {
        if (GameScreen.waitingReply) {
            return;
        }
        sync();
        switch (listKey(key, 4)) {
            case -3:
            case -4:
                // Left and right turn the class (战士, 刺客, 术士) and the sex.
                if (cursor == 1) {
                    profession = (byte) ((profession + (key == -3 ? 2 : 1)) % 3);
                } else if (cursor == 2) {
                    gender = (byte) (1 - gender);
                }
                return;
            case -7:
                enter((byte) 5, roles.length);
                return;
            case -5:
                if (cursor == 0) {
                    controller.gameLogic.inputForm.setMode("角色名称", (byte) 3, roleName != null ? new String[]{roleName} : null);
                    return;
                }
                if (cursor != 3) {
                    keyPressedRoleCreate(-4);
                    return;
                }
            case -6:
                if (roleName == null) {
                    controller.messageBox.show(null, "名称不能为空!", (byte) 11);
                    return;
                }
                Message packet;
                (packet = GameClientBase.newPacket(10002)).writeString(roleName);
                packet.writeByte(profession);
                packet.writeByte(gender);
                GameScreen.waitingReply = true;
                controller.gameLogic.sendPacket(packet);
        }
    }

    public final void pointerPressedRoleCreate(int px, int py) {
        int key = pointerKey(px, py, 4);
        if (key != 0) {
            keyPressedRoleCreate(key);
        }
    }

    /**
     * 20002: answer to 10002 (create a role). b result; 0: the new role follows as in 20001; 1: the
     * name is taken; 2: the server refuses the name; 3: no room for another role.
     */
    public final void handleMessage20002(Message m) {
        GameScreen.waitingReply = false;
        switch (m.readByte()) {
            case 0:
                MapBlock[] more = new MapBlock[roles.length + 1];
                System.arraycopy(roles, 0, more, 0, roles.length);
                more[roles.length] = controller.readActor(m, false, true);
                roles = more;
                enter((byte) 5, roles.length - 1);
                break;
            case 1:
                controller.messageBox.show("创建失败", "您输入的角色名称已经被使用,请重新输入.", (byte) 11);
                break;
            case 2:
                controller.messageBox.show("创建失败", "您输入的角色名称不符合规定,请重新输入.", (byte) 11);
                break;
            default:
                controller.messageBox.show("创建失败", "角色数量已满,不能再创建新角色.", (byte) 11);
        }
    }
}
