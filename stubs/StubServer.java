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

	static int gamePort, httpPort;
	/** The edition the stand-in serves (the pom's); a client of another edition is told to update (2501). */
	static final String EDITION = "1.0.0";
	/** The dungeon's map (副本, 10107): a map of type 2 in the world entry. */
	static final int DUNGEON = 100;
	static boolean started;
	static long nextId = 100000;
	static final Map<String, Acc> accounts = new HashMap<>();
	static final Map<Long, Acc> sessions = new HashMap<>();
	static final List<Role> roles = new ArrayList<>();
	static final List<Guild> GUILDS = new ArrayList<>();

	static final It[] SHOP = { it(101, "金创药", 1, 20, 1), it(102, "回魔散", 2, 20, 1), it(103, "铁剑", 3, 200, 0), it(104, "布衣", 4, 150, 0) };
	static final It[] MALL = { it(201, "经验丹", 5, 10, 1), it(202, "瞬移卷轴", 6, 5, 1) };
	static final String[] CITIES = { "新手村", "洛阳", "长安" };
	static final Set<String> BATTLE_TEAMS = new HashSet<>(); // names of the battle teams created (11028)

	static {
		roles.add(new Role(null, "云中鹤", 1, 1, 12));
		roles.add(new Role(null, "小龙女", 2, 0, 8));
		GUILDS.add(new Guild("天下会", "天下第一大帮", roles.get(0), roles.get(1)));
		GUILDS.add(new Guild("逍遥派", "逍遥自在", roles.get(1)));
	}

	public static void main(String[] args) throws IOException {
		synchronized (StubServer.class) {
			if (started) {
				return;
			}
			started = true;
		}
		gamePort = Integer.parseInt(args[0]);
		httpPort = Integer.parseInt(args[1]);
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		listen();
		final ServerSocket web = new ServerSocket(httpPort, 50, lo);
		new Thread(() -> {
			while (true) {
				try (Socket s = web.accept()) {
					http(s);
				} catch (Exception e) { // a malformed request must not stop the listener
					log("http: " + e);
				}
			}
		}).start();
		log("listening on 127.0.0.1:" + gamePort + " (game) and :" + httpPort + " (http)");
	}

	static ServerSocket game;
	static final List<Socket> clients = new ArrayList<>();

	/** Opens the game port; close() shuts it and every client's connection, as a server that goes away. */
	public static void listen() throws IOException {
		final ServerSocket g = game = new ServerSocket(gamePort, 50, InetAddress.getByName("127.0.0.1"));
		new Thread(() -> {
			while (!g.isClosed()) {
				try {
					Socket c = g.accept();
					synchronized (clients) {
						clients.add(c);
					}
					new Thread(new Conn(c)).start();
				} catch (IOException e) {
					log("game accept: " + e);
				}
			}
		}).start();
	}

	public static void close() throws IOException {
		game.close();
		synchronized (clients) {
			for (Socket c : clients)
				c.close();
			clients.clear();
		}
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
		boolean broken; // equipment to repair (10907 mode 2, 10904/10905)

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

	/** A guild: members by role; leader is members.get(0). GUILDS holds the stand-in's own and the ones created. */
	static final class Guild {
		final long id = nextId++;
		final String name;
		String desc;
		final List<Role> members = new ArrayList<>();

		Guild(String name, String desc, Role... members) {
			this.name = name;
			this.desc = desc;
			this.members.addAll(Arrays.asList(members));
		}
	}

	static final class Acc {
		String user, pw, channel = "", phone;
		Role role;
		int coins = 5000, store, pages = 1, pk = 1, mapId = 1, ore = 100, copper, points = 5, free = 5;
		int[] stats = { 10, 10, 10, 10 }, skills = new int[16];
		List<Role> myRoles = new ArrayList<>(), friends = new ArrayList<>();
		List<It> bag = new ArrayList<>(), wh = new ArrayList<>(), loot = new ArrayList<>();
		List<Mail> mail = new ArrayList<>();
		Guild guild; // the guild the role leads or belongs to, null for none
		List<Role> team; // the team the role joined, leader first; null for none
		int lootMode = 1; // 1 round-robin, 2 the leader shares out
		List<It> teamBag = new ArrayList<>(); // the team's shared bag, filled when a team forms
		Role master; // the mentor (10447), null for none
		List<Role> apprentices = new ArrayList<>(); // recruited by 10448
		Map<Role, Integer> favor = new HashMap<>(); // a friend's 好感度, raised by flowers (10824)

		Acc(String user, String pw) {
			this.user = user;
			this.pw = pw;
			bag.add(SHOP[0].copy(5));
			bag.add(SHOP[2].copy(1));
			bag.get(1).broken = true;
			bag.add(it(203, "改名卡", 11, 10, 1).copy(1)); // used in the bag it asks for a new name (20710 result 3)
			bag.add(MALL[1].copy(1)); // a teleport scroll: 11015/11019 use it up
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

	// a role as GameScreen.readActor(m, false, true) reads it: l id, S name, b state, b profession, b flagged, b rank,
	// b gender, B inTeam, B vip, b level, 6 x b equipment, B mounted
	static Out role(Out o, Role r) {
		o.l(r.id).S(r.name).b(0).b(r.prof).b(0).b(r.acc == null ? 1 : r.acc.pk).b(r.gender).z(false).z(false).b(r.level);
		return o.b(0).b(0).b(0).b(0).b(0).b(0).z(false);
	}

	static Guild guild(String name) {
		for (Guild g : GUILDS) if (g.name.equals(name)) return g;
		return null;
	}

	static Role findRole(long id, String name) {
		for (Role r : roles) if (r.id == id || r.name.equals(name)) return r;
		return null;
	}

	/** The one other role that is online: 云中鹤, the account's first friend, who stands on 新手村 (map 1). */
	static boolean online(Role r) {
		return r != null && r == roles.get(0);
	}

	/** Uses up one teleport scroll (瞬移卷轴) from the bag; false when there is none. */
	static boolean useScroll(Acc a) {
		for (It t : a.bag) {
			if (t.tpl == MALL[1].tpl) {
				if (--t.count <= 0) {
					a.bag.remove(t);
				}
				return true;
			}
		}
		return false;
	}

	/** A team forms, leader first: the loot mode starts round-robin and the shared bag holds a little loot. */
	static void formTeam(Acc a, Role... members) {
		a.team = new ArrayList<>(Arrays.asList(members));
		a.lootMode = 1;
		a.teamBag = new ArrayList<>(Arrays.asList(SHOP[1].copy(2), it(302, "狼牙", 8, 8, 1).copy(1)));
	}

	/** The player arrives on a map: the world entry (1002) that a map change brings, read as at login. */
	static void moveTo(Conn c, Acc a, int mapId) {
		a.mapId = mapId;
		c.send(enterWorld(a));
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
		if (id == 701 || id == 702) {
			return "需要 " + CRAFT_FROM[(int) id - 701].name + " x" + CRAFT_NEEDS[(int) id - 701];
		}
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
		int gifts; // wedding gifts sent (10214): the third is refused
		final Set<Integer> tasks = new HashSet<>(); // tasks accepted (10201)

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
		return new Out(1002).b(0).s(1).s(a.mapId).b(10).b(10).b(0).b(a.mapId == DUNGEON ? 2 : 1).s(200).s(100).s(200).s(100).i(0).i(1000).b(r == null ? 1 : r.level)
				.z(false)
				// gameMap.readState(msg): b profession, b n, n x (b slot, b count) learned skills, B autoPickup
				.b(r == null ? 0 : r.prof).b(learned(a).length / 2).X(learned(a)).z(false)
				.b(0);
	}

	// the class's first skill slot: 16 per class from 1, slot 0 being the normal attack
	static int base(Acc a) {
		return (a.role == null ? 0 : a.role.prof) * 16 + 1;
	}

	// the skills learned so far as (slot, count) pairs; slots count from the class's first slot
	static byte[] learned(Acc a) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		for (int k = 0; k < 16; k++) {
			if (a.skills[k] > 0) {
				o.write(base(a) + k);
				o.write(a.skills[k]);
			}
		}
		return o.toByteArray();
	}

	// fights of the in-map screen (GameMap): monster 4 and 5 HP, then the player's HP, per account
	static final Map<Acc, int[]> fights = new HashMap<>();
	// the bag's worn equipment (DealMenu), per account
	static final Map<Acc, Set<Long>> worn = new HashMap<>();

	// an attack as GameMap.readAttack reads it: s attacker, s target, b skill, s damage, s hp, B dead, i exp
	static Out attack(int type, int from, int to, int skill, int damage, int hp, int exp) {
		return new Out(type).s(from).s(to).b(skill).s(damage).s(Math.max(hp, 0)).z(hp <= 0).i(exp);
	}

	// the NPC dialog page (MessageListPanel.onPacket); each option's row id opens one screen below
	static final String[] NPC = { "商店", "商城", "仓库", "任务", "答题", "队伍列表", "铜矿冶炼", "装备打孔", "宝石镶嵌", "装备精炼", "充值", "拾取战利品", "押运铜锭", "铸造金钱", "副本", "武林大会报名", "武林大会对阵", "武林大会分组", "积分排名", "市场", "物品记录", "结算", "状态", "世界地图", "婚礼列表", "留言板", "活动", "制作", "创建战队" };
	// crafting (CraftPanel): recipe 701 + k makes CRAFTS[k] from CRAFT_NEEDS[k] of the template CRAFT_FROM[k]
	static final It[] CRAFTS = { SHOP[1], SHOP[3] };
	static final It[] CRAFT_FROM = { SHOP[0], it(301, "兽皮", 7, 5, 1) };
	static final int[] CRAFT_NEEDS = { 2, 1 };

	static void reply(Conn c, int type, In in, int size) {
		Acc a = c.acc;
		switch (type) {
		// ---- handshake and login (ServerConnection, GameClientBase, GameLogic)
		case 4004: // relay target, nothing to answer
		case 2017: // client facts, no reply case exists
		case 2: // ack
			break;
		case 2001: // version check: s gameId, S edition, S channel -> ok with one list entry, or the update URL
			in.s();
			if (EDITION.equals(in.S())) {
				c.send(new Out(2501).z(true).b(1).S("公告").S("欢迎来到本地测试服务器").S(""));
			} else {
				c.send(new Out(2501).z(false).S("http://127.0.0.1:" + httpPort + "/download"));
			}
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
		case 2008: // partition list: l number, S name, S host, i port (the 2514 reconnect target), S remark
			c.send(new Out(2508).b(2).l(1).S("一线").S("127.0.0.1").i(gamePort).S("流畅").l(2).S("二线").S("127.0.0.1").i(gamePort).S("流畅"));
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
		case 10003: { // enter the world with a role: l roleId -> the world (1002), or 20003 b 1 for no such role
			long id = in.l();
			a.role = null;
			for (Role r : a.myRoles) {
				if (r.id == id) {
					a.role = r;
				}
			}
			c.send(a.role == null ? new Out(20003).b(1) : enterWorld(a));
			if (a.role != null) { // the system marquee (Marquee.addMessage): b pause (x10 s), b passes, S text
				c.send(new Out(21008).b(0).b(1).S("欢迎[" + a.role.name + "]进入江湖!"));
			}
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
		case 10803: // near chat: the client shows its own line, no one is near
			break;
		case 10801: // private chat: l id, S text; only the online role gets it
			c.send(new Out(20801).S(online(findRole(in.l(), null)) ? "" : "对方不在线"));
			break;
		case 10804: // team chat
			c.send(new Out(20804).S(a.team == null ? "您还没有加入队伍" : ""));
			break;
		case 11028: { // battle team name (InputForm mode 14): no reply type of its own, the answer is a 20420 box
			String name = in.S();
			c.send(new Out(20420).S(BATTLE_TEAMS.add(name) ? "战队[" + name + "]创建成功!" : "该战队名称已被使用."));
			break;
		}
		case 10806: // guild chat: the members are the stand-in's roles, so nobody answers
			c.send(new Out(20806).S(a.guild == null ? "您还没有加入帮派" : ""));
			break;
		case 10815: { // world chat: a stand-in role greets on the world channel (l id, S name, S text)
			Role r = roles.get(1);
			c.send(new Out(20815).l(r.id).S(r.name).S("欢迎," + (a.role == null ? a.user : a.role.name) + "!"));
			break;
		}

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
			String pick = NPC[row - 1];
			if (pick.equals("婚礼列表")) { // readWeddingList: u8 n, n x (l id1, S name1, l id2, S name2)
				c.send(new Out(20122).b(2).l(11).S("郭靖").l(12).S("黄蓉").l(13).S("杨过").l(14).S("小龙女"));
				break;
			}
			if (pick.equals("留言板")) { // MessageBoard.handleSessionList: u8 n, n x (l id, S author, S title)
				board(a);
				c.send(posts(new Out(20210), 0, 4));
				break;
			}
			if (pick.equals("活动")) {
				c.send(taskList(0, -3, c.tasks));
				break;
			}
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
				c.send(taskList(1, -1, c.tasks));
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
			case 11: // the top-up menu (state 79) is the mall list's back key; its card items ask 10921
				c.send(new Out(20920).b(2).s(1001).S("药品商城").s(1002).S("道具商城"));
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
			case 13: // CopperSmeltPanel escort mode: s ingots
				c.send(new Out(20218).s(a.copper));
				break;
			case 14: // cast mode: s ingots
				c.send(new Out(20223).s(a.copper));
				break;
			default: // the server-opened panels of dungeon, tournament, ranking, market, records, settlement, status
				npcPanel(c, a, NPC[row - 1]);
			}
			break;
		}
		case 10201: { // TaskListScreen: i requestId, b type, b action, b extra
			// actions are the button codes the replies below carry: 0 a list, 1 查看 a row (the request
			// id is the task id), 2 接受, 4 back to the list, 5 领取 the chosen reward (extra = its id)
			int req = in.i(), t = in.b(), action = in.b(), extra = in.b();
			int k = Math.max(0, Math.min(req, 2) - 1);
			if (t < 0 && action == 0 || action == 4) {
				c.send(taskList(0, t < 0 ? t : -2, c.tasks));
			} else if (action == 1) { // type 1, sub 0: title, text
				c.send(new Out(20201).i(req).b(1).b(0).b(0).z(false).S(TASKS[k]).S(TASK_TEXT[k])
						.b(2).b(2).S("接受").b(2).b(3).S("返回").b(4));
			} else if (action == 2 && !c.tasks.add(req)) { // result 2 with a box (18): the screen closes
				c.send(new Out(20201).i(req).b(t).b(0).b(2).z(true).b(0).S("您已经接受了该任务."));
			} else if (action == 2) { // type 2, sub 0, 0: title, text, i exp, s gold, b n, n x (b id, S text, b icon, b count)
				c.send(new Out(20201).i(req).b(2).b(0).b(0).z(false).b(0).S(TASKS[k]).S("任务奖励,请选择一件物品:")
						.i(100 * (k + 1)).s(50).b(2).b(1).S("金创药").b(1).b(5).b(2).S("回魔散").b(2).b(5)
						.b(2).b(2).S("领取").b(5).b(3).S("返回").b(4));
			} else { // 领取: the last word closes the screen
				c.send(new Out(20201).i(req).b(t).b(0).b(2).z(true).b(0).S("获得" + (extra == 2 ? "回魔散" : "金创药") + "x5."));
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
				Out o = new Out(20208).s(score).b(1).b(c.quiz % 4 + 1).b(1).S("第" + (c.quiz + 1) + "题: 1+" + c.quiz + "=?");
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
		case 10207: { // travel to a city/map: s mapId -> 0 already there | 1 and the map entry (the way out of the dungeon too)
			int id = in.s();
			c.send(new Out(20207).b(id == a.mapId ? 0 : 1));
			if (id != a.mapId) {
				moveTo(c, a, id);
			}
			break;
		}
		case 11019: { // teleport by scroll: b 1 map / 2 NPC / 3 monster, s id -> 21019 b 0 and the map entry | 2 no map | 5 no scroll
			int sub = in.b(), id = in.s(), to = sub == 1 ? id : navMap(a.mapId, id);
			int r = to <= 0 ? 2 : !useScroll(a) ? 5 : 0;
			c.send(new Out(21019).b(r));
			if (r == 0) {
				moveTo(c, a, to);
			}
			break;
		}
		case 10214: // wedding gift: l id; the third gift of a run is over the limit (2)
			in.l();
			c.send(++c.gifts > 2 ? new Out(20214).b(2) : new Out(20214).b(0).i(100));
			break;
		case 10211: { // message board, read: b kind, l id -> 20211 l id, S text; then the entry is marked read (20215)
			in.b();
			Object[] p = post(in.l());
			if (p != null) {
				c.send(new Out(20211).l((Long) p[0]).S((String) p[3]));
				p[2] = ((String) p[2]).startsWith("[已读]") ? p[2] : "[已读]" + p[2];
				c.send(new Out(20215).l((Long) p[0]).S((String) p[1]).S((String) p[2]));
			} else {
				c.send(new Out(20423).b(1).S("该留言已被删除."));
			}
			break;
		}
		case 10425: { // message board, delete: b kind, l id -> 20423 b r, S text (+ 20425 l id when deleted)
			in.b();
			Object[] p = post(in.l());
			if (p == null || a.role == null || !p[1].equals(a.role.name)) {
				c.send(new Out(20423).b(1).S("只能删除自己的留言."));
			} else {
				BOARD.remove(p);
				c.send(new Out(20423).b(0).S("留言已删除."));
				c.send(new Out(20425).l((Long) p[0]));
			}
			break;
		}
		case 10483: // message board, more: b kind, s held -> 20483 u8 n, n x (l id, S author, S title)
			in.b();
			c.send(posts(new Out(20483), in.s(), 4));
			break;
		case 10205: // the way out of this map toward another (GameMap.teleportTo): s mapId, b x, b y -> b x, b y
			c.send(new Out(20205).b(1).b(10));
			break;

		// ---- tournament (GroupSelectScreen)
		case 10126: { // sign up: b entry
			int e = in.b();
			Integer had = signedUp.putIfAbsent(a, e);
			c.send(new Out(20126).b(had == null ? 4 : 5).b(had == null ? e : had));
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

		// ---- dungeon (DungeonPanel): b actionId -> 20107 b 0, then the player arrives alive in the dungeon's map
		case 10107:
			c.send(new Out(20107).b(0));
			moveTo(c, a, DUNGEON);
			break;

		// ---- market (HelpPanel, states 59-62): lists u8 n, n x (l id, S name [, i price]); results b code, S text
		case 10912: // wares on sale
			c.send(wares(20912, MARKET, true));
			break;
		case 10913: // own items to put on sale
			c.send(wares(20913, a.bag, false));
			break;
		case 10914: // own listings
			c.send(wares(20914, listed.computeIfAbsent(a, k -> new ArrayList<>()), true));
			break;
		case 10908: { // trade record
			StringBuilder h = history.get(a);
			c.send(new Out(20908).S(h == null ? "暂无交易记录." : h.toString()));
			break;
		}
		case 10915: { // a ware's detail: l id
			It t = find(MARKET, in.l());
			c.send(new Out(20915).S(t == null ? "该物品已售出." : t.name + " 数量" + t.count + " 售价" + t.price + " 卖家:小龙女"));
			break;
		}
		case 10916: { // buy: l id -> 0 bought, 1 gone, 2 too little money
			It t = find(MARKET, in.l());
			int r = t == null ? 1 : a.coins < t.price ? 2 : 0;
			if (r == 0) {
				a.coins -= t.price;
				MARKET.remove(t);
				a.bag.add(t);
				history.computeIfAbsent(a, k -> new StringBuilder()).append("购买 " + t.name + " 花费" + t.price + ". ");
			}
			c.send(new Out(20916).b(r).S(r == 0 ? "购买成功." : r == 1 ? "该物品已售出." : "您的金钱不足."));
			break;
		}
		case 10917: // withdraw a listing: l id
		case 10918: { // put an own item on sale: l id
			List<It> mine = listed.computeIfAbsent(a, k -> new ArrayList<>()), from = type == 10917 ? mine : a.bag;
			It t = find(from, in.l());
			if (t != null) {
				from.remove(t);
				(type == 10917 ? a.bag : mine).add(t);
			}
			c.send(new Out(type + 10000).b(t == null ? 1 : 0).S(t == null ? "物品不存在." : type == 10917 ? "已取回 " + t.name + "." : t.name + " 寄售成功."));
			break;
		}

		// ---- records (RecordPanel): 12006 list u8 n, n x (l id, S name); 12007 take: l id -> b code, S text
		case 12006:
			c.send(wares(22006, records.computeIfAbsent(a, k -> new ArrayList<>(Arrays.asList(it(601, "活动礼包", 12, 0, 1).copy(1), it(602, "经验丹", 5, 10, 1).copy(1)))), false));
			break;
		case 12007: {
			It t = find(records.computeIfAbsent(a, k -> new ArrayList<>()), in.l());
			if (t != null) {
				records.get(a).remove(t);
				a.bag.add(t);
			}
			c.send(new Out(22007).b(t == null ? 1 : 0).S(t == null ? "物品不存在." : "已领取 " + t.name + "."));
			break;
		}

		// ---- settlement (SubScreen): S title, u8 n, n x S line; status (StatusPanel): no body
		case 13002:
			c.send(new Out(23002).S("结算").b(3).S("击败怪物: 12").S("获得经验: 300").S("获得金钱: 50"));
			break;
		case 13005:
			c.send(new Out(23005));
			break;

		// ---- copper smelting (CopperSmeltPanel): s amount (ore in, ten ores make one ingot; ingots out)
		case 10217: {
			int n = in.s(), r = n > 0 && n <= a.ore ? 0 : 1;
			if (r == 0) {
				a.ore -= n;
				a.copper += n / 10;
			}
			c.send(new Out(20217).b(r));
			break;
		}
		case 10219:
		case 10220: {
			int n = in.s(), r = n > 0 && n <= a.copper ? (type == 10219 && n > 50 ? 4 : 0) : 1;
			if (r == 0) {
				a.copper -= n;
				a.coins += type == 10220 ? n * 800 : 0;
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
			int base = base(a), slot = in.b() - base;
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
					o.b(base + k);
				}
			}
			c.send(o.b(base + slot).s(0).s(a.skills[slot]).b(1).S("技能" + (slot + 1) + " 等级" + a.skills[slot]));
			break;
		}

		// ---- friends, mentor, team, guild
		case 10424: { // friend list: s n, n x (l 0, l id, S name, b gender, s 好感度, B online)
			Out o = new Out(20424).s(a.friends.size());
			for (Role r : a.friends) {
				o.l(0).l(r.id).S(r.name).b(r.gender).s(a.favor.getOrDefault(r, 0)).z(online(r));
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
		case 10824: { // send flowers: l id, b flower -> 0 sent (好感度 +1), 2 offline, 3 not a friend
			Role r = findRole(in.l(), null);
			int res = !a.friends.contains(r) ? 3 : !online(r) ? 2 : 0;
			if (res == 0) {
				a.favor.merge(r, 1, Integer::sum);
			}
			c.send(new Out(20824).b(res));
			break;
		}
		case 10447: // apply to master: l id -> 0 offline, 1 has a master, 2 is an apprentice, 3 done (the online role agrees)
		case 10448: { // recruit an apprentice: l id -> 0 offline, 1 already an apprentice, 2 done
			Role r = findRole(in.l(), null);
			boolean app = type == 10448;
			int res = !online(r) ? 0 : app ? (a.apprentices.contains(r) ? 1 : 2) : a.master != null ? 1 : a.apprentices.contains(r) ? 2 : 3;
			if (app && res == 2) {
				a.apprentices.add(r);
			} else if (!app && res == 3) {
				a.master = r;
			}
			c.send(new Out(type + 10000).b(res));
			break;
		}
		case 10449: // leave the master: b forced -> 0 no master, 1 + l id left
			c.send(a.master == null ? new Out(20449).b(0) : new Out(20449).b(1).l(a.master.id));
			a.master = null;
			break;
		case 10450: { // expel an apprentice: l id -> 0 no such apprentice, 1 + l id expelled
			Role r = findRole(in.l(), null);
			c.send(a.apprentices.remove(r) ? new Out(20450).b(1).l(r.id) : new Out(20450).b(0));
			break;
		}
		case 10457: // join team: applied; the stand-in's leader (云中鹤) agrees at once (20458 b 0)
			c.send(new Out(20457).b(a.team != null ? 0 : 3));
			if (a.team == null && a.role != null) {
				formTeam(a, roles.get(0), a.role);
				c.send(new Out(20458).b(0));
			}
			break;
		case 10464: // guild invite: l id -> 0 sent (in a guild, the one invited is known), 1 refused
			c.send(new Out(20464).b(a.guild != null && findRole(in.l(), null) != null ? 0 : 1));
			break;
		case 10426: { // team invite: l id -> 0 sent (the online role joins, the player leads), 1 already in a team, 2 offline
			Role r = findRole(in.l(), null);
			int res = !online(r) ? 2 : a.team != null ? 1 : 0;
			if (res == 0 && a.role != null) {
				formTeam(a, a.role, r);
			}
			c.send(new Out(20426).b(res));
			break;
		}
		case 10433: // leave the team -> b 0 in no team, 1 left
			c.send(new Out(20433).b(a.team == null ? 0 : 1));
			a.team = null;
			break;
		case 10439: { // the team's shared bag -> b 0 no team | b 1, u8 n, n x (b 3, l id, S name, b icon, b count)
			if (a.team == null) {
				c.send(new Out(20439).b(0));
				break;
			}
			Out o = new Out(20439).b(1).b(a.teamBag.size());
			for (It t : a.teamBag) {
				o.b(3).l(t.id).S(t.name).b(t.icon).b(t.count);
			}
			c.send(o);
			break;
		}
		case 10431: // hand over the lead: l id -> 3 done, 2 not in the team
		case 10436: // kick: l id -> 3 + l id done, 2 not in the team
		case 10440: // share out a shared-bag item: l itemId, l memberId -> 4 + l itemId done, 2 no such item, 3 not in the team
		case 10442: { // loot mode: b mode -> 2 + b mode set
			Out o = new Out(type + 10000);
			if (a.team == null || a.team.get(0) != a.role) { // 0 no team, 1 the player is not the leader
				c.send(o.b(a.team == null ? 0 : 1));
				break;
			}
			if (type == 10442) {
				a.lootMode = in.b();
				c.send(o.b(2).b(a.lootMode));
				break;
			}
			It t = type == 10440 ? find(a.teamBag, in.l()) : null;
			Role r = findRole(in.l(), null);
			boolean member = a.team.contains(r);
			if (type == 10440) {
				c.send(t == null ? o.b(2) : !member ? o.b(3) : o.b(4).l(t.id));
				if (t != null && member) {
					a.teamBag.remove(t);
					if (r == a.role) {
						addToBag(a, t, t.count);
					}
				}
			} else if (!member || r == a.role) {
				c.send(o.b(2));
			} else {
				a.team.remove(r);
				if (type == 10431) {
					a.team.add(0, r);
				} else if (a.team.size() < 2) {
					a.team = null;
				}
				c.send(type == 10431 ? o.b(3) : o.b(3).l(r.id));
			}
			break;
		}
		case 10459: { // create guild: S name, S description -> b 1, or b 0 + S reason
			String name = in.S(), desc = in.S();
			String why = a.guild != null ? "您已经加入帮派了." : guild(name) != null ? "该帮派名称已被使用." : a.role == null ? "没有角色." : null;
			if (why == null) {
				a.guild = new Guild(name, desc, a.role, roles.get(1));
				GUILDS.add(a.guild);
				c.send(new Out(20459).b(1));
			} else {
				c.send(new Out(20459).b(0).S(why));
			}
			break;
		}
		case 10461: { // guild list: S part of the name -> u8 n, n x (l id, S name, S detail)
			String part = in.S();
			Out o = new Out(20461);
			List<Guild> found = new ArrayList<>();
			for (Guild g : GUILDS) if (g.name.contains(part)) found.add(g);
			o.b(found.size());
			for (Guild g : found) o.l(g.id).S(g.name).S(g.members.size() + "人");
			c.send(o);
			break;
		}
		case 10462: { // a guild's description: l id -> S text
			long id = in.l();
			Guild g = null;
			for (Guild x : GUILDS) if (x.id == id) g = x;
			c.send(new Out(20462).S(g == null ? "此帮派不存在或已经解散." : g.desc));
			break;
		}
		case 10463: { // apply to join: l id -> 0 in a guild, 1 none, 3 leaders offline (the stand-in's always are)
			long id = in.l();
			Guild g = null;
			for (Guild x : GUILDS) if (x.id == id) g = x;
			c.send(new Out(20463).b(a.guild != null ? 0 : g == null ? 1 : 3));
			break;
		}
		case 10469: // members -> u8 n, n x (l id, S name, S rank)
		case 11031: { // members to mail to, the same rows
			Out o = new Out(type + 10000);
			List<Role> ms = a.guild == null ? new ArrayList<Role>() : a.guild.members;
			o.b(ms.size());
			for (int k = 0; k < ms.size(); k++) o.l(ms.get(k).id).S(ms.get(k).name).S(k == 0 ? "帮主" : "帮众");
			c.send(o);
			break;
		}
		case 10465: // appoint: l id -> B ok, S text
		case 10466: // expel: l id
		case 10467: // hand over the lead: l id
		case 10475: { // vote: l id
			Role r = findRole(in.l(), null);
			boolean leader = a.guild != null && a.guild.members.get(0) == a.role;
			boolean ok = r != null && a.guild != null && a.guild.members.contains(r) && (type == 10475 || leader);
			String text = !ok ? "操作失败" : type == 10465 ? "已任命[" + r.name + "]为副帮主" : type == 10466 ? "已将[" + r.name + "]开除出帮派"
					: type == 10467 ? "已将帮主之位转让给[" + r.name + "]" : "投票成功";
			if (ok && type == 10466) a.guild.members.remove(r);
			if (ok && type == 10467) {
				a.guild.members.remove(r);
				a.guild.members.add(0, r);
			}
			c.send(new Out(type + 10000).z(ok).S(text));
			break;
		}
		case 10468: // leave the guild -> B ok
			if (a.guild != null) a.guild.members.remove(a.role);
			c.send(new Out(20468).z(a.guild != null));
			a.guild = null;
			break;
		case 10470: { // own guild -> S text
			Guild g = a.guild;
			c.send(new Out(20470).S(g == null ? "您还没有加入帮派." : "帮派:" + g.name + " 帮主:" + g.members.get(0).name + " 人数:" + g.members.size() + " 描述:" + g.desc));
			break;
		}
		case 10472: { // disband -> B ok, S text; only the leader may
			boolean ok = a.guild != null && a.guild.members.get(0) == a.role;
			if (ok) {
				GUILDS.remove(a.guild);
				a.guild = null;
			}
			c.send(new Out(20472).z(ok).S(ok ? "帮派已经解散." : "只有帮主可以解散帮派."));
			break;
		}
		case 10473: { // guild mail: S text, no reply; it reaches the member's own inbox
			String text = in.S();
			if (a.guild != null && a.role != null) {
				Mail m = new Mail();
				m.from = a.role.name;
				m.fromId = a.role.id;
				m.title = "帮派邮件";
				m.body = text;
				a.mail.add(m);
			}
			break;
		}
		case 10474: // guild description: S text, no reply
			if (a.guild != null) a.guild.desc = in.S();
			break;
		case 10480: // election -> B open, S text
			c.send(new Out(20480).z(a.guild != null).S(a.guild == null ? "您还没有加入帮派." : "帮主选举进行中,请为候选人投票."));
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
			if (shop == -1 && id == 301) { // the guild store's one item (Warehouse.buy): store money, id, count left
				addToBag(a, it(301, "帮派旗帜", 7, 0, 1), 1);
				c.send(new Out(20902).b(4).i(1000).l(id).b(0));
			} else if (t == null) {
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
					o.l(t.id).b(0).S(t.name).b(t.icon).z(t.broken).z(t.broken);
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
		case 10903: { // sell: l itemId, b qty -> b 3, l id, b count left, i coins | b 0 no such item | b 1 too few
			long id = in.l();
			int n = Math.max(1, in.b());
			It t = find(a.bag, id);
			if (t == null || t.count < n) {
				c.send(new Out(20903).b(t == null ? 0 : 1));
				break;
			}
			t.count -= n;
			a.coins += t.price * n;
			if (t.count == 0) {
				a.bag.remove(t);
			}
			c.send(new Out(20903).b(3).l(id).b(t.count).i(a.coins));
			break;
		}
		case 10905: { // repair, after 20904 showed the cost: b 0 + l id | b 1 | b 2 -> b 3, i coins, b 0 + l id, S text | b 1
			int mode = in.b();
			It t = mode == 0 ? find(a.bag, in.l()) : null;
			a.coins -= 10;
			for (It e : a.bag) {
				e.broken = e.broken && t != null && e != t;
			}
			Out o = new Out(20905).b(3).i(a.coins);
			c.send(t == null ? o.b(1) : o.b(0).l(t.id).S(t.name + " (修好了)"));
			break;
		}
		case 10920: // the mall list (TopupScreen.open(2)): b n, n x (s shopId, S name)
			c.send(new Out(20920).b(2).s(1001).S("药品商城").s(1002).S("道具商城"));
			break;
		case 10921: // card types: u8 2n, n x (S name, b code)
			c.send(new Out(20921).b(4).S("移动充值卡").b(1).S("联通充值卡").b(2));
			break;
		case 10927: // point balance (billing): nothing paid, so 0
			c.send(new Out(20927).i(0));
			break;
		case 10478: { // donate money to the guild store: b 1, l amount -> b 0 done | b 1 too little money
			in.b();
			long m = in.l();
			boolean ok = m > 0 && m <= a.coins;
			if (ok) {
				a.coins -= m;
			}
			c.send(new Out(20478).b(ok ? 0 : 1));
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
			c.send(new Out(20704).b(0));
			break;
		}
		case 10707: // pick all: i sourceId
			a.bag.addAll(a.loot);
			a.loot.clear();
			c.send(new Out(20707).b(0));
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
			navLists(c, a.mapId); // 20613 drops the map's lists (GameMap.reset)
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
				o.b(base(a) + k);
			}
			c.send(o);
			break;
		}
		case 10430: { // own team: b 0 none | b 1, b loot, b n, n x member (leader first)
			if (a.team == null) {
				c.send(new Out(20430).b(0));
				break;
			}
			Out o = new Out(20430).b(1).b(a.lootMode).b(a.team.size());
			for (int k = 0; k < a.team.size(); k++) {
				Role r = a.team.get(k);
				// l id, s map, S name, b gender, u8 level, s hp, s maxHp, s mp, s maxMp, b class, B leader, b level, S map name
				o.l(r.id).s(a.mapId).S(r.name).b(r.gender).b(r.level).s(100).s(100).s(50).s(50).b(r.prof).z(k == 0).b(r.level).S("新手村");
			}
			c.send(o);
			break;
		}
		case 10446: { // mentor: b stars, i level, b n, n x row (the master), s m, m x row (the apprentices); row: l 0, l id, S name, B online
			Out o = new Out(20446).b(0).i(a.role == null ? 1 : a.role.level).b(a.master == null ? 0 : 1);
			if (a.master != null) {
				o.l(0).l(a.master.id).S(a.master.name).z(online(a.master));
			}
			o.s(a.apprentices.size());
			for (Role r : a.apprentices) {
				o.l(0).l(r.id).S(r.name).z(online(r));
			}
			c.send(o);
			break;
		}
		case 10471: // guild menu: B in a guild [b rank, B may manage, s contribution]
			if (a.guild == null) {
				c.send(new Out(20471).z(false));
			} else {
				boolean leader = a.guild.members.get(0) == a.role;
				c.send(new Out(20471).z(true).b(leader ? 1 : 3).z(leader).s(120));
			}
			break;
		case 10705: // loot of a drop (ItemMenu.openLoot): i dropId -> s gold, b n, n x (l id, S name, b count, b icon, b color)
			in.i();
			a.loot.clear();
			a.loot.add(it(301, "兽皮", 7, 5, 1).copy(2));
			a.loot.add(it(302, "狼牙", 8, 8, 1).copy(1));
			Out lo = new Out(20705).s(50).b(a.loot.size());
			for (It t : a.loot) {
				lo.l(t.id).S(t.name).b(t.count).b(t.icon).b(1);
			}
			c.send(lo);
			break;
		case 10411: { // wash the skill points: b 0, u8 points, b m, m x b learnable slot
			int base = base(a);
			for (int k = 0; k < 16; k++) {
				a.points += a.skills[k];
				a.skills[k] = 0;
			}
			Out o = new Out(20411).b(0).b(a.points).b(16);
			for (int k = 0; k < 16; k++) {
				o.b(base + k);
			}
			c.send(o);
			break;
		}
		case 10443: { // view a player: l roleId -> B found, S name, b level, b profession, S guild, s maxHp, s maxMp, b n, n x (S name, b icon, b color)
			Role r = findRole(in.l(), "");
			c.send(r == null ? new Out(20443).z(false)
					: new Out(20443).z(true).S(r.name).b(r.level).b(r.prof).S("").s(100 + r.level * 10).s(50 + r.level * 5).b(1).S("铁剑").b(3).b(2));
			break;
		}

		// ---- the bag (DealMenu): 20709 list; 10710 use / put on, 10725 take off, 10711 drop, 11018 engrave, 10499 to the guild store
		case 10013: { // rename (InputForm mode 13): S name -> b 0 + S name, 1 taken
			String name = in.S();
			boolean taken = findRole(0, name) != null;
			if (!taken) {
				a.bag.removeIf(t -> t.tpl == 203); // the rename card is used up
			}
			c.send(taken ? new Out(20013).b(1) : new Out(20013).b(0).S(name));
			break;
		}
		case 10709: {
			Set<Long> w = worn.computeIfAbsent(a, k -> new HashSet<>());
			Out o = new Out(20709).i(a.coins).b(a.bag.size());
			for (It t : a.bag) {
				o.l(t.id).i((int) t.tpl).S(t.name).b(t.count).b(t.icon).b(1).b(t.kind == 0 ? 1 : 0).z(w.contains(t.id));
			}
			c.send(o);
			break;
		}
		case 10710: { // l id -> 0 done, 1 no such item
			It t = find(a.bag, in.l());
			if (t != null && t.tpl == 203) {
				c.send(new Out(20710).b(3));
				break;
			}
			if (t != null && t.kind == 0) {
				worn.computeIfAbsent(a, k -> new HashSet<>()).add(t.id);
			} else if (t != null && --t.count <= 0) {
				a.bag.remove(t);
			}
			c.send(new Out(20710).b(t == null ? 1 : 0));
			break;
		}
		case 10725: // l id -> 0 taken off, 1 not worn
			c.send(new Out(20725).b(worn.computeIfAbsent(a, k -> new HashSet<>()).remove(in.l()) ? 0 : 1));
			break;
		case 10711: { // l id -> 0 dropped, 1 worn or no such item
			long id = in.l();
			It t = find(a.bag, id);
			boolean ok = t != null && !worn.computeIfAbsent(a, k -> new HashSet<>()).contains(id);
			if (ok) {
				a.bag.remove(t);
			}
			c.send(new Out(20711).b(ok ? 0 : 1));
			break;
		}
		case 11018: { // l id, S text -> 0 engraved (equipment only), 1 refused
			It t = find(a.bag, in.l());
			String text = in.S();
			boolean ok = t != null && t.kind == 0;
			if (ok) {
				t.name = t.name + "<" + text + ">";
			}
			c.send(new Out(21018).b(ok ? 0 : 1));
			break;
		}
		case 10499: { // l id, b count -> 0 given to the guild store, 1 no such item
			It t = find(a.bag, in.l());
			if (t != null) {
				a.bag.remove(t);
			}
			c.send(new Out(20499).b(t == null ? 1 : 0));
			break;
		}
		case 10619: // auto battle settings accepted
			c.send(new Out(20619).s(1));
			break;
		case 10718: // quiz helper item used
			c.send(new Out(20718).b(0));
			break;

		// ---- drill, mosaic, refine (unnamed.GameScreen, MosaicScreen, RefineScreen): b kind
		case 12001: {
			if (in.b() == 3) { // the recipes: u8 n, n x (l id, b icon, S name)
				c.send(new Out(22001).b(2).l(701).b(CRAFTS[0].icon).S(CRAFTS[0].name).l(702).b(CRAFTS[1].icon).S(CRAFTS[1].name));
				break;
			}
			It w = null;
			for (It t : a.bag) {
				w = w == null && t.kind == 0 ? t : w;
			}
			w = w == null ? SHOP[2] : w;
			c.send(new Out(22001).b(80).i(a.coins).b(3).i(10).b(0).l(w.id).b(1).b(w.icon).b(0).z(true).S(w.name).b(1).l(9002).b(3).b(10)
					.S("打孔石").b(2).l(9003).b(2).b(11).b(10).S("幸运符"));
			break;
		}
		case 12009: { // craft: l recipe id -> b 0 made / 1 too few materials, S text
			int k = (int) in.l() - 701;
			It from = null;
			for (It t : a.bag) {
				from = t.tpl == CRAFT_FROM[k].tpl && t.count >= CRAFT_NEEDS[k] ? t : from;
			}
			if (from == null) {
				c.send(new Out(22009).b(1).S("材料不足,无法制作" + CRAFTS[k].name + "."));
				break;
			}
			from.count -= CRAFT_NEEDS[k];
			if (from.count == 0) {
				a.bag.remove(from);
			}
			addToBag(a, CRAFTS[k], 1);
			c.send(new Out(22009).b(0).S("制作成功,得到" + CRAFTS[k].name + "."));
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
			Out o = new Out(20004).s(id).S(id == DUNGEON ? "试炼洞窟" : id >= 1 && id <= CITIES.length ? CITIES[id - 1] : "野外").b(MAP_W).b(MAP_H);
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
			navLists(c, id);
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
		case 11015: { // teleport to a player: l id -> 0 and the map entry | 1 offline | 2 no scroll
			int r = !online(findRole(in.l(), null)) ? 1 : !useScroll(a) ? 2 : 0;
			c.send(new Out(21015).b(r));
			if (r == 0) {
				moveTo(c, a, 1); // where the online role stands
			}
			break;
		}
		case 10497: // new password: S MD5(pw)
			a.pw = in.S();
			c.send(new Out(20497).b(1).b(0));
			break;

		default:
			log("unknown request " + type + " (" + size + " bytes), ignored");
		}
	}

	// ---- area 11: tournament sign-ups, market wares and listings, trade records, held items, per account
	static final Map<Acc, Integer> signedUp = new HashMap<>();
	static final List<It> MARKET = new ArrayList<>(Arrays.asList(it(501, "青铜剑", 3, 300, 0).copy(1), it(502, "护身符", 9, 120, 1).copy(1),
			it(503, "千年人参", 10, 99999, 1).copy(1)));
	static final Map<Acc, List<It>> listed = new HashMap<>(), records = new HashMap<>();
	static final Map<Acc, StringBuilder> history = new HashMap<>();

	static Out wares(int type, List<It> list, boolean priced) {
		Out o = new Out(type).b(list.size());
		for (It t : list) {
			o.l(t.id).S(t.name);
			if (priced) {
				o.i(t.price);
			}
		}
		return o;
	}

	// the NPC options that open a server panel of area 11
	static void npcPanel(Conn c, Acc a, String option) {
		switch (option) {
		case "制作": // CraftPanel.open
			c.send(new Out(20114));
			break;
		case "创建战队": // the battle team name form (InputForm mode 14, sends 11028)
			c.send(new Out(20213));
			break;
		case "副本": // DungeonPanel.readFrom: B full, b actionId, S header, S text, b level, b minutes, b daily, b weekly
			c.send(new Out(20106).z(false).b(1).S("试炼洞窟").S("洞窟深处有宝物,1级以上即可进入.每日可进2次,每周5次.").b(1).b(30).b(2).b(5));
			break;
		case "武林大会报名": // GroupSelectScreen.loadMode: b 0 sign-up / 1 matches, u8 n, n x (b number, S name)
		case "武林大会对阵":
			c.send(new Out(20124).b(option.endsWith("报名") ? 0 : 1).b(3).b(1).S("青龙A组").b(2).S("白虎A组").b(3).S("朱雀A组"));
			break;
		case "武林大会分组": { // loadGroups: u8 g, g x (b state, S tab, u8 n, n x (b number, S name, S name, b spectators))
			Out o = new Out(20125).b(2);
			for (int g = 0; g < 2; g++) {
				o.b(g).S(g == 0 ? "青龙" : "白虎").b(2).b(1).S("云中鹤").S("小龙女").b(12).b(2).S("令狐冲").S("任盈盈").b(3);
			}
			c.send(o);
			break;
		}
		case "积分排名": // RankingMenu.loadRankings: b n, B highlightFirst, n x (b rank, S name, S team, i score)
			c.send(new Out(21040).b(3).z(true).b(1).S("云中鹤").S("天下会").i(980).b(2).S("小龙女").S("古墓派").i(760).b(3)
					.S(a.role == null ? "无名" : a.role.name).S("无").i(100));
			break;
		case "市场":
			c.send(new Out(20105));
			break;
		case "物品记录":
			c.send(new Out(22008));
			break;
		case "结算":
			c.send(new Out(23001));
			break;
		case "状态":
			c.send(new Out(23004));
			break;
		case "世界地图":
			c.send(new Out(20412));
			break;
		}
	}

	// ---- the world map: a walled field with a wall across row 8, and the player's cell per account
	static final int MAP_W = 20, MAP_H = 15;
	static final Map<Acc, int[]> walks = new HashMap<>();

	static int tile(int x, int y) {
		return x == 0 || y == 0 || x == MAP_W - 1 || y == MAP_H - 1 || (y == 8 && x >= 3 && x <= 16) ? 1 : 0;
	}

	// one actor as GameScreen.readActor(m, true, false) reads it
	static Out actor(Out o, int id, String name, int prof, int gender, int x, int y) {
		o.l(id).s(id).S(name).b(0).b(prof).b(0).b(0).b(gender).z(false).z(false).b(10).b(x).b(y).b(0).s(100).s(50);
		return o.b(0).b(0).b(0).b(0).b(0).b(0).z(false);
	}

	/**
	 * The NPCs and monsters of a map to navigate to (GameMap keeps them for 导航, TravelMenu2 reads them):
	 * NPC u8 n, n x (S name, b x, b y, s mapId, s id, S mapName); monster u16 n, n x (S name, b x, b y, b level, s mapId, s id, S mapName)
	 */
	static void navLists(Conn c, int id) {
		String here = CITIES[(id - 1) % 3], there = CITIES[navMap(id, 8) - 1];
		c.send(new Out(20203).b(3).S("村长").b(8).b(11).s(id).s(3).S(here).S("传送官").b(12).b(6).s(id).s(7).S(here)
				.S("铁匠").b(5).b(5).s(navMap(id, 8)).s(8).S(there));
		c.send(new Out(20204).s(2).S("野狼").b(14).b(12).b(3).s(id).s(4).S(here)
				.S("山贼").b(6).b(4).b(9).s(navMap(id, 9)).s(9).S(there));
	}

	/** The map of a navigation target seen from map id: the smith (8) and the bandit (9) are in the next city. */
	static int navMap(int id, int target) {
		return target == 8 || target == 9 ? id % 3 + 1 : id;
	}

	static final String[] TASKS = { "初入江湖", "除暴安良" };
	static final String[] TASK_TEXT = { "去新手村找村长谈话.", "消灭10只野狼." };

	/** The list of a TaskListScreen tab; "返回" carries -1, which closes the screen without a request. */
	static Out taskList(int req, int type, Set<Integer> accepted) {
		Out o = new Out(20201).i(req).b(type).b(0).b(0).z(false).b(2);
		for (int k = 0; k < 2; k++) {
			o.i(k + 1).b(k + 1).S(TASKS[k]).b(k);
			if (type != -1) {
				o.b(accepted.contains(k + 1) && type == -2 ? 1 : 0); // -2: done flag; -3/-4: has-status flag (none)
			}
			o.S(TASK_TEXT[k]);
		}
		return o.b(2).b(2).S("查看").b(1).b(3).S("返回").b(-1);
	}

	// the message board (MessageBoard): l id, S author, S title, S text; the player's own post is added when it opens
	static final List<Object[]> BOARD = new ArrayList<>();
	static {
		String[][] p = { { "云中鹤", "组队打野狼", "新手村东边野狼成群,求队友." }, { "小龙女", "收购狼牙", "高价收购狼牙,邮件联系." },
				{ "郭靖", "帮派招人", "襄阳帮招收新人,欢迎加入." }, { "黄蓉", "出售回魔散", "回魔散便宜出售." }, { "杨过", "寻人", "寻找我的雕兄." } };
		for (String[] q : p) BOARD.add(new Object[] { nextId++, q[0], q[1], q[2] });
	}

	static synchronized void board(Acc a) {
		if (a.role != null && BOARD.stream().noneMatch(p -> p[1].equals(a.role.name))) {
			BOARD.add(0, new Object[] { nextId++, a.role.name, "我的留言", "今晚八点新手村集合." });
		}
	}

	static synchronized Object[] post(long id) {
		for (Object[] p : BOARD) if ((Long) p[0] == id) return p;
		return null;
	}

	static synchronized Out posts(Out o, int from, int n) {
		int to = Math.min(BOARD.size(), Math.max(from, 0) + n);
		o.b(Math.max(0, to - from));
		for (int k = Math.max(from, 0); k < to; k++) {
			Object[] p = BOARD.get(k);
			o.l((Long) p[0]).S((String) p[1]).S((String) p[2]);
		}
		return o;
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
