/*
 * Runs the team screen. It turns server replies into the member list in GameScreen.saveRecords and
 * the shared-bag list in items. It draws one of several views: the team list with loot-mode
 * options, the shared bag, the member picker for handing out a bag item, or help text. It maps
 * keys, pointer taps and menu commands to outgoing packets. The receive methods clear
 * GameScreen.waitingReply, and key and pointer input is ignored while that flag is set. The flags
 * showBagPanel, showMemberList and helpText choose the view in that order, and pointer taps reuse
 * onKey's key codes through rectangles that drawPanel records while drawing.
 */
package unnamed;

import cn.jalbevik.mgup.client.GameClientBase;
import cn.jalbevik.mgup.client.Message;
import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TeamPanel2 {
	
	/**
	 * Loot mode from the server, normally 1 or 2. It picks which option gets the selection mark.
	 * When it is 2, the shared-bag button is drawn and the cursor can reach it.
	 */
	private int distributeMode = 1; // 分配模式(1:轮流拾取模式2:队长分配模式)
	/**
	 * Set by receiveMembers and moveSelfToFront. Cleared on leave, kick, disband and inside
	 * removeMember. The bag view, the member picker and the confirm key read its leader flag, so
	 * those paths need it set.
	 */
	public SaveRecord selfMember = null; // 玩家自身信息
	
	private Image bagIcon = null;
	private Image selectBlankImage = null;
	
	/**
	 * Absolute index into screen.saveRecords, not into the visible page. Commands, the map-name
	 * bar and the leader-transfer reply all act on the record at this index.
	 */
	private int memberCursor = 0; // 队友列表中队友索引
	/**
	 * Used as the cursor's row within the visible page: drawPanel starts the page at memberCursor
	 * minus this value, and key handling keeps it between 0 and rowsPerPage - 1.
	 */
	private int memberScroll = 0; // 队友列表滚动起始索引
	/**
	 * 1, 2 and 3 select the round-robin option, the leader-allocation option and the shared-bag
	 * button. Values 1 and 2 are also sent as the requested loot mode.
	 */
	private int actionIndex = 1; // 队友行动索引
	private boolean inActionBar = false; // 光标是否位于行动键
	private boolean showBagPanel = false;
	
	private String[] chatArgs = new String[3];
	/**
	 * Result code of the latest reply, read first in each reply branch that carries one.
	 */
	private byte lastResult;
	
	private Message outPacket = null;
	/**
	 * Role id from the last leader-change or kick message.
	 */
	private long targetId;
	/**
	 * Scratch array that removeMember fills with the shortened list before swapping it into
	 * screen.saveRecords.
	 */
	private SaveRecord[] memberBuffer = null;
	
	/**
	 * Shared-bag entries. Null when the server sent none, and one shorter after each successful
	 * allocation.
	 */
	private ImageEntry[] items = null;
	private boolean showMemberList = false;
	/**
	 * Absolute index of the highlighted bag entry; itemScroll below is its row within the page, as
	 * with the member fields.
	 */
	private int itemCursor = 0;
	private int itemScroll = 0;
	/**
	 * -1 means recompute on the next draw. The bag and team views share this field but use
	 * different formulas, so switching views resets it to -1.
	 */
	private int rowsPerPage = -1;
	/**
	 * Touch rectangles {x, y, width, height} for bag rows, rebuilt on the first draw after this is
	 * set to null.
	 */
	private int[][] itemRects = null;
	/**
	 * Touch rectangles for the member picker, one per member, built on the first picker draw while
	 * null.
	 */
	private int[][] memberRects = null;
	
	/**
	 * When not null, the team view shows this text instead of the list; only -7 clears it.
	 */
	private String helpText = null;
	
	/**
	 * Loads the bag icon and the selection-mark image once; drawPanel uses both in the team view.
	 */
	public TeamPanel2() {
		this.bagIcon = ImageCache.loadImage("/image/bag.png");
		this.selectBlankImage = ImageCache.loadImage("/image/selectblank-4.png");
	}
	
	/**
	 * Parses the shared-bag reply: a result byte, then on result 1 an unsigned entry count and
	 * that many entries whose fields depend on their kind byte. Result 0 only shows a message and
	 * keeps the old list. The waiting flag is cleared whatever the result, so the screen takes
	 * input again.
	 */
	public final void receiveItems(Message incomingMessage) {
		byte packetType;
		int i;
		int itemCount;
		
		this.lastResult = incomingMessage.readByte();
		GameScreen screen = GameScreen.getInstance();

		switch (this.lastResult) {
		case 0:
			screen.messageBox.show("温馨提示", "您没有加入任何队伍",
					(byte) 19);
			break;

		case 1:
			// The old list, its touch rectangles, both cursors and the page size are reset, so the
			// new list opens at its first entry.
			this.items = null;
			this.itemRects = null;
			this.itemCursor = 0;
			this.itemScroll = 0;
			this.rowsPerPage = -1;
			// Masked to 0-255 so a count byte above 127 is not read as negative. A count of 0
			// leaves items null, which drawPanel shows as an empty bag.
			itemCount = incomingMessage.readByte() & 0xFF;
			if (itemCount > 0) {
				this.items = new ImageEntry[itemCount];
			}
			for (i = 0; i < itemCount; i++) {
				this.items[i] = new ImageEntry();
				// Kind 2 carries profession and level, kind 3 a stack count, kind 4 both level and
				// count. Any other kind reads nothing more, and that entry keeps only what its
				// constructor sets.
				packetType = incomingMessage.readByte();
				switch (packetType) {
				case 2:
					this.items[i].kind = packetType;
					this.items[i].id = incomingMessage.readLong();
					this.items[i].name = incomingMessage.readString();
					this.items[i].iconId = incomingMessage.readByte();
					this.items[i].profession = incomingMessage.readByte();
					this.items[i].level = incomingMessage.readByte();
					// The path uses the unsigned icon byte, so a byte read as -56 loads
					// /image/item/200.png.
					this.items[i].image = ImageCache.loadImage(new StringBuffer().append(
							"/image/item/")
							.append(this.items[i].iconId & 0xFF).append(".png")
							.toString());
					break;
				case 3:
					this.items[i].kind = packetType;
					this.items[i].id = incomingMessage.readLong();
					this.items[i].name = incomingMessage.readString();
					this.items[i].iconId = incomingMessage.readByte();
					this.items[i].count = incomingMessage.readByte();
					this.items[i].image = ImageCache.loadImage(new StringBuffer().append(
							"/image/item/")
							.append(this.items[i].iconId & 0xFF).append(".png")
							.toString());
					break;
				case 4:
					this.items[i].kind = packetType;
					this.items[i].id = incomingMessage.readLong();
					this.items[i].name = incomingMessage.readString();
					this.items[i].iconId = incomingMessage.readByte();
					this.items[i].level = incomingMessage
							.readByte();
					this.items[i].count = incomingMessage.readByte();
					this.items[i].image = ImageCache.loadImage(new StringBuffer().append(
							"/image/item/")
							.append(this.items[i].iconId & 0xFF).append(".png")
							.toString());
					break;
				}
			}
			break;
		}
		GameScreen.waitingReply = false;
	}

	/**
	 * Dispatches team replies and pushes by packetType. Most result codes only show a fixed
	 * message. The ones that change state set a new loot mode, move leader flags, drop a member or
	 * a bag item, or clear all team data when the player leaves, is kicked or the team disbands.
	 */
	public final void handleTeamEvent(Message incomingMessage, byte packetType) {
		// Cleared before the switch so every event, including pushes nobody asked for, unblocks
		// input.
		GameScreen.waitingReply = false;
		GameScreen screen = GameScreen.getInstance();
		switch (packetType) {
		case 0:
			this.lastResult = incomingMessage.readByte();
			switch (this.lastResult) {
			case 0:
				screen.messageBox.show("温馨提示", "您还没有组队",
						(byte) 19);
				break;

			case 1:
				screen.messageBox.show("温馨提示",
						"您不是队长，您不具备这个权限",
						(byte) 19);
				break;

			case 2:
				screen.messageBox.show("温馨提示", "分配方式已修改",
						(byte) 19);
				// The new mode follows the success code in the same reply.
				this.distributeMode = incomingMessage.readByte();
				break;

			case 3:
				screen.messageBox.show("温馨提示",
						"在副本地图中不能执行此操作!",
						(byte) 19);
				break;

			default:
				screen.messageBox.show(null, "操作失败!", (byte) 19);
				break;
			}

			break;

		case 1:
			this.lastResult = incomingMessage.readByte();
			switch (this.lastResult) {
			case 0:
				screen.messageBox.show("温馨提示", "您没有加入任何队伍",
						(byte) 19);
				break;

			case 1:
				screen.messageBox.show("温馨提示",
						"您不是队长，您不具备这个权限",
						(byte) 19);
				break;

			case 2:
				screen.messageBox.show("温馨提示", "队伍中没有这个人",
						(byte) 19);
				break;

			case 3:
				screen.messageBox.show("温馨提示", "队长职位转让成功",
						(byte) 19);
				// All flags are cleared first so only one record stays marked. The new leader is
				// taken to be the record at memberCursor, the member the transfer request named.
				for (int i = 0; i < screen.saveRecords.length; i++) {
					screen.saveRecords[i].leader = false;
				}
				screen.saveRecords[this.memberCursor].leader = true;
				break;
			}

			break;

		case 2:
			// Push naming a new leader by role id: every flag is cleared and only the matching
			// record is set, with a notice naming it. With no team loaded nothing changes.
			this.targetId = incomingMessage.readLong();
			if (screen.saveRecords != null) {
				for (int i = 0; i < screen.saveRecords.length; i++) {
					screen.saveRecords[i].leader = false;
					if (screen.saveRecords[i].roleId == this.targetId) {
						screen.saveRecords[i].leader = true;
						screen.messageBox.show("温馨提示",
								new StringBuffer()
										.append(screen.saveRecords[i].name)
										.append("已经被任命为队长.").toString(),
								(byte) 19);
					}
				}
			}
			break;

		case 3:
			this.lastResult = incomingMessage.readByte();
			switch (this.lastResult) {
			case 0:
				screen.messageBox.show("温馨提示", "您没有加入任何队伍",
						(byte) 19);
				break;

			case 1:
				screen.messageBox.show("温馨提示",
						"您不是队长，您不具备这个权限",
						(byte) 19);
				break;

			case 2:
				screen.messageBox.show("温馨提示", "队伍中没有这个人",
						(byte) 19);
				break;

			case 3:
				screen.messageBox.show("温馨提示", "该玩家已被成功踢出",
						(byte) 19);
				// The kicked member's id follows the success code. Removing it can close the panel
				// if one member is left.
				this.targetId = incomingMessage.readLong();
				removeMember(this.targetId);
				break;
			}

			break;

		case 4:
			// The player was kicked. All team data is dropped, and the panel closes itself only
			// while state 42 is current.
			screen.gameMap.showNotice("您已被队长踢出队伍");
			screen.saveRecords = null;
			this.selfMember = null;
			this.memberBuffer = null;
			if (screen.getGameState() == 42) {
				screen.setGameState((byte) 30);
				screen.releaseTeamMemberPanel();
			}
			break;

		case 5:
			// The message box appears only in state 42, but the list is updated in any state.
			if (screen.getGameState() == 42) {
				screen.messageBox.show(null, "有人被队长踢出了队伍",
						(byte) 19);
			}
			this.targetId = incomingMessage.readLong();
			removeMember(this.targetId);
			break;

		case 6:
			this.lastResult = incomingMessage.readByte();
			switch (this.lastResult) {
			case 0:
				screen.messageBox.show("温馨提示", "您没有加入任何队伍",
						(byte) 11);
				break;

			case 1:
				screen.messageBox.show("温馨提示",
						"您不是队长，您不具备这个权限", (byte) 11);
				break;

			case 2:
				screen.messageBox.show("温馨提示", "不存在这个道具",
						(byte) 11);
				break;

			case 3:
				screen.messageBox.show("温馨提示", "队伍中没有这个人",
						(byte) 11);
				break;

			case 4:
				// The allocated item's id follows code 4. The first entry with that id is nulled
				// and compactItems drops that slot, which needs exactly one null in the array.
				// itemRects is reset so the touch rows are rebuilt for the shorter list.
				long itemId = incomingMessage.readLong();
				for (int i = 0; (this.items != null) && (i < this.items.length); i++) {
					if ((this.items[i] != null) && (this.items[i].id == itemId)) {
						this.items[i] = null;
						break;
					}
				}
				this.items = compactItems(this.items);
				this.itemRects = null;
				screen.messageBox.show("温馨提示", "成功分配",
						(byte) 19);
				break;

			case 5:
				screen.messageBox.show("分配失败", "队员背包已满无法接收物品.",
						(byte) 11);
				break;
			}

			break;

		case 7:
			screen.messageBox.show("温馨提示",
					new StringBuffer().append("您收到了队长给您分配的道具")
							.append(incomingMessage.readString()).toString(),
					(byte) 19);
			break;

		case 8:
			this.lastResult = incomingMessage.readByte();
			switch (this.lastResult) {
			case 0:
				screen.messageBox.show("温馨提示", "您没有加入任何队伍",
						(byte) 19);
				break;

			case 1:
				screen.messageBox.show("温馨提示", "离队成功",
						(byte) 19);
				// Unlike the kick and disband cases, this returns to state 30 whatever the current
				// state is.
				screen.saveRecords = null;
				this.selfMember = null;
				this.memberBuffer = null;
				screen.setGameState((byte) 30);
				screen.releaseTeamMemberPanel();
			}
			break;

		case 9:
			screen.gameMap.showNotice("有人离开队伍");

			// The leaver's id comes first and is removed. The second id marks the member now
			// flagged as leader. The loop checks for null because removeMember drops the list when
			// one member remains.
			removeMember(incomingMessage.readLong());

			long memberId = incomingMessage.readLong();
			for (int i = 0; (screen.saveRecords != null)
					&& (i < screen.saveRecords.length); i++) {
				if (screen.saveRecords[i].roleId == memberId) {
					screen.saveRecords[i].leader = true;
				}
			}

			break;
		case 10:
			screen.gameMap.showNotice("队伍被迫解散了");
			screen.saveRecords = null;
			this.selfMember = null;
			this.memberBuffer = null;
			if (screen.getGameState() == 42) {
				screen.setGameState((byte) 30);
				screen.releaseTeamMemberPanel();
			}
			break;
		}
	}

	/**
	 * Returns a copy one slot shorter holding the non-null entries in order. For example, [A,
	 * null, C] gives [A, C], and a one-entry list with its entry nulled gives an empty array, not
	 * null.
	 */
	private static ImageEntry[] compactItems(ImageEntry[] source) {
		int targetIndex = 0;
		ImageEntry[] result = new ImageEntry[source.length - 1];
		for (int i = 0; i < source.length; i++) {
			if (source[i] != null) {
				result[targetIndex] = source[i];
				targetIndex++;
			}
		}
		return result;
	}

	/**
	 * Parses the member-list reply. Result 0 only shows a message. Result 1 carries the loot mode,
	 * a signed member count and one record per member, read in this fixed field order. A count of
	 * 0 or less leaves screen.saveRecords null. After parsing, the player's record is moved to
	 * index 0.
	 */
	public final void receiveMembers(Message incomingMessage) {
		byte packetType = incomingMessage.readByte();
		GameScreen screen = GameScreen.getInstance();
		
		switch (packetType) {
		case 0:
			screen.messageBox.show("温馨提示", "您没有加入任何队伍",
					(byte) 19);
			break;

		case 1:
			this.distributeMode = incomingMessage.readByte();
			byte memberCount = incomingMessage.readByte();
			screen.saveRecords = null;
			if (memberCount > 0) {
				screen.saveRecords = new SaveRecord[memberCount];
			}
			for (int i = 0; i < memberCount; i++) {
				screen.saveRecords[i] = new SaveRecord();
				screen.saveRecords[i].roleId = incomingMessage.readLong();
				screen.saveRecords[i].kind = incomingMessage.readShort();
				screen.saveRecords[i].name = incomingMessage.readString();
				screen.saveRecords[i].flags = incomingMessage.readByte();
				// Masked so a byte above 127 stays positive when widened to a short.
				screen.saveRecords[i].width = ((short) (incomingMessage
						.readByte() & 0xFF));
				screen.saveRecords[i].height = incomingMessage.readShort();
				screen.saveRecords[i].rows = incomingMessage.readShort();
				screen.saveRecords[i].cols = incomingMessage.readShort();
				screen.saveRecords[i].count = incomingMessage.readShort();
				screen.saveRecords[i].profession = incomingMessage.readByte();
				screen.saveRecords[i].leader = incomingMessage.readBoolean();
				screen.saveRecords[i].level = incomingMessage.readByte();
				screen.saveRecords[i].mapName = incomingMessage.readString();
				// The player's own record is tracked so its leader flag can be checked
				// when choosing which actions to offer.
				if (screen.saveRecords[i].roleId == screen.player.roleId) {
					this.selfMember = screen.saveRecords[i];
				}
			}
			moveSelfToFront();
			break;
		}
		// The option cursor starts on the current mode's option. On result 0 this is the mode kept
		// from before.
		this.actionIndex = this.distributeMode;
		GameScreen.waitingReply = false;
	}

	/**
	 * Replaces screen.saveRecords with a copy lacking the given id. Records before the match keep
	 * their index and those after it shift down one, so removing B from [A, B, C] gives [A, C].
	 * Cursor and page offset go back to 0 because indices have shifted.
	 */
	private void removeMember(long memberId) {
		GameScreen screen = GameScreen.getInstance();
		if (screen.saveRecords == null) {
			return;
		}
		// One slot shorter, since exactly one record is expected to go.
		this.memberBuffer = new SaveRecord[screen.saveRecords.length - 1];
		for (int i = 0; i < screen.saveRecords.length; i++) {
			if (screen.saveRecords[i].roleId == memberId) {
				for (int j = i + 1; j < screen.saveRecords.length; j++) {
					this.memberBuffer[(j - 1)] = screen.saveRecords[j];
				}
				screen.saveRecords = this.memberBuffer;
				this.memberBuffer = null;
				// Cleared here and restored by moveSelfToFront at the end, once the new list is in
				// place.
				this.selfMember = null;
				break;
			}
			// An id not in the list leaves the members as they are; the buffer has no slot for the
			// last one.
			if (i < this.memberBuffer.length) {
				this.memberBuffer[i] = screen.saveRecords[i];
			}
		}
		// A team with one member or fewer is treated as no team at all, and this panel closes as
		// it does when the team is disbanded.
		if (screen.saveRecords.length <= 1) {
			screen.saveRecords = null;
			if (screen.getGameState() == 42) {
				screen.setGameState((byte) 30);
				screen.releaseTeamMemberPanel();
			}
		}
		this.memberCursor = 0;
		this.memberScroll = 0;
		moveSelfToFront();
	}

	/**
	 * Puts the player's record at index 0 and points selfMember at it, shifting earlier records
	 * down one. For example, [A, B, Self, D] becomes [Self, A, B, D]. If the player is absent, the
	 * order and selfMember stay as they were. drawPanel greys the options based on index 0's
	 * leader flag, so it depends on this order.
	 */
	private void moveSelfToFront() {
		GameScreen screen = GameScreen.getInstance();
		// 队伍已解散或为空时没有可移动的成员
		if ((screen.saveRecords == null) || (screen.saveRecords.length <= 0)) {
			return;
		}
		// Already first: only selfMember is refreshed.
		if (screen.saveRecords[0].roleId == screen.player.roleId) {
			this.selfMember = screen.saveRecords[0];
		}
		if ((screen.saveRecords.length <= 0)
				|| (screen.saveRecords[0].roleId == screen.player.roleId)) {
			return;
		}
		for (int i = 0; i < screen.saveRecords.length; i++) {
			if (screen.saveRecords[i].roleId == screen.player.roleId) {
				this.selfMember = screen.saveRecords[i];
				// Walks from the player's slot back to 0 so each earlier record moves down one
				// before the player is written to the front.
				for (int j = i; j > 0; j--) {
					screen.saveRecords[j] = screen.saveRecords[(j - 1)];
				}
				screen.saveRecords[0] = this.selfMember;
				break;
			}
		}
	}

	/**
	 * Draws the shared bag, the member picker, the help text or the team list with loot options,
	 * chosen by the view flags. Layout numbers are recomputed each frame. rowsPerPage and the
	 * touch rectangles are filled only while unset, so they keep the values from the frame that
	 * built them until reset.
	 */
	public final void drawPanel(Graphics graphics) {
		GameScreen screen = GameScreen.getInstance();
		boolean wide = GameScreen.bigScreen;

		int rowY;
		
		graphics.setColor(5995907);
		graphics.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());

		// The panel runs from below the title bar to above the tab strip plus 6 pixels.
		// spaceHeight is 5/8 of it: a 240-pixel panel gives 120 + 30 = 150.
		int offsetY = ImageCache.titleBar.getHeight();
		int panelWidth = GameScreen.getScreenWidth();
		int panelHeight = GameScreen.getScreenHeight() - offsetY - (ImageCache.tabImage.getHeight() + 6);
		int spaceHeight = (panelHeight >> 1) + (panelHeight >> 3);
		
		int startY;
		
		if (this.showBagPanel) {
			UiRenderer.drawLabelWithIcon("公用背包", 0, 0, graphics);
			// 绘制列表背景
			UiRenderer.drawTiledImage(0, offsetY, panelWidth, panelHeight, ImageCache.bgImage,
					0, 0, ImageCache.bgImage.getWidth(),ImageCache.bgImage.getHeight(), graphics);
			graphics.setColor(0);
			// 标题栏
			graphics.drawString("物品名称", (wide ? 35 : 25), offsetY + 4, 20);
			graphics.drawString("职业", (wide ? 30 : 15) + (panelWidth >> 1), offsetY + 4, 20);
			graphics.drawString("等级", (wide ? 30 : 15)	+ (panelWidth >> 1) + (panelWidth >> 2) - 5, offsetY + 4, 20);
			
			// 绘制队长权限提示
			if (this.selfMember.leader) {
				UiRenderer.drawNameTags("分配",
						"返回", graphics);
			} else {
				UiRenderer.drawNameTags("查看",
						"返回", graphics);
			}

			// Rows that fit the panel, less one for the header: a 240-pixel panel with lineHeight
			// 20 gives 240 / 19 - 1 = 11.
			if (this.rowsPerPage == -1) {
				this.rowsPerPage = (GameScreen.getScreenHeight() - offsetY - (ImageCache.tabImage.getHeight() + 6))
						/ (UiConfig.lineHeight - 1) - 1;
			}
			// itemScroll is the cursor's row within the page, so this is the first visible item:
			// cursor 13 with scroll 10 starts the page at item 3.
			startY = itemCursor - itemScroll;
			if (startY < 0) {
				startY = 0;
			}
			boolean needUpdateRects = false;
			// Built once per list, on a frame with pointer support and items loaded. Slot i is
			// filled for item i as it is drawn. itemRects is reset only after itemCursor has
			// returned to 0, so the page starts at the first entry.
			if ((this.itemRects == null) && (GameScreen.pointerEventsSupported) && (this.items != null)) {
				this.itemRects = new int[this.rowsPerPage][4];
				needUpdateRects = true;
			}
			rowY = offsetY + UiConfig.lineHeight;
			if (this.items == null) {
				if (GameScreen.waitingReply) {
					UiRenderer.drawCenteredMessage(null, graphics);
				}
			} else {
				// Null slots are skipped without advancing rowY.
				for (int i = startY; (i < startY + rowsPerPage)	&& (i < this.items.length); i++) {
					if (this.items[i] != null) {
						// 绘制游标
						if (i == itemCursor) {
							UiRenderer.drawPanel(21, rowY, panelWidth - 30,
									UiConfig.lineHeight - 2, graphics);
							UiRenderer.drawCursor(6, rowY + 3, graphics);
						}
						if (needUpdateRects) {
							itemRects[i][0] = 21;
							itemRects[i][1] = rowY;
							itemRects[i][2] = panelWidth - 30;
							itemRects[i][3] = UiConfig.lineHeight - 2;
						}
						graphics.setColor(6099336);
						graphics.drawImage(this.items[i].image, (wide ? 35 : 25), rowY, 20);
						graphics.drawString(this.items[i].name, (wide ? 35 : 25) + ImageCache.iconImage.getWidth(), rowY, 20);

						switch (this.items[i].kind) {
						case 3:
						case 4:
							// Stack counts are drawn as 5-pixel cells from digitImage: count 37
							// takes the cell at x 15 for the 3 and at x 35 for the 7. Counts under
							// 10 get only the units cell.
							if (this.items[i].count > 9) {
								UiRenderer.drawImageRegion((wide ? 35 : 25) + 9 - 5, rowY + 7,
										ImageCache.digitImage, 5 * (this.items[i].count / 10), 0, 5,
										ImageCache.digitImage.getHeight(), graphics);
							}
							UiRenderer.drawImageRegion((wide ? 35 : 25) + 10, rowY + 8,
									ImageCache.digitImage, 5 * (this.items[i].count % 10), 0, 5,
									ImageCache.digitImage.getHeight(), graphics);
							break;

						case 2:
							// Kind 2 shows the profession name and level instead of a count.
							graphics.drawString(GameScreen.getInstance().classNames[this.items[i].profession],
									(wide ? 30 : 15) + (panelWidth >> 1), rowY, 20);
							graphics.drawString(Integer.toString(this.items[i].level),
									(wide ? 30 : 15) + (panelWidth >> 1) + (panelWidth >> 2), rowY, 20);
							break;
						}
						rowY += UiConfig.lineHeight - 3;
					}
				}
			}

			// The scroll thumb appears only when entries outnumber rows.
			if ((this.items != null) && (rowsPerPage < items.length)) {
				UiRenderer.drawScrollThumb(0 + panelWidth - 8, ImageCache.titleBar.getHeight() + 8, 7,
						panelHeight - 17, itemCursor, items.length, graphics);
			}
		} else if (showMemberList) {
			// 显示队友列表
			UiRenderer.drawLabelWithIcon("队友", 0, 0, graphics);
			// 绘制列表背景
			UiRenderer.drawTiledImage(0, offsetY, panelWidth, panelHeight,
					ImageCache.bgImage, 0, 0, ImageCache.bgImage.getWidth(), ImageCache.bgImage.getHeight(), graphics);
			graphics.setColor(0);
			// 标题栏
			graphics.drawString("昵称", (wide ? 35 : 25), offsetY + 4, 20);
			graphics.drawString("职业", (wide ? 30 : 15) + (panelWidth >> 1), offsetY + 4, 20);
			graphics.drawString("等级", (wide ? 30 : 15) + (panelWidth >> 1) + (panelWidth >> 2), offsetY + 4, 20);
			// 绘制队长权限提示
			if (this.selfMember.leader) {
				UiRenderer.drawNameTags("选择", "返回", graphics);
			} else {
				UiRenderer.drawNameTags("查看", "返回", graphics);
			}
			boolean needUpdateRects = false;
			if ((this.memberRects == null) && (GameScreen.pointerEventsSupported)
					&& (screen.saveRecords != null)) {
				this.memberRects = new int[screen.saveRecords.length][4];
				needUpdateRects = true;
			}
			// 绘制光标及队员列表
			UiRenderer.drawPanel((wide ? 30 : 20), offsetY + 4	+ UiConfig.lineHeight * (memberCursor + 1),
					panelWidth - (wide ? 30 : 20) - 10, (wide ? 20 : 16), graphics);
			UiRenderer.drawCursor((wide ? 30 : 20) - 15, offsetY + 4 + UiConfig.lineHeight
					* (memberCursor + 1), graphics);
			for (int i = 0; i < screen.saveRecords.length; i++) {
				// The player's own name is drawn in its own colour.
				if (screen.saveRecords[i].roleId == screen.player.roleId) {
					graphics.setColor(40430);
				} else {
					graphics.setColor(6099336);
				}
				// 绘制队长标志
				if (screen.saveRecords[i].leader) {
					// The leader mark sits just after the name, offset by the name's measured
					// width.
					UiRenderer.drawImageRegion((wide ? 40 : 30) + UiConfig.font.stringWidth(screen.saveRecords[i].name),
							offsetY + 4+ UiConfig.lineHeight * (i + 1) + 4, ImageCache.checkImage,
							UiConfig.iconRects[0][0], UiConfig.iconRects[0][1], UiConfig.iconRects[0][2], UiConfig.iconRects[0][3], graphics);
				}
				// 队友称号
				graphics.drawString(screen.saveRecords[i].name, (wide ? 35 : 25), offsetY + 4 + UiConfig.lineHeight
						* (i + 1), 20);
				graphics.drawString(GameScreen.getInstance().classNames[screen.saveRecords[i].profession],
						(wide ? 30 : 15) + (panelWidth >> 1), offsetY + 4 + UiConfig.lineHeight * (i + 1), 20);
				graphics.drawString(Integer.toString(screen.saveRecords[i].level),
						(wide ? 30 : 15) + (panelWidth >> 1) + (panelWidth >> 2), offsetY + 4 + UiConfig.lineHeight
								* (i + 1), 20);
				if (needUpdateRects) {
					memberRects[i][0] = (wide ? 30 : 20) - 15;
					memberRects[i][1] = offsetY + 4 + UiConfig.lineHeight * (i + 1);
					memberRects[i][2] = panelWidth - 30;
					memberRects[i][3] = UiConfig.lineHeight - 2;
				}
			}
		} else {
			/*显示队伍菜单*/
			startY = spaceHeight + (wide ? 25 : 15);
			// The help view returns early, skipping the waiting overlay at the end.
			if (this.helpText != null) {
				UiRenderer.drawLabelWithIcon("组队帮助", 0, 0, graphics);
				graphics.setColor(0);
				UiRenderer.drawTiledImage(0, offsetY, panelWidth, panelHeight,
						ImageCache.bgImage, 0, 0, ImageCache.bgImage.getWidth(), ImageCache.bgImage.getHeight(), graphics);
				UiRenderer.drawScrollList(this.helpText, 10, offsetY + 10,
						panelWidth - 20, panelHeight - 20, graphics);
				UiRenderer.drawNameTags(null, "返回", graphics);
				return;
			}
			
			UiRenderer.drawLabelWithIcon("队友", 0, 0, graphics);
			UiRenderer.drawTiledImage(0, offsetY, panelWidth, startY,
					ImageCache.bgImage, 0, 0, ImageCache.bgImage.getWidth(), ImageCache.bgImage.getHeight(), graphics);
			UiRenderer.drawTiledImage(0, offsetY + startY, panelWidth,
					panelHeight - startY, ImageCache.bgImage, 0, 0,
					ImageCache.bgImage.getWidth(), ImageCache.bgImage.getHeight(), graphics);

			// With no team the left label reads help, otherwise menu, matching onKey's -6 branch.
			if ((screen.saveRecords == null) || (screen.saveRecords.length < 1)) {
				UiRenderer.drawNameTags("帮助", "返回", graphics);
				if (GameScreen.waitingReply) {
					UiRenderer.drawCenteredMessage(null, graphics);
				}
			} else {
				UiRenderer.drawNameTags("菜单", "返回", graphics);
			}

			graphics.setColor(0);
			graphics.drawString("昵称", (wide ? 35 : 25), offsetY + 4, 20);
			graphics.drawString("职业", (wide ? 30 : 15) + (panelWidth >> 1), offsetY + 4, 20);
			graphics.drawString("等级", (wide ? 30 : 15) + (panelWidth >> 1) + (panelWidth >> 2) - 5, offsetY + 4, 20);
			if (screen.saveRecords != null) {
				// Option 1 sits a quarter of the way down the option area, option 2 halfway down
				// on the left, and option 3 halfway down on the right.
				if (this.inActionBar) {
					switch (this.actionIndex) {
					case 2:
						UiRenderer.drawPanel((wide ? 35 : 25),
								offsetY + startY + (panelHeight - startY >> 1), this.selectBlankImage.getWidth() + (UiConfig.charWidth << 2), 16, graphics);
						UiRenderer.drawCursor((wide ? 35 : 25) - 15, offsetY + startY + (panelHeight - startY >> 1), graphics);
						break;
					case 1:
						UiRenderer.drawPanel((wide ? 35 : 25),
								offsetY + startY + (panelHeight - startY >> 2), this.selectBlankImage.getWidth() + (UiConfig.charWidth << 2), 16, graphics);
						UiRenderer.drawCursor((wide ? 35 : 25) - 15, offsetY + startY + (panelHeight - startY >> 2), graphics);
						break;
					case 3:
						UiRenderer.drawPanel((wide ? 0 : 15)
								+ (panelWidth >> 1), offsetY + startY + (panelHeight - startY >> 1), this.selectBlankImage.getWidth() + (UiConfig.charWidth << 2), 16,
										graphics);
						UiRenderer.drawCursor((wide ? 0 : 15) + (panelWidth >> 1) - 15, offsetY + startY + (panelHeight - startY >> 1), graphics);
						break;
					}
				} else {
					// With the cursor in the list, a bar above the option area shows the map of
					// the member under memberCursor.
					int statusBarY = offsetY + startY - UiConfig.lineHeight;
					int statusBarHeight = UiConfig.lineHeight - 5;
					int statusBarColor = 16777032;
					graphics.setColor(statusBarColor);
					graphics.fillRect(12, statusBarY, panelWidth - 20 - 1, statusBarHeight - 1);
					graphics.setColor(statusBarColor);
					graphics.drawRect(12, statusBarY, panelWidth - 20 - 1, statusBarHeight - 1);
					graphics.setColor(14999736);
					graphics.drawLine(12, statusBarY, 12, statusBarY + statusBarHeight - 1);
					graphics.drawLine(12, statusBarY + statusBarHeight - 1, 12 + panelWidth - 20 - 1, statusBarY + statusBarHeight - 1);
					graphics.setColor(0);
					graphics.drawString("所在地图：", 15, offsetY + startY
							- UiConfig.lineHeight, 20);
					graphics.setColor(15466496);

					graphics.drawString(screen.saveRecords[this.memberCursor].mapName, 15 + UiConfig.font.stringWidth("所在地图："),
										offsetY + startY - UiConfig.lineHeight, 20);
				}
				// Team-view formula: rows that fit the list area less two, so startY 165 with
				// lineHeight 20 gives 165 / 19 - 2 = 6.
				if (rowsPerPage == -1) {
					rowsPerPage = (startY / (UiConfig.lineHeight - 1)) - 2;
				}
				int firstRow = memberCursor - memberScroll;
				if (firstRow < 0) {
					firstRow = 0;
				}
				boolean needUpdateRects = false;
				// One rectangle per member, then the three options at indices n, n + 1 and n + 2
				// for n members. Member slots are filled only for rows drawn on the frame that
				// builds the array.
				if ((screen.buttonRects == null) && (GameScreen.pointerEventsSupported)) {
					screen.buttonRects = new int[screen.saveRecords.length + 3][4];
					needUpdateRects = true;
				}
				rowY = offsetY + 4 + UiConfig.lineHeight;
				for (int i = firstRow; (i < firstRow
						+ rowsPerPage) && 	   (screen.saveRecords != null) && (i < screen.saveRecords.length); i++) {
					if ((i == this.memberCursor) && (!this.inActionBar)) {
						UiRenderer.drawPanel((wide ? 30 : 20), rowY, panelWidth - (wide ? 30 : 20) - 10,
								(wide ? 20 : 16), graphics);
						UiRenderer.drawCursor((wide ? 30 : 20) - 15, rowY, graphics);
					}
					if (screen.saveRecords[i].roleId == screen.player.roleId) {
						graphics.setColor(40430);
					} else {
						graphics.setColor(6099336);
					}
					graphics.drawString(screen.saveRecords[i].name, (wide ? 35 : 25), rowY, 20);
					graphics.drawString(GameScreen.getInstance().classNames[screen.saveRecords[i].profession],
									    (wide ? 30 : 15) + (panelWidth >> 1), rowY, 20);
					graphics.drawString(Integer.toString(screen.saveRecords[i].level),
							(wide ? 30 : 15) + (panelWidth >> 1) + (panelWidth >> 2), rowY, 20);
					if (screen.saveRecords[i].leader) {
						UiRenderer.drawImageRegion((wide ? 40 : 30) + UiConfig.font.stringWidth(screen.saveRecords[i].name), rowY + 4,
								ImageCache.checkImage, UiConfig.iconRects[0][0],
								UiConfig.iconRects[0][1], UiConfig.iconRects[0][2], UiConfig.iconRects[0][3], graphics);
					}
					if (needUpdateRects) {
						screen.buttonRects[i][0] = (wide ? 35 : 25);
						screen.buttonRects[i][1] = rowY;
						screen.buttonRects[i][2] = (panelWidth - (wide ? 35 : 25));
						screen.buttonRects[i][3] = UiConfig.lineHeight;
					}
					rowY += UiConfig.lineHeight;
				}
				if ((screen.saveRecords != null)
						&& (rowsPerPage < screen.saveRecords.length)) {
					UiRenderer.drawScrollThumb(panelWidth - 8, offsetY + 8, 7, startY
							- 17, memberCursor, screen.saveRecords.length, graphics);
				}
				// Options use the normal colour only when index 0, which moveSelfToFront makes the
				// player's own record, is leader; otherwise they are greyed.
				if (screen.saveRecords[0].leader) {
					graphics.setColor(6099336);
				} else {
					graphics.setColor(8289918);
				}
				graphics.drawImage(ImageCache.iconImage, (wide ? 35 : 25), offsetY + startY
						+ (panelHeight - startY >> 2), 20);
				graphics.drawString("轮流拾取", (wide ? 35 : 25)
						+ ImageCache.iconImage.getWidth(), offsetY + startY + (panelHeight - startY >> 2), 20);
				
				if (needUpdateRects) {
					screen.buttonRects[screen.saveRecords.length][0] = (wide ? 35 : 25);
					screen.buttonRects[screen.saveRecords.length][1] = offsetY + startY + (panelHeight - startY >> 2);
					screen.buttonRects[screen.saveRecords.length][2] = ImageCache.iconImage.getWidth() + UiConfig.font.stringWidth("自由拾取");
					screen.buttonRects[screen.saveRecords.length][3] = UiConfig.lineHeight;
				}
				graphics.drawImage(ImageCache.iconImage, (wide ? 35 : 25), offsetY
						+ startY + (panelHeight - startY >> 1), 20);
				graphics.drawString("队长分配", (wide ? 35 : 25)
						+ ImageCache.iconImage.getWidth(), offsetY + startY + (panelHeight - startY >> 1), 20);
				
				if (needUpdateRects) {
					screen.buttonRects[(screen.saveRecords.length + 1)][0] = (wide ? 35 : 25);
					screen.buttonRects[(screen.saveRecords.length + 1)][1] = offsetY + startY + (panelHeight - startY >> 1);
					screen.buttonRects[(screen.saveRecords.length + 1)][2] = ImageCache.iconImage.getWidth() + UiConfig.font.stringWidth("队长分配");
					screen.buttonRects[(screen.saveRecords.length + 1)][3] = UiConfig.lineHeight;
				}
				// The bag button is drawn only in mode 2, though its rectangle is recorded in
				// either mode. onPointer lets it be selected only in mode 2.
				if (distributeMode == 2) {
					graphics.drawImage(ImageCache.iconImage, (wide ? 0 : 15)
							+ (panelWidth >> 1), offsetY + startY
							+ (panelHeight - startY >> 1), 20);
					graphics.drawImage(this.bagIcon, (wide ? 0 : 15)
							+ (panelWidth >> 1), offsetY + startY
							+ (panelHeight - startY >> 1), 20);
					graphics.setColor(6099336);

					graphics.drawString("公共背包", (wide ? 0 : 15)
							+ (panelWidth >> 1) + ImageCache.iconImage.getWidth(), offsetY + startY
							+ (panelHeight - startY >> 1), 20);
				}
				
				if (needUpdateRects) {
					screen.buttonRects[(screen.saveRecords.length + 2)][0] = (wide ? 0 : 15) + (panelWidth >> 1);
					screen.buttonRects[(screen.saveRecords.length + 2)][1] = offsetY + startY + (panelHeight - startY >> 1);
					screen.buttonRects[(screen.saveRecords.length + 2)][2] = ImageCache.iconImage.getWidth() + UiConfig.font.stringWidth("公共背包");
					screen.buttonRects[(screen.saveRecords.length + 2)][3] = UiConfig.lineHeight;
				}
				// The selection mark sits on the current mode's option; any other mode value draws
				// no mark.
				switch (distributeMode) {
				case 1:
					graphics.drawImage(this.selectBlankImage, (wide ? 35 : 25), offsetY + startY
							+ (panelHeight - startY >> 2), 20);
					break;
				case 2:
					graphics.drawImage(this.selectBlankImage, (wide ? 35 : 25), offsetY + startY
							+ (panelHeight - startY >> 1), 20);
					break;
				}
			}

			if (GameScreen.waitingReply) {
				UiRenderer.drawCenteredMessage(null, graphics);
			}
		}
	}
	/**
	 * Keys in the member picker. -7 goes back to the bag. -6 sends packet 10440 with the selected
	 * item id and the chosen member's role id, then returns to the bag. -1 and -2 move
	 * memberCursor within the list. The reply arrives in handleTeamEvent type 6.
	 */
	private void handleMemberListKey(int key) {
		if (GameScreen.waitingReply) {
			return;
		}
		switch (key) {
			case -7:
				this.showMemberList = false;
				this.showBagPanel = true;
				break;

			case -6:
				this.outPacket = GameClientBase.newPacket(10440);
				this.outPacket.writeLong(this.items[this.itemCursor].id);
				this.outPacket.writeLong(GameScreen.getInstance().saveRecords[this.memberCursor].roleId);
				GameScreen.getInstance().gameLogic.sendPacket(this.outPacket);
				GameScreen.waitingReply = true;
				this.showMemberList = false;
				// With itemCursor back at 0, the bag page starts at item 0 when the reply resets
				// itemRects.
				this.itemCursor = 0;
				this.itemScroll = 0;
				this.showBagPanel = true;
				break;

			case -5:
				break;

			case -2:
				if (this.memberCursor < GameScreen.getInstance().saveRecords.length - 1) {
					this.memberCursor += 1;
				}
				break;
			case -1:
				if (this.memberCursor > 0) {
					this.memberCursor -= 1;
					return;
				}
		}
	}

	/**
	 * Turns a tap into key presses. A tap on a row feeds -1 or -2 through screen.keyPressed once
	 * per row between it and the cursor. A tap on the row already under the cursor sends -5.
	 * Nothing happens while a reply is awaited.
	 */
	public final void onPointer(int x, int y) {
		if (GameScreen.waitingReply) {
			return;
		}
		int pointX = x;
		int pointY = y;

		if (this.showBagPanel) {
			for (int i = 0; this.itemRects != null && i < this.itemRects.length; i++) {
				if (UiRenderer.isInsideRect(pointX, pointY, itemRects[i][0], itemRects[i][1], itemRects[i][2], itemRects[i][3])) {
					// itemScroll is the cursor's row in the page, so the gap to slot i is the step
					// count: scroll 2 and slot 5 give three -2 presses.
					if (i < this.itemScroll) {
						for (int j = 0; j < this.itemScroll - i; j++) {
							GameScreen.getInstance().keyPressed(-1);
						}
					} else if (i > this.itemScroll) {
						for (int k = 0; k < i - this.itemScroll; k++) {
							GameScreen.getInstance().keyPressed(-2);
						}
					} else {
						GameScreen.getInstance().keyPressed(-5);
					}
					break;
				}
			}
		} else if (this.showMemberList) {
			if (GameScreen.waitingReply) {
				return;
			}

			for (int i = 0; i < this.memberRects.length; i++) {
				if (UiRenderer.isInsideRect(pointX, pointY, this.memberRects[i][0],
																			this.memberRects[i][1], 
																			this.memberRects[i][2],
																			this.memberRects[i][3])) {
					// A second tap on the highlighted member confirms, as -6 does.
					if (this.memberCursor == i) {
						handleMemberListKey(-6);
					} else {
						this.memberCursor = i;
					}
					break;
				}
			}
		} else {
			GameScreen screen = GameScreen.getInstance();

			for (int i = 0; (screen.buttonRects != null) && (i < screen.buttonRects.length); i++) {
				if (UiRenderer.isInsideRect(x, y, screen.buttonRects[i][0],  screen.buttonRects[i][1], 
																			   screen.buttonRects[i][2], 
																			   screen.buttonRects[i][3])) {
					// Indices below the member count are member rows; the rest are the three
					// options.
					if (i < screen.saveRecords.length) {
						this.inActionBar = false;
						if (i < this.memberScroll) {
							for (int j = 0; j < this.memberScroll - i; j++) {
								GameScreen.getInstance().keyPressed(-1);
							}
						} else if (i > this.memberScroll) {
							for (int k = 0; k < i - this.memberScroll; k++) {
								GameScreen.getInstance().keyPressed(-2);
							}
						} else {
							GameScreen.getInstance().keyPressed(-5);
						}
						break;
					}
					this.inActionBar = true;
					// With n members, index n is option 1. Tapping the option already selected
					// activates it through onKey(-5).
					if (this.actionIndex == i - screen.saveRecords.length + 1) {
						onKey(-5);
						break;
					}
					// The last rectangle is the bag button, which can be selected only in mode 2.
					if (i != screen.buttonRects.length - 1) {
						this.actionIndex = (i - screen.saveRecords.length + 1);
					} else if (distributeMode == 2) {
						// 公共背包选项只在队长分配模式下可选
						this.actionIndex = (i - screen.saveRecords.length + 1);
					}
					break;
				}
			}
		}
	}

	/**
	 * Routes a key by view, in order: bag, member picker, help, then team list. In the team list,
	 * -7 closes the panel and -6 opens help or the command menu. -5 activates the selected option,
	 * -1 and -2 move through members and into or out of the options, and -3 and -4 move between
	 * options.
	 */
	public final void onKey(int key) {
		if (GameScreen.waitingReply) {
			return;
		}
		if (this.showBagPanel) {
			switch (key) {
				case -7:
					this.showBagPanel = false;
					this.memberCursor = 0;
					this.memberScroll = 0;
					// rowsPerPage is reset because the team view uses its own formula.
					this.rowsPerPage = -1;
					break;
	
				case -6:
				case -5:
					// Only the leader can open the member list to allocate an item, and only while
					// the bag holds one. Other members stay on the bag panel.
					if (this.selfMember.leader && this.items != null && this.items.length > 0) {
						this.showMemberList = true;
						this.showBagPanel = false;
					}
					// The picker's cursor starts at the first member.
					this.memberCursor = 0;
					this.memberScroll = 0;
					this.rowsPerPage = -1;
					break;
	
				case -1:
					// itemScroll follows the cursor but stays within 0 to rowsPerPage - 1, so the
					// page shifts only at its edge. With 11 rows, moving down from item 10 keeps
					// scroll at 10 and starts the page at item 1.
					if (this.itemCursor > 0) {
						this.itemCursor -= 1;
						if (this.itemScroll > 0) {
							this.itemScroll -= 1;
						}
					}
					break;
	
				case -2:
					if (this.items != null && this.itemCursor < this.items.length - 1) {
						this.itemCursor += 1;
						if (this.itemScroll < rowsPerPage - 1) {
							this.itemScroll += 1;
						}
					}
					break;
			}
			return;
		}

		if (this.showMemberList) {
			handleMemberListKey(key);
			return;
		}

		if (this.helpText != null) {
			if (key == -7) {
				this.helpText = null;
			}
			return;
		}

		GameScreen screen = GameScreen.getInstance();
		switch (key) {
			case -7:
				screen.setGameState((byte) 30);
				screen.releaseTeamMemberPanel();
				break;

			case -6:
				if ((screen.saveRecords == null) || (screen.saveRecords.length < 1)) {
					this.helpText = "  组队有四种方法:一.到组队集结官处,查看队伍列表并选择合适的队伍,按左软键或OK键申请入队.二.选中任意一个玩家,按OK键弹出菜单,选择组队即可发送组队申请.三.左软键弹出菜单-社交-附近，选择某位玩家，左软键选择组队即可.四.聊天频道中选择某玩家的聊天记录,按左软键弹出菜单,选择组队即可.";
					return;
				}		
				// Entries are listed in the same order as runMemberCommand's commands 0 to 8.
				String[] startMenu = {"(1)查看", "(2)聊天", "(3)队长", 
						"(4)好友", "(5)离队", "(6)踢出", "(7)邮件",
						"(8)入帮", "(9)瞬移"};
				screen.menu.show(startMenu, (byte) 13, false, true);
				break;

			case -5:
				// Option 3 requests the shared bag, whose reply is parsed by receiveItems, and
				// switches to the bag view at once. That view shows a waiting overlay while the
				// list is empty.
				if ((this.inActionBar) && (this.actionIndex == 3)) {
					this.outPacket = GameClientBase.newPacket(10439);
					screen.gameLogic.sendPacket(this.outPacket);
					GameScreen.waitingReply = true;
					this.showBagPanel = true;
					this.rowsPerPage = -1;
				} else if ((this.inActionBar) && (this.selfMember.leader)) {
					if (screen.mapData.isCopy()) {
						screen.messageBox.show("温馨提示",
								"在副本地图中不能执行此操作!",
								(byte) 11);
					} else {
						this.outPacket = GameClientBase.newPacket(10442);
						this.outPacket.writeByte((byte) this.actionIndex);
						screen.gameLogic.sendPacket(this.outPacket);
						GameScreen.waitingReply = true;
					}
				}
				break;

			case -4:
				if (this.inActionBar) {
					// 0 moves to 1. Option 1 does not move right. Option 2 moves to 3 only in mode
					// 2, where the bag button exists.
					if (this.actionIndex == 0) {
						this.actionIndex += 1;
						break;
					}
					if ((this.actionIndex == 2) && (this.distributeMode == 2)) {
						this.actionIndex += 1;
					}
				}
				break;

			case -3:
				if ((this.inActionBar) && (this.actionIndex == 3)) {
					this.actionIndex -= 1;
				}
				break;

			case -2:
				// From option 1, down goes to option 2. From the last member, down enters the
				// options at 1.
				if (this.inActionBar) {
					if (this.actionIndex == 1) {
						this.actionIndex = 2;
					}
				} else if (screen.saveRecords != null) {
					if (this.memberCursor < screen.saveRecords.length - 1) {
						this.memberCursor += 1;
						if (this.memberScroll < this.rowsPerPage - 1) {
							this.memberScroll += 1;
						}
					} else {
						this.inActionBar = true;
						this.actionIndex = 1;
					}
				}
				break;

			case -1:
				// From option 2, up goes to 1. From option 1 or 3, up returns to the member list
				// with memberCursor unchanged.
				if (this.inActionBar) {
					if (this.actionIndex == 2) {
						this.actionIndex = 1;
					} else {
						this.inActionBar = false;
					}
				} else if ((screen.saveRecords != null) && (this.memberCursor > 0)) {
					this.memberCursor -= 1;
					if (this.memberScroll > 0) {
						this.memberScroll -= 1;
					}
				}
				break;
		}
	}

	/**
	 * Runs menu command k on the member at memberCursor. Most commands return early with no team
	 * or with the cursor in the option area. Several refuse the player's own record with a
	 * message. Only commands 0 and 2 set the waiting flag; the others send and return at once.
	 */
	public final void runMemberCommand(int command) {
		GameScreen screen = GameScreen.getInstance();
		
		switch (command) {
		case 0:
			if ((screen.saveRecords == null) || (this.inActionBar)) {
				return;
			}
			// Sends 10443 with the member's id, switches to state 48 and releases this panel while
			// the reply is pending.
			this.outPacket = GameClientBase.newPacket(10443);
			this.outPacket.writeLong(screen.saveRecords[this.memberCursor].roleId);
			screen.gameLogic.sendPacket(this.outPacket);
			screen.setGameState((byte) 48);
			GameScreen.waitingReply = true;
			screen.releaseTeamMemberPanel();
			break;

		case 1:
			if ((screen.saveRecords == null) || (this.inActionBar) || (screen.saveRecords[this.memberCursor].roleId == screen.player.roleId)) {
				return;
			}
			// The chat target is given as mode "2", the member id as text, and the member's name.
			this.chatArgs[0] = Integer.toString(2);
			this.chatArgs[1] = String.valueOf(screen.saveRecords[this.memberCursor].roleId);

			this.chatArgs[2] = screen.saveRecords[this.memberCursor].name;
			screen.gameLogic.inputForm.setMode("聊天模式", (byte) 8, this.chatArgs);
			break;

		case 2:
			if ((screen.saveRecords == null) || (this.inActionBar)) {
				return;
			}
			// Leader transfer. The reply's success branch marks the record at memberCursor.
			this.outPacket = GameClientBase.newPacket(10431);
			this.outPacket.writeLong(screen.saveRecords[this.memberCursor].roleId);
			screen.gameLogic.sendPacket(this.outPacket);
			// The reply marks the member under memberCursor, so keys wait for it.
			GameScreen.waitingReply = true;
			break;

		case 3:
			if ((screen.saveRecords == null) || (this.inActionBar)) {
				return;
			}
			if (screen.saveRecords[this.memberCursor].roleId == screen.player.roleId) {
				GameScreen.getInstance().messageBox.show("温馨提示",
						"您不能加自己为好友",
						(byte) 19);
				return;
			}
			this.outPacket = GameClientBase.newPacket(10417);
			// The friend request names the member by name rather than role id.
			this.outPacket.writeByte((byte) 1);
			this.outPacket.writeString(screen.saveRecords[this.memberCursor].name);
			screen.gameLogic.sendPacket(this.outPacket);
			break;

		case 4:
			// Leaving needs no selected member, so there are no guards.
			this.outPacket = GameClientBase.newPacket(10433);
			screen.gameLogic.sendPacket(this.outPacket);
			break;

		case 5:
			if ((screen.saveRecords == null) || (this.inActionBar)) {
				return;
			}
			if (screen.saveRecords[this.memberCursor].roleId == screen.player.roleId) {
				screen.messageBox.show("温馨提示", "您不能踢自己",
						(byte) 19);
				return;
			}
			// A successful kick reply removes this member through removeMember.
			this.outPacket = GameClientBase.newPacket(10436);
			this.outPacket.writeLong(screen.saveRecords[this.memberCursor].roleId);
			screen.gameLogic.sendPacket(this.outPacket);
			break;

		case 6:
			if (screen.saveRecords[this.memberCursor] == null) {
				screen.messageBox.show("温馨提示", "请选择发邮件对象",
						(byte) 19);
				return;
			}
			if (screen.saveRecords[this.memberCursor].roleId == screen.player.roleId) {
				screen.messageBox.show("温馨提示",
						"您不能给自己发邮件", (byte) 19);
				return;
			}
			// The mail panel is pre-filled with the recipient name, a subject naming the sender,
			// and the recipient id.
			String[] args = new String[3];
			// The leading argument names the recipient, and the last carries the role id as text.
			args[0] = screen.saveRecords[this.memberCursor].name;
			args[1] = new StringBuffer().append("收到队友[").append(screen.player.name)
					.append("]来信").toString();
			args[2] = Long.toString(screen.saveRecords[this.memberCursor].roleId);
			screen.getMailPanel().initCompose(args);
			screen.setGameState((byte) 51);
			screen.releaseTeamMemberPanel();
			break;

		case 7:
			// Sends the selected member's role id in packet 10464, with no guards.
			this.outPacket = GameClientBase.newPacket(10464);
			this.outPacket.writeLong(screen.saveRecords[this.memberCursor].roleId);
			screen.gameLogic.sendPacket(this.outPacket);
			break;

		case 8:
			if (screen.saveRecords[this.memberCursor] == null) {
				return;
			}
			// Hands the selected member's role id to the screen's teleport request.
			screen.requestTeleport(screen.saveRecords[this.memberCursor].roleId);
		}
	}
}
