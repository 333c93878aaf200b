/*
 * Drives a two-view mail screen: an inbox list and a single-mail view used both to compose and to
 * read. Outgoing actions build packets through GameClientBase.newPacket and send them through the
 * controller; the matching on...Result methods parse the replies, update the shared fields and
 * clear GameScreen.waitingReply. While that flag is set, key handlers ignore input and draw
 * overlays a loading message, so each request and its reply are handled in order. The shared
 * fields recipientName, mailTitle, content, attachGold and attachments are reused by both compose
 * and read modes. currentMail being null is what tells the two modes apart.
 */
package unnamed;

import cn.jalbevik.mgup.client.GameClientBase;
import cn.jalbevik.mgup.client.Message;
import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MailWindow
{

	private String recipientName = null; // 收件人姓名

	private String mailTitle = null; // 邮件标题
	/**
	 * Sent in place of the name when recipientMode is 0.
	 */
	private long recipientId = 0; // 角色ID

	public String content = "请输入您要发送的内容"; // 内容
	/**
	 * Read by handleCommand when it builds the send packet, where it selects whether recipientId
	 * or recipientName goes on the wire.
	 */
	public byte recipientMode = 0; // 0按ID寄送,1按姓名寄送

	// 附件
	public byte attachSlots = 2; // 可附加数量
	/**
	 * 0 selects the gold entry, and 1 to 5 select attachments[cursor - 1]; both draw and
	 * handleDetailCommand rely on this offset of one.
	 */
	public int cursor = 0; // 选中的附件

	/**
	 * Created lazily on the first confirm over the gold entry, and reused after that; while it is
	 * open it takes all key and pointer input.
	 */
	private InputBox inputDialog = null;

	public long attachGold = 0; // 附件金钱

	/**
	 * Five fixed slots indexed 0 to 4, where null means empty; the send packet carries only the
	 * non-null ones.
	 */
	public Sprite[] attachments = new Sprite[5];

	GameScreen controller = GameScreen.getInstance();

	public MailWindow()
	{
		// One list row is tall enough for either a slot frame or a text line, whichever is larger.
		int slotHeight = Math.max(ImageCache.slotFrame.getHeight(), UiConfig.lineHeight);
		visibleRows = (GameScreen.getScreenHeight() - ImageCache.softKeyImage.getHeight() - 6 - ImageCache.titleBar.getHeight() - UiConfig.lineHeight - 10) / slotHeight;
		// Opens on the list view, and clears the controller's touch rectangles so the first draw
		// records the list rows.
		viewState = 1;
		controller.buttonRects = null;
	}

	// 初始化发送信件界面
	public final void initCompose(String[] playerInfo)
	{
		// With null, the recipient, title and id already held are kept, so only the attachments
		// and gold are reset.
		if (playerInfo != null) {
			// 赋值，收件人姓名、标题及角色ID
			recipientName = playerInfo[0];
			mailTitle = playerInfo[1];
			// Element order is name, title, then id as decimal text; a non-numeric id makes
			// parseLong throw before any state is reset.
			recipientId = Long.parseLong(playerInfo[2]);
		}
		viewState = 0;
		controller.buttonRects = null;
		cursor = 0; // 选中的附件
		attachGold = 0; // 附件金钱
		// Clears every slot so no item from a previously read mail is sent by mistake.
		for (int i = 0; i < attachments.length; i++)
			attachments[i] = null;
		Message msg = GameClientBase.newPacket(11034);
		controller.gameLogic.sendPacket(msg);
		// Input is blocked and the loading overlay is shown until some reply handler clears the
		// flag.
		GameScreen.waitingReply = true;
	}

	// 处理发信菜单的命令
	public final void handleCommand(int cmd)
	{
		// Every command is refused inside a dream map, including edit and attachment actions.
		if (controller.gameMap.isInDream())
		{
			controller.messageBox.show("温馨提示", "幻境中不允许使用此功能!", (byte) 11);
			return;
		}

		switch (cmd) {
		case 0:// 发送
			// Checks run in the order recipient, title, content, and only the first missing field
			// is reported.
			if (recipientName == null || recipientName == "" || recipientName.equals("")) {
				controller.messageBox.show("温馨提示", "请填写收件人", (byte) 19);
			} else if (mailTitle == null || mailTitle == "" || mailTitle.equals("")) {
				controller.messageBox.show("温馨提示", "请填写邮件标题", (byte) 19);
			} else if (content == null || content == "" || content.equals("")) {
				controller.messageBox.show("温馨提示", "请填写邮件内容", (byte) 19);
			} else {
				Message out = GameClientBase.newPacket(10808);
				// Wire layout: mode byte, then either the id as a long or the name as a string,
				// then a type byte, title, content, an attachment flag and, when that flag is set,
				// gold, an item count and one id/count pair for each item.
				out.writeByte(recipientMode); // 发送模式,0按id,1按姓名

				if (recipientMode == 0)
					out.writeLong(recipientId); // 用户id
				else
					out.writeString(recipientName); // 用户姓名

				out.writeByte((byte) 0); // 0:普通邮件
				out.writeString(mailTitle); // 标题
				out.writeString(content); // 内容
				boolean attach = false;
				// Gold alone is enough to mark the mail as carrying attachments; the item scan
				// runs only when gold is zero.
				if (attachGold > 0) // 有附带金钱
					attach = true;
				else // 附带物品
					for (int i = 0; i < attachments.length; i++) {
						if (attachments[i] == null) {
							// Reached only when every slot is null, so a mail with no gold and no
							// items is sent with the flag false and nothing after it.
							if (i == attachments.length - 1) {
								out.writeBoolean(false);
								controller.gameLogic.sendPacket(out);
								return;
							}
						} else {
							attach = true;
							// The first non-null slot is enough to decide; e.g. with gold 0 and
							// only attachments[2] set, the scan stops at i = 2 with attach true.
							break;
						}
					}
				out.writeBoolean(attach);
				if (attach) {
					out.writeLong(attachGold);
					int count = 0;
					for (int i = 0; i < attachments.length; i++) {
						if (attachments[i] != null) {
							count++;
						}
					}
					// The count is computed first because the receiver reads it before the pairs,
					// so it must match the number of non-null slots written next.
					out.writeByte((byte) count);
					for (int i = 0; i < attachments.length; i++) {
						if (attachments[i] != null) {
							out.writeLong(attachments[i].spriteId);
							out.writeByte(attachments[i].count);
						}
					}
				}
				controller.gameLogic.sendPacket(out);
			}
			break;
		// 编辑邮件内容界面
		case 1:
			// The input form gets the name, the id as text and the title, in that order, so it can
			// return to compose with these values.
			String[] playerInfo =
			{
					recipientName, Long.toString(recipientId), mailTitle
			};
			controller.gameLogic.inputForm.setMode("邮件内容", (byte) 6, playerInfo);
			break;
		case 2: // 添加附件
			controller.gameMap.reset();
			// Switches to another game state so an item can be picked, with a pending screen
			// switch queued to come back.
			controller.pendingAction = new ScreenSwitch((byte) 5);
			controller.setGameState((byte) 34);
			return;
		case 3: // 移除附件
			// Only cursors 1 to 4 clear a slot here; cursor 0 (gold) and cursor 5 both show the
			// prompt.
			if (cursor > 0 && cursor < 5) {
				attachments[cursor - 1] = null;
			} else {
				controller.messageBox.show("温馨提示", "请选中对应装备然后才按【移除附件】", (byte) 19);
			}
			break;
		}
	}

	// 发邮件返回处理 code=1 成功,code=2 离线发送成功,code=6 金钱不足,code=7 附件不存在,
	// code=8 找不到收件人,code=9 不能给自己发信,code=10 不能发送多个附件,code=other 发送失败
	public final void onSendResult(Message msg)
	{
		byte code = msg.readByte();
		switch (code) {
		case 1:
			controller.messageBox.show("温馨提示", "发送信件成功,对方在线.", (byte) 19);
			// Both success codes leave the mail screen altogether and free the panel, unlike the
			// error codes, which keep the compose view open for another try.
			controller.setGameState((byte) 30);
			controller.releaseMailPanel();
			break;
		case 2:
			controller.messageBox.show("温馨提示", "发送离线信件成功.", (byte) 19);
			controller.setGameState((byte) 30);
			controller.releaseMailPanel();
			break;
		case 6:
			controller.messageBox.show("发送错误", "金钱不足", (byte) 19);
			break;
		case 7:
			controller.messageBox.show("发送错误", "指定的附件不存在.", (byte) 19);
			break;
		case 8:
			controller.messageBox.show("发送错误", "系统找不到信件收件人.", (byte) 19);
			break;
		case 9:
			controller.messageBox.show("发送错误", "您不能给自己发信.", (byte) 19);
			break;
		case 10:
			controller.messageBox.show("发送错误", "您没有邮箱附件扩容道具,不能发送多个附件.", (byte) 19);
			break;
		default:
			controller.messageBox.show(null, "发送邮件失败!请稍后重试.", (byte) 19);
			break;
		}
	}

	/**
	 * Parses the inbox reply: code 3 means empty, and codes 4 and 5 carry a list, where 4 also
	 * warns that some mails were left out.
	 */
	public final void onMailListResult(Message msg)
	{
		byte code = msg.readByte();
		int count;
		switch (code) {
		case 3:
			controller.messageBox.show("温馨提示", "收件箱中没有任何邮件.", (byte) 11);
			// An empty array rather than null, so the list draw still runs and shows the scroll
			// bar with no rows.
			mails = new MailRecord[0];
			break;
		case 4:
			controller.messageBox.show("温馨提示", "您的收件箱邮件过多,部分邮件无法读取,请先删除无用信息.", (byte) 11);
			// 继续读取可读的邮件
		case 5:
			// Masked so that counts from 128 to 255 stay positive and do not produce a negative
			// array size.
			count = msg.readByte() & 0xFF;
			mails = null;
			mails = new MailRecord[count];

			// 选中移动
			selectedMail = 0;
			// The selection and window are reset because indices from the old list do not carry
			// over to the new one.
			scrollOffset = 0;

			for (int i = 0; i < mails.length; i++) {
				mails[i] = new MailRecord();
				mails[i].mailId = msg.readLong();// 邮件ID
				mails[i].senderName = msg.readString();// 发件人
				mails[i].readState = msg.readByte(); // 是否看邮件状态
				mails[i].title = msg.readString();// 邮件标题
				// Fields are read in the fixed wire order of id, sender, read state, title and
				// attachment count; any mismatch shifts every row after it.
				mails[i].attachmentCount = msg.readByte(); // 附件数量
			}
			break;
		default:
			break;
		}
		// Clears the loading overlay. buttonRects is reset so the list rects are rebuilt for the
		// new rows.
		GameScreen.waitingReply = false;
		controller.buttonRects = null;
	}

	// 列表对象
	private byte viewState = 1; // 0: 内容 1: 列表
	private MailRecord[] mails = null;
	/**
	 * selectedMail indexes mails, and scrollOffset is the screen row of that selection inside the
	 * window, kept between 0 and visibleRows - 1.
	 */
	private int selectedMail, scrollOffset, visibleRows = 0;

	private void drawMailList(Graphics g)
	{
		// 底
		g.setColor(0x5B7D83);
		g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
		// 边框
		final int top = ImageCache.titleBar.getHeight();
		final int w = GameScreen.getScreenWidth();
		final int h = GameScreen.getScreenHeight() - ImageCache.softKeyImage.getHeight() - 6 - top;

		// 标题
		UiRenderer.drawLabelWithIcon("邮件", 0, 0, g);
		// 背景
		UiRenderer.drawTiledImage(0, top, w, h, ImageCache.background, 0, 0, ImageCache.background.getWidth(), ImageCache.background.getHeight(), g);

		// 按钮
		if (mails != null && selectedMail < mails.length && mails[selectedMail] != null) {
			UiRenderer.drawNameTags("菜单", "返回", g);
			UiRenderer.drawBottomAligned(GameScreen.getScreenWidth() >> 1, 8, 24, g);
			UiRenderer.drawBottomAligned(GameScreen.getScreenWidth() >> 1, 4, 20, g);
		} else {
			UiRenderer.drawNameTags(null, "返回", g);
		}
		int y = top + 5;
		// 标题
		g.setColor(0xEE);
		int x = 0;
		// The sender column starts at three quarters of the width, e.g. 120 + 60 = 180 on a
		// 240-pixel screen.
		x += (w >> 1) + (w >> 2);
		g.drawString("标题", 50, y, 0x14);
		g.drawString("发件人", x, y, 0x14);

		y += UiConfig.lineHeight;
		if (mails != null) {

			if (mails != null) {
				// The scroll bar's position comes from the selected index out of the total count,
				// not from the first visible row.
				UiRenderer.drawScrollThumb((w + 0) - 8, ImageCache.titleBar.getHeight() + 8, 7, h - 16, selectedMail, mails.length, g);
			}
			// 条目
			int index = -1;
			// Rects are only rebuilt while buttonRects is null and touch tracking is on. Code that
			// changes the layout sets buttonRects to null so the next draw records fresh positions.
			if (controller.buttonRects == null && GameScreen.pointerEventsSupported) {
				controller.buttonRects = new int[visibleRows][4];
				index = 0;
			}
			int fh = Math.max(ImageCache.slotFrame.getHeight(), UiConfig.lineHeight);
			g.setColor(0x0);
			// First drawn row equals the selection minus its screen row; e.g. with 5 rows visible,
			// moving down from 0 to 6 keeps scrollOffset at 4, so rows 2 to 6 are drawn.
			int si = selectedMail - scrollOffset;
			if (si < 0)
				si = 0;
			// Stops early when the list is shorter than the window, so the rectangle array can
			// keep trailing null-free rows of zeros.
			for (int i = si; i < si + visibleRows; i++) {
				if (i >= mails.length)
					break;
				// 选中
				if (i == selectedMail) {
					UiRenderer.drawPanel(21, y, w - 30, fh - 2, g);
					UiRenderer.drawCursor(6, y + 3 , g);
					g.setColor(0);
				}

				if (index != -1) {
					controller.buttonRects[index][0] = 21;
					controller.buttonRects[index][1] = y;
					controller.buttonRects[index][2] = w - 30;
					// Each recorded rectangle index equals the screen row, which handlePointer
					// uses to turn a tap into key presses.
					controller.buttonRects[index++][3] = fh;
				}

				UiRenderer.drawImageRegion(28, y , ImageCache.slotFrame, 0, 0, 18, 18, g); // 绘制边框
				if (mails[i] != null) {
					// 用信封图标表示邮件是否阅读
					if (mails[i].readState == 0) {
						UiRenderer.drawImageRegion(29, y + 1, ImageCache.statusIcons, 96, 0, 16, 16, g);
					} else {
						UiRenderer.drawImageRegion(29, y + 1 , ImageCache.statusIcons, 112, 0, 16, 16, g);
					}
					// 附件图标
					if (mails[i].attachmentCount > 0) {
						UiRenderer.drawImageRegion(45 - UiConfig.iconRects[12][2], y + 1, ImageCache.markerIcons, UiConfig.iconRects[12][0], UiConfig.iconRects[12][1],
								UiConfig.iconRects[12][2], UiConfig.iconRects[12][3], g);
					}
					// 系统邮件图标
					if (mails[i].isSystemMail()) {
						UiRenderer.drawImageRegion(45 - UiConfig.iconRects[13][2], y + 17 - UiConfig.iconRects[12][3], ImageCache.markerIcons, UiConfig.iconRects[13][0], UiConfig.iconRects[13][1],
								UiConfig.iconRects[13][2], UiConfig.iconRects[13][3], g);
					}
					// Clipping each column keeps long titles out of the sender column and long
					// names inside the right margin; the full-screen clip is then restored for
					// later drawing.
					g.setClip(50, y, (x - 50) - 10, fh);
					g.drawString(mails[i].title, 50, y, 0x14);
					g.setClip(x, y, (w - 10) - x, fh);
					g.drawString(mails[i].senderName, x, y, 0x14);
					g.setClip(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
				}
				y += fh;
			}

		}
	}

	// 删除邮件 返回 1成功 其他失败
	public final void onDeleteResult(Message msg)
	{
		byte code = msg.readByte();
		if (code == 1) {
			controller.messageBox.show(null, "操作成功!", (byte) 19);
		} else {
			controller.messageBox.show(null, "操作失败,部分邮件无法删除,请联系Gm!", (byte) 11);
		}
		// 重新拉邮件
		Message out = GameClientBase.newPacket(10810);
		controller.gameLogic.sendPacket(out);
		// Stays in the loading state until the list reply clears waitingReply.
		GameScreen.waitingReply = true; // 显示正在载入
	}

	// 处理列表事件切换的命令 -5/-6[菜单] -7[返回] -1[向上] -2[向下] 35[删除信件] 42[查看信件]
	public final void handleListKey(int cmd)
	{
		// Keys are dropped while a reply is pending, which keeps selectedMail fixed for reply
		// handlers that read it.
		if(GameScreen.waitingReply)
			return;
		switch (cmd) {
		case -7: // 返回
			controller.setGameState((byte) 30);
			controller.releaseMailPanel();
			return;
		case -6:
		case -5:
			if (mails != null && selectedMail < mails.length) {
				if (mails[selectedMail] != null)
					controller.menu.show(
							new String[]
							{
									"(1)查看", "(2)全部删除"
							}, (byte) 52, false, false);
			}
			return;
		case -1: // 向上
			// Moving up always lowers the selection, but the window scrolls only once the
			// selection is already in the top row.
			if (selectedMail > 0) {
				selectedMail--;
				if (scrollOffset > 0) {
					scrollOffset--;
				}
			}
			return;
		case -2: // 向下
			if (mails != null && selectedMail < mails.length - 1) {
				selectedMail++;
				// Moving down grows scrollOffset until the last visible row, after which the
				// window scrolls and the selection stays on the bottom row.
				if (scrollOffset < visibleRows - 1) {
					scrollOffset++;
				}
			}
			return;
		case Canvas.KEY_POUND: // 删除信件
			if (mails != null && selectedMail < mails.length && mails[selectedMail] != null) {
				Message msg = GameClientBase.newPacket(10813);
				msg.writeLong(mails[selectedMail].mailId); // EmailId
				controller.gameLogic.sendPacket(msg);
				// The row is nulled at once so that menu, view and repeated delete keys skip it
				// until the list reply replaces the array.
				mails[selectedMail] = null; // 控制列表
				GameScreen.waitingReply = true; // 显示正在载入
			}
			return;
		case Canvas.KEY_STAR: // 查看信件
			if (mails != null && selectedMail < mails.length && mails[selectedMail] != null) {
				for (int i = 0; i < 5; i++) {
					// Slots are cleared before the request so the detail reply fills them fresh
					// and nothing from a compose draft remains.
					attachments[i] = null;
				}
				Message msg = GameClientBase.newPacket(10812);
				msg.writeLong(mails[selectedMail].mailId);
				controller.gameLogic.sendPacket(msg);
				// 设置邮件已读
				mails[selectedMail].readState = 1;
				GameScreen.waitingReply = true; // 显示正在载入
			}
			return;
		}
	}

	/**
	 * Null while composing and set while reading; draw, keys and pointer handling all branch on
	 * it.
	 */
	private MailRecord currentMail = null;

	/**
	 * cmd selects which reply is being parsed: 0 is mail detail, 1 is delete, and 2 is attachment
	 * extraction, each starting with a status byte.
	 */
	public final void onDetailResult(Message msg, byte cmd)
	{
		switch (cmd) {
		case 0:
			responseCode = msg.readByte(); // 信件返回标志 2不存在
			switch (responseCode) {
			case 2:
				controller.messageBox.show("温馨提示", "该邮件不存在", (byte) 19);
				break;
			case 3:
				// 返回数据，以下代码是一封完整的邮件
				currentMail = new MailRecord();
				// Id and title come from the list row still selected. Keys are ignored while
				// waitingReply is set, so the selection cannot move before this reply arrives.
				currentMail.mailId = mails[selectedMail].mailId; // ID
				currentMail.senderName = msg.readString(); // 对方角色名字

				currentMail.senderId = msg.readLong(); // 发件人角色id
				currentMail.body = msg.readString(); // 邮件内容
				// The wire carries only a flag, so the count kept here is 0 or 1 and is used just
				// to decide whether attachment data follows.
				currentMail.attachmentCount = (byte) (msg.readBoolean() ? 1 : 0); // 是否有附件

				// The shared compose fields are overwritten with the mail being read, so the same
				// draw code shows its body, sender and title.
				content = currentMail.body;
				recipientName = currentMail.senderName;
				mailTitle = mails[selectedMail].title;

				if (currentMail.attachmentCount == 1) {
					attachGold = msg.readLong(); // 有多少金钱
					byte count = msg.readByte(); // 附件数量
					// Reads at most five items even if the count is larger, which would leave
					// unread data behind in the message.
					for (int i = 0; i < count && i < attachments.length; i++) {
						attachments[i] = new Sprite();
						attachments[i].spriteId = msg.readLong(); // itemInstanceId
						attachments[i].spriteName = msg.readString(); // 物品名称
						attachments[i].iconId = msg.readByte(); // 图片id
						attachments[i].count = msg.readByte(); // 物品数量
						// The icon id is masked to 0 to 255 before the item image path is built.
						attachments[i].image = ImageCache.loadImage("/image/item/" + (attachments[i].iconId & 0xFF) + ".png");
					}
				}
				// Shown only on a full mail; for code 2 the list view stays open.
				viewState = 0;
				controller.buttonRects = null;
				break;
			}
			break;
		case 1:
			responseCode = msg.readByte(); // 信件返回标志 2不存在 7成功
			switch (responseCode) {
			case 2:
				controller.messageBox.show("温馨提示", "该邮件不存在", (byte) 19);
				break;
			case 7:
				controller.messageBox.show("温馨提示", "删除信件成功", (byte) 19);
				break;
			}
			break;
		case 2:
			responseCode = msg.readByte(); // 0: 没有附件, 2: 该信件不存在, 4: 添加金钱成功,
			// 5: 获取附件成功, 6: 附件中的道具不存在, 8: 背包已满
			switch (responseCode) {
			case 0:
				controller.messageBox.show("温馨提示", "该邮件没有附件", (byte) 19);
				break;
			case 2:
				controller.messageBox.show("温馨提示", "该邮件不存在", (byte) 19);
				break;
			case 4:
				controller.messageBox.show("温馨提示", "添加金钱成功", (byte) 19);
				// Zeroing the gold makes a second gold extraction stop at the attachGold <= 0
				// check without sending a request.
				attachGold = 0;
				break;
			case 5:
				controller.messageBox.show("温馨提示", "获取邮件附件成功", (byte) 19);
				if (currentMail != null) {
					if (attachments[cursor - 1] != null) {
						attachments[cursor - 1] = null;
					}
				}
				break;
			case 6:
				controller.messageBox.show("温馨提示", "该附件中的道具不存在", (byte) 19);
				break;
			case 8:
				controller.messageBox.show("温馨提示", "背包已经满了,不能取附件", (byte) 19);
				break;
			}
			break;
		default:
			break;
		}
		// Cleared for every cmd and code, including ones not handled above.
		GameScreen.waitingReply = false;
	}

	// 服务端返回码
	private byte responseCode;

	public final void draw(Graphics g)
	{
		switch (viewState) {
		case 0:
			// Big screens use a 20-pixel left margin and small screens 15, and this choice is
			// repeated in every position below.
			final boolean wide = GameScreen.bigScreen;
			// 底
			g.setColor(0x5B7D83);
			g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
			// 边框
			final int top = ImageCache.titleBar.getHeight();
			final int w = GameScreen.getScreenWidth();
			final int h = GameScreen.getScreenHeight() - ImageCache.softKeyImage.getHeight() - 6 - top;
			int k = -1;
			if (controller.buttonRects == null && GameScreen.pointerEventsSupported) {
				// Nine rectangles: 0 for the name row, 1 for the title row, 2 for the content
				// panel, 3 for the gold icon, and 4 to 8 for the five slots, an order
				// handlePointer depends on.
				controller.buttonRects = new int[9][4];
				k = 0;
			}

			// 标题
			UiRenderer.drawLabelWithIcon("信件内容", 0, 0, g);
			// 背景
			UiRenderer.drawTiledImage(0, top, w, h, ImageCache.background, 0, 0, ImageCache.background.getWidth(), ImageCache.background.getHeight(), g);
			// 收件人
			g.setColor(0xEE);
			if (currentMail == null)
				g.drawString("收件人：", 0 + (wide ? 20 : 15), top + 8, 0x14);
			else
				g.drawString("发件人：", 0 + (wide ? 20 : 15), top + 8, 0x14);
			g.drawString("标  题：", 0 + (wide ? 20 : 15), top + 8 + UiConfig.lineHeight, 0x14);
			if (k != -1) {
				controller.buttonRects[k][0] = 0 + (wide ? 20 : 15);
				controller.buttonRects[k][1] = top + 8;
				controller.buttonRects[k][2] = GameScreen.getScreenWidth();
				controller.buttonRects[k++][3] = UiConfig.lineHeight;

				controller.buttonRects[k][0] = 0 + (wide ? 20 : 15);
				controller.buttonRects[k][1] = top + 8 + UiConfig.lineHeight;
				controller.buttonRects[k][2] = GameScreen.getScreenWidth();
				controller.buttonRects[k++][3] = UiConfig.lineHeight;
			}
			if (recipientName != null) {
				g.drawString(this.recipientName, 0 + (wide ? 20 : 15) + UiConfig.font.stringWidth("收件人："), top + 8, 0x14);
			}
			if (mailTitle != null) {
				// The title value lines up after the width of the recipient label, so both values
				// share one column.
				int x = 0 + (wide ? 20 : 15) + UiConfig.font.stringWidth("收件人：");
				g.setClip(x, top + 8 + UiConfig.lineHeight, (w - 10) - x, UiConfig.lineHeight);
				g.drawString(mailTitle, x, top + 8 + UiConfig.lineHeight, 0x14);
				g.setClip(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
			}
			// 内容框
			UiRenderer.drawPanel(0 + (wide ? 20 : 15), top + 8 + 2 * UiConfig.lineHeight, w - (wide ? 30 : 20) - 10, h - UiConfig.lineHeight * 5 + 3, g);
			if (k != -1) {
				controller.buttonRects[k][0] = 0 + (wide ? 20 : 15);
				controller.buttonRects[k][1] = top + 8 + 2 * UiConfig.lineHeight;
				controller.buttonRects[k][2] = w - (wide ? 30 : 20) - 10;
				controller.buttonRects[k++][3] = h - UiConfig.lineHeight * 5 + 3;
			}
			if (content != null) {
				// 信件说明
				g.setColor(0xEE);
				int x = 6;
				int y = 6;
				// The text area is the panel size minus 6 pixels of padding on each side.
				final int tw = w - (wide ? 30 : 20) - 10 - x - x;
				final int th = h - UiConfig.lineHeight * 5 + 3 - y - y;
				UiRenderer.drawScrollList(content, 0 + (wide ? 20 : 15) + x, top + 8 + 2 * UiConfig.lineHeight + y, tw, th, g);
			}
			// 附加物品
			g.drawString("附件：", 0 + (wide ? 20 : 15), GameScreen.getScreenHeight() - 6 - top - (wide ? 15 : 20) - UiConfig.lineHeight + 3, 0x14);
			UiRenderer.drawImageRegion(0 + (wide ? 20 : 15) + UiConfig.font.stringWidth("附件："), GameScreen.getScreenHeight() - 6 - top - (wide ? 15 : 20) - UiConfig.lineHeight + 8 , ImageCache.attachIcon, 0, 0, (wide ? 20 : 18), (wide ? 20 : 18), g); // 绘制边框

			if (k != -1) {
				controller.buttonRects[k][0] = 0 + (wide ? 20 : 15) + UiConfig.font.stringWidth("附件：");
				controller.buttonRects[k][1] = GameScreen.getScreenHeight() - 6 - top - (wide ? 15 : 20) - UiConfig.lineHeight + 8;
				controller.buttonRects[k][2] = (wide ? 20 : 18);
				controller.buttonRects[k++][3] = (wide ? 20 : 18);
			}

			// 附件格子
			final int sw = ImageCache.slotFrame.getWidth() >> 1;
			final int sh = ImageCache.slotFrame.getHeight();
			int x = w - (0 + (wide ? 20 : 15)) - sw * 5;
			int y = GameScreen.getScreenHeight() - 6 - top - (wide ? 15 : 20) - UiConfig.lineHeight + 3 ;
		
			for (int i = 0; i < 5; i++) {
				UiRenderer.drawImageRegion(x + sw * i, y, ImageCache.slotFrame, 0, 0, sw, sh, g); // 绘制背包格子

				if (this.attachments != null && i < attachments.length) {
					if (this.attachments[i] != null) {
						g.drawImage(this.attachments[i].image, x + sw * i + (sw >> 1), y + (sh >> 1), Graphics.HCENTER | Graphics.VCENTER);
						if (this.attachments[i].count > 0) {
							// 数量最多显示两位
							if (this.attachments[i].count > 9) {
								UiRenderer.drawImageRegion(x + sw * i + this.attachments[i].image.getWidth() - 10, y + this.attachments[i].image.getHeight() - ImageCache.digitIcons.getHeight(), ImageCache.digitIcons, 5 * (this.attachments[i].count / 10 % 10), 0, 5,
										ImageCache.digitIcons.getHeight(), g);
							}
							UiRenderer.drawImageRegion(x + sw * i + this.attachments[i].image.getWidth() - 5, y + this.attachments[i].image.getHeight() - ImageCache.digitIcons.getHeight(), ImageCache.digitIcons, 5 * (this.attachments[i].count % 10), 0, 5,
									ImageCache.digitIcons.getHeight(), g);
						}
					}
				}

				// 锁
				if (currentMail == null && i >= attachSlots - 1) {
					UiRenderer.drawImageRegion(x + sw * i + 2, y + 2, ImageCache.lockIcon, 0, 0, 14, 14, g);
				}

				if (k != -1) {
					// Slot rectangles start at index k, which is 4 here, so slot i lands in entry
					// i + 4.
					controller.buttonRects[k + i][0] = x + sw * i;
					controller.buttonRects[k + i][1] = y;
					controller.buttonRects[k + i][2] = sw;
					controller.buttonRects[k + i][3] = sh;
				}

			}

			// 金币
			g.drawString(attachGold + "金", 0 + (wide ? 20 : 15) + UiConfig.font.stringWidth("附件："), GameScreen.getScreenHeight() - 6 - top - (wide ? 15 : 20) + 3, 0x14);
			// 选中
			switch (cursor) {
			case 0:
				// Cursor 0 frames the gold icon; cursors 1 to 5 frame the slot at cursor - 1 and
				// show that item's name right-aligned.
				UiRenderer.drawMiniCorners(0 + (wide ? 20 : 15) + UiConfig.font.stringWidth("附件：") - 5, y, (wide ? 20 : 18), (wide ? 20 : 18), g);
				break;
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				UiRenderer.drawMiniCorners(x + sw * (cursor - 1) - 1, y - 1 , sw + 2, sh + 2, g);
				if (attachments[cursor - 1] != null)
					g.drawString(attachments[cursor - 1].spriteName, 0 + (wide ? 20 : 15) + (w - (wide ? 30 : 20) - 10), GameScreen.getScreenHeight() - 6 - top - (wide ? 15 : 20) + 3, 0x18);
				break;
			}
			// 输入框
			if (inputDialog != null) {
				if (inputDialog.isOpen())
					inputDialog.paint(g);
			}
			UiRenderer.drawNameTags("菜单", "返回", g);
			break;
		case 1:
			drawMailList(g);
			break;
		}

		// Drawn last so the loading overlay sits above either view.
		if (GameScreen.waitingReply) {
			UiRenderer.drawCenteredMessage(null, g);
		}
	}

	// 按键处理
	public final void keyPressed(int keyCode)
	{
		switch (viewState) {
		case 0:
			// Compose mode; an open input box takes every key before the waitingReply check.
			if (currentMail == null) {
				if (inputDialog != null && inputDialog.isOpen()) {
					inputDialog.keyPressed(keyCode);
					return;
				}
				if (GameScreen.waitingReply)
					return;
				switch (keyCode) {
				case -7:
					controller.setGameState((byte) 30);
					controller.releaseMailPanel();
					return;
				case -6: // 左
					// 发信的菜单
					controller.menu.show(
							new String[]
							{
									"(1)发送邮件", "(2)编辑内容", "(3)添加附件", "(4)移除附件"
							}, (byte) 18, false, true);
					return;
				case -5: // 确定
					// Confirm over gold opens the numeric input; over a slot it goes to item
					// selection by way of handleCommand(2).
					if (cursor == 0) {
						if (inputDialog == null)
							inputDialog = new InputBox();
						inputDialog.open("请输入数量", (byte) 6, true);
					} else {
						handleCommand(2);
					}
					return;
				case -3:
					if (cursor > 0) {
						cursor--;
					}
					return;
				case -4:
					// Right stops at attachSlots - 1; only at cursor 1 does a further press offer
					// the capacity purchase.
					if (cursor < attachSlots - 1) {
						cursor++;
					} else if (cursor == 1) {
						// 没有扩容道具时提示玩家购买
						controller.messageBox.show("温馨提示", "您需要先购买附件扩容道具才能使用此功能,立刻前往商城购买吗?", (byte) 29);
					}
					return;
				}
			} else if (!GameScreen.waitingReply) {
				handleDetailKey(keyCode);
				return;
			}
			break;
		case 1: // 列表
			handleListKey(keyCode);
			return;

		}
	}

	// 内容处理 -5/-6[菜单] -7[返回] -3[左] -4[右]
	private void handleDetailKey(int keyCode)
	{
		switch (keyCode) {
		case -7: // 返回
			// Returning to the list clears currentMail, so the next draw of view 0 would be in
			// compose mode.
			viewState = 1;
			controller.buttonRects = null;
			currentMail = null;
			return;
		case -6:
		case -5: // 菜单
			controller.menu.show(
					new String[]
					{
							"(1)回复", "(2)提取附件", "(3)删除"
					}, (byte) 48, false, false);
			return;
		case -3:
			if (cursor > 0)
				cursor--;
			break;
		case -4:
			// In read mode all five slots are reachable, unlike compose, which is limited by
			// attachSlots.
			if (cursor < 5)
				cursor++;
			break;
		}
	}

	// 信件菜单命令 0[回复] 1[提取附件] 2[删除]
	public final void handleDetailCommand(int cmd)
	{
		final Message msg;
		switch (cmd) {
		case 0: // 回复
			// System mails are answered through the GM input form, and the mail screen is closed.
			if (currentMail.isSystemMail()) {
				controller.gameLogic.inputForm.setMode("呼叫GM", (byte) 7, null);
				controller.setGameState((byte) 30);
				controller.releaseMailPanel();
				return;
			}
			if (currentMail.senderId == 0) {
				controller.messageBox.show(null, "无法回复此邮件:系统找不到相应发件人.", (byte) 11);
				return;
			}
			String[] recipient = new String[3];
			recipient[0] = recipientName;
			recipient[1] = "回复:" + mailTitle;
			recipient[2] = Long.toString(currentMail.senderId);

			// Reply is built as name, "回复:" plus title, and sender id text, matching the element
			// order initCompose expects.
			initCompose(recipient);
			currentMail = null;
			break;
		case 2: // 删除
			// Order matters: the delete request uses mails[selectedMail] through the list handler,
			// and only after that does the view return to the list.
			this.handleListKey(Canvas.KEY_POUND);
			handleDetailKey(-7);
			break;
		case 1: // 提取附件 0提取金钱 1 - 5提取物品
			switch (cursor) {
			case 0: // 提取金钱
				if (attachGold <= 0) {
					controller.messageBox.show(null, "可提取的金钱数为0!", (byte) 19);
					break;
				}
				if (currentMail != null) {
					msg = GameClientBase.newPacket(10811);
					msg.writeLong(currentMail.mailId); // 邮件ID
					// Extraction type byte 0 takes gold and sends the amount; type 1, below, takes
					// one item by its id.
					msg.writeByte((byte) 0);
					msg.writeLong(attachGold); // 金钱 long
					controller.gameLogic.sendPacket(msg);
				}
				break;
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				if (currentMail != null && attachments[cursor - 1] != null) {
					msg = GameClientBase.newPacket(10811);
					msg.writeLong(currentMail.mailId); // 邮件ID
					msg.writeByte((byte) 1);
					msg.writeLong(attachments[cursor - 1].spriteId); // 道具ID long
					controller.gameLogic.sendPacket(msg);
					// The reply clears the slot under the cursor, so keys wait for it.
					GameScreen.waitingReply = true;
				} else
					controller.messageBox.show(null, "需要先选中对应物品!", (byte) 11);
				break;
			}
			break;
		}
	}

	public final void handlePointer(int x, int y)
	{
		if (inputDialog != null) {
			if (inputDialog.isOpen()) {
				inputDialog.pointerPressed(x, y);
				return;
			}
		}

		switch (viewState) {
		case 0:
			if (GameScreen.waitingReply)
				return;
			for (int i = 0; controller.buttonRects != null && i < controller.buttonRects.length; i++) {
				if (UiRenderer.isInsideRect(x, y, controller.buttonRects[i][0], controller.buttonRects[i][1], controller.buttonRects[i][2], controller.buttonRects[i][3])) {
					// Entries 0 to 2 (name, title, content) open the content editor, but only when
					// composing.
					if (i < 3) {
						if (currentMail == null) {
							String[] playerInfo =
							{
									recipientName, Long.toString(recipientId), mailTitle
							};
							controller.gameLogic.inputForm.setMode("邮件内容", (byte) 6, playerInfo);
						}
					} else {
						// Subtracting 3 maps entry 3 to cursor 0 (gold) and the slot entries to
						// cursors 1 to 5.
						i = i - 3;
						if (cursor == i) {
							// Tapping the position already selected acts as confirm through the
							// screen's key handling.
							controller.keyPressed(-5);
							return;
						} else {
							// When composing, positions at attachSlots or beyond show the purchase
							// prompt instead of moving the cursor.
							if (currentMail == null && i >= attachSlots) { // 无附件扩容
								controller.messageBox.show("温馨提示", "您需要先购买附件扩容道具才能使用此功能,立刻前往商城购买吗?", (byte) 29);
								return;
							}
							cursor = i;
						}
					}
					break;
				} // if
			} // for
			break;
		case 1:
			// The two fixed button areas map to view and delete, which in the list view are sent
			// on to handleListKey.
			if (UiRenderer.isInsideRect(x, y, UiConfig.buttonBounds[0][0], UiConfig.buttonBounds[0][1], UiConfig.buttonBounds[0][2], UiConfig.buttonBounds[0][3])) {
				// 查看信件
				keyPressed(Canvas.KEY_STAR);
				return;
			} else if (UiRenderer.isInsideRect(x, y, UiConfig.buttonBounds[2][0], UiConfig.buttonBounds[2][1], UiConfig.buttonBounds[2][2], UiConfig.buttonBounds[2][3])) {
				// 删除信件
				keyPressed(Canvas.KEY_POUND);
				return;
			}

			for (int i = 0; controller.buttonRects != null && i < controller.buttonRects.length; i++) {
				if (UiRenderer.isInsideRect(x, y, controller.buttonRects[i][0], controller.buttonRects[i][1], controller.buttonRects[i][2], controller.buttonRects[i][3])) {
					// buttonRects index i is the on-screen row, so i - scrollOffset is how many up or
					// down presses reach it. Tapping the row that is already selected opens the
					// menu instead.
					int deltaRows = i - scrollOffset;
					if (deltaRows < 0) {
						for (int j = 0; j < -deltaRows; j++)
							controller.keyPressed(-1);
					} else if (deltaRows > 0) {
						for (int j = 0; j < deltaRows; j++)
							controller.keyPressed(-2);
					} else
						controller.keyPressed(-5);
					return;
				}
			}
			break;
		}

	}
}
