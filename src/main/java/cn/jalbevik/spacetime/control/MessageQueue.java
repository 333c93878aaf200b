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
import unnamed.InputBox;
import unnamed.MailWindow;
import unnamed.MapBlock;
import unnamed.MessageBoard;
import unnamed.TravelMenu2;
import unnamed.Warehouse;

/**
 * FIFO of incoming server messages, drained in bounded batches by processQueue and routed to
 * GameScreen and its panels by message type.
 */
public final class MessageQueue {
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
	 * Appends to the tail and records the size and the time of arrival.
	 */
	public final void enqueue(Message paramMessage) {
		queue.addElement(paramMessage);
		// pendingCount is the queue size right after the latest enqueue. Processing never lowers
		// it, so it can be higher than the number still waiting.
		pendingCount = queue.size();
		lastEnqueueTime = System.currentTimeMillis();
	}

	// Dispatches queued messages until the queue is empty or the budget is used up
	public final void processQueue() {
		// Because this is a do-while, at least one message is handled per call even when the
		// budget is already at or below zero. With the budget at 0, a call handles one message,
		// the budget drops to -1, and the loop stops. So once 30 messages have been handled, each
		// call handles exactly one message until resetBudget runs.
		do {
			if (queue.size() == 0)
				break;
			GameScreen localGameScreen = GameScreen.getInstance();
			Message localMessage = (Message) queue.elementAt(0);
			// The message is removed before dispatch. If a handler throws, the message is already
			// gone and is not retried, and the clear and budget steps below are skipped.
			queue.removeElementAt(0);
			switch (localMessage.getType()) {
			case -2:
				localGameScreen.handleServerIp(localMessage);
				break;
			case -1:
				localGameScreen.handleCustId(localMessage);
				break;
			case 2520:
				localGameScreen.loginPanel.handleMessage2520(localMessage);
				break;
			case 2521:
				localGameScreen.loginPanel.handleMessage2521(localMessage);
				break;
			case 2522:
				localGameScreen.loginPanel.handleMessage2522(localMessage);
				break;
			// These two types are consumed without reading their bodies.
			case 2523:
			case 21037:
				break;
			case 2524:
				localGameScreen.loginPanel.handleMessage2524(localMessage);
				break;
			case 2525:
				localGameScreen.loginPanel.handleMessage2525(localMessage);
				break;
			case 20001:
				localGameScreen.getCharPanel().handleMessage20001(localMessage);
				break;
			case 20002:
				localGameScreen.loginPanel.handleMessage20002(localMessage);
				break;
			case 20003:
				localGameScreen.loginPanel.handleMessage20003(localMessage);
				break;
			case 20004:
				localGameScreen.mapData.handleMessage20004(localMessage);
				break;
			case 20006:
				localGameScreen.mapData.handleMessage20006(localMessage);
				break;
			case 20007:
				localGameScreen.mapData.removeActor(localMessage.readShort());
				break;
			case 20008:
				localGameScreen.mapData.handleMessage20008(localMessage);
				break;
			case 20010:
				localGameScreen.mapData.handleMessage20010(localMessage);
				break;
			case 20012:
				localGameScreen.loginPanel.handleMessage20012(localMessage);
				break;
			case 20013:
				localGameScreen.gameMap.handleMessage20013(localMessage);
				break;
			case 20014:
				localGameScreen.gameMap.handleMessage20014(localMessage);
				break;
			case 20015:
				localGameScreen.gameMap.handleMessage20015(localMessage);
				break;
			case 20101:
				localGameScreen.getRankPanel().onPacket(localMessage);
				break;
			case 20102:
				localGameScreen.mapData.handleMessage20102(localMessage);
				break;
			case 20103:
				localGameScreen.mapData.handleMessage20103(localMessage);
				break;
			case 20104:
				localGameScreen.getBankPanel().readTeams(localMessage);
				// The team panel handles the message before the state switches to 65.
				localGameScreen.setGameState((byte) 65);
				break;
			case 20105:
				localGameScreen.setGameState((byte) 59);
				break;
			case 20106:
				localGameScreen.getMenuPanel().readFrom(localMessage);
				break;
			case 20107:
				localGameScreen.gameMap.handleMessage20107(localMessage);
				break;
			case 20109:
				localGameScreen.getQuizPanel().handleSession(localMessage);
				break;
			case 20110:
				localGameScreen.getSettingsPanel().sendStart();
				break;
			case 20111:
				localGameScreen.groupSelectScreen = null;
				localGameScreen.groupSelectScreen = new Warehouse((byte) 0);
				break;
			case 20112:
				localGameScreen.getSignPanel().requestStart();
				break;
			case 20113:
				localGameScreen.getRefinePanel().openRefine();
				break;
			case 20114:
				localGameScreen.getCraftPanel().open();
				break;
			case 20115:
				localGameScreen.gameMap.handleMessage20115(localMessage);
				break;
			case 20116:
				localGameScreen.gameMap.handleMessage20116(localMessage);
				break;
			case 20117: {
				// The getter is called only for its side effect; its return value is unused. The
				// same pattern recurs in several cases below.
				localGameScreen.getChatPanel();
				// Busy is cleared before the result is read. An unlisted result code leaves busy
				// cleared but shows no message.
				GameScreen.waitingReply = false;
				byte result = localMessage.readByte();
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
				localGameScreen.gameMap.handleMessage20118(localMessage);
				break;
			case 20119:
				localGameScreen.gameMap.handleMessage20119(localMessage);
				break;
			case 20120:
				localGameScreen.gameMap.handleMessage20120(localMessage);
				break;
			case 20121:
				localGameScreen.mapData.handleMessage20121(localMessage);
				break;
			case 20122:
				localGameScreen.getPetPanel().readWeddingList(localMessage);
				break;
			case 20123:
				localGameScreen.mapData.handleMessage20123(localMessage);
				break;
			case 20124:
				localGameScreen.getTradePanel().loadMode(localMessage);
				break;
			case 20125:
				localGameScreen.getTradePanel().loadGroups(localMessage);
				break;
			case 20126:
				localGameScreen.getTradePanel();
				GroupSelectScreen.handleSignupResult(localMessage);
				break;
			case 20127:
				localGameScreen.getTradePanel().loadEntries(localMessage);
				break;
			case 20128:
				localGameScreen.gameMap.handleMessage20128(localMessage);
				break;
			case 20129:
				localGameScreen.getTradePanel();
				GameScreen.waitingReply = false;
				// The result byte is read and ignored; only the busy flag matters here.
				localMessage.readByte();
				break;
			case 20201:
				localGameScreen.getItemPanel().handleReply(localMessage);
				break;
			case 20202:
				localGameScreen.gameMap.handleMessage20202(localMessage);
				break;
			case 20203:
				localGameScreen.getPetPanel().readNpcList(localMessage);
				break;
			case 20204:
				localGameScreen.getPetPanel().readMonsterList(localMessage);
				break;
			case 20205:
				localGameScreen.gameMap.handleMessage20205(localMessage);
				break;
			case 20206:
				localGameScreen.getPetPanel().readMapData(localMessage);
				break;
			case 20207: {
				localGameScreen.getPetPanel();
				GameScreen.waitingReply = false;
				byte result = localMessage.readByte();
				// Result 0 shows a notice but still falls through to finishTeleport. Result 2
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
				localGameScreen.getQuizPanel().handleReply(localMessage);
				break;
			case 20209:
				localGameScreen.gameMap.handleMessage20209(localMessage);
				break;
			case 20210:
				// A new panel replaces any earlier one on every 20210. Types 20211, 20215, 20423,
				// 20425, 20483, 20484 and 20485 dereference messageListPanel without a null check,
				// so they rely on a 20210 having arrived first.
				localGameScreen.messageListPanel = new MessageBoard((byte) 3);
				GameScreen.waitingReply = true;
				localGameScreen.messageListPanel.handleSessionList(localMessage);
				break;
			case 20211:
				localGameScreen.messageListPanel.handleSessionInfo(localMessage);
				break;
			case 20213:
				localGameScreen.gameLogic.inputForm.setMode("创建战队", (byte) 14, null);
				break;
			case 20214:
				localGameScreen.getPetPanel();
				TravelMenu2.handleGiftReply(localMessage);
				break;
			case 20215:
				localGameScreen.messageListPanel.handleSessionUpdate(localMessage);
				break;
			case 20216:
				localGameScreen.getSmeltPanel().openRefineMode(localMessage);
				break;
			case 20217:
				localGameScreen.getSmeltPanel().onRefineResult(localMessage);
				break;
			case 20218:
				localGameScreen.getSmeltPanel().openPressMode(localMessage);
				break;
			case 20219:
				localGameScreen.getSmeltPanel().onPressResult(localMessage);
				break;
			case 20220:
				localGameScreen.getSmeltPanel().onCastResult(localMessage);
				break;
			case 20223:
				localGameScreen.getSmeltPanel().openCastMode(localMessage);
				break;
			case 20224:
				localGameScreen.messageBox.show("温馨提示：",
						"本次您在金钱铸造师提取的铜锭数是" + localMessage.readShort() + "个!", (byte) 19);
				break;
			case 20304:
				localGameScreen.mapData.handleMessage20304(localMessage);
				break;
			case 20305:
				localGameScreen.mapData.handleMessage20305(localMessage);
				break;
			case 20306:
				localGameScreen.mapData.handleMessage20306(localMessage);
				break;
			case 20307:
				localGameScreen.mapData.handleMessage20307(localMessage);
				break;
			case 20309:
				localGameScreen.loadResources(localMessage);
				break;
			case 20401:
				localGameScreen.gameMap.handleResultA(localMessage, (byte) 0);
				break;
			case 20402:
				localGameScreen.gameMap.handleResultB(localMessage, (byte) 0);
				break;
			case 20403:
				localGameScreen.gameMap.handleResultC(localMessage, false);
				break;
			case 20405:
				localGameScreen.gameMap.handleMessage20405(localMessage);
				break;
			case 20406:
				localGameScreen.gameMap.handleMessage20406(localMessage);
				break;
			case 20407:
				if (localGameScreen.attributePanel != null) {
					localGameScreen.attributePanel.applyStats(localMessage);
				}
				break;
			case 20408:
				// Unlike 20407, this does not check chatBox for null, so it relies on chatBox
				// existing.
				localGameScreen.attributePanel.readUpdate(localMessage);
				break;
			case 20409:
			case 21032:
				localGameScreen.getMapPanel().loadSkills(localMessage);
				break;
			case 20410:
			case 21033:
				localGameScreen.getMapPanel().readLearnResult(localMessage);
				break;
			case 20411:
				localGameScreen.getMapPanel().readWashResult(localMessage);
				break;
			case 20412:
				localGameScreen.getWorldMapPanel().handleMessage20412(localMessage);
				break;
			case 20413:
				// The invitation queue is static, so group messages are always read.
				ChatHistory.add(localMessage);
				break;
			case 20414:
				ChatHistory.removeById(localMessage);
				break;
			case 20415:
				ChatHistory.showNotice(localMessage);
				break;
			case 20417:
				FriendPanel.handleAddFriendReply(localMessage);
				break;
			case 20418:
				// 20418 and 20419 share one handler and differ only in the flag, 0 or 1.
				localGameScreen.gameMap.handleMessage20418(localMessage, 0);
				break;
			case 20419:
				localGameScreen.gameMap.handleMessage20418(localMessage, 1);
				break;
			case 20420:
				localGameScreen.messageBox.show("温馨提示", localMessage.readString(), (byte) 19);
				break;
			case 20421:
				localGameScreen.getTaskPanel().handleFriendCommand(localMessage, 1);
				break;
			case 20422: {
				GameScreen screen = GameScreen.getInstance();
				switch (localMessage.readByte()) {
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
				localGameScreen.messageListPanel.handleMessage20423(localMessage);
				break;
			case 20424:
				localGameScreen.getTaskPanel().handleFriendCommand(localMessage, 2);
				break;
			case 20425:
				localGameScreen.messageListPanel.handleMessage20425(localMessage);
				break;
			case 20426:
				localGameScreen.gameMap.handleMessage20426(localMessage);
				// 20426, 20428 and 20429 all go to the same handler.
				break;
			case 20428:
				localGameScreen.gameMap.handleMessage20426(localMessage);
				break;
			case 20429:
				localGameScreen.gameMap.handleMessage20426(localMessage);
				break;
			case 20430:
				localGameScreen.getFriendPanel().receiveMembers(localMessage);
				break;
			case 20431:
				localGameScreen.getFriendPanel().handleTeamEvent(localMessage, (byte) 1);
				break;
			case 20432:
				localGameScreen.getFriendPanel().handleTeamEvent(localMessage, (byte) 2);
				break;
			case 20433:
				localGameScreen.getFriendPanel().handleTeamEvent(localMessage, (byte) 8);
				break;
			case 20434:
				localGameScreen.getFriendPanel().handleTeamEvent(localMessage, (byte) 10);
				break;
			case 20435:
				localGameScreen.getFriendPanel().handleTeamEvent(localMessage, (byte) 9);
				break;
			case 20436:
				localGameScreen.getFriendPanel().handleTeamEvent(localMessage, (byte) 3);
				break;
			case 20437:
				localGameScreen.gameMap.handleMessage20437();
				break;
			case 20438:
				localGameScreen.getFriendPanel().handleTeamEvent(localMessage, (byte) 5);
				break;
			case 20439:
				localGameScreen.getFriendPanel().receiveItems(localMessage);
				break;
			case 20440:
				localGameScreen.getFriendPanel().handleTeamEvent(localMessage, (byte) 6);
				break;
			case 20441:
				localGameScreen.getFriendPanel().handleTeamEvent(localMessage, (byte) 7);
				break;
			case 20442:
				localGameScreen.getFriendPanel().handleTeamEvent(localMessage, (byte) 0);
				break;
			case 20443:
				localGameScreen.getSkillPanel().handleMessage20443(localMessage);
				break;
			case 20445:
				localGameScreen.gameMap.handleMessage20445(localMessage);
				break;
			case 20446:
				localGameScreen.getMentorPanel().onMemberListReceived(localMessage);
				break;
			case 20447:
				localGameScreen.getMentorPanel().onApplyMasterResult(localMessage);
				break;
			case 20448:
				localGameScreen.getMentorPanel().onRecruitApprenticeResult(localMessage);
				break;
			case 20449:
				localGameScreen.getMentorPanel().onLeaveMasterResult(localMessage);
				break;
			case 20450:
				localGameScreen.getMentorPanel().onRemoveApprenticeResult(localMessage);
				break;
			case 20451:
				localGameScreen.gameMap.handleMessage20451(localMessage);
				break;
			case 20452:
				localGameScreen.getMentorPanel().onApprenticeRequestResult(localMessage);
				break;
			case 20453:
				localGameScreen.getMentorPanel().onChatNoticeResult(localMessage);
				break;
			case 20454:
				localGameScreen.getMentorPanel().onWorshipResult(localMessage);
				break;
			case 20455:
				localGameScreen.getMentorPanel().onNoticeResult(localMessage);
				break;
			case 20457:
				localGameScreen.getBankPanel().handleJoinResult(localMessage);
				break;
			case 20458: {
				localGameScreen.getBankPanel();
				byte result = localMessage.readByte();
				// Results 0, 1 and 2 go to the map as event 40430. Other values are only logged.
				if (result == 0) {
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
				// A failure byte of 0 is followed by a reason string. On success nothing more is
				// read.
				if (localMessage.readByte() == 0) {
					localGameScreen.messageBox.show("创建帮派失败", localMessage.readString(), (byte) 11);
					break;
				}
				localGameScreen.messageBox.show(null, "恭喜:创建帮派成功!", (byte) 19);
				break;
			case 20461:
				localGameScreen.getChatPanel().handleResult(localMessage, 1);
				break;
			case 20462:
				localGameScreen.getChatPanel().handleMessage20462(localMessage);
				break;
			case 20463: {
				localGameScreen.getChatPanel();
				GameScreen screen = GameScreen.getInstance();
				switch (localMessage.readByte()) {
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
				// Busy is cleared after the message box, whatever result code arrived.
				GameScreen.waitingReply = false;
				break;
			}
			case 20464:
				localGameScreen.gameMap.handleMessage20464(localMessage);
				break;
			case 20465:
				localGameScreen.getChatPanel().handleMessage20465(localMessage);
				break;
			case 20466:
				localGameScreen.getChatPanel().handleMessage20466(localMessage);
				break;
			case 20467:
				localGameScreen.getChatPanel().handleMessage20467(localMessage);
				break;
			case 20468: {
				localGameScreen.getChatPanel();
				GameScreen screen = GameScreen.getInstance();
				GameScreen.waitingReply = false;
				// On success the state returns to 30 and the cached guild info is dropped.
				if (localMessage.readBoolean()) {
					screen.messageBox.show(null, "你已经成功退出所在帮派.", (byte) 19);
					screen.setGameState((byte) 30);
					screen.actionMenu = null;
					break;
				}
				screen.messageBox.show(null, "对不起,操作失败,请稍后再试.", (byte) 19);
				break;
			}
			case 20469:
				localGameScreen.getChatPanel().handleResult(localMessage, 2);
				break;
			case 20470:
				localGameScreen.getChatPanel().handleMessage20470(localMessage);
				break;
			case 20471: {
				Contribution contribution = localGameScreen.contribution;
				contribution.inGuild = localMessage.readBoolean();
				// Level, manage flag and contribution are only present in the body when inGuild is
				// true. When it is false they are reset locally, and contributionText keeps its
				// old value.
				if (contribution.inGuild) {
					contribution.memberLevel = localMessage.readByte();
					contribution.canManage = localMessage.readBoolean();
					// The contribution short is masked to read as unsigned 0 to 65535, so a raw -1
					// shows as 65535.
					contribution.contributionText = "您对帮派的贡献值是\u042f6" + (localMessage.readShort() & 0xffff)
							+ "\u03a8";
				} else {
					contribution.memberLevel = 0;
					contribution.canManage = false;
				}
				String[] items = { "(1)贡\u3000\u3000献", "(2)帮派列表", "(3)帮派成员", "(4)帮派管理", "(5)选举投票" };
				GameScreen.getInstance().menu.show(items, (byte) 34, true, false);
				GameScreen.waitingReply = false;
				break;
			}
			case 20472:
				localGameScreen.getChatPanel().handleMessage20472(localMessage);
				break;
			case 20475:
				localGameScreen.getChatPanel().handleMessage20475(localMessage);
				break;
			case 20476:
				localGameScreen.gameMap.handleMessage20476(localMessage);
				break;
			case 20477:
				// shopPanel is dereferenced directly here and in the other shop cases. It relies
				// on a 20111 or other code having created it.
				localGameScreen.groupSelectScreen.readFactionStore(localMessage);
				break;
			case 20478:
				localGameScreen.gameMap.handleMessage20478(localMessage);
				break;
			case 20479:
				localGameScreen.gameMap.handleMessage20479(localMessage);
				break;
			case 20480:
				localGameScreen.getChatPanel().handleMessage20480(localMessage);
				break;
			case 20482:
				localGameScreen.groupSelectScreen.onRemoveResult(localMessage);
				break;
			case 20483:
				localGameScreen.messageListPanel.handleMessage20483(localMessage);
				break;
			case 20484:
				// 20484 reuses the 20423 handler.
				localGameScreen.messageListPanel.handleMessage20423(localMessage);
				break;
			case 20485:
				localGameScreen.messageListPanel.handleMessage20485(localMessage);
				break;
			case 20488:
				localGameScreen.gameMap.handleMessage20488(localMessage);
				break;
			case 20489:
				localGameScreen.gameMap.handleMessage20489(localMessage);
				break;
			case 20491:
				localGameScreen.gameMap.handleMessage20491(localMessage);
				break;
			case 20492:
				localGameScreen.updatePlayerStats(localMessage);
				break;
			case 20494:
				localGameScreen.gameMap.handleMessage20494(localMessage);
				break;
			case 20495:
				localGameScreen.gameMap.handleMessage20495(localMessage);
				break;
			case 20497:
				localGameScreen.handlePasswordResult(localMessage);
				break;
			case 20499:
				localGameScreen.dealMenu.handleMessage20499(localMessage);
				break;
			case 20501:
				localGameScreen.mapData.handleMessage20501(localMessage);
				break;
			case 20502:
				localGameScreen.mapData.handleMessage20502(localMessage);
				break;
			case 20503:
				localGameScreen.gameMap.handleResultA(localMessage, (byte) 1);
				break;
			case 20504:
				localGameScreen.gameMap.handleResultB(localMessage, (byte) 1);
				break;
			case 20505:
				localGameScreen.gameMap.handleMessage20505(localMessage);
				break;
			case 20506:
				localGameScreen.gameMap.handleMessage20506(localMessage);
				break;
			case 20507:
				localGameScreen.mapData.handleMessage20507(localMessage);
				break;
			case 20508:
				localGameScreen.gameMap.handleMessage20508(localMessage);
				break;
			case 20509:
				localGameScreen.gameMap.handleMessage20509(localMessage);
				break;
			case 20601:
				// Delay is measured before the handler runs, so it covers only the wait between
				// requestTime and this dispatch, in milliseconds.
				localGameScreen.netLevel = (int) (System.currentTimeMillis() - localGameScreen.syncTimeA);
				localGameScreen.gameMap.handleMessage20601(localMessage, false);
				break;
			case 20602:
				localGameScreen.gameMap.handleMessage20602(localMessage);
				break;
			case 20603:
				localGameScreen.gameMap.handleMessage20603(localMessage);
				break;
			case 20604:
				localGameScreen.gameMap.handleResultD(localMessage, (byte) 0);
				break;
			case 20605:
				localGameScreen.gameMap.handleMessage20605(localMessage);
				break;
			case 20606:
				localGameScreen.gameMap.handleResultD(localMessage, (byte) 1);
				break;
			case 20607:
				localGameScreen.gameMap.handleMessage20607(localMessage);
				break;
			case 20608:
				localGameScreen.gameMap.handleMessage20608(localMessage);
				break;
			case 20609:
				localGameScreen.gameMap.handleMessage20609(localMessage);
				break;
			case 20610:
				localGameScreen.gameMap.handleMessage20610(localMessage);
				break;
			case 20611:
				localGameScreen.gameMap.handleMessage20611(localMessage);
				break;
			case 20612:
				localGameScreen.gameMap.handleMessage20612(localMessage);
				break;
			case 20613: {
				GameScreen screen = GameScreen.getInstance();
				screen.selectedTarget = null;
				screen.gameMap.jumping = false;
				GameScreen.waitingReply = false;
				// While map data is loading, the message body is never read. Only the selection,
				// jumping and busy resets above take effect.
				if (!screen.mapData.isLoading()) {
					screen.gameMap.reset();
					screen.player.focusRow = 0;
					MapBlock localActor = GameScreen.copyItem(screen.player);
					// The copied actor's cursorIndex is the negated player index. The player's own
					// index stays positive, so both can live in mapData without clashing.
					localActor.cursorIndex = (short) -screen.player.cursorIndex;
					localActor.focusRow = 4;
					screen.gameMap.activeActor = localActor;
					screen.setGameState((byte) 30);
					localMessage.readBoolean();
					short mapId = localMessage.readShort();
					if (screen.mapData.currentMapId == mapId) {
						screen.mapData.addActor(localActor);
						screen.player.colIndex = localMessage.readByte();
						screen.player.rowIndex = localMessage.readByte();
						screen.player.refreshLayout();
						screen.gameMap.refreshView();
						// This byte is skipped but must be consumed so the timeout short is read
						// from the right place.
						localMessage.readByte();
						// The short is in seconds. For example, 30 gives now + 30000 ms. The
						// multiply is int arithmetic, and 32767 * 1000 still fits. A negative
						// value gives a deadline already in the past.
						screen.gameMap.timeout = System.currentTimeMillis() + localMessage.readShort() * 1000;
						break;
					}
					System.out.println("---按地图跳转处理---");
					// The flag and map id were already read above. Rewind before passing the whole
					// message on, so handleResultC reads it from its own start.
					localMessage.reset();
					screen.gameMap.handleResultC(localMessage, true);
				}
				break;
			}
			case 20614:
				localGameScreen.gameMap.handleMessage20614(localMessage);
				break;
			case 20615: {
				short actorId = localMessage.readShort();
				// A flag of 0 adds the actor. Any other value removes it, and the rest of the body
				// is not read.
				if (localMessage.readByte() == 0) {
					MapBlock localActor = new MapBlock();
					// Remote actors are stored under the negated server id. The removal branch
					// below negates the same way, so an add and a later remove address the same
					// entry.
					localActor.cursorIndex = (short) -actorId;
					localActor.colIndex = localMessage.readByte();
					localActor.rowIndex = localMessage.readByte();
					localActor.name = localMessage.readString();
					localActor.level = localMessage.readByte();
					// Level is appended to the display name, so "Foo" at level 12 shows as "Foo
					// Lv12".
					localActor.name = localActor.name + " Lv" + localActor.level;
					localActor.refreshLayout();
					localActor.focusRow = 4;
					localGameScreen.mapData.addActor(localActor);
					break;
				}
				localGameScreen.mapData.removeActor((short) -actorId);
				break;
			}
			case 20616:
				localGameScreen.gameMap.handleMessage20616(localMessage);
				break;
			case 20617:
				localGameScreen.gameMap.handleMessage20617(localMessage);
				break;
			case 20618:
				localGameScreen.gameMap.handleMessage20618(localMessage);
				break;
			case 20619:
				localGameScreen.autoBattleScreen.onUseResult(localMessage);
				break;
			case 20620:
				localGameScreen.gameMap.handleMessage20620(localMessage);
				break;
			case 20701:
				localGameScreen.mapData.handleMessage20701(localMessage);
				break;
			case 20702:
				localGameScreen.mapData.handleMessage20702(localMessage);
				break;
			case 20703:
				localGameScreen.mapData.handleMessage20703(localMessage);
				break;
			case 20704:
				localGameScreen.itemMenu.applyItemUpdate(localMessage, false);
				break;
			case 20705:
				localGameScreen.itemMenu.loadPickupItems(localMessage);
				break;
			case 20706:
				localGameScreen.mapData.handleMessage20706(localMessage);
				break;
			case 20707:
				localGameScreen.itemMenu.applyItemUpdate(localMessage, true);
				break;
			case 20708:
				localGameScreen.itemMenu.updateItemInfo(localMessage);
				break;
			case 20709:
				localGameScreen.dealMenu.handleMessage20709(localMessage);
				break;
			case 20710:
				localGameScreen.dealMenu.handleMessage20710(localMessage);
				break;
			case 20711:
				localGameScreen.dealMenu.handleMessage20711(localMessage);
				break;
			case 20712:
				localGameScreen.gameMap.handleMessage20712(localMessage);
				break;
			case 20713:
				localGameScreen.gameMap.handleMessage20713(localMessage);
				break;
			case 20714:
				localGameScreen.itemMenu.loadItems(localMessage);
				break;
			case 20715:
				localGameScreen.gameMap.handleMessage20715(localMessage);
				break;
			case 20716:
				localGameScreen.gameMap.handleMessage20716(localMessage);
				break;
			case 20717:
				// The same type is routed by the current game state. In any state not listed, the
				// message is dropped unread.
				switch (localGameScreen.getGameState()) {
				case 34:
					localGameScreen.dealMenu.handleMessage20717(localMessage);
					break;
				case 44:
					localGameScreen.getMosaicPanel().updateItemText(localMessage);
					break;
				case 50:
					localGameScreen.craftPanel.handleMessage20717(localMessage);
					break;
				case 62:
					localGameScreen.getHelpPanel().handleMessage20717(localMessage);
					break;
				case 68:
					localGameScreen.getSettingsPanel().updateItemRate(localMessage);
					break;
				case 69:
					localGameScreen.getSignPanel().updateRate(localMessage);
					break;
				case 71:
					localGameScreen.getRefinePanel().updateDescription(localMessage);
					break;
				case 82:
					localGameScreen.getRecordPanel().handleMessage20717(localMessage);
					break;
				default:
					break;
				}
				break;
			case 20718:
				localGameScreen.getQuizPanel().handleItemReply(localMessage);
				break;
			case 20719:
				localGameScreen.groupSelectScreen.readWarehouse(localMessage);
				break;
			case 20720:
				localGameScreen.groupSelectScreen.onStoreResult(localMessage);
				break;
			case 20721:
				localGameScreen.groupSelectScreen.onTakeOutResult(localMessage);
				break;
			case 20722:
				localGameScreen.groupSelectScreen.onDiscardResult(localMessage);
				break;
			case 20723:
				localGameScreen.groupSelectScreen.onExpandResult(localMessage);
				break;
			case 20724:
				localGameScreen.groupSelectScreen.onFactionItemDescription(localMessage);
				break;
			case 20725:
				localGameScreen.dealMenu.handleMessage20725(localMessage);
				break;
			case 20726:
				// Only states 30 and 45 handle this type. Otherwise it is dropped unread.
				switch (localGameScreen.getGameState()) {
				case 30:
					localGameScreen.gameMap.handleMessage20726(localMessage);
					break;
				case 45:
					localGameScreen.getTaskPanel().handleShopList(localMessage);
					break;
				default:
					break;
				}
				break;
			// Chat: 20801/20804/20806 answer the private, team and guild sends (10801/10804/10806);
			// 20802-20815 bring the chat lines, by channel code, into the chat log (DialogPanel).
			case 20801:
				localGameScreen.dialogPanel.handleSendResult(localMessage);
				break;
			case 20802:
				localGameScreen.dialogPanel.handleDialog(2, localMessage);
				break;
			case 20803:
				localGameScreen.dialogPanel.handleDialog(1, localMessage);
				break;
			case 20804:
				localGameScreen.dialogPanel.handleSendResult(localMessage);
				break;
			case 20805:
				localGameScreen.dialogPanel.handleDialog(3, localMessage);
				break;
			case 20806:
				localGameScreen.dialogPanel.handleSendResult(localMessage);
				break;
			case 20807:
				localGameScreen.dialogPanel.handleDialog(4, localMessage);
				break;
			case 20808:
				localGameScreen.getMailPanel().onSendResult(localMessage);
				break;
			case 20810:
				localGameScreen.getMailPanel().onMailListResult(localMessage);
				break;
			case 20811:
				localGameScreen.getMailPanel().onDetailResult(localMessage, (byte) 2);
				break;
			case 20812:
				localGameScreen.getMailPanel().onDetailResult(localMessage, (byte) 0);
				break;
			case 20813:
				localGameScreen.getMailPanel().onDetailResult(localMessage, (byte) 1);
				break;
			case 20814:
				localGameScreen.dialogPanel.handleDialog(5, localMessage);
				break;
			case 20815:
				localGameScreen.dialogPanel.handleDialog(0, localMessage);
				break;
			case 20816:
				InputBox.onOpen(localMessage);
				break;
			case 20817:
				InputBox.onConfirm(localMessage);
				break;
			case 20818:
				InputBox.onClose(localMessage);
				break;
			case 20820:
				localGameScreen.handleFlagUpdate(localMessage);
				break;
			case 20821:
				localGameScreen.messageBox.show(null, "修改成功", (byte) 19);
				GameScreen.waitingReply = false;
				break;
			case 20822: {
				String text = localMessage.readString();
				localGameScreen.messageBox.show(null, text,
						localGameScreen.gameMap == null ? (byte) 19 : (byte) 11);
				break;
			}
			case 20823:
				localGameScreen.getMailPanel().onDeleteResult(localMessage);
				break;
			case 20824:
				// Only states 30 and 45 handle this type. Otherwise it is dropped unread.
				switch (localGameScreen.getGameState()) {
				case 30:
					GameMap.handleMessage20824(localMessage);
					break;
				case 45:
					localGameScreen.getTaskPanel();
					FriendPanel.handleFlowerResult(localMessage);
					break;
				default:
					break;
				}
				break;
			case 20901:
				localGameScreen.getMosaicPanel().readItems(localMessage);
				break;
			case 20902:
				// Auction state takes priority. In state 34 the state panel is created on demand.
				// Every other state falls back to shopPanel.
				if (localGameScreen.getGameState() == 44) {
					localGameScreen.getMosaicPanel().handleBuyResponse(localMessage);
					break;
				}
				if (localGameScreen.getGameState() == 34) {
					if (localGameScreen.dealMenu == null)
						localGameScreen.dealMenu = new DealMenu((byte) 0);
					localGameScreen.dealMenu.handleMessage20902(localMessage);
					break;
				}
				localGameScreen.groupSelectScreen.onBuyResult(localMessage);
				break;
			case 20903:
				localGameScreen.getMosaicPanel().handleSellResponse(localMessage);
				break;
			case 20904:
				localGameScreen.getMosaicPanel().handleRepairCost(localMessage);
				break;
			case 20905:
				localGameScreen.getMosaicPanel().handleRepairResult(localMessage);
				break;
			case 20906:
				localGameScreen.getMosaicPanel().readShop(localMessage);
				break;
			case 20907:
				localGameScreen.getMosaicPanel().readInventory(localMessage);
				break;
			case 20908:
				localGameScreen.getHelpPanel().handleMessage20908(localMessage);
				break;
			case 20909:
				localGameScreen.getHelpPanel().handleMessage20909(localMessage);
				break;
			case 20910:
				localGameScreen.getHelpPanel().handleMessage20910(localMessage);
				break;
			case 20911:
				localGameScreen.getHelpPanel().handleMessage20911(localMessage);
				break;
			case 20912:
				localGameScreen.getHelpPanel().handleMessage20912(localMessage);
				break;
			case 20913:
				localGameScreen.getHelpPanel().handleMessage20913(localMessage);
				break;
			case 20914:
				localGameScreen.getHelpPanel().handleMessage20914(localMessage);
				break;
			case 20915:
				localGameScreen.getHelpPanel().handleMessage20915(localMessage);
				break;
			case 20916:
				localGameScreen.getHelpPanel().handleMessage20916(localMessage);
				break;
			case 20917:
				localGameScreen.getHelpPanel().handleMessage20917(localMessage);
				break;
			case 20918:
				localGameScreen.getHelpPanel().handleMessage20918(localMessage);
				break;
			case 20920:
				localGameScreen.getMosaicPanel().readOptions(localMessage);
				break;
			case 20921:
				localGameScreen.getChatHistory().loadItems(localMessage);
				break;
			case 20922:
				localGameScreen.getChatHistory().loadTopupInfo(localMessage);
				break;
			case 20925:
				localGameScreen.gameMap.handleMessage20925(localMessage);
				break;
			case 20926:
				localGameScreen.getChatHistory().onTopupResult(localMessage);
				break;
			case 20927:
				localGameScreen.messageBox.show("余额查询",
						"您当前的点数余额为:\u042f6" + Math.max(0, localMessage.readInt()) + "\u03a8点.", (byte) 11);
				GameScreen.waitingReply = false;
				break;
			case 21001:
				localGameScreen.gameMap.handleMessage21001(localMessage);
				break;
			case 21002:
				localGameScreen.getGuildPanel().onReply(localMessage, (byte) 4);
				break;
			case 21003:
				localGameScreen.getGuildPanel().onReply(localMessage, (byte) 5);
				break;
			case 21004:
				localGameScreen.gameMap.handleMessage21004(localMessage);
				break;
			case 21005:
				localGameScreen.gameMap.handleMessage21005(localMessage);
				break;
			case 21006:
				localGameScreen.gameMap.handleMessage21006();
				break;
			case 21007:
				localGameScreen.messageBox.show("系统公告", "亲爱的玩家,系统将在2分钟后进行停机维护,请先退出游戏以免出现异常.",
						(byte) 11);
				break;
			case 21008:
				localGameScreen.getShopPanel().addMessage(localMessage);
				break;
			case 21009:
				localGameScreen.handleGmCallResult(localMessage);
				break;
			case 21010:
				localGameScreen.messageBox.show(null, "对不起,您已经被游戏管理员踢下线.请遵守游戏规定,规范自己的行为.", (byte) 30);
				break;
			case 21011:
				localGameScreen.messageBox.show(null,
						"系统检查到您的帐号出现异常,您的帐号\u042f6" + localMessage.readByte() + "\u03a8天之内将处于锁定状态!", (byte) 30);
				break;
			case 21012:
				localGameScreen.gameMap.handleMessage21012(localMessage);
				break;
			case 21013:
				localGameScreen.gameMap.handleMessage21013(localMessage);
				break;
			case 21014:
				localGameScreen.gameMap.handleMessage21014(localMessage);
				break;
			case 21015:
				localGameScreen.handleTeleportResult(localMessage);
				break;
			case 21016:
				localGameScreen.mosaicPanel.updateItemText(localMessage);
				break;
			case 21017:
				localGameScreen.groupSelectScreen.onItemDescription(localMessage);
				break;
			case 21018:
				localGameScreen.dealMenu.handleMessage21018(localMessage);
				break;
			case 21019: {
				localGameScreen.getPetPanel();
				GameScreen screen = GameScreen.getInstance();
				GameScreen.waitingReply = false;
				byte result = localMessage.readByte();
				// Only 0 completes the teleport. Codes 5 and 6 use box type 29 instead of 11, and
				// unlisted codes show the raw number.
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
				localGameScreen.gameMap.handleMessage21020(localMessage);
				break;
			case 21029:
				localGameScreen.gameMap.handleMessage21029(localMessage);
				break;
			case 21030:
				localGameScreen.gameMap.handleMessage21030(localMessage);
				break;
			case 21031:
				localGameScreen.getChatPanel().handleResult(localMessage, 3);
				break;
			case 21034: {
				MailWindow groupSelectScreen = localGameScreen.getMailPanel();
				GameScreen.waitingReply = false;
				// The byte is stored one higher, so 0 becomes 1. The sum is cast back to byte, so
				// 127 wraps to -128.
				groupSelectScreen.attachSlots = (byte) (localMessage.readByte() + 1);
				break;
			}
			case 21038:
				// Zeroing the timeout cancels the deadline set by the same-map path of 20613.
				localGameScreen.gameMap.timeout = 0;
				break;
			case 21040:
				localGameScreen.getRankingMenu().loadRankings(localMessage);
				break;
			case 22001:
				// Only states 46, 68, 69 and 71 handle this type. Otherwise it is dropped unread.
				switch (localGameScreen.getGameState()) {
				case 46:
					localGameScreen.getCraftPanel().loadItems(localMessage);
					break;
				case 68:
					localGameScreen.getSettingsPanel().loadItems(localMessage);
					break;
				case 69:
					localGameScreen.getSignPanel().readItems(localMessage);
					break;
				case 71:
					localGameScreen.getRefinePanel().loadItems(localMessage);
					break;
				default:
					break;
				}
				break;
			case 22009:
				localGameScreen.getCraftPanel().handleResult(localMessage);
				break;
			case 22002:
				localGameScreen.getSettingsPanel().handleResult(localMessage);
				break;
			case 22003:
				localGameScreen.getSignPanel().handleResult(localMessage);
				break;
			case 22004:
				localGameScreen.getSignPanel().showPunchError(localMessage);
				break;
			case 22005:
				localGameScreen.getRefinePanel().onRefineResult(localMessage);
				break;
			case 22006:
				localGameScreen.getRecordPanel().handleMessage22006(localMessage);
				break;
			case 22007:
				localGameScreen.getRecordPanel().handleMessage22007(localMessage);
				break;
			case 22008: {
				localGameScreen.getRecordPanel();
				// This type carries no body that is read here. The client answers with request
				// 12006 and marks itself busy until the reply arrives.
				Message request = GameClientBase.newPacket(12006);
				GameScreen.getInstance().gameLogic.sendPacket(request);
				GameScreen.waitingReply = true;
				break;
			}
			case 23001: {
				localGameScreen.getSubScreen();
				// The client answers with request 13002 and marks itself busy. The incoming body
				// is not read.
				Message request = GameClientBase.newPacket(13002);
				GameScreen.getInstance().gameLogic.sendPacket(request);
				GameScreen.waitingReply = true;
				break;
			}
			case 23002:
				localGameScreen.getSubScreen().handleMessage23002(localMessage);
				break;
			case 23003:
				localGameScreen.getSubScreen().handleMessage23003(localMessage);
				break;
			case 23004: {
				localGameScreen.getStatusPanel();
				// The client answers with request 13005 and marks itself busy. The incoming body
				// is not read.
				Message request = GameClientBase.newPacket(13005);
				GameScreen.getInstance().gameLogic.sendPacket(request);
				GameScreen.waitingReply = true;
				break;
			}
			case 23005:
				localGameScreen.getStatusPanel().refresh();
				break;
			case 23006:
				localGameScreen.getStatusPanel();
				localMessage.readByte();
				break;
			default:
				// Unknown types are logged and dropped, but still cleared and counted against the
				// budget.
				System.out.println("未知消息,类型:" + localMessage.getType());
				break;
			}

			// The message is cleared after every dispatch, so handlers must finish reading it
			// before returning.
			localMessage.clear();
			// The budget is shared across calls and only resetBudget restores it. It drops once
			// per dispatched message, including unknown types and types that are dropped without
			// being read.
			this.processBudget -= 1;
			// The queue can empty mid-loop. Without this check, the next iteration would only stop
			// at the size test at the top.
			if (this.queue.size() <= 0)
				break;
		} while (this.processBudget > 0);
	}

	/**
	 * Restores the budget to 30. Until this runs, each processQueue call handles at most one
	 * message once the budget is used up.
	 */
	public final void resetBudget() {
		this.processBudget = 30;
	}
}
