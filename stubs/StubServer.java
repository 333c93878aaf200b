/*
 * StubServer: a plain STAND-IN for the game's server, for local runs and tests. It is not the real server
 * and plays no game rules.
 * - Game port: reads frames as the client's Message.toFrame writes them (2-byte total length including the
 *   4-byte header, 2-byte type, body) and answers each request with the reply type and field layout that the
 *   client's own reading code parses, filled from the request and a little data of its own. Accounts, roles,
 *   bag, warehouse, mail and friends live in memory for the run, so an action shows its result.
 * - HTTP port: the client's JVM reaches it as its HTTP proxy, so the request line carries a full URL.
 *   /gameips.php points the client at 127.0.0.1 and the game port.
 * - Billing (card top-up, amount top-up, paid mall purchases) is always answered unpaid. Only tests set
 *   billingPaid.
 * Start: java -cp target/test-classes StubServer <gamePort> <httpPort>   (main starts the listeners and returns)
 */
import java.io.*;
import java.net.*;
import java.security.MessageDigest;
import java.util.*;

public class StubServer {

	/** The paid/unpaid decision for every billing request. Only tests may set it. */
	static boolean billingPaid = false;

	static int gamePort;
	static boolean started;
	static long nextId = 100000;
	static final Map<String, Acc> accounts = new HashMap<>();
	static final Map<Long, Acc> sessions = new HashMap<>();
	static final List<Role> roles = new ArrayList<>();

	static final It[] SHOP = { it(101, "金创药", 1, 20, 1), it(102, "回魔散", 2, 20, 1), it(103, "铁剑", 3, 200, 0), it(104, "布衣", 4, 150, 0) };
	static final It[] MALL = { it(201, "经验丹", 5, 10, 1), it(202, "瞬移卷轴", 6, 5, 1) };
	static final String[] CITIES = { "新手村", "洛阳", "长安" };

	static {
		roles.add(new Role(null, "云中鹤", 1, 0, 12));
		roles.add(new Role(null, "小龙女", 2, 1, 8));
	}

	public static void main(String[] args) throws IOException {
		synchronized (StubServer.class) {
			if (started) {
				return;
			}
			started = true;
		}
		gamePort = Integer.parseInt(args[0]);
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		final ServerSocket game = new ServerSocket(gamePort, 50, lo);
		final ServerSocket web = new ServerSocket(Integer.parseInt(args[1]), 50, lo);
		new Thread(() -> {
			while (true) {
				try {
					new Thread(new Conn(game.accept())).start();
				} catch (IOException e) {
					log("game accept: " + e);
				}
			}
		}).start();
		new Thread(() -> {
			while (true) {
				try (Socket s = web.accept()) {
					http(s);
				} catch (Exception e) { // a malformed request must not stop the listener
					log("http: " + e);
				}
			}
		}).start();
		log("listening on 127.0.0.1:" + gamePort + " (game) and :" + args[1] + " (http)");
	}

	static void log(String s) {
		System.out.println("[stub] " + s);
	}

	// ---- HTTP: answers by path; the proxy form "GET http://host/path HTTP/1.1" is accepted too
	static void http(Socket s) throws IOException {
		BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
		String line = r.readLine(), h;
		while ((h = r.readLine()) != null && h.length() > 0) {
		}
		String path = line == null ? "" : line.split(" ")[1];
		if (path.startsWith("http://")) {
			int i = path.indexOf('/', 7);
			path = i < 0 ? "/" : path.substring(i);
		}
		log("http " + path);
		String body = null;
		if (path.startsWith("/gameips.php")) {
			// GameScreen.handleServerIp: loginserverip=<mode>=<N>=<host>=<port>...=<fallbackHost>=<fallbackPort>
			body = "loginserverip=true=1=127.0.0.1=" + gamePort + "=127.0.0.1=" + gamePort;
		} else if (path.startsWith("/gameinterface/LoginClientGame")) {
			// GameScreen.handleCustId: parts[3] = custId + "mobilePhone", parts[4] contains "md5code", parts[5] token
			body = "resultCode=0=custId=10001mobilePhone=13800000000md5code=" + md5("10001");
		}
		byte[] b = (body == null ? "" : body).getBytes("UTF-8");
		OutputStream o = s.getOutputStream();
		o.write(((body == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK") + "\r\nContent-Type: text/plain\r\nContent-Length: "
				+ b.length + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
		o.write(b);
		o.flush();
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes())) {
				sb.append(String.format("%02X", x & 255));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// ---- frames: Out builds a body (b=int8, s=int16, i=int32, l=int64, z=boolean, S=string, X=bytes), In reads one
	static final class Out extends ByteArrayOutputStream {
		final int type;
		Out(int type) { this.type = type; }
		Out b(int v) { write(v); return this; }
		Out s(int v) { return b(v >> 8).b(v); }
		Out i(int v) { return s(v >> 16).s(v); }
		Out l(long v) { return i((int) (v >> 32)).i((int) v); }
		Out z(boolean v) { return b(v ? 1 : 0); }
		Out len(int n) { return b(n >> 16).b(n >> 8).b(n); } // Message.writeLength: 3 bytes
		Out X(byte[] v) { write(v, 0, v.length); return this; } // raw bytes, no length
		Out S(String v) { // Message.writeString: length in chars, then UTF-16BE units
			len(v.length());
			for (char c : v.toCharArray()) s(c);
			return this;
		}
	}

	static final class In {
		final byte[] d;
		int p;
		In(byte[] d) { this.d = d; }
		int b() { return d[p++]; }
		int s() { return (short) ((b() & 255) << 8 | b() & 255); }
		int i() { return s() << 16 | s() & 0xFFFF; }
		long l() { return (long) i() << 32 | i() & 0xFFFFFFFFL; }
		boolean z() { return b() == 1; }
		String S() {
			char[] c = new char[(b() & 255) << 16 | (b() & 255) << 8 | b() & 255];
			for (int k = 0; k < c.length; k++) c[k] = (char) s();
			return new String(c);
		}
	}

	// ---- the little data the stand-in keeps
	static final class It {
		long id, tpl;
		String name;
		int icon, price, kind, count = 1; // kind 0 equipment, 1 other

		It copy(int n) {
			It c = it(tpl, name, icon, price, kind);
			c.id = nextId++;
			c.count = n;
			return c;
		}
	}

	static It it(long tpl, String name, int icon, int price, int kind) {
		It t = new It();
		t.id = t.tpl = tpl;
		t.name = name;
		t.icon = icon;
		t.price = price;
		t.kind = kind;
		return t;
	}

	static final class Role {
		final long id = nextId++;
		final Acc acc;
		final String name;
		final int prof, gender;
		int level;

		Role(Acc acc, String name, int prof, int gender, int level) {
			this.acc = acc;
			this.name = name;
			this.prof = prof;
			this.gender = gender;
			this.level = level;
		}
	}

	static final class Mail {
		final long id = nextId++;
		String from, title, body;
		long fromId, gold;
		boolean read;
		List<It> att = new ArrayList<>();
	}

	static final class Acc {
		String user, pw, channel = "", phone;
		Role role;
		int coins = 5000, store, pages = 1, pk = 1, mapId = 1, ore = 100, copper, points = 5, free = 5;
		int[] stats = { 10, 10, 10, 10 }, skills = new int[16];
		List<Role> myRoles = new ArrayList<>(), friends = new ArrayList<>();
		List<It> bag = new ArrayList<>(), wh = new ArrayList<>(), loot = new ArrayList<>();
		List<Mail> mail = new ArrayList<>();

		Acc(String user, String pw) {
			this.user = user;
			this.pw = pw;
			bag.add(SHOP[0].copy(5));
			bag.add(SHOP[2].copy(1));
			wh.add(SHOP[1].copy(3));
			friends.add(roles.get(0));
			Mail m = new Mail();
			m.from = "系统";
			m.title = "欢迎";
			m.body = "欢迎来到本地测试服务器,附件是见面礼.";
			m.gold = 100;
			m.att.add(SHOP[1].copy(2));
			mail.add(m);
		}
	}

	static It find(List<It> list, long id) {
		for (It t : list) if (t.id == id) return t;
		return null;
	}

	static It findTpl(It[] list, long id) {
		for (It t : list) if (t.id == id) return t;
		return null;
	}

	// a role as GameScreen.readItem(m, false, true) reads it: l id, S name, b state, b profession, b flagged, b rank,
	// b gender, B inTeam, B vip, b level, 6 x b equipment, B mounted
	static Out role(Out o, Role r) {
		o.l(r.id).S(r.name).b(0).b(r.prof).b(0).b(0).b(r.gender).z(false).z(false).b(r.level);
		return o.b(0).b(0).b(0).b(0).b(0).b(0).z(false);
	}

	static Role findRole(long id, String name) {
		for (Role r : roles) if (r.id == id || r.name.equals(name)) return r;
		return null;
	}

	static void addToBag(Acc a, It tpl, int n) {
		for (It t : a.bag) {
			if (t.kind != 0 && t.tpl == tpl.tpl) {
				t.count += n;
				return;
			}
		}
		a.bag.add(tpl.copy(n));
	}

	static String describe(Acc a, long id) {
		It t = a == null ? null : find(a.bag, id);
		t = t != null ? t : a == null ? null : find(a.wh, id);
		t = t != null ? t : findTpl(SHOP, id);
		t = t != null ? t : findTpl(MALL, id);
		return t == null ? "物品" + id : t.name + " (价格 " + t.price + ")";
	}

	// ---- one game connection
	static final class Conn implements Runnable {
		final Socket sock;
		DataOutputStream out;
		Acc acc;
		int quiz = -1;

		Conn(Socket s) {
			sock = s;
		}

		public void run() {
			try (Socket s = sock) {
				DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
				out = new DataOutputStream(s.getOutputStream());
				log("client connected");
				while (true) {
					int len = in.readUnsignedShort(), type = in.readShort();
					byte[] body = new byte[len - 4];
					in.readFully(body);
					try {
						synchronized (StubServer.class) {
							reply(this, type, new In(body), body.length);
						}
					} catch (RuntimeException e) {
						log("request " + type + " not understood (" + e + "), ignored");
					}
				}
			} catch (Exception e) {
				log("client gone: " + e);
			}
		}

		void send(Out o) {
			try {
				synchronized (this) {
					out.writeShort(o.size() + 4);
					out.writeShort(o.type);
					o.writeTo(out);
					out.flush();
				}
			} catch (IOException e) {
				log("send " + o.type + ": " + e);
			}
		}
	}

	// the world entry that GameScreen.handleMapUpdate reads
	static Out enterWorld(Acc a) {
		Role r = a.role;
		return new Out(1002).b(0).s(1).s(a.mapId).b(10).b(10).b(0).b(1).s(200).s(100).s(200).s(100).i(0).i(1000).b(r == null ? 1 : r.level)
				.z(false)
				// gameMap.readState(msg): b profession, b n, n x (b slot, b count) learned skills, B autoPickup
				.b(r == null ? 0 : r.prof).b(learned(a).length / 2).X(learned(a)).z(false)
				.b(0);
	}

	// the skills learned so far as (slot, count) pairs; slots count from the class's first slot (16 per class)
	static byte[] learned(Acc a) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		for (int k = 0; k < 16; k++) {
			if (a.skills[k] > 0) {
				o.write((a.role == null ? 0 : a.role.prof) * 16 + k);
				o.write(a.skills[k]);
			}
		}
		return o.toByteArray();
	}

	// fights of the in-map screen (GameMap): monster 4 and 5 HP, then the player's HP, per account
	static final Map<Acc, int[]> fights = new HashMap<>();

	// an attack as GameMap.readAttack reads it: s attacker, s target, b skill, s damage, s hp, B dead, i exp
	static Out attack(int type, int from, int to, int skill, int damage, int hp, int exp) {
		return new Out(type).s(from).s(to).b(skill).s(damage).s(Math.max(hp, 0)).z(hp <= 0).i(exp);
	}

	// the NPC dialog page (MessageListPanel.onPacket); each option's row id opens one screen below
	static final String[] NPC = { "商店", "商城", "仓库", "任务", "答题", "队伍列表", "铜矿冶炼", "装备打孔", "宝石镶嵌", "装备精炼", "充值", "拾取战利品" };

	static void reply(Conn c, int type, In in, int size) {
		Acc a = c.acc;
		switch (type) {
		// ---- handshake and login (ServerConnection, GameClientBase, GameLogic)
		case 4004: // relay target, nothing to answer
		case 2017: // client facts, no reply case exists
		case 2: // ack
			break;
		case 2001: // version check: ok, one list entry
			c.send(new Out(2501).z(true).b(1).S("公告").S("欢迎来到本地测试服务器").S(""));
			break;
		case 2002: { // register: user, MD5(pw)
			String u = in.S(), pw = in.S();
			if (u.length() == 0) {
				c.send(new Out(2502).i(9007));
			} else if (accounts.containsKey(u)) {
				c.send(new Out(2502).i(9008));
			} else {
				accounts.put(u, new Acc(u, pw));
				c.send(new Out(2502).i(9006).b(1));
			}
			break;
		}
		case 2016: { // quick register
			String u = "guest" + nextId++, pw = String.valueOf(100000 + nextId % 900000);
			accounts.put(u, new Acc(u, md5(pw)));
			c.send(new Out(2516).b(1).S(u).S(pw).l(1).b(1));
			break;
		}
		case 2004: { // login: user, MD5(pw), channel
			String u = in.S(), pw = in.S();
			Acc x = accounts.get(u);
			if (x == null) {
				c.send(new Out(2504).i(9001));
			} else if (!x.pw.equals(pw)) {
				c.send(new Out(2504).i(9002));
			} else {
				x.channel = in.S();
				long seq = nextId++;
				sessions.put(seq, x);
				c.acc = x;
				c.send(new Out(2504).i(9003).l(seq).b(1));
			}
			break;
		}
		case 2006: // server list
			c.send(new Out(2506).b(2).l(1).S("电信一区").b(1).S("流畅").l(2).S("网通二区").b(1).S("流畅"));
			break;
		case 2008: // partition list of the chosen server
			c.send(new Out(2508).b(2).l(1).S("一线").S("新服").i(1).S("流畅").l(2).S("二线").S("").i(2).S("流畅"));
			break;
		case 2014: // partition chosen: the client reconnects and sends 1
			c.send(new Out(2514));
			break;
		case 1: { // new connection: sequenceId from 2504
			Acc x = sessions.get(in.l());
			c.acc = x;
			c.send(new Out(1001).b(x == null ? 1 : 0));
			break;
		}
		case 2019: { // change password: account, MD5(old), MD5(new)
			Acc x = accounts.get(in.S());
			String old = in.S(), pw = in.S();
			int r = x == null ? 1 : !x.pw.equals(old) ? 2 : 0;
			if (r == 0) {
				x.pw = pw;
			}
			c.send(new Out(2519).b(r));
			break;
		}
		case 2023: // keep-alive
			c.send(new Out(2523));
			break;
		case 11037:
			c.send(new Out(21037));
			break;
		case 2025: // CT top-up (billing): 2525's reader comes with the login screens; answered unpaid
			c.send(new Out(2525).b(billingPaid ? 0 : 1));
			break;
		case 2020: // password to the bound phone (OptionMenu2.handleMessage2520): S account -> b 0 sent, 1 no such account, 3 S reason
		case 2021: // bind a phone: S account, S MD5(pw), S phone -> b 0 bound, 1 no such account, 2 wrong password
		case 2022: { // unbind the phone: S account, S MD5(pw)
			Acc x = accounts.get(in.S());
			int r = x == null ? 1 : type != 2020 && !x.pw.equals(in.S()) ? 2 : type == 2020 && x.phone == null ? 3 : 0;
			if (r == 0 && type != 2020) {
				x.phone = type == 2021 ? in.S() : null;
			}
			Out o = new Out(type + 500).b(r);
			c.send(r == 3 ? o.S("该帐号尚未绑定手机.") : o);
			break;
		}
		case 10309: { // resource tables (GameScreen.loadResources): table sizes, no entries pushed
			int eq = in.b() & 255, ef = in.b() & 255, im = in.b() & 255;
			c.send(new Out(20309).b(eq).b(0).b(ef).b(0).b(Math.max(im, 46)).b(0).b(0));
			break;
		}
		case 10001: { // roles of the account (OptionMenu2.handleMessage20001): u8 n, n x role(...)
			if (a == null) {
				a = c.acc = sessions.get(size == 16 ? in.l() : (long) in.i());
			}
			Out o = new Out(20001).b(a == null ? 0 : a.myRoles.size());
			for (Role r : a == null ? new ArrayList<Role>() : a.myRoles) {
				role(o, r);
			}
			c.send(o);
			break;
		}
		case 10002: { // create role: S name, b profession, b gender -> b 0 + role(...), 1 name taken, 2 name refused, 3 full
			String name = in.S();
			if (findRole(-1, name) != null) {
				c.send(new Out(20002).b(1));
			} else if (name.indexOf("GM") >= 0) {
				c.send(new Out(20002).b(2));
			} else if (a.myRoles.size() >= 3) {
				c.send(new Out(20002).b(3));
			} else {
				Role r = new Role(a, name, in.b(), in.b(), 1);
				roles.add(r);
				a.myRoles.add(r);
				c.send(role(new Out(20002).b(0), r));
			}
			break;
		}
		case 10003: { // enter the world with a role: l roleId -> 20003 b 0, then 1002
			long id = in.l();
			for (Role r : a.myRoles) {
				if (r.id == id) {
					a.role = r;
				}
			}
			c.send(new Out(20003).b(0));
			c.send(enterWorld(a));
			break;
		}
		case 10012: { // delete a role: l roleId -> b 0 deleted, 1 not one of the account's roles
			Role r = findRole(in.l(), null);
			boolean mine = r != null && a.myRoles.remove(r);
			if (mine) {
				roles.remove(r);
			}
			c.send(new Out(20012).b(mine ? 0 : 1));
			break;
		}
		case 11027: // in-map heartbeat
		case 11029: // effect frame ended
		case 11028: // battle team name, no reply case exists
		case 10473:
		case 10474:
		case 10801: // chat: no reply, chat arrives as 208xx pushes
		case 10803:
		case 10804:
		case 10806:
		case 10815:
			break;

		// ---- NPC dialog, tasks, quiz, travel
		case 10101: { // i playerId, b rowId, S arg
			in.i();
			int row = in.b();
			if (row == 99) {
				c.send(new Out(20101).b(2).z(false));
				break;
			}
			if (row < 1 || row > NPC.length) {
				Out o = new Out(20101).b(1).z(false).b(99).S("向导").S("你好,需要什么帮助?").b(NPC.length + 1);
				for (int k = 0; k < NPC.length; k++) {
					o.S(NPC[k]).b(k + 1).b(-1);
				}
				c.send(o.S("离开").b(99).b(-1));
				break;
			}
			c.send(new Out(20101).b(2).z(false));
			switch (row) {
			case 1:
				c.send(new Out(20906).s(1).S("杂货铺"));
				break;
			case 2:
				c.send(new Out(20920).b(2).s(1001).S("药品商城").s(1002).S("道具商城"));
				break;
			case 3:
				c.send(new Out(20111));
				break;
			case 4:
				c.send(taskList(1, -1));
				break;
			case 5:
				c.quiz = 0;
				c.send(new Out(20109).S("quiz" + nextId++));
				break;
			case 6:
				c.send(new Out(20104).b(2).l(1).S("云中鹤").b(12).b(3).S("新手村").l(2).S("小龙女").b(8).b(2).S("洛阳"));
				break;
			case 7:
				c.send(new Out(20216).i(a.ore).s(a.copper));
				break;
			case 8:
				c.send(new Out(20110));
				break;
			case 9:
				c.send(new Out(20112));
				break;
			case 10:
				c.send(new Out(20113));
				break;
			case 11:
				c.send(new Out(20921).b(4).S("神州行卡").b(1).S("联通卡").b(2));
				break;
			case 12:
				a.loot.clear();
				a.loot.add(it(301, "兽皮", 7, 5, 1).copy(2));
				a.loot.add(it(302, "狼牙", 8, 8, 1).copy(1));
				Out o = new Out(20705).s(50).b(a.loot.size());
				for (It t : a.loot) {
					o.l(t.id).S(t.name).b(t.count).b(t.icon).b(1);
				}
				c.send(o);
				break;
			}
			break;
		}
		case 10201: { // TaskListScreen: i requestId, b type, b action, b extra
			int req = in.i(), t = in.b(), action = in.b();
			if (t < 0 && action != 0) {
				c.send(taskList(req, t));
			} else if (t < 0) {
				c.send(new Out(20201).i(req).b(t).b(0).b(2).z(false)); // closes the screen
			} else {
				c.send(new Out(20201).i(req).b(t).b(0).b(2).z(true).b(0).S("任务已更新."));
			}
			break;
		}
		case 10208: { // quiz: s round (-1 out of chances, -2 claim), s seq, S session [, l item]
			int round = in.s();
			int score = Math.max(c.quiz, 0) * 10;
			if (round == -2) {
				c.send(new Out(20208).s(score).b(4).b(0));
			} else if (round == -1 || c.quiz >= 5) {
				c.send(new Out(20208).s(score).b(3).b(1).l(201).b(5).b(1).S("经验丹").i(100).i(50));
			} else {
				Out o = new Out(20208).s(score).b(1).b(c.quiz % 4).b(1).S("第" + (c.quiz + 1) + "题: 1+" + c.quiz + "=?");
				for (int k = 0; k < 4; k++) {
					o.S(String.valueOf(1 + c.quiz - c.quiz % 4 + k));
				}
				if (c.quiz <= 0) {
					for (int k = 0; k < 4; k++) {
						o.l(201 + k % 2).b(1).b(5 + k % 2);
					}
				}
				c.quiz = Math.max(c.quiz, 0) + 1;
				c.send(o);
			}
			break;
		}
		case 10206: { // travel map: s mapId (0 back, -(tab+1) world tab)
			int id = in.s();
			if (id <= 0) {
				Out o = new Out(20206).b(0).S("(" + (id < 0 ? -id : 1) + ")").b(2).s(1).s(2).s(2).s(3).b(3);
				for (int k = 0; k < 3; k++) {
					o.s(k + 1).S(CITIES[k]).s(20 + 40 * k).s(30).s(20 + 40 * k).s(40).z(a.mapId == k + 1).z(false).s(k + 1);
				}
				c.send(o);
			} else {
				Out o = new Out(20206).b(1).s(id).S(CITIES[(id - 1) % 3]).b(1).s(id).s(id + 100).b(2);
				o.s(id).S(CITIES[(id - 1) % 3] + "城门").s(20).s(30).s(20).s(40);
				c.send(o.s(id + 100).S("驿站").s(60).s(30).s(60).s(40));
			}
			break;
		}
		case 10207: { // travel to a city/map
			int id = in.s();
			c.send(new Out(20207).b(id == a.mapId ? 0 : 1));
			a.mapId = id;
			break;
		}
		case 11019: // navigate/teleport to a map, NPC or monster
			c.send(new Out(21019).b(0));
			break;
		case 10214: // wedding gift
			c.send(new Out(20214).b(0).i(100));
			break;

		// ---- tournament (GroupSelectScreen)
		case 10126: { // sign up: b entry
			int e = in.b();
			c.send(new Out(20126).b(4).b(e));
			break;
		}
		case 10127: { // matches of an entry
			int e = in.b();
			c.send(new Out(20127).b(2).S("第" + e + "组").b(1).S("云中鹤").b(0).b(2).S("小龙女").b(1));
			break;
		}
		case 10129:
			c.send(new Out(20129).b(0));
			break;

		// ---- copper smelting (CopperSmeltPanel): s amount
		case 10217: {
			int n = in.s(), r = n > 0 && n <= a.ore ? 0 : 1;
			if (r == 0) {
				a.ore -= n;
				a.copper += n;
			}
			c.send(new Out(20217).b(r));
			break;
		}
		case 10219:
		case 10220: {
			int n = in.s(), r = n > 0 && n <= a.copper ? 0 : 1;
			if (r == 0) {
				a.copper -= n;
			}
			c.send(new Out(type + 10000).b(r));
			break;
		}

		// ---- attributes and skills
		case 10408: { // b n, n x (b attr 0..3, s points)
			for (int n = in.b(), k = 0; k < n; k++) {
				int at = in.b(), p = Math.min(in.s(), a.free);
				a.stats[at & 3] += p;
				a.free -= p;
			}
			int[] s = a.stats;
			c.send(new Out(20408).z(true).i(200).s(100).s(s[0]).s(s[1]).s(s[2]).s(s[3]).s(0).s(s[0] * 2).s(s[2] * 2).s(s[3] * 2).s(s[3])
					.s(s[1]).s(s[1]).s(a.free).s(5));
			break;
		}
		case 10410: // learn skill: b slot
		case 11033: {
			int slot = in.b();
			if (a.points < 1 || slot < 0 || slot >= 16) {
				c.send(new Out(type + 10000).b(1));
				break;
			}
			a.points--;
			a.skills[slot]++;
			Out o = new Out(type + 10000).b(0);
			int m = 0;
			for (int v : a.skills) {
				m += v > 0 ? 1 : 0;
			}
			o.b(m);
			for (int k = 0; k < 16; k++) {
				if (a.skills[k] > 0) {
					o.b(k);
				}
			}
			c.send(o.b(slot).s(0).s(a.skills[slot]).b(1).S("技能" + (slot + 1) + " 等级" + a.skills[slot]));
			break;
		}

		// ---- friends, mentor, team, guild
		case 10424: { // friend list
			Out o = new Out(20424).s(a.friends.size());
			for (Role r : a.friends) {
				o.l(0).l(r.id).S(r.name).b(r.prof).s(r.level).z(false);
			}
			c.send(o);
			break;
		}
		case 10417: { // add friend: b 1, S name -> 0 no such role, 1 already, 2 added
			in.b();
			Role r = findRole(-1, in.S());
			c.send(new Out(20417).b(r == null ? 0 : a.friends.contains(r) ? 1 : 2));
			if (r != null && !a.friends.contains(r)) {
				a.friends.add(r);
			}
			break;
		}
		case 10421: { // delete friend: l id
			Role r = findRole(in.l(), null);
			if (r != null && a.friends.remove(r)) {
				c.send(new Out(20421).b(1).l(r.id));
			} else {
				c.send(new Out(20421).b(0));
			}
			break;
		}
		case 10726: // flowers one can send
			c.send(new Out(20726).b(2).S("玫瑰").b(1).S("百合").b(2));
			break;
		case 10824: // send flowers: the stand-in's other roles are never online
			c.send(new Out(20824).b(2));
			break;
		case 10447: // apply to master
			c.send(new Out(20447).b(3));
			break;
		case 10448: // recruit apprentice
			c.send(new Out(20448).b(2));
			break;
		case 10449: // leave master: none
			c.send(new Out(20449).b(0));
			break;
		case 10450: // expel apprentice: l id
			c.send(new Out(20450).b(1).l(in.l()));
			break;
		case 10457: // join team: applied, wait for the leader
			c.send(new Out(20457).b(3));
			break;
		case 10431: // team commands: the player is in no team (result 0)
		case 10433:
		case 10436:
		case 10439:
		case 10440:
		case 10442:
			c.send(new Out(type + 10000).b(0));
			break;
		case 10459: // create guild: S name, S description
			c.send(new Out(20459).b(1));
			break;

		// ---- mail (MailWindow)
		case 10810: { // list
			Out o = new Out(20810).b(5).b(a.mail.size());
			for (Mail m : a.mail) {
				o.l(m.id).S(m.from).b(m.read ? 1 : 0).S(m.title).b(m.att.size() + (m.gold > 0 ? 1 : 0));
			}
			c.send(o);
			break;
		}
		case 10812: { // read: l mailId
			Mail m = mail(a, in.l());
			if (m == null) {
				c.send(new Out(20812).b(2));
				break;
			}
			m.read = true;
			Out o = new Out(20812).b(3).S(m.from).l(m.fromId).S(m.body).z(m.gold > 0 || !m.att.isEmpty());
			if (m.gold > 0 || !m.att.isEmpty()) {
				o.l(m.gold).b(m.att.size());
				for (It t : m.att) {
					o.l(t.id).S(t.name).b(t.icon).b(t.count);
				}
			}
			c.send(o);
			break;
		}
		case 10813: { // delete: l mailId
			Mail m = mail(a, in.l());
			a.mail.remove(m);
			c.send(new Out(20813).b(m == null ? 2 : 7));
			break;
		}
		case 10811: { // take attachment: l mailId, b 0 + l gold | b 1 + l itemId
			Mail m = mail(a, in.l());
			int kind = m == null ? -1 : in.b();
			It t = kind == 1 ? find(m.att, in.l()) : null;
			if (m == null) {
				c.send(new Out(20811).b(2));
			} else if (kind == 0 && m.gold > 0) {
				a.coins += m.gold;
				m.gold = 0;
				c.send(new Out(20811).b(4));
			} else if (t != null) {
				m.att.remove(t);
				a.bag.add(t);
				c.send(new Out(20811).b(5));
			} else {
				c.send(new Out(20811).b(0));
			}
			break;
		}
		case 10808: { // send: b mode, (l id | S name), b 0, S title, S content, B attach [l gold, b n, n x (l id, b count)]
			Role to = in.b() == 0 ? findRole(in.l(), null) : findRole(-1, in.S());
			in.b();
			Mail m = new Mail();
			m.title = in.S();
			m.body = in.S();
			m.from = a.role == null ? a.user : a.role.name;
			m.fromId = a.role == null ? 0 : a.role.id;
			int r = to == null ? 8 : to == a.role ? 9 : 2;
			if (in.z()) {
				m.gold = in.l();
				r = r == 2 && m.gold > a.coins ? 6 : r;
				for (int n = in.b(), k = 0; k < n; k++) {
					It t = find(a.bag, in.l());
					in.b();
					r = r == 2 && t == null ? 7 : r;
					if (t != null) {
						m.att.add(t);
					}
				}
			}
			if (r == 2) {
				a.coins -= m.gold;
				a.bag.removeAll(m.att);
				if (to.acc != null) {
					to.acc.mail.add(m);
				}
			}
			c.send(new Out(20808).b(r));
			break;
		}
		case 11034: // compose: number of attachment slots
			c.send(new Out(21034).b(4));
			break;

		// ---- shop, mall, top-up (billing), warehouse
		case 10906: { // a mall chosen from the 20920 list: s id
			int id = in.s();
			c.send(new Out(20906).s(id).S(id == 1001 ? "药品商城" : "道具商城"));
			break;
		}
		case 10901: { // items for sale: s shopId
			int shop = in.s();
			boolean mall = shop >= 1000 && shop < 2000;
			It[] list = mall ? MALL : SHOP;
			Out o = new Out(20901).i(a.coins).b(list.length);
			for (It t : list) {
				// the mall's text carries price and name as ShopMenu.readItems cuts them on channel 1019
				String text = mall && "1019".equals(a.channel) ? "价格:" + t.price + "ξ::" + t.name + "Ψ" : t.name + " " + t.price + (mall ? "点" : "金");
				o.l(t.id).b(t.kind == 0 ? 1 : 99).b(99).S(text).b(t.icon).b(t.kind);
			}
			c.send(o);
			break;
		}
		case 10902: // buy: s shopId, l itemId, b qty
		case 10928: { // mall buy on channel 1019 (billing)
			int shop = in.s();
			long id = in.l();
			int n = Math.max(1, in.b());
			boolean mall = shop >= 1000 && shop < 2000;
			It t = findTpl(mall ? MALL : SHOP, id);
			if (t == null) {
				c.send(new Out(20902).b(1));
			} else if (mall ? !billingPaid : t.price * n > a.coins) {
				c.send(new Out(20902).b(3)); // paid mall purchases are answered unpaid
			} else {
				a.coins -= mall ? 0 : t.price * n;
				addToBag(a, t, n);
				c.send(new Out(20902).b(4).i(a.coins).l(id).b(99));
			}
			break;
		}
		case 10907: { // bag for sell (1) / repair (2): equipment, valuables, other items, quest items
			in.b();
			Out o = new Out(20907).i(a.coins);
			o.b(1).b(count(a.bag, 0));
			for (It t : a.bag) {
				if (t.kind == 0) {
					o.l(t.id).b(0).S(t.name).b(t.icon).z(false).z(false);
				}
			}
			o.b(2).b(0).b(3).b(count(a.bag, 1));
			for (It t : a.bag) {
				if (t.kind == 1) {
					o.l(t.id).b(t.count).S(t.name).b(t.icon);
				}
			}
			c.send(o.b(4).b(0));
			break;
		}
		case 10904: // repair cost: b 0 + l id | b 1 | b 2
			c.send(new Out(20904).b(1).i(10));
			break;
		case 11016: // description in the buy list: s shopId, l itemId
			in.s();
			c.send(new Out(21016).S(describe(a, in.l())));
			break;
		case 10717: // item description: l itemId
			c.send(new Out(20717).S(describe(a, in.l())));
			break;
		case 10922: // card amounts for a card type
			c.send(new Out(20922).b(4).s(10).s(30).s(50).s(100));
			break;
		case 10923: // card top-up (billing)
		case 10926: // amount top-up (billing)
			c.send(new Out(20926).b(billingPaid ? 0 : 1));
			break;
		case 10719: { // warehouse
			Out o = new Out(20719).b(a.pages).b(a.wh.size());
			for (It t : a.wh) {
				o.l(t.id).b(t.count).b(t.icon).S(t.name).b(t.kind);
			}
			c.send(o.i(a.store).i(a.coins));
			break;
		}
		case 10720: { // deposit: b 1 + i money | b 0 + l itemId, b qty
			int r = 0;
			if (in.b() == 1) {
				int m = in.i();
				r = m > 0 && m <= a.coins ? 5 : 2;
				if (r == 5) {
					a.coins -= m;
					a.store += m;
				}
			} else if (move(a.bag, a.wh, in.l())) {
				r = 5;
			}
			c.send(new Out(20720).b(r));
			break;
		}
		case 10721: { // take out: b 0 + l itemId, b qty | b 1 + i money
			int r = 0;
			if (in.b() == 1) {
				int m = in.i();
				r = m > 0 && m <= a.store ? 5 : 2;
				if (r == 5) {
					a.store -= m;
					a.coins += m;
				}
			} else if (move(a.wh, a.bag, in.l())) {
				r = 5;
			}
			c.send(new Out(20721).b(r));
			break;
		}
		case 10722: { // discard: l itemId
			long id = in.l();
			It t = find(a.wh, id);
			c.send(new Out(20722).b(t != null && a.wh.remove(t) ? 5 : 0));
			break;
		}
		case 10723: // expand the warehouse by a page, at most 5
			c.send(new Out(20723).b(a.pages < 5 ? 0 : 3));
			a.pages = Math.min(5, a.pages + 1);
			break;
		case 11017: // warehouse item description
			c.send(new Out(21017).S(describe(a, in.l())));
			break;
		case 10477: // faction store: i factionId
			c.send(new Out(20477).l(1).b(1).l(301).b(1).b(7).S("帮派旗帜").b(1).i(1000));
			break;
		case 10482: // remove from the faction store: l itemId
			c.send(new Out(20482).z(true).l(in.l()));
			break;
		case 10724: // faction item description: l rank, l itemId
			in.l();
			c.send(new Out(20724).S(describe(a, in.l())));
			break;

		// ---- loot, revive, item use (ItemMenu, ReviveMenu, AutoBattleScreen, QuizScreen)
		case 10704: { // pick one: i sourceId, l itemId (0 = gold)
			in.i();
			It t = find(a.loot, in.l());
			if (t != null) {
				a.loot.remove(t);
				a.bag.add(t);
			}
			Out o = new Out(20704).b(2).b(a.loot.size());
			for (It x : a.loot) {
				o.l(x.id);
			}
			c.send(o);
			break;
		}
		case 10707: // pick all: i sourceId
			a.bag.addAll(a.loot);
			a.loot.clear();
			c.send(new Out(20707).b(2).b(0));
			break;
		case 10708: { // loot item description: i sourceId, l itemId
			in.i();
			long id = in.l();
			It t = find(a.loot, id);
			c.send(new Out(20708).S(t != null ? t.name : describe(a, id)));
			break;
		}
		case 10714: // revive items
			c.send(new Out(20714).b(2).i(401).S("复活丹").b(9).S("原地复活,恢复一半生命").i(402).S("还魂草").b(10).S("原地复活"));
			break;
		case 10613: // release the soul: back on the current map
			walks.put(a, new int[] { 10, 10, 0 }); // the soul stands where 20613 puts it
			c.send(new Out(20613).z(true).s(a.mapId).b(10).b(10).b(0).s(30));
			break;

		// ---- the in-map screen (GameMap): fights, death and revive, the map menu's panels
		case 10602: { // attack: s targetId, b skill -> 20602; a living wolf bites back (20603), a dead one drops out
			int to = in.s(), skill = in.b();
			int[] f = fights.computeIfAbsent(a, k -> new int[] { 100, 100, 200 });
			if (to != 4 && to != 5 || f[to - 4] <= 0 || f[2] <= 0) {
				c.send(attack(20602, 1, to, skill, 0, to == 4 || to == 5 ? f[to - 4] : 0, 0));
				break;
			}
			int dmg = skill > 0 ? 60 : 40;
			f[to - 4] -= dmg;
			c.send(attack(20602, 1, to, skill, dmg, f[to - 4], f[to - 4] <= 0 ? 50 : 0));
			if (f[to - 4] <= 0) {
				f[to - 4] = 100; // it comes back with its HP on the next map visit
				break;
			}
			f[2] -= 70;
			c.send(attack(20603, to, 1, 0, 70, f[2], 0));
			if (f[2] <= 0) { // dead: the corpse lies where the player fell for 60 s
				int[] w = walks.computeIfAbsent(a, k -> new int[] { 10, 10, 0 });
				c.send(new Out(20604).b(w[0]).b(w[1]).s(60));
				f[2] = 200;
			}
			break;
		}
		case 10712: // revive item: i itemId, l userId -> b 0, s hp, s mp
			c.send(new Out(20712).b(0).s(100).s(50));
			break;
		case 11038: // the soul reached its body
			c.send(new Out(21038));
			c.send(new Out(20014).s(100).s(50));
			break;
		case 10407: { // attributes: 13 x s (str, agi, sta, wis, reputation, pAtk, pDef, mAtk, mDef, hit, dodge, free points, crit)
			Out o = new Out(20407);
			for (int v : a.stats) {
				o.s(v);
			}
			c.send(o.s(0).s(30).s(20).s(25).s(15).s(80).s(10).s(a.free).s(5));
			break;
		}
		case 10409: { // skills: u8 points, b n, n x (b slot, b count), b m, m x b learnable slot
			byte[] l = learned(a);
			Out o = new Out(20409).b(a.points).b(l.length / 2).X(l).b(16);
			for (int k = 0; k < 16; k++) {
				o.b((a.role == null ? 0 : a.role.prof) * 16 + k);
			}
			c.send(o);
			break;
		}
		case 10430: // own team: b 0, not in a team
			c.send(new Out(20430).b(0));
			break;
		case 10446: // mentor: b stars, i level, no master, no apprentices
			c.send(new Out(20446).b(0).i(a.role == null ? 1 : a.role.level).b(0).s(0));
			break;
		case 10471: // guild menu: not in a guild
			c.send(new Out(20471).z(false));
			break;
		case 10619: // auto battle settings accepted
			c.send(new Out(20619).s(1));
			break;
		case 10718: // quiz helper item used
			c.send(new Out(20718).b(0));
			break;

		// ---- drill, mosaic, refine (unnamed.GameScreen, MosaicScreen, RefineScreen): b kind
		case 12001: {
			in.b();
			It w = null;
			for (It t : a.bag) {
				w = w == null && t.kind == 0 ? t : w;
			}
			w = w == null ? SHOP[2] : w;
			c.send(new Out(22001).b(80).i(a.coins).b(3).i(10).b(0).l(w.id).b(1).b(w.icon).b(0).z(true).S(w.name).b(1).l(9002).b(3).b(10)
					.S("打孔石").b(2).l(9003).b(2).b(11).b(10).S("幸运符"));
			break;
		}
		case 12002: // drill: 2 is success
			a.coins -= 10;
			c.send(new Out(22002).b(2));
			break;
		case 12003: // mosaic: 3 is success
		case 12004: // remove a gem: 3 is success
		case 12005: // refine: 3 is success
			a.coins -= 10;
			c.send(new Out(type + 10000).b(3));
			break;

		// ---- the world map (MapData, GameMap's walking)
		case 10004: { // the map's tiles: s mapId; then who is in sight
			int id = in.s();
			Out o = new Out(20004).s(id).S(id >= 1 && id <= CITIES.length ? CITIES[id - 1] : "野外").b(MAP_W).b(MAP_H);
			for (int y = 0; y < MAP_H; y++) {
				for (int x = 0; x < MAP_W; x++) {
					o.b(tile(x, y));
				}
			}
			c.send(o.b(1).b(1)); // tile 1 is blocked
			walks.put(a, new int[] { 10, 10, 0 }); // where enterWorld put the player
			c.send(actor(new Out(20006).b(1), 2, "云中鹤", 0, 1, 12, 10));
			c.send(actor(new Out(20102).b(1), 3, "村长", 0, 0, 8, 11));
			c.send(actor(actor(new Out(20304).b(2), 4, "野狼", 1, 1, 14, 12), 5, "野狼", 1, 1, 5, 12));
			c.send(new Out(20701).b(1).s(6).S("金创药").b(11).b(12));
			break;
		}
		case 10601: { // a step: b dir, b x, b y -> B ok, b x, b y (walls refused). Then the others act.
			int dir = in.b(), x = in.b(), y = in.b();
			int[] w = walks.computeIfAbsent(a, k -> new int[] { 10, 10, 0 });
			boolean ok = x >= 0 && y >= 0 && x < MAP_W && y < MAP_H && tile(x, y) == 0 && Math.abs(x - w[0]) + Math.abs(y - w[1]) == 1;
			if (ok) {
				w[0] = x;
				w[1] = y;
			}
			c.send(new Out(20601).z(ok).b(w[0]).b(w[1]));
			w[2]++;
			c.send(new Out(20305).s(4).b(14 + w[2] % 2).b(12).b(w[2] % 2 == 0 ? 1 : 3)); // the wolf paces
			if (w[2] % 3 == 0) { // the other player leaves and comes back in turn
				c.send(w[2] % 6 == 3 ? new Out(20007).s(2) : actor(new Out(20006).b(1), 2, "云中鹤", 0, 1, 12, 10));
			}
			break;
		}

		// ---- settings and misc
		case 10821: // chat channel toggles
			c.send(new Out(20821));
			break;
		case 11002: { // PK mode: 0 changed, 1 already
			int m = in.b();
			c.send(new Out(21002).b(m == a.pk ? 1 : 0));
			a.pk = m;
			break;
		}
		case 11003: // show players
			c.send(new Out(21003).b(0));
			break;
		case 11009: // GM call: sent
			c.send(new Out(21009).b(1));
			break;
		case 11015: // teleport to a player: the stand-in's players are never online
			c.send(new Out(21015).b(1));
			break;
		case 10497: // new password: S MD5(pw)
			a.pw = in.S();
			c.send(new Out(20497).b(1).b(0));
			break;

		default:
			log("unknown request " + type + " (" + size + " bytes), ignored");
		}
	}

	// ---- the world map: a walled field with a wall across row 8, and the player's cell per account
	static final int MAP_W = 20, MAP_H = 15;
	static final Map<Acc, int[]> walks = new HashMap<>();

	static int tile(int x, int y) {
		return x == 0 || y == 0 || x == MAP_W - 1 || y == MAP_H - 1 || (y == 8 && x >= 3 && x <= 16) ? 1 : 0;
	}

	// one actor as GameScreen.readItem(m, true, false) reads it
	static Out actor(Out o, int id, String name, int prof, int gender, int x, int y) {
		o.l(id).s(id).S(name).b(0).b(prof).b(0).b(0).b(gender).z(false).z(false).b(10).b(x).b(y).b(0).s(100).s(50);
		return o.b(0).b(0).b(0).b(0).b(0).b(0).z(false);
	}

	static Out taskList(int req, int type) {
		Out o = new Out(20201).i(req).b(type).b(0).b(0).z(false).b(2);
		for (int k = 0; k < 2; k++) {
			o.i(k + 1).b(k + 1).S(k == 0 ? "初入江湖" : "除暴安良").b(k);
			if (type != -1) {
				o.b(0); // -2: done flag; -3/-4: has-status flag (none)
			}
			o.S(k == 0 ? "去新手村找村长谈话." : "消灭10只野狼.");
		}
		return o.b(2).b(2).S("查看").b(1).b(3).S("返回").b(0);
	}

	static Mail mail(Acc a, long id) {
		for (Mail m : a.mail) if (m.id == id) return m;
		return null;
	}

	static int count(List<It> l, int kind) {
		int n = 0;
		for (It t : l) {
			n += t.kind == kind ? 1 : 0;
		}
		return n;
	}

	static boolean move(List<It> from, List<It> to, long id) {
		It t = find(from, id);
		return t != null && from.remove(t) && to.add(t);
	}
}
