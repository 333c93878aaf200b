/*
 * Runs the mentor and apprentice screen: it turns server replies into message-box notices, builds
 * the member list from a reply, and paints three views. The views are a six-topic help menu, a
 * scrollable help page, and the member list with a cursor. Menu choices on the list become
 * outgoing packets, chat input or teleport requests through the shared GameScreen controller.
 * Touch hit boxes live in controller.buttonRects, which the paint methods fill and the pointer
 * handlers read, so a paint has to run before a tap is handled. The static GameScreen.waitingReply
 * flag blocks list input from a view request until onMemberListReceived clears it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import cn.jalbevik.mgup.client.GameClientBase;
import cn.jalbevik.mgup.client.Message;
import cn.jalbevik.spacetime.control.GameScreen;

public final class MentorScreen {
	/**
	 * Singleton taken once at construction; every notice, state change, menu and hit-box array
	 * goes through it.
	 */
	private GameScreen controller = GameScreen.getInstance();
	private boolean bigScreen = GameScreen.bigScreen;
	/**
	 * The order must match the six content branches in onHelpKey, because selectedIndex indexes
	 * both.
	 */
	private String[] menuItems = new String[] { "1、师徒的利益", "2、经验的获得", "3、做师父的条件", "4、做徒弟的条件", "5、师徒关系的正常脱离", "6、师徒关系的提前脱离" };
	private int selectedIndex;
	/**
	 * Wrapped lines of the confirmed help topic, null until a topic is confirmed; the detail
	 * painter and the down key both check for null.
	 */
	private String[] helpLines;
	private int scrollOffset;
	private int subOffset;
	/**
	 * -1 means not yet measured; paintHelpDetail measures it once from the screen height and keeps
	 * it.
	 */
	private int pageSize;
	/**
	 * Mentor entries come first, then apprentices; a slot is null only between a removal reply
	 * clearing it and compactMembers.
	 */
	private ChatRecord[] members;
	/**
	 * selectedMember and memberScrollOffset follow the same cursor and page-row scheme as
	 * scrollOffset and subOffset.
	 */
	private int selectedMember;
	private int memberScrollOffset;
	private int memberPageSize;
	/**
	 * level is drawn as digit images beside the "积分" label, and stars as text with "星".
	 */
	private int level;
	private byte stars;

	public MentorScreen() {
		this.selectedIndex = 0;
		this.helpLines = null;
		this.scrollOffset = 0;
		this.subOffset = 0;
		// Both page sizes start at the -1 sentinel so the first paint measures them; stars keeps
		// its default of zero.
		this.pageSize = -1;
		this.members = null;
		this.selectedMember = 0;
		this.memberScrollOffset = 0;
		this.memberPageSize = -1;
		this.level = 0;
	}

	/**
	 * Reads one result code and shows its notice; an unknown code shows nothing.
	 * controller.mentorPanel is dropped on every path.
	 */
	public final void onApplyMasterResult(final Message response) {
		final byte result;
		if ((result = response.readByte()) == 0) {
			this.controller.messageBox.show(null, "这个师傅已经不在线", (byte) 11);
		} else if (result == 1) {
			this.controller.messageBox.show(null, "您已经有师傅了", (byte) 11);
		} else if (result == 2) {
			this.controller.messageBox.show(null, "他已经是您徒弟了", (byte) 11);
		} else if (result == 3) {
			this.controller.messageBox.show(null, "申请拜师成功", (byte) 19);
		} else if (result == 11) {
			this.controller.messageBox.show(null, "对方与您的等级差必须大于10级,拜师失败", (byte) 19);
		}
		this.controller.mentorPanel = null;
	}

	/**
	 * Same pattern for the recruit reply; here code 2 is success and 9 is the level-gap refusal.
	 */
	public final void onRecruitApprenticeResult(final Message response) {
		final byte result;
		if ((result = response.readByte()) == 0) {
			this.controller.messageBox.show(null, "收徒失败:对方不在线.", (byte) 11);
		} else if (result == 1) {
			this.controller.messageBox.show(null, "收徒失败:对方已经有师傅了.", (byte) 11);
		} else if (result == 2) {
			this.controller.messageBox.show(null, "申请收徒成功!", (byte) 19);
		} else if (result == 9) {
			this.controller.messageBox.show(null, "收徒失败:对方与您的等级差必须大于10级.", (byte) 19);
		}
		this.controller.mentorPanel = null;
	}

	/**
	 * Codes 5 to 8 are handled here; any other code only drops mentorPanel.
	 */
	public final void onApprenticeRequestResult(final Message response) {
		final byte result;
		if ((result = response.readByte()) == 5) {
			this.controller.messageBox.show(null, "申请者已经有师傅了！", (byte) 11);
		} else if (result == 6) {
			this.controller.messageBox.show(null, "您已经是他的徒弟！", (byte) 11);
		} else if (result == 7) {
			this.controller.messageBox.show(null, "操作失败，建立关系异常！", (byte) 11);
		} else if (result == 8) {
			this.controller.messageBox.show(null, "收徒成功！", (byte) 19);
		}
		this.controller.mentorPanel = null;
	}

	/**
	 * The string is read before branching, so it is consumed even when the code is neither 9 nor
	 * 10; only the notice style differs between those two codes.
	 */
	public final void onChatNoticeResult(final Message response) {
		final byte result = response.readByte();
		final String message = response.readString();
		if (result == 9) {
			this.controller.messageBox.show(null, message, (byte) 19);
		} else if (result == 10) {
			this.controller.messageBox.show(null, message, (byte) 11);
		}
		this.controller.mentorPanel = null;
	}

	/**
	 * Code 5 is the success notice, and codes 3, 4 and 6 are refusals or errors.
	 */
	public final void onWorshipResult(final Message response) {
		final byte result;
		if ((result = response.readByte()) == 3) {
			this.controller.messageBox.show(null, "您已经是他徒弟了", (byte) 11);
		} else if (result == 4) {
			this.controller.messageBox.show(null, "他已经有师傅了", (byte) 19);
		} else if (result == 5) {
			this.controller.messageBox.show(null, "拜师成功", (byte) 11);
		} else if (result == 6) {
			this.controller.messageBox.show(null, "操作失败，建立关系异常", (byte) 11);
		}
		this.controller.mentorPanel = null;
	}

	/**
	 * Like onChatNoticeResult but for codes 7 and 8; the server text is shown unchanged.
	 */
	public final void onNoticeResult(final Message response) {
		final byte result = response.readByte();
		final String information = response.readString();
		if (result == 7) {
			this.controller.messageBox.show(null, information, (byte) 19);
		} else if (result == 8) {
			this.controller.messageBox.show(null, information, (byte) 11);
		}
		this.controller.mentorPanel = null;
	}

	/**
	 * Expected layout: stars byte, level int, a byte mentor count with entries, then a short
	 * apprentice count with entries. Each entry is a long, a long role id, a name and a boolean.
	 * Entries gather in a Vector and are copied into a fixed array.
	 */
	public final void onMemberListReceived(final Message message) {
		final Vector tempMembers = new Vector();
		this.stars = message.readByte();
		this.level = message.readInt();
		// A negative count byte makes the loop run zero times.
		final byte mentorCount = message.readByte();
		for (int i = 0; i < mentorCount; ++i) {
			final ChatRecord member = new ChatRecord(this);
			// The first long of each entry is read and dropped; it still has to be consumed
			// so roleId, name and read line up with the stream.
			message.readLong();
			member.roleId = message.readLong();
			member.name = message.readString();
			member.read = message.readBoolean();
			member.relation = "师傅";
			tempMembers.addElement(member);
		}
		// Apprentices are counted with a short, unlike mentors, so the two loops read different
		// widths.
		final short apprenticeCount = message.readShort();
		for (int i = 0; i < apprenticeCount; ++i) {
			final ChatRecord member = new ChatRecord(this);
			message.readLong();
			member.roleId = message.readLong();
			member.name = message.readString();
			member.read = message.readBoolean();
			member.relation = "徒弟";
			tempMembers.addElement(member);
		}
		this.members = new ChatRecord[tempMembers.size()];
		for (int j = 0; j < this.members.length; ++j) {
			this.members[j] = (ChatRecord) tempMembers.elementAt(j);
		}
		// Clearing the flag re-enables onMemberKey and onMemberPointer, which return early while
		// it is set.
		GameScreen.waitingReply = false;
	}

	/**
	 * Only code 1 carries a role id. The first matching slot is nulled and then removed by
	 * compaction. Unlike the request handlers above, mentorPanel is not dropped here.
	 */
	public final void onLeaveMasterResult(final Message response) {
		final byte result;
		if ((result = response.readByte()) == 0) {
			this.controller.messageBox.show(null, "没有任何师傅", (byte) 11);
		} else if (result == 1) {
			final long targetId = response.readLong();
			for (int i = 0; this.members != null && i < this.members.length; ++i) {
				if (this.members[i] != null
						&& this.members[i].roleId == targetId) {
					this.members[i] = null;
					break;
				}
			}
			this.controller.messageBox.show(null, "脱离师傅成功", (byte) 11);
			// Clearing buttonRects makes the next paintMemberList rebuild them sized to the shorter
			// list.
			this.members = compactMembers(this.members);
			// The last row removed leaves the cursor past the end, so it steps back onto the new
			// last row.
			if (this.selectedMember > 0 && this.selectedMember >= this.members.length) {
				// Example: three members with row 2 selected; after removal the length is 2, so
				// the selection moves to 1 and memberScrollOffset drops by one if above zero.
				--this.selectedMember;
				if (this.memberScrollOffset > 0) {
					--this.memberScrollOffset;
				}
			}
			this.controller.buttonRects = null;
		} else if (result == 2) {
			this.controller.messageBox.show(null, "脱离失败", (byte) 11);
		}
	}

	/**
	 * Mirrors onLeaveMasterResult for removing an apprentice, with the same cursor and hit-box
	 * handling after compaction.
	 */
	public final void onRemoveApprenticeResult(final Message response) {
		final byte result;
		if ((result = response.readByte()) == 0) {
			this.controller.messageBox.show(null, "该徒弟不存在", (byte) 11);
		} else if (result == 1) {
			final long targetId = response.readLong();
			for (int i = 0; this.members != null && i < this.members.length; ++i) {
				if (this.members[i] != null
						&& this.members[i].roleId == targetId) {
					this.members[i] = null;
					break;
				}
			}
			this.controller.messageBox.show(null, "清理门户成功", (byte) 11);
			this.members = compactMembers(this.members);
			if (this.selectedMember > 0 && this.selectedMember >= this.members.length) {
				--this.selectedMember;
				if (this.memberScrollOffset > 0) {
					--this.memberScrollOffset;
				}
			}
			this.controller.buttonRects = null;
		} else if (result == 2) {
			this.controller.messageBox.show(null, "清理门户失败", (byte) 11);
		}
	}

	private static ChatRecord[] compactMembers(
			final ChatRecord[] originalMembers) {
		// Expects exactly one null slot, the one the caller just cleared; the result is always one
		// entry shorter than the input. For 4 members with slot 2 nulled, slots 0, 1 and 3 move to
		// indexes 0, 1 and 2. A screen whose list never came (申请脱离 closes the screen before its
		// reply) has nothing to compact.
		if (originalMembers == null) {
			return null;
		}
		final ChatRecord[] newMembers = new ChatRecord[originalMembers.length - 1];
		int index = 0;
		for (int i = 0; i < originalMembers.length; ++i) {
			if (originalMembers[i] != null) {
				newMembers[index] = originalMembers[i];
				++index;
			}
		}
		return newMembers;
	}

	/**
	 * The background is tiled between the title bar and the soft-key strip, which is softKeyImage
	 * height plus 6. Rows advance by lineHeight - 3 while boxes are lineHeight - 2 tall, so
	 * neighbouring boxes overlap by one pixel. With lineHeight 20 a row at y has a box down to y +
	 * 18 and the next row starts at y + 17.
	 */
	public final void paintHelpMenu(final Graphics graphics) {
		graphics.setColor(5995907);
		graphics.fillRect(0, 0, GameScreen.getScreenWidth(),
				GameScreen.getScreenHeight());
		UiRenderer.drawLabelWithIcon("帮助", 0, 0, graphics);
		final int startY = 0 + ImageCache.titleBar.getHeight();
		final int panelWidth = GameScreen.getScreenWidth();
		UiRenderer.drawTiledImage(0, startY, panelWidth, GameScreen
				.getScreenHeight()
				- startY - (ImageCache.softKeyImage.getHeight() + 6),
				ImageCache.background, 0, 0, ImageCache.background.getWidth(),
				ImageCache.background.getHeight(), graphics);
		boolean needInitHitBoxes = false;
		// Boxes are built on the first paint with pointer events and reused until buttonRects is
		// set back to null.
		if (this.controller.buttonRects == null && GameScreen.pointerEventsSupported) {
			// One box per help topic, each stored as x, y, width, height.
			this.controller.buttonRects = new int[this.menuItems.length][4];
			needInitHitBoxes = true;
		}
		int currentY = startY + 12;
		for (int i = 0; i < this.menuItems.length; ++i) {
			if (i == this.selectedIndex) {
				UiRenderer.drawPanel(21, currentY, panelWidth - 30,
						UiConfig.lineHeight - 2, graphics);
				UiRenderer.drawCursor(6, currentY + 3, graphics);
			}
			if (needInitHitBoxes) {
				this.controller.buttonRects[i][0] = 21;
				this.controller.buttonRects[i][1] = currentY;
				this.controller.buttonRects[i][2] = panelWidth - 30;
				this.controller.buttonRects[i][3] = UiConfig.lineHeight - 2;
			}
			graphics.setColor(0);
			// Anchor 20 is TOP|LEFT in MIDP Graphics; 24, used for right-hand columns elsewhere,
			// is TOP|RIGHT.
			graphics.drawString(this.menuItems[i], 21 + 2, currentY, 20);
			currentY += UiConfig.lineHeight - 3;
		}
		UiRenderer.drawNameTags("确定", "返回", graphics);
	}

	/**
	 * Reads the boxes built by paintHelpMenu. Where boxes overlap, the earlier row wins because
	 * the loop stops at the first hit. A tap on the selected row confirms it; a tap elsewhere only
	 * moves the selection.
	 */
	public final void onHelpPointer(final int x, final int y) {
		for (int i = 0; i < this.controller.buttonRects.length; ++i) {
			if (UiRenderer.isInsideRect(x, y, this.controller.buttonRects[i][0],
					this.controller.buttonRects[i][1],
					this.controller.buttonRects[i][2],
					this.controller.buttonRects[i][3])) {
				if (this.selectedIndex == i) {
					this.onHelpKey(-6);
				} else {
					this.selectedIndex = i;
				}
				break;
			}
		}
	}

	/**
	 * Keys -6 and -5 confirm the topic, -1 and -2 move within 0 to 5 without wrapping, and -7
	 * switches to state 52 and puts the selection back to the first topic.
	 */
	public final void onHelpKey(final int key) {
		switch (key) {
		case -6:
		case -5: {
			String content = null;
			if (this.selectedIndex == 0) {
				content = "师父可以收获到所有徒弟（包括徒子徒孙等都算，依次类推）经验值总和的一定比例分成；每收一个徒弟（包括徒子徒孙等都算，依次类推），师父增加1个积分，师父通过积分的增加，来增长自己的“爵位”；师父爵位越高，分成的比例越高。";
			} else if (this.selectedIndex == 1) {
				content = "师父在第二天的第一次上线时可以获得自上一次之后的所有经验值，每天只获取一次。我们排斥不劳而获，师父能分到的经验值和师父自己杀怪所得经验值相关，如果师父本次没杀任何怪，则分得的经验值为零。";
			} else if (this.selectedIndex == 2) {
				content = "自己等级必须比徒弟高10级以上；当自己是别人徒弟时，自己也可以收徒；门下徒弟数无上限；不能收同一手机下的其他账号和角色为徒弟。我们提倡帮助新手，当收的徒弟是15级以上的，从该徒弟处获取的经验为正常的1/4。";
			} else if (this.selectedIndex == 3) {
				content = "必须比师父等级低10级以上；必须是50级以下；可以从别的师门下判师或出师，重新投入别人门下；当自己是别人师父时，自己还可以拜师；最多拜师3次；同一手机下的所有账号和角色，不能有同一手机下的师父。";
			} else if (this.selectedIndex == 4) {
				content = "徒弟等级等于或者超过师父等级；徒弟等级到达50级；徒弟为四星。";
			} else if (this.selectedIndex == 5) {
				content = "友善情况下，可以由徒弟申请脱离、师父同意后，两者脱离关系。脱离后，师父不再领取分成；非友善情况下，即徒弟强制叛师，徒弟会受到一次性严惩。";
			}
			// The wrap width of screen width minus 18 leaves room for the 8-pixel left margin in
			// paintHelpDetail and the 8-pixel scroll thumb at the right edge.
			this.helpLines = UiRenderer.wrapText(content, GameScreen
					.getScreenWidth()
					- 18, UiConfig.font);
			this.controller.setGameState((byte) 64);
			break;
		}
		case -1: {
			if (this.selectedIndex > 0) {
				--this.selectedIndex;
				break;
			}
			break;
		}
		case -2: {
			if (this.selectedIndex < this.menuItems.length - 1) {
				++this.selectedIndex;
				break;
			}
			break;
		}
		case -7: {
			this.controller.setGameState((byte) 52);
			this.selectedIndex = 0;
			break;
		}
		}
	}

	/**
	 * Lines are drawn from scrollOffset - subOffset, one page at a time.
	 */
	public final void paintHelpDetail(final Graphics graphics) {
		graphics.setColor(5995907);
		graphics.fillRect(0, 0, GameScreen.getScreenWidth(),
				GameScreen.getScreenHeight());
		UiRenderer.drawLabelWithIcon("帮助", 0, 0, graphics);
		final int startY = 0 + ImageCache.titleBar.getHeight();
		final int panelWidth = GameScreen.getScreenWidth();
		final int panelHeight = GameScreen.getScreenHeight()
				- startY - (ImageCache.softKeyImage.getHeight() + 6);
		UiRenderer.drawTiledImage(0, startY, panelWidth, panelHeight,
				ImageCache.background, 0, 0, ImageCache.background.getWidth(),
				ImageCache.background.getHeight(), graphics);
		int currentY = startY + 12;
		if (this.pageSize == -1) {
			// Example: height 320, title bar 30 and soft key 20 give currentY 42 and (320 - 42 -
			// 26) / 19 = 13 lines per page when lineHeight is 20.
			this.pageSize = (GameScreen.getScreenHeight()
					- currentY - (ImageCache.softKeyImage.getHeight() + 6))
					/ (UiConfig.lineHeight - 1);
		}
		final int startIndex = Math.max(0, this.scrollOffset - this.subOffset);
		graphics.setColor(0);
		for (int i = startIndex; i < startIndex + this.pageSize
				&& this.helpLines != null && i < this.helpLines.length; ++i) {
			graphics.drawString(this.helpLines[i], 8, currentY, 20);
			currentY += UiConfig.lineHeight - 2;
		}
		// The thumb appears only when the text is longer than one page, and its position follows
		// the cursor line.
		if (this.helpLines != null && this.pageSize < this.helpLines.length) {
			UiRenderer.drawScrollThumb(0 + panelWidth - 8, ImageCache.titleBar
					.getHeight()
					+ 8, 7, panelHeight - 17, this.scrollOffset,
					this.helpLines.length, graphics);
		}
		UiRenderer.drawNameTags(null, "返回", graphics);
	}

	public final void onHelpDetailKey(final int key) {
		switch (key) {
		case -1: {
			if (this.scrollOffset > 0) {
				--this.scrollOffset;
				if (this.subOffset > 0) {
					--this.subOffset;
				}
				break;
			}
			break;
		}
		case -2: {
			if (this.helpLines != null
					&& this.scrollOffset < this.helpLines.length - 1) {
				++this.scrollOffset;
				if (this.subOffset < this.pageSize - 1) {
					++this.subOffset;
				}
				break;
			}
			break;
		}
		case -7: {
			this.controller.setGameState((byte) 63);
			this.scrollOffset = 0;
			break;
		}
		}
	}

	/**
	 * The header band is two text lines tall and shows the player name, level digits and the
	 * right-aligned star count. Below it sit a column-heading row and the member rows.
	 * memberPageSize is measured once, below the heading row.
	 */
	public final void paintMemberList(final Graphics graphics) {
		graphics.setColor(5995907);
		graphics.fillRect(0, 0, GameScreen.getScreenWidth(),
				GameScreen.getScreenHeight());
		final int panelWidth = GameScreen.getScreenWidth();
		final int y = 0;
		final int panelHeight = (UiConfig.lineHeight - 3) * 2;
		UiRenderer.drawTiledImage(0, y, panelWidth, panelHeight, ImageCache.topBar,
				0, 0, ImageCache.topBar.getWidth(), ImageCache.topBar.getHeight(),
				graphics);
		graphics.setColor(592137);
		graphics.drawString("昵称", 0 + 10, y + 1, 20);
		graphics.drawString("积分", 0 + 10, y + UiConfig.lineHeight - 5, 20);
		graphics.setColor(1326079);
		graphics.drawString(this.controller.player.name, 0 + 10
				+ UiConfig.font.stringWidth("昵称") + 5, y + 1, 20);
		// bigScreen is copied from GameScreen.bigScreen when this screen is created, and it
		// picks the digit image set.
		UiRenderer.drawNumberImages(this.level, 0 + 10
				+ UiConfig.font.stringWidth("积分") + 5, y + UiConfig.lineHeight
				- 1, ImageCache.numberImages,
				this.bigScreen ? 8 : 6, graphics, 20);
		graphics.drawString(String.valueOf(this.stars) + "星", panelWidth - 20,
				y + UiConfig.lineHeight - 5, 24);
		final int startY = y + panelHeight;
		final int listHeight = GameScreen.getScreenHeight()
				- startY - (ImageCache.softKeyImage.getHeight() + 6);
		UiRenderer.drawTiledImage(0, startY, panelWidth, listHeight,
				ImageCache.background, 0, 0, ImageCache.background.getWidth(),
				ImageCache.background.getHeight(), graphics);
		int currentY = startY + 12;
		graphics.setColor(592137);
		graphics.drawString("昵称", 21 + 5, currentY, 20);
		graphics.drawString("关系", panelWidth - 20, currentY, 24);
		currentY += UiConfig.lineHeight - 3;
		if (this.memberPageSize == -1) {
			this.memberPageSize = (GameScreen.getScreenHeight()
					- currentY - (ImageCache.softKeyImage.getHeight() + 6))
					/ (UiConfig.lineHeight - 1);
		}
		// Same scheme as the help page: the first row drawn is the selected index minus its page
		// row.
		final int startIndex = Math.max(0, this.selectedMember
				- this.memberScrollOffset);
		// Boxes are filled only while buttonRects is null. They hold the rows visible at that paint,
		// indexed by member index, and entries for rows not drawn then stay zero.
		boolean needInitHitBoxes = false;
		if (this.controller.buttonRects == null && GameScreen.pointerEventsSupported
				&& this.members != null) {
			this.controller.buttonRects = new int[this.members.length][4];
			needInitHitBoxes = true;
		}
		// Null slots are skipped without advancing currentY, so no gap is drawn for them.
		for (int i = startIndex; i < startIndex + this.memberPageSize
				&& this.members != null && i < this.members.length; ++i) {
			if (this.members[i] != null) {
				if (i == this.selectedMember) {
					UiRenderer.drawPanel(21, currentY, panelWidth - 30,
							UiConfig.lineHeight - 2, graphics);
					UiRenderer.drawCursor(6, currentY + 3, graphics);
				}
				if (needInitHitBoxes) {
					this.controller.buttonRects[i][0] = 21;
					this.controller.buttonRects[i][1] = currentY;
					this.controller.buttonRects[i][2] = panelWidth - 30;
					this.controller.buttonRects[i][3] = UiConfig.lineHeight - 2;
				}
				// Entries with read set use one fixed color, all others use UiConfig.colors[6].
				graphics.setColor(this.members[i].read ? 6099336
						: UiConfig.colors[6]);
				graphics.drawString(this.members[i].name, 21 + 5, currentY, 20);
				graphics.drawString(this.members[i].relation, panelWidth - 20,
						currentY, 24);
				currentY += UiConfig.lineHeight - 3;
			}
		}
		// The thumb follows selectedMember over the whole list, not the first row drawn.
		if (this.members != null && this.memberPageSize < this.members.length) {
			UiRenderer.drawScrollThumb(0 + panelWidth - 8,
					(UiConfig.lineHeight - 5) * 2 + 8, 7,
					listHeight - 17, this.selectedMember, this.members.length,
					graphics);
		}
		// The left label reads "菜单" when a non-null entry is found and "帮助" when the list is empty
		// or absent, matching what the confirm keys do in onMemberKey.
		if (this.members != null && this.members.length > 0) {
			for (int j = 0; j < this.members.length; ++j) {
				if (this.members[j] != null) {
					UiRenderer.drawNameTags("菜单", "返回", graphics);
					break;
				}
				UiRenderer.drawNameTags("帮助", "返回", graphics);
			}
		} else {
			UiRenderer.drawNameTags("帮助", "返回", graphics);
		}
		// While a view request is pending, a centered overlay is drawn over the list.
		if (GameScreen.waitingReply) {
			UiRenderer.drawCenteredMessage(null, graphics);
		}
	}

	/**
	 * Taps become key presses through GameScreen.keyPressed. The tapped index is compared with
	 * memberScrollOffset: lower sends that many -1 presses, higher sends -2 presses, and equal
	 * sends -5. Example: memberScrollOffset 1 and a tap on row 3 send two -2 presses.
	 */
	public final void onMemberPointer(final int x, final int y) {
		if (GameScreen.waitingReply) {
			return;
		}
		for (int i = 0; i < this.controller.buttonRects.length; ++i) {
			if (UiRenderer.isInsideRect(x, y, this.controller.buttonRects[i][0],
					this.controller.buttonRects[i][1],
					this.controller.buttonRects[i][2],
					this.controller.buttonRects[i][3])) {
				final int oldSelected = this.memberScrollOffset;
				if (i < oldSelected) {
					for (int move = 0; move < oldSelected - i; ++move) {
						GameScreen.getInstance().keyPressed(-1);
					}
				} else if (i > oldSelected) {
					for (int move = 0; move < i - oldSelected; ++move) {
						GameScreen.getInstance().keyPressed(-2);
					}
				} else {
					GameScreen.getInstance().keyPressed(-5);
				}
				break;
			}
		}
	}

	/**
	 * itemIndex is the position in mentorItems.
	 */
	public final void onMentorMenuAction(final int itemIndex) {
		switch (itemIndex) {
		case 0: {
			if (this.members[this.selectedMember] != null) {
				final Message viewRequest = GameClientBase.newPacket(10443);
				viewRequest.writeLong(this.members[this.selectedMember].roleId);
				// Packet 10443 carries the selected role id. resetState sets state 30, and state
				// 48 set right after it is the one that remains.
				GameScreen.getInstance().gameLogic.sendPacket(viewRequest);
				// Member keys and taps stay blocked until waitingReply is cleared again.
				GameScreen.waitingReply = true;
				this.resetState();
				GameScreen.getInstance().setGameState((byte) 48);
				break;
			}
			break;
		}
		case 1: {
			if (this.members[this.selectedMember] != null) {
				// Chat parameters are "2", the role id as text and the member name, passed to the
				// input form with mode byte 8.
				final String[] chatParams = new String[3];
				chatParams[0] = Integer.toString(2);
				chatParams[1] = String
						.valueOf(this.members[this.selectedMember].roleId);
				chatParams[2] = this.members[this.selectedMember].name;
				GameScreen.getInstance().gameLogic.inputForm.setMode("聊天模式", (byte) 8, chatParams);
				break;
			}
			break;
		}
		case 2: {
			// Packet 10426 carries the selected role id; the screen state does not change.
			final Message teamRequest = GameClientBase.newPacket(10426);
			teamRequest.writeLong(this.members[this.selectedMember].roleId);
			GameScreen.getInstance().gameLogic.sendPacket(teamRequest);
			break;
		}
		case 3: {
			final Message leaveRequest = GameClientBase.newPacket(10449);
			// Both leave requests use packet 10449, and the byte is the only difference: 1 for the
			// request, which also leaves the screen, and 0 for the forced leave, which keeps it
			// open.
			leaveRequest.writeByte((byte) 1);
			GameScreen.getInstance().gameLogic.sendPacket(leaveRequest);
			this.resetState();
			break;
		}
		case 4: {
			final Message forceLeaveRequest = GameClientBase.newPacket(10449);
			forceLeaveRequest.writeByte((byte) 0);
			GameScreen.getInstance().gameLogic.sendPacket(forceLeaveRequest);
			break;
		}
		case 6: {
			if (this.members[this.selectedMember] != null) {
				this.controller
						.requestTeleport(this.members[this.selectedMember].roleId);
				break;
			}
			break;
		}
		case 5: {
			this.controller.setGameState((byte) 63);
			break;
		}
		}
	}

	/**
	 * itemIndex is the position in apprenticeItems. View, chat and team work as in
	 * onMentorMenuAction.
	 */
	public final void onApprenticeMenuAction(final int itemIndex) {
		switch (itemIndex) {
		case 0: {
			if (this.members[this.selectedMember] != null) {
				final Message viewRequest = GameClientBase.newPacket(10443);
				viewRequest.writeLong(this.members[this.selectedMember].roleId);
				GameScreen.getInstance().gameLogic.sendPacket(viewRequest);
				GameScreen.waitingReply = true;
				this.resetState();
				GameScreen.getInstance().setGameState((byte) 48);
				break;
			}
			break;
		}
		case 1: {
			if (this.members[this.selectedMember] != null) {
				final String[] chatParams = new String[3];
				chatParams[0] = Integer.toString(2);
				chatParams[1] = String
						.valueOf(this.members[this.selectedMember].roleId);
				chatParams[2] = this.members[this.selectedMember].name;
				GameScreen.getInstance().gameLogic.inputForm.setMode("聊天模式", (byte) 8, chatParams);
				break;
			}
			break;
		}
		case 2: {
			final Message teamRequest = GameClientBase.newPacket(10426);
			teamRequest.writeLong(this.members[this.selectedMember].roleId);
			GameScreen.getInstance().gameLogic.sendPacket(teamRequest);
			break;
		}
		case 3: {
			// Packet 10450 carries the selected apprentice's role id; the list changes only when
			// onRemoveApprenticeResult handles the reply.
			final Message recruitRequest = GameClientBase.newPacket(10450);
			recruitRequest.writeLong(this.members[this.selectedMember].roleId);
			GameScreen.getInstance().gameLogic.sendPacket(recruitRequest);
			break;
		}
		case 5: {
			if (this.members[this.selectedMember] != null) {
				this.controller
						.requestTeleport(this.members[this.selectedMember].roleId);
				break;
			}
			break;
		}
		case 4: {
			this.controller.setGameState((byte) 63);
			break;
		}
		}
	}

	/**
	 * Ignored while waitingReply is set.
	 */
	public final void onMemberKey(final int key) {
		if (GameScreen.waitingReply) {
			return;
		}
		switch (key) {
		case -6:
		case -5: {
			if (this.members != null && this.members.length > 0) {
				for (int i = 0; i < this.members.length; ++i) {
					if (this.members[i] != null) {
						// Only row 0 with relation "师傅" gets the mentor menu; any other selected
						// row, including a later "师傅" row, gets the apprentice menu. The check
						// uses selectedMember, not the loop index.
						if (this.selectedMember == 0
								&& this.members[this.selectedMember].relation
										.equals("师傅")) {
							// These seven positions match the cases of onMentorMenuAction: 0 view,
							// 1 chat, 2 team, 3 and 4 the two leave requests, 5 help, 6 teleport.
							final String[] mentorItems = { "(1)查看",
									"(2)聊天",
									"(3)组队", "(4)申请脱离",
									"(5)强制脱离", "(6)帮助",
									"(7)瞬移" };
							this.controller.menu.show(mentorItems, (byte) 19, false, true);
							return;
						}
						// These six positions match the cases of onApprenticeMenuAction, where 3 is
						// the removal request, 4 help and 5 teleport.
						final String[] apprenticeItems = { "(1)查看",
								"(2)聊天", "(3)组队", "(4)清理",
								"(5)帮助", "(6)瞬移" };
						this.controller.menu.show(apprenticeItems, (byte) 20, false, true);
						return;
					} else {
						// A null slot switches to state 63 and the loop goes on; if a later slot
						// is non-null, a menu still opens.
						this.controller.setGameState((byte) 63);
					}
				}
				break;
			}
			this.controller.setGameState((byte) 63);
			break;
		}
		case -1: {
			if (this.selectedMember > 0) {
				--this.selectedMember;
				if (this.memberScrollOffset > 0) {
					--this.memberScrollOffset;
				}
				break;
			}
			break;
		}
		case -2: {
			// Down stops at the last member, and the page row grows only until memberPageSize - 1.
			if (this.selectedMember < this.members.length - 1) {
				++this.selectedMember;
				if (this.memberScrollOffset < this.memberPageSize - 1) {
					++this.memberScrollOffset;
					break;
				}
				break;
			}
			break;
		}
		case -7: {
			this.resetState();
			break;
		}
		}
	}

	/**
	 * Sets state 30 and drops controller.mentorPanel; used by the back key, the view request and
	 * the mentor leave request.
	 */
	private void resetState() {
		this.controller.setGameState((byte) 30);
		this.controller.mentorPanel = null;
	}
}
