/*
 * Buffers incoming Message objects in a first-in, first-out Vector and later dispatches them by
 * type to handlers on the GameScreen singleton and its panels. enqueue appends a message and
 * stamps pendingCount and lastEnqueueTime. processQueue takes messages from the head, routes each
 * through one switch on getType, then clears it and charges one unit against processBudget. A call
 * stops when the queue empties or the budget is spent, so resetBudget must be called before later
 * calls can dispatch more than one message each. Several types are handled only in certain game
 * states, and several assume that GameScreen fields such as messageBoard, warehouse or dealMenu
 * already hold objects.
 */
package cn.jalbevik.spacetime.control;

import cn.jalbevik.mgup.client.Message;
import cn.jalbevik.mgup.client.GameClientBase;

import java.util.Vector;

import unnamed.Contribution;
import unnamed.ChatHistory;
import unnamed.DealMenu;
import unnamed.FriendPanel;
import unnamed.GameMap;
import unnamed.GroupSelectScreen;
import unnamed.GuildPanel;
import unnamed.InputBox;
import unnamed.MailWindow;
import unnamed.MapBlock;
import unnamed.MessageBoard;
import unnamed.TravelMenu2;
import unnamed.Warehouse;

/**
 * enqueue touches no GameScreen state. Only processQueue reaches the GameScreen singleton, and it
 * looks it up again for each message.
 */
public final class MessageQueue {
	/**
	 * Raw Vector used as a FIFO: enqueue appends at the end and processQueue only takes index 0,
	 * so messages are handled in arrival order.
	 */
	private Vector queue = new Vector();
	/**
	 * 入队后的消息数量
	 */
	public int pendingCount = 0;
	/**
	 * 最后接收时间
	 */
	public long lastEnqueueTime = 0;
	/**
	 * 处理预算
	 */
	private int processBudget = 30;

	/**
	 * Appends with no limit on queue length and no filtering by type; unknown types are only
	 * reported later, when processQueue reaches them.
	 */
	public final void enqueue(Message message) {
		queue.addElement(message);
		pendingCount = queue.size();
		lastEnqueueTime = System.currentTimeMillis();
	}

	// Dispatches queued messages until the queue is empty or the budget is used up
	public final void processQueue() {
		// A do-while, so the budget test comes after each dispatch. A call made with the budget
		// already at 0 still handles one message and leaves the budget at -1. With a budget of 30
		// and 45 queued messages, one call handles 30 and leaves 15; a second call without
		// resetBudget handles only one.
		do {
			// An empty queue at entry leaves the method before any budget is spent.
			if (queue.size() == 0)
				break;
			GameScreen gameScreen = GameScreen.getInstance();
			Message message = (Message) queue.elementAt(0);
			// The head is removed before dispatch, so the message has already left the queue while
			// its handler runs, and anything enqueued meanwhile lands behind the remaining
			// messages.
			queue.removeElementAt(0);
			// Cases that pass the message on leave the reading to the handler, which must read
			// fields in the order the server wrote them. Cases that need only the type, such as
			// 20105 or 21007, never read the body.
			switch (message.getType()) {
			// Negative types -2 and -1 go straight to GameScreen methods rather than to a panel.
			case -2:
				gameScreen.handleServerIp(message);
				break;
			case -1:
				gameScreen.handleCustId(message);
				break;
			case 2520:
				// Login replies use the loginPanel field directly, except 20001, which goes
				// through getLoginPanel().
				gameScreen.loginPanel.handleMessage2520(message);
				break;
			case 2521:
				gameScreen.loginPanel.handleMessage2521(message);
				break;
			case 2522:
				gameScreen.loginPanel.handleMessage2522(message);
				break;
			// These two types are accepted and dropped unread; they still count against the budget
			// and are cleared like any other.
			case 2523:
			case 21037:
				break;
			case 2524:
				gameScreen.loginPanel.handleMessage2524(message);
				break;
			case 2525:
				gameScreen.loginPanel.handleMessage2525(message);
				break;
			case 20001:
				gameScreen.getLoginPanel().handleMessage20001(message);
				break;
			case 20002:
				gameScreen.loginPanel.handleMessage20002(message);
				break;
			case 20003:
				gameScreen.loginPanel.handleMessage20003(message);
				break;
			case 20004:
				gameScreen.mapData.handleMessage20004(message);
				break;
			case 20006:
				gameScreen.mapData.handleMessage20006(message);
				break;
			case 20007:
				// The actor id is passed as read, unlike 20615, which negates the id before adding
				// or removing.
				gameScreen.mapData.removeActor(message.readShort());
				break;
			case 20008:
				gameScreen.mapData.handleMessage20008(message);
				break;
			case 20010:
				gameScreen.mapData.handleMessage20010(message);
				break;
			case 20012:
				gameScreen.loginPanel.handleMessage20012(message);
				break;
			case 20013:
				gameScreen.gameMap.handleMessage20013(message);
				break;
			case 20014:
				gameScreen.gameMap.handleMessage20014(message);
				break;
			case 20015:
				gameScreen.gameMap.handleMessage20015(message);
				break;
			case 20101:
				gameScreen.getMessageListPanel().onPacket(message);
				break;
			case 20102:
				gameScreen.mapData.handleMessage20102(message);
				break;
			case 20103:
				gameScreen.mapData.handleMessage20103(message);
				break;
			case 20104:
				gameScreen.getTeamPanel().readTeams(message);
				// readTeams runs while the previous game state is still set; only after the list
				// is read does the state change to 65.
				gameScreen.setGameState((byte) 65);
				break;
			case 20105:
				gameScreen.setGameState((byte) 59);
				break;
			case 20106:
				gameScreen.getDungeonPanel().readFrom(message);
				break;
			case 20107:
				gameScreen.gameMap.handleMessage20107(message);
				break;
			case 20109:
				gameScreen.getQuizPanel().handleSession(message);
				break;
			case 20110:
				gameScreen.getDrillScreen().sendStart();
				break;
			case 20111:
				// Any existing warehouse is dropped and a new one is built with argument 0; the
				// message body is not read.
				gameScreen.warehouse = null;
				gameScreen.warehouse = new Warehouse((byte) 0);
				break;
			case 20112:
				gameScreen.getMosaicScreen().requestStart();
				break;
			case 20113:
				gameScreen.getRefinePanel().openRefine();
				break;
			case 20114:
				gameScreen.getCraftPanel().open();
				break;
			case 20115:
				gameScreen.gameMap.handleMessage20115(message);
				break;
			case 20116:
				gameScreen.gameMap.handleMessage20116(message);
				break;
			case 20117: {
				// The getter's return value is discarded; the result text below is shown through
				// GameScreen's messageBox instead.
				gameScreen.getGuildPanel();
				// waitingReply is cleared before the result is read. An unlisted result code leaves it
				// cleared but shows no message.
				GameScreen.waitingReply = false;
				byte result = message.readByte();
				String text = null;
				switch (result) {
				case 0:
					text = "已经过了报名时间...";
					break;
				case 1:
					text = "您未加入任何帮派";
					break;
				case 2:
					text = "您不是帮主不能执行此操作";
					break;
				case 3:
					text = "您已经报名参加了其他城市控制战,不允许同时参加多个";
					break;
				case 4:
					text = "已经有人抢先报名了,下次再来吧.";
					break;
				case 5:
					text = "很遗憾,贵帮没有足够的金钱参加控制战.";
					break;
				case 6:
					text = "恭喜,报名成功,请留意最新战事通知.";
					break;
				default:
					break;
				}
				if (text != null) {
					GameScreen.getInstance().messageBox.show(null, text, (byte) 11);
				}
				break;
			}
			case 20118:
				gameScreen.gameMap.handleMessage20118(message);
				break;
			case 20119:
				gameScreen.gameMap.handleMessage20119(message);
				break;
			case 20120:
				gameScreen.gameMap.handleMessage20120(message);
				break;
			case 20121:
				gameScreen.mapData.handleMessage20121(message);
				break;
			case 20122:
				gameScreen.getTravelPanel().readWeddingList(message);
				break;
			case 20123:
				gameScreen.mapData.handleMessage20123(message);
				break;
			case 20124:
				gameScreen.getTournamentScreen().loadMode(message);
				break;
			case 20125:
				gameScreen.getTournamentScreen().loadGroups(message);
				break;
			case 20126:
				// The returned screen is discarded, and the signup result goes to the static
				// GroupSelectScreen handler.
				gameScreen.getTournamentScreen();
				GroupSelectScreen.handleSignupResult(message);
				break;
			case 20127:
				gameScreen.getTournamentScreen().loadEntries(message);
				break;
			case 20128:
				gameScreen.gameMap.handleMessage20128(message);
				break;
			case 20129:
				gameScreen.getTournamentScreen();
				GameScreen.waitingReply = false;
				// The result byte is read and ignored; only clearing waitingReply matters here.
				message.readByte();
				break;
			case 20201:
				gameScreen.getTaskListScreen().handleReply(message);
				break;
			case 20202:
				gameScreen.gameMap.handleMessage20202(message);
				break;
			case 20203:
				gameScreen.getTravelPanel().readNpcList(message);
				break;
			case 20204:
				gameScreen.getTravelPanel().readMonsterList(message);
				break;
			case 20205:
				gameScreen.gameMap.handleMessage20205(message);
				break;
			case 20206:
				gameScreen.getTravelPanel().readMapData(message);
				break;
			case 20207: {
				gameScreen.getTravelPanel();
				GameScreen.waitingReply = false;
				byte result = message.readByte();
				// Result 0 shows a notice but still falls through to TravelMenu2.exitTravel. Result 2
				// shows a notice and skips it. Every other value finishes the teleport silently.
				if (result == 0) {
					GameScreen.getInstance().messageBox.show(null, "您已经在本地图了.", (byte) 11);
				}
				if (result == 2) {
					GameScreen.getInstance().messageBox.show(null, "时空之门尚未开启!", (byte) 11);
					break;
				}
				TravelMenu2.exitTravel();
				break;
			}
			case 20208:
				gameScreen.getQuizPanel().handleReply(message);
				break;
			case 20209:
				gameScreen.gameMap.handleMessage20209(message);
				break;
			case 20210:
				// A new panel replaces any earlier one on every 20210. Types 20211, 20215, 20423,
				// 20425, 20483, 20484 and 20485 dereference messageBoard without a null check,
				// so they rely on a 20210 having arrived first.
				gameScreen.messageBoard = new MessageBoard((byte) 3);
				// waitingReply is set to true before handleSessionList reads the list, the reverse
				// of the reply cases that clear it.
				GameScreen.waitingReply = true;
				gameScreen.messageBoard.handleSessionList(message);
				break;
			case 20211:
				gameScreen.messageBoard.handleSessionInfo(message);
				break;
			case 20213:
				// No body is read; the input form is switched to a mode with a fixed title and
				// mode code 14.
				gameScreen.gameLogic.inputForm.setMode("创建战队", (byte) 14, null);
				break;
			case 20214:
				gameScreen.getTravelPanel();
				TravelMenu2.handleGiftReply(message);
				break;
			case 20215:
				gameScreen.messageBoard.handleSessionUpdate(message);
				break;
			case 20216:
				gameScreen.getSmeltPanel().openRefineMode(message);
				break;
			case 20217:
				gameScreen.getSmeltPanel().onRefineResult(message);
				break;
			case 20218:
				gameScreen.getSmeltPanel().openPressMode(message);
				break;
			case 20219:
				gameScreen.getSmeltPanel().onPressResult(message);
				break;
			case 20220:
				gameScreen.getSmeltPanel().onCastResult(message);
				break;
			case 20223:
				gameScreen.getSmeltPanel().openCastMode(message);
				break;
			case 20224:
				// The count is read as a signed short and joined straight into the notice, so a
				// value of 12 shows as 12; nothing else in the body is read.
				gameScreen.messageBox.show("温馨提示：",
						"本次您在金钱铸造师提取的铜锭数是" + message.readShort() + "个!", (byte) 19);
				break;
			case 20304:
				gameScreen.mapData.handleMessage20304(message);
				break;
			case 20305:
				gameScreen.mapData.handleMessage20305(message);
				break;
			case 20306:
				gameScreen.mapData.handleMessage20306(message);
				break;
			case 20307:
				gameScreen.mapData.handleMessage20307(message);
				break;
			case 20309:
				gameScreen.loadResources(message);
				break;
			case 20401:
				// 20401 and 20503 share handleRequest, and 20402 and 20504 share
				// handleRequestAnswer; each pair passes byte 0 or 1 to tell its two callers apart.
				gameScreen.gameMap.handleRequest(message, (byte) 0);
				break;
			case 20402:
				gameScreen.gameMap.handleRequestAnswer(message, (byte) 0);
				break;
			case 20403:
				// Passes false here; 20613 calls the same method with true after rewinding its
				// message.
				gameScreen.gameMap.handleTeleport(message, false);
				break;
			case 20405:
				gameScreen.gameMap.handleMessage20405(message);
				break;
			case 20406:
				gameScreen.gameMap.handleMessage20406(message);
				break;
			case 20407:
				// When no attribute panel exists, the stats are skipped and the body is left
				// unread.
				if (gameScreen.attributePanel != null) {
					gameScreen.attributePanel.applyStats(message);
				}
				break;
			case 20408:
				// Unlike 20407, this does not check attributePanel for null, so it relies on
				// attributePanel existing.
				gameScreen.attributePanel.readUpdate(message);
				break;
			case 20409:
			// Two type numbers share each of these skill handlers: 20409 with 21032, and 20410
			// with 21033.
			case 21032:
				gameScreen.getSkillMenu().loadSkills(message);
				break;
			case 20410:
			case 21033:
				gameScreen.getSkillMenu().readLearnResult(message);
				break;
			case 20411:
				gameScreen.getSkillMenu().readWashResult(message);
				break;
			case 20412:
				gameScreen.getWorldMapPanel().handleMessage20412(message);
				break;
			case 20413:
				// The invitation queue is static, so group messages are always read.
				ChatHistory.add(message);
				break;
			case 20414:
				ChatHistory.removeById(message);
				break;
			case 20415:
				ChatHistory.showNotice(message);
				break;
			case 20417:
				FriendPanel.handleAddFriendReply(message);
				break;
			case 20418:
				// 20418 and 20419 share one handler, told apart by the int argument 0 or 1.
				gameScreen.gameMap.handleMessage20418(message, 0);
				break;
			case 20419:
				gameScreen.gameMap.handleMessage20418(message, 1);
				break;
			case 20420:
				// The title is fixed; the body text comes entirely from the server string.
				gameScreen.messageBox.show("温馨提示", message.readString(), (byte) 19);
				break;
			case 20421:
				gameScreen.getFriendPanel().handleFriendCommand(message, 1);
				break;
			case 20422: {
				GameScreen screen = GameScreen.getInstance();
				// Result codes 0, 1 and 2 each show a fixed notice; any other code shows nothing.
				switch (message.readByte()) {
				case 0:
					screen.messageBox.show(null, "屏蔽玩家失败:角色不存在.", (byte) 11);
					break;
				case 1:
					screen.messageBox.show("温馨提示", "您已经对此人执行过屏蔽操作了.", (byte) 11);
					break;
				case 2:
					screen.messageBox.show("屏蔽成功", "您已将此人添加到黑名单!", (byte) 11);
					break;
				default:
					break;
				}
				break;
			}
			case 20423:
				gameScreen.messageBoard.handleMessage20423(message);
				break;
			case 20424:
				gameScreen.getFriendPanel().handleFriendCommand(message, 2);
				break;
			case 20425:
				gameScreen.messageBoard.handleMessage20425(message);
				break;
			case 20426:
				// 20426, 20428 and 20429 all go to handleMessage20426, with no argument telling
				// them apart.
				gameScreen.gameMap.handleMessage20426(message);
				break;
			case 20428:
				gameScreen.gameMap.handleMessage20426(message);
				break;
			case 20429:
				gameScreen.gameMap.handleMessage20426(message);
				break;
			case 20430:
				gameScreen.getTeamMemberPanel().receiveMembers(message);
				break;
			case 20431:
				// Team events share one handler, and each type passes its own fixed byte code: 1,
				// 2, 8, 10, 9, 3, 5, 6, 7 or 0.
				gameScreen.getTeamMemberPanel().handleTeamEvent(message, (byte) 1);
				break;
			case 20432:
				gameScreen.getTeamMemberPanel().handleTeamEvent(message, (byte) 2);
				break;
			case 20433:
				gameScreen.getTeamMemberPanel().handleTeamEvent(message, (byte) 8);
				break;
			case 20434:
				gameScreen.getTeamMemberPanel().handleTeamEvent(message, (byte) 10);
				break;
			case 20435:
				gameScreen.getTeamMemberPanel().handleTeamEvent(message, (byte) 9);
				break;
			case 20436:
				gameScreen.getTeamMemberPanel().handleTeamEvent(message, (byte) 3);
				break;
			case 20437:
				gameScreen.gameMap.handleMessage20437();
				break;
			case 20438:
				gameScreen.getTeamMemberPanel().handleTeamEvent(message, (byte) 5);
				break;
			case 20439:
				gameScreen.getTeamMemberPanel().receiveItems(message);
				break;
			case 20440:
				gameScreen.getTeamMemberPanel().handleTeamEvent(message, (byte) 6);
				break;
			case 20441:
				gameScreen.getTeamMemberPanel().handleTeamEvent(message, (byte) 7);
				break;
			case 20442:
				gameScreen.getTeamMemberPanel().handleTeamEvent(message, (byte) 0);
				break;
			case 20443:
				gameScreen.getSkillPanel().handleMessage20443(message);
				break;
			case 20445:
				gameScreen.gameMap.handleMessage20445(message);
				break;
			case 20446:
				gameScreen.getMentorPanel().onMemberListReceived(message);
				break;
			case 20447:
				gameScreen.getMentorPanel().onApplyMasterResult(message);
				break;
			case 20448:
				gameScreen.getMentorPanel().onRecruitApprenticeResult(message);
				break;
			case 20449:
				gameScreen.getMentorPanel().onLeaveMasterResult(message);
				break;
			case 20450:
				gameScreen.getMentorPanel().onRemoveApprenticeResult(message);
				break;
			case 20451:
				gameScreen.gameMap.handleMessage20451(message);
				break;
			case 20452:
				gameScreen.getMentorPanel().onApprenticeRequestResult(message);
				break;
			case 20453:
				gameScreen.getMentorPanel().onChatNoticeResult(message);
				break;
			case 20454:
				gameScreen.getMentorPanel().onWorshipResult(message);
				break;
			case 20455:
				gameScreen.getMentorPanel().onNoticeResult(message);
				break;
			case 20457:
				gameScreen.getTeamPanel().handleJoinResult(message);
				break;
			case 20458: {
				gameScreen.getTeamPanel();
				byte result = message.readByte();
				if (result == 0) {
					// Results 0, 1 and 2 go to the map as event 40430 with fixed text, and each
					// branch leaves the switch at once; any other value is only printed to
					// standard output.
					GameScreen.getInstance().gameMap.onEvent(40430, "队长已经同意了你的请求");
					break;
				}
				if (result == 1) {
					GameScreen.getInstance().gameMap.onEvent(40430, "队长已经拒绝了你的请求");
					break;
				}
				if (result == 2) {
					GameScreen.getInstance().gameMap.onEvent(40430, "对方拒绝加入你的队伍");
					break;
				}
				System.out.println("未知类型返回结果");
				break;
			}
			case 20459:
				// A zero flag means failure and is followed by a reason string from the server;
				// any nonzero flag shows the success notice without reading further.
				if (message.readByte() == 0) {
					gameScreen.messageBox.show("创建帮派失败", message.readString(), (byte) 11);
					break;
				}
				gameScreen.messageBox.show(null, "恭喜:创建帮派成功!", (byte) 19);
				break;
			case 20461:
				gameScreen.getGuildPanel().handleResult(message, 1);
				break;
			case 20462:
				gameScreen.getGuildPanel().handleMessage20462(message);
				break;
			case 20463: {
				gameScreen.getGuildPanel();
				GameScreen screen = GameScreen.getInstance();
				switch (message.readByte()) {
				case 0:
					screen.messageBox.show("加入帮派失败", "您已经加入其它帮派了.", (byte) 11);
					break;
				case 1:
					screen.messageBox.show("加入帮派失败", "此帮派不存在或已经解散.", (byte) 11);
					break;
				case 2:
					screen.messageBox.show("加入帮派失败", "该帮派目前已经满员了.", (byte) 11);
					break;
				case 3:
					screen.messageBox.show("加入帮派失败", "该帮帮主和副帮主不在线,请稍后再试", (byte) 11);
					break;
				case 4:
					screen.messageBox.show(null, "申请已经发出,等待帮主的审核.", (byte) 19);
					break;
				default:
					break;
				}
				// waitingReply is cleared after the message box, whatever result code arrived.
				GameScreen.waitingReply = false;
				break;
			}
			case 20464:
				gameScreen.gameMap.handleMessage20464(message);
				break;
			case 20465:
				gameScreen.getGuildPanel().handleMessage20465(message);
				break;
			case 20466:
				gameScreen.getGuildPanel().handleMessage20466(message);
				break;
			case 20467:
				gameScreen.getGuildPanel().handleMessage20467(message);
				break;
			case 20468: {
				gameScreen.getGuildPanel();
				GameScreen screen = GameScreen.getInstance();
				GameScreen.waitingReply = false;
				if (message.readBoolean()) {
					// On success the message box is shown first, then the state switches to 30 and
					// guildPanel is set to null. On failure the box is shown and neither field
					// changes; waitingReply is cleared either way.
					screen.messageBox.show(null, "你已经成功退出所在帮派.", (byte) 19);
					screen.setGameState((byte) 30);
					screen.guildPanel = null;
					break;
				}
				screen.messageBox.show(null, "对不起,操作失败,请稍后再试.", (byte) 19);
				break;
			}
			case 20469:
				gameScreen.getGuildPanel().handleResult(message, 2);
				break;
			case 20470:
				gameScreen.getGuildPanel().handleMessage20470(message);
				break;
			case 20471: {
				Contribution contribution = gameScreen.contribution;
				// inGuild decides how much body follows: member level, manage flag and
				// contribution value are read only when it is true.
				contribution.inGuild = message.readBoolean();
				if (contribution.inGuild) {
					contribution.memberLevel = message.readByte();
					contribution.canManage = message.readBoolean();
					// The & 0xffff turns the signed short into 0..65535, so a raw -1 shows as
					// 65535 rather than a negative contribution.
					contribution.contributionText = "您对帮派的贡献值是\u042f6" + (message.readShort() & 0xffff)
							+ "\u03a8";
				} else {
					// Outside a guild the level and manage flag are reset, but contributionText
					// keeps whatever it held before.
					contribution.memberLevel = 0;
					contribution.canManage = false;
				}
				String[] items = { "(1)贡\u3000\u3000献", "(2)帮派列表", "(3)帮派成员", "(4)帮派管理", "(5)选举投票" };
				// The same five-entry guild menu is shown whether or not the player is in a guild,
				// and waitingReply is cleared only after it is shown.
				GameScreen.getInstance().menu.show(items, GuildPanel.MENU_GUILD, true, false);
				GameScreen.waitingReply = false;
				break;
			}
			case 20472:
				gameScreen.getGuildPanel().handleMessage20472(message);
				break;
			case 20475:
				gameScreen.getGuildPanel().handleMessage20475(message);
				break;
			case 20476:
				gameScreen.gameMap.handleMessage20476(message);
				break;
			case 20477:
				// warehouse is dereferenced directly here and in the other warehouse cases. It relies
				// on a 20111 or other code having created it.
				gameScreen.warehouse.readFactionStore(message);
				break;
			case 20478:
				gameScreen.gameMap.handleMessage20478(message);
				break;
			case 20479:
				gameScreen.gameMap.handleMessage20479(message);
				break;
			case 20480:
				gameScreen.getGuildPanel().handleMessage20480(message);
				break;
			case 20482:
				gameScreen.warehouse.onRemoveResult(message);
				break;
			case 20483:
				gameScreen.messageBoard.handleMessage20483(message);
				break;
			case 20484:
				gameScreen.messageBoard.handleMessage20423(message);
				break;
			case 20485:
				gameScreen.messageBoard.handleMessage20485(message);
				break;
			case 20488:
				gameScreen.gameMap.handleMessage20488(message);
				break;
			case 20489:
				gameScreen.gameMap.handleMessage20489(message);
				break;
			case 20491:
				gameScreen.gameMap.handleMessage20491(message);
				break;
			case 20492:
				gameScreen.updatePlayerStats(message);
				break;
			case 20494:
				gameScreen.gameMap.handleMessage20494(message);
				break;
			case 20495:
				gameScreen.gameMap.handleMessage20495(message);
				break;
			case 20497:
				gameScreen.handlePasswordResult(message);
				break;
			case 20499:
				// dealMenu is used without a null check here and in 20709, 20710, 20711, 20725,
				// 21018 and state 34 of 20717; only 20902 creates it on demand.
				gameScreen.dealMenu.handleMessage20499(message);
				break;
			case 20501:
				gameScreen.mapData.handleMessage20501(message);
				break;
			case 20502:
				gameScreen.mapData.handleMessage20502(message);
				break;
			case 20503:
				gameScreen.gameMap.handleRequest(message, (byte) 1);
				break;
			case 20504:
				gameScreen.gameMap.handleRequestAnswer(message, (byte) 1);
				break;
			case 20505:
				gameScreen.gameMap.handleMessage20505(message);
				break;
			case 20506:
				gameScreen.gameMap.handleMessage20506(message);
				break;
			case 20507:
				gameScreen.mapData.handleMessage20507(message);
				break;
			case 20508:
				gameScreen.gameMap.handleMessage20508(message);
				break;
			case 20509:
				gameScreen.gameMap.handleMessage20509(message);
				break;
			case 20601:
				// Measured when this reply is dispatched, not when it arrived, so time spent
				// waiting in this queue is included. The long difference is narrowed to int: a
				// requestTime 1000 ms before now gives 1000.
				gameScreen.netDelay = (int) (System.currentTimeMillis() - gameScreen.requestTime);
				gameScreen.gameMap.handleMessage20601(message, false);
				break;
			case 20602:
				gameScreen.gameMap.handleMessage20602(message);
				break;
			case 20603:
				gameScreen.gameMap.handleMessage20603(message);
				break;
			case 20604:
				// 20604 and 20606 share handleDeath, passing 0 and 1 respectively.
				gameScreen.gameMap.handleDeath(message, (byte) 0);
				break;
			case 20605:
				gameScreen.gameMap.handleMessage20605(message);
				break;
			case 20606:
				gameScreen.gameMap.handleDeath(message, (byte) 1);
				break;
			case 20607:
				gameScreen.gameMap.handleMessage20607(message);
				break;
			case 20608:
				gameScreen.gameMap.handleMessage20608(message);
				break;
			case 20609:
				gameScreen.gameMap.handleMessage20609(message);
				break;
			case 20610:
				gameScreen.gameMap.handleMessage20610(message);
				break;
			case 20611:
				gameScreen.gameMap.handleMessage20611(message);
				break;
			case 20612:
				gameScreen.gameMap.handleMessage20612(message);
				break;
			case 20613: {
				GameScreen screen = GameScreen.getInstance();
				screen.selectedTarget = null;
				screen.gameMap.jumping = false;
				GameScreen.waitingReply = false;
				// While map data is loading, the message body is never read. Only the selection,
				// jumping and waitingReply resets above take effect.
				if (!screen.mapData.isLoading()) {
					screen.gameMap.reset();
					// TravelMenu2's NPC and monster lists belong to the map left.
					screen.gameMap.npcList = null;
					screen.gameMap.monsterList = null;
					// copyActor runs after player.action is reset to 0, then the copy's own action
					// is set to 4 before it becomes soulBody.
					screen.player.action = 0;
					MapBlock actor = GameScreen.copyActor(screen.player);
					// The copied actor's objectId is the negated player index. The player's own
					// index stays positive, so both can live in mapData without clashing.
					actor.objectId = (short) -screen.player.objectId;
					actor.action = 4;
					screen.gameMap.soulBody = actor;
					screen.setGameState((byte) 30);
					// The leading boolean is read only to move past it.
					message.readBoolean();
					short mapId = message.readShort();
					// When the map id matches the current map, the copy is added and the player is
					// repositioned here; otherwise the message goes to handleTeleport below.
					if (screen.mapData.currentMapId == mapId) {
						screen.mapData.addActor(actor);
						screen.player.colIndex = message.readByte();
						screen.player.rowIndex = message.readByte();
						screen.player.refreshLayout();
						screen.gameMap.refreshView();
						// This byte is skipped. The following short is multiplied by 1000 to get
						// milliseconds, so 30 puts soulDeadline 30000 ms after now; 21038 later
						// sets it to zero.
						message.readByte();
						screen.gameMap.soulDeadline = System.currentTimeMillis() + message.readShort() * 1000;
						break;
					}
					System.out.println("---按地图跳转处理---");
					// The flag and map id were already read above. Rewind before passing the whole
					// message on, so handleTeleport reads it from its own start.
					message.reset();
					screen.gameMap.handleTeleport(message, true);
				}
				break;
			}
			case 20614:
				gameScreen.gameMap.handleMessage20614(message);
				break;
			case 20615: {
				// The id is read first. A zero flag byte then adds a marker actor and any other
				// flag removes one, both under the negated id, so an id of 7 is stored as -7.
				short actorId = message.readShort();
				if (message.readByte() == 0) {
					MapBlock actor = new MapBlock();
					actor.objectId = (short) -actorId;
					actor.colIndex = message.readByte();
					actor.rowIndex = message.readByte();
					actor.name = message.readString();
					actor.level = message.readByte();
					// The level is appended before refreshLayout, so the name X at level 5 becomes
					// X Lv5.
					actor.name = actor.name + " Lv" + actor.level;
					actor.refreshLayout();
					actor.action = 4;
					gameScreen.mapData.addActor(actor);
					break;
				}
				gameScreen.mapData.removeActor((short) -actorId);
				break;
			}
			case 20616:
				gameScreen.gameMap.handleMessage20616(message);
				break;
			case 20617:
				gameScreen.gameMap.handleMessage20617(message);
				break;
			case 20618:
				gameScreen.gameMap.handleMessage20618(message);
				break;
			case 20619:
				// autoBattleScreen is a field used directly, with no getter or null check.
				gameScreen.autoBattleScreen.onUseResult(message);
				break;
			case 20620:
				gameScreen.gameMap.handleMessage20620(message);
				break;
			case 20701:
				gameScreen.mapData.handleMessage20701(message);
				break;
			case 20702:
				gameScreen.mapData.handleMessage20702(message);
				break;
			case 20703:
				gameScreen.mapData.handleMessage20703(message);
				break;
			case 20704:
				// 20704 and 20707 share applyItemUpdate, differing only in the boolean.
				gameScreen.itemMenu.applyItemUpdate(message, false);
				break;
			case 20705:
				gameScreen.itemMenu.loadPickupItems(message);
				break;
			case 20706:
				gameScreen.mapData.handleMessage20706(message);
				break;
			case 20707:
				gameScreen.itemMenu.applyItemUpdate(message, true);
				break;
			case 20708:
				gameScreen.itemMenu.updateItemInfo(message);
				break;
			case 20709:
				gameScreen.dealMenu.handleMessage20709(message);
				break;
			case 20710:
				gameScreen.dealMenu.handleMessage20710(message);
				break;
			case 20711:
				gameScreen.dealMenu.handleMessage20711(message);
				break;
			case 20712:
				gameScreen.gameMap.handleMessage20712(message);
				break;
			case 20713:
				gameScreen.gameMap.handleMessage20713(message);
				break;
			case 20714:
				gameScreen.itemMenu.loadItems(message);
				break;
			case 20715:
				gameScreen.gameMap.handleMessage20715(message);
				break;
			case 20716:
				gameScreen.gameMap.handleMessage20716(message);
				break;
			case 20717:
				// The same type is read by a different panel depending on the current game state;
				// in any state not listed, the body is dropped unread. State 50 uses the
				// craftPanel field directly, while state 46 under 22001 goes through
				// getCraftPanel().
				switch (gameScreen.getGameState()) {
				case 34:
					gameScreen.dealMenu.handleMessage20717(message);
					break;
				case 44:
					gameScreen.getShopMenu().updateItemText(message);
					break;
				case 50:
					gameScreen.craftPanel.handleMessage20717(message);
					break;
				case 62:
					gameScreen.getHelpPanel().handleMessage20717(message);
					break;
				case 68:
					gameScreen.getDrillScreen().updateItemRate(message);
					break;
				case 69:
					gameScreen.getMosaicScreen().updateRate(message);
					break;
				case 71:
					gameScreen.getRefinePanel().updateDescription(message);
					break;
				case 82:
					gameScreen.getRecordPanel().handleMessage20717(message);
					break;
				default:
					break;
				}
				break;
			case 20718:
				gameScreen.getQuizPanel().handleItemReply(message);
				break;
			case 20719:
				gameScreen.warehouse.readWarehouse(message);
				break;
			case 20720:
				gameScreen.warehouse.onStoreResult(message);
				break;
			case 20721:
				gameScreen.warehouse.onTakeOutResult(message);
				break;
			case 20722:
				gameScreen.warehouse.onDiscardResult(message);
				break;
			case 20723:
				gameScreen.warehouse.onExpandResult(message);
				break;
			case 20724:
				gameScreen.warehouse.onFactionItemDescription(message);
				break;
			case 20725:
				gameScreen.dealMenu.handleMessage20725(message);
				break;
			case 20726:
				// Only states 30 and 45 read this type; in any other state it is dropped.
				switch (gameScreen.getGameState()) {
				case 30:
					gameScreen.gameMap.handleMessage20726(message);
					break;
				case 45:
					gameScreen.getFriendPanel().handleShopList(message);
					break;
				default:
					break;
				}
				break;
			// Chat: 20801/20804/20806 answer the private, team and guild sends (10801/10804/10806);
			// 20802-20815 bring the chat lines, by channel code, into the chat log (DialogPanel).
			case 20801:
				gameScreen.dialogPanel.handleSendResult(message);
				break;
			case 20802:
				gameScreen.dialogPanel.handleDialog(2, message);
				break;
			case 20803:
				gameScreen.dialogPanel.handleDialog(1, message);
				break;
			case 20804:
				gameScreen.dialogPanel.handleSendResult(message);
				break;
			case 20805:
				gameScreen.dialogPanel.handleDialog(3, message);
				break;
			case 20806:
				gameScreen.dialogPanel.handleSendResult(message);
				break;
			case 20807:
				gameScreen.dialogPanel.handleDialog(4, message);
				break;
			case 20808:
				gameScreen.getMailPanel().onSendResult(message);
				break;
			case 20810:
				gameScreen.getMailPanel().onMailListResult(message);
				break;
			case 20811:
				// 20811, 20812 and 20813 share onDetailResult with byte codes 2, 0 and 1.
				gameScreen.getMailPanel().onDetailResult(message, (byte) 2);
				break;
			case 20812:
				gameScreen.getMailPanel().onDetailResult(message, (byte) 0);
				break;
			case 20813:
				gameScreen.getMailPanel().onDetailResult(message, (byte) 1);
				break;
			case 20814:
				gameScreen.dialogPanel.handleDialog(5, message);
				break;
			case 20815:
				gameScreen.dialogPanel.handleDialog(0, message);
				break;
			case 20816:
				// InputBox is reached through static methods, so 20816 to 20818 use no GameScreen
				// field.
				InputBox.onOpen(message);
				break;
			case 20817:
				InputBox.onConfirm(message);
				break;
			case 20818:
				InputBox.onClose(message);
				break;
			case 20820:
				gameScreen.handleFlagUpdate(message);
				break;
			case 20821:
				// No body is read; the fixed notice is shown before waitingReply is cleared.
				gameScreen.messageBox.show(null, "修改成功", (byte) 19);
				GameScreen.waitingReply = false;
				break;
			case 20822: {
				String text = message.readString();
				gameScreen.messageBox.show(null, text,
						gameScreen.gameMap == null ? (byte) 19 : (byte) 11);
				break;
			}
			case 20823:
				gameScreen.getMailPanel().onDeleteResult(message);
				break;
			case 20824:
				// Only states 30 and 45 handle this type. The friend branch calls getFriendPanel()
				// and discards the result before calling the static handler.
				switch (gameScreen.getGameState()) {
				case 30:
					GameMap.handleMessage20824(message);
					break;
				case 45:
					gameScreen.getFriendPanel();
					FriendPanel.handleFlowerResult(message);
					break;
				default:
					break;
				}
				break;
			case 20901:
				gameScreen.getShopMenu().readItems(message);
				break;
			case 20902:
				// Auction state takes priority. In state 34 the state panel is created on demand.
				// Every other state falls back to warehouse.
				if (gameScreen.getGameState() == 44) {
					gameScreen.getShopMenu().handleBuyResponse(message);
					break;
				}
				if (gameScreen.getGameState() == 34) {
					if (gameScreen.dealMenu == null)
						gameScreen.dealMenu = new DealMenu((byte) 0);
					gameScreen.dealMenu.handleMessage20902(message);
					break;
				}
				// Any state other than 44 or 34 lands here and needs warehouse to hold an object.
				gameScreen.warehouse.onBuyResult(message);
				break;
			case 20903:
				gameScreen.getShopMenu().handleSellResponse(message);
				break;
			case 20904:
				gameScreen.getShopMenu().handleRepairCost(message);
				break;
			case 20905:
				gameScreen.getShopMenu().handleRepairResult(message);
				break;
			case 20906:
				gameScreen.getShopMenu().readShop(message);
				break;
			case 20907:
				gameScreen.getShopMenu().readInventory(message);
				break;
			case 20908:
				// Types 20908 to 20918 each go to the help panel method carrying the same number.
				gameScreen.getHelpPanel().handleMessage20908(message);
				break;
			case 20909:
				gameScreen.getHelpPanel().handleMessage20909(message);
				break;
			case 20910:
				gameScreen.getHelpPanel().handleMessage20910(message);
				break;
			case 20911:
				gameScreen.getHelpPanel().handleMessage20911(message);
				break;
			case 20912:
				gameScreen.getHelpPanel().handleMessage20912(message);
				break;
			case 20913:
				gameScreen.getHelpPanel().handleMessage20913(message);
				break;
			case 20914:
				gameScreen.getHelpPanel().handleMessage20914(message);
				break;
			case 20915:
				gameScreen.getHelpPanel().handleMessage20915(message);
				break;
			case 20916:
				gameScreen.getHelpPanel().handleMessage20916(message);
				break;
			case 20917:
				gameScreen.getHelpPanel().handleMessage20917(message);
				break;
			case 20918:
				gameScreen.getHelpPanel().handleMessage20918(message);
				break;
			case 20920:
				gameScreen.getShopMenu().readOptions(message);
				break;
			case 20921:
				gameScreen.getTopupScreen().loadItems(message);
				break;
			case 20922:
				gameScreen.getTopupScreen().loadTopupInfo(message);
				break;
			case 20925:
				gameScreen.gameMap.handleMessage20925(message);
				break;
			case 20926:
				gameScreen.getTopupScreen().onTopupResult(message);
				break;
			case 20927:
				gameScreen.messageBox.show("余额查询",
						"您当前的点数余额为:\u042f6" + Math.max(0, message.readInt()) + "\u03a8点.", (byte) 11);
				GameScreen.waitingReply = false;
				break;
			case 21001:
				gameScreen.gameMap.handleMessage21001(message);
				break;
			case 21002:
				gameScreen.getOptionMenu().onReply(message, (byte) 4);
				break;
			case 21003:
				gameScreen.getOptionMenu().onReply(message, (byte) 5);
				break;
			case 21004:
				gameScreen.gameMap.handleMessage21004(message);
				break;
			case 21005:
				gameScreen.gameMap.handleMessage21005(message);
				break;
			case 21006:
				gameScreen.gameMap.handleMessage21006();
				break;
			case 21007:
				gameScreen.messageBox.show("系统公告", "亲爱的玩家,系统将在2分钟后进行停机维护,请先退出游戏以免出现异常.",
						(byte) 11);
				break;
			case 21008:
				gameScreen.getMarquee().addMessage(message);
				break;
			case 21009:
				gameScreen.handleGmCallResult(message);
				break;
			case 21010:
				// No body is read; only the fixed notice with box type 30 is shown.
				gameScreen.messageBox.show(null, "对不起,您已经被游戏管理员踢下线.请遵守游戏规定,规范自己的行为.", (byte) 30);
				break;
			case 21011:
				gameScreen.messageBox.show(null,
						"系统检查到您的帐号出现异常,您的帐号\u042f6" + message.readByte() + "\u03a8天之内将处于锁定状态!", (byte) 30);
				break;
			case 21012:
				gameScreen.gameMap.handleMessage21012(message);
				break;
			case 21013:
				gameScreen.gameMap.handleMessage21013(message);
				break;
			case 21014:
				gameScreen.gameMap.handleMessage21014(message);
				break;
			case 21015:
				gameScreen.handleTeleportResult(message);
				break;
			case 21016:
				// Uses the shopMenu field directly rather than getShopMenu(), so a shop menu must
				// already exist.
				gameScreen.shopMenu.updateItemText(message);
				break;
			case 21017:
				gameScreen.warehouse.onItemDescription(message);
				break;
			case 21018:
				gameScreen.dealMenu.handleMessage21018(message);
				break;
			case 21019: {
				gameScreen.getTravelPanel();
				GameScreen screen = GameScreen.getInstance();
				GameScreen.waitingReply = false;
				byte result = message.readByte();
				// Only code 0 calls TravelMenu2.exitTravel; every other code only shows a box.
				// Codes 5 and 6 use box type 29, the rest 11. An unlisted code is printed as a
				// signed byte, so a raw 200 appears as -56.
				switch (result) {
				case 0:
					TravelMenu2.exitTravel();
					break;
				case 1:
					screen.messageBox.show("瞬移失败", "类型错误,请稍后重试.", (byte) 11);
					break;
				case 2:
					screen.messageBox.show("瞬移失败", "地图不存在,请稍后重试.", (byte) 11);
					break;
				case 3:
					screen.messageBox.show("瞬移失败", "Npc不存在,请稍后重试.", (byte) 11);
					break;
				case 4:
					screen.messageBox.show("瞬移失败", "怪物地点不存在,请稍后重试.", (byte) 11);
					break;
				case 5:
					screen.messageBox.show("瞬移失败", "您没有合适的卷轴,立刻前往商城购买吗?", (byte) 29);
					break;
				case 6:
					screen.messageBox.show("瞬移失败", "该地图中无法使用瞬移功能!", (byte) 29);
					break;
				default:
					screen.messageBox.show("瞬移失败", "使用卷轴失败,错误代码=" + result, (byte) 11);
					break;
				}
				break;
			}
			case 21020:
				gameScreen.gameMap.handleMessage21020(message);
				break;
			case 21029:
				gameScreen.gameMap.handleMessage21029(message);
				break;
			case 21030:
				gameScreen.gameMap.handleMessage21030(message);
				break;
			case 21031:
				gameScreen.getGuildPanel().handleResult(message, 3);
				break;
			case 21034: {
				MailWindow mailPanel = gameScreen.getMailPanel();
				GameScreen.waitingReply = false;
				// The server byte is stored plus one: 2 becomes 3, while 127 wraps to -128 through
				// the byte cast.
				mailPanel.attachSlots = (byte) (message.readByte() + 1);
				break;
			}
			case 21038:
				// Zeroes the deadline that 20613 sets, without reading the body.
				gameScreen.gameMap.soulDeadline = 0;
				break;
			case 21040:
				gameScreen.getRankingMenu().loadRankings(message);
				break;
			case 22001:
				// Only states 46, 68, 69 and 71 handle this type. Otherwise it is dropped unread.
				switch (gameScreen.getGameState()) {
				case 46:
					gameScreen.getCraftPanel().loadItems(message);
					break;
				case 68:
					gameScreen.getDrillScreen().loadItems(message);
					break;
				case 69:
					gameScreen.getMosaicScreen().readItems(message);
					break;
				case 71:
					gameScreen.getRefinePanel().loadItems(message);
					break;
				default:
					break;
				}
				break;
			case 22009:
				gameScreen.getCraftPanel().handleResult(message);
				break;
			case 22002:
				gameScreen.getDrillScreen().handleResult(message);
				break;
			case 22003:
				gameScreen.getMosaicScreen().handleResult(message);
				break;
			case 22004:
				gameScreen.getMosaicScreen().showPunchError(message);
				break;
			case 22005:
				gameScreen.getRefinePanel().onRefineResult(message);
				break;
			case 22006:
				gameScreen.getRecordPanel().handleMessage22006(message);
				break;
			case 22007:
				gameScreen.getRecordPanel().handleMessage22007(message);
				break;
			case 22008: {
				gameScreen.getRecordPanel();
				// No body is read. The reply is a fresh request packet 12006 sent through
				// gameLogic, after which waitingReply is set; 23001 and 23004 follow the same
				// pattern with 13002 and 13005.
				GameScreen.getInstance().gameLogic.sendPacket(GameClientBase.newPacket(12006));
				GameScreen.waitingReply = true;
				break;
			}
			case 23001: {
				gameScreen.getSubScreen();
				GameScreen.getInstance().gameLogic.sendPacket(GameClientBase.newPacket(13002));
				GameScreen.waitingReply = true;
				break;
			}
			case 23002:
				gameScreen.getSubScreen().handleMessage23002(message);
				break;
			case 23003:
				gameScreen.getSubScreen().handleMessage23003(message);
				break;
			case 23004: {
				gameScreen.getStatusPanel();
				GameScreen.getInstance().gameLogic.sendPacket(GameClientBase.newPacket(13005));
				GameScreen.waitingReply = true;
				break;
			}
			case 23005:
				// refresh takes no message, so the body of 23005 is left unread.
				gameScreen.getStatusPanel().refresh();
				break;
			case 23006:
				gameScreen.getStatusPanel();
				// The single byte is read and discarded; the panel getter's result is unused.
				message.readByte();
				break;
			default:
				// Unknown types are only printed; they still reach clear() below and use up
				// budget.
				System.out.println("未知消息,类型:" + message.getType());
				break;
			}

			// clear runs for every message that leaves the switch normally, whether or not its
			// body was read.
			message.clear();
			// The budget is charged even for ignored and unknown types, so any 30 messages end a
			// call that started with a full budget.
			this.processBudget -= 1;
			// Stops as soon as the queue is empty, before the budget test.
			if (this.queue.size() <= 0)
				break;
		} while (this.processBudget > 0);
	}

	/**
	 * Restores the starting budget of 30. Nothing in this class calls it, so the caller decides
	 * how often the budget refills.
	 */
	public final void resetBudget() {
		this.processBudget = 30;
	}
}
