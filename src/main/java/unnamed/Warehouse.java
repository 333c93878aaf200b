/*
 * Runs a storage screen in one of two modes, chosen by type: type 0 requests its contents with an
 * empty packet, and any other type sends the player's factionId. The constructor raises
 * GameScreen.waitingReply, and readWarehouse or readFactionStore lowers it after filling items and
 * money. Each on...Result handler parses one server status, shows a message box and patches the
 * local items or money. paint draws one 8x3 page of slots, a money cell and a page counter, and
 * records touch rectangles; pointerPressed hit-tests those rectangles and turns taps into
 * keyPressed codes. Menu callbacks send item, money and expand requests, and a digit-entry dialog
 * (inputMode) collects money amounts.
 */
package unnamed;

import cn.jalbevik.mgup.client.GameClientBase;
import cn.jalbevik.mgup.client.Message;
import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 仓库类 - 处理仓库、背包、买卖等功能
public final class Warehouse {

	// ==================== 实例字段 ====================
	
	// 游戏屏幕引用
	GameScreen game = GameScreen.getInstance();
	// 输入框组件
	private InputBox inputBox = null;

	// 其他标志字段
	private boolean large = GameScreen.bigScreen;
	/**
	 * True while focus is on the money cell under the grid instead of an item slot; paint frames
	 * that cell, and the fire keys open a money menu instead of an item menu.
	 */
	private boolean moneySelected = false;
	/**
	 * While true, keyPressed forwards every key to inputKeyPressed and paint overlays the amount
	 * dialog; onMoneyMenu sets it, and confirm or cancel clears it.
	 */
	private boolean inputMode = false;
	/**
	 * Zero-based page, cycled by KEY_POUND (35). readWarehouse takes pageCount as sent,
	 * readFactionStore computes it, and a successful expand adds one.
	 */
	private int page = 0;
	private int pageCount = 1;
	/**
	 * Cursor within the page: column runs 0..7 and row runs 0..2.
	 */
	private int column = 0;
	private int row = 0;
	/**
	 * Index into items, recomputed only in paint as row*8 + column + page*24; page 1, row 2,
	 * column 5 gives 16+5+24 = 45. Reply handlers use this value, so they act on the slot shown at
	 * the last paint.
	 */
	private int selected = 0;
	/**
	 * Captions for money[0] and money[1], drawn in that order in the amount dialog.
	 */
	private final String[] moneyLabels = {"Kho h\u00e0ng:", "T\u00fai \u0111\u1ed3"};
	/**
	 * Text drawn in the amount dialog. inputKeyPressed compares it with equals to pick the packet,
	 * so the literals in onMoneyMenu and inputKeyPressed must stay identical.
	 */
	private String prompt;

	// 输入文本
	private String inputText = "";

	// UI资源
	private Image moneyIcon;

	// 游戏状态
	private Sprite[] items;
	/**
	 * money[0] is drawn in the main view and changed by take-out, buy and addPendingAmount;
	 * money[1] is only filled by readWarehouse and shown in the dialog.
	 */
	private int[] money = new int[2];
	/**
	 * Stack amount parsed by takeOutInputQuantity and read back by onTakeOutResult to shrink the
	 * stack.
	 */
	private int quantity;
	/**
	 * 13 touch rects for the amount dialog: entries 0..2 are the three text buttons and 3..12 are
	 * keypad digits 0..9.
	 */
	private int[][] dialogAreas;
	private Image digitsImage;
	/**
	 * Mode: 0 or 1 picks the request packets, the title, the menus and the soft-key labels.
	 */
	private byte type = -1;
	/**
	 * First field read by readFactionStore; type 1 chooses menus and the left soft label by it and
	 * sends it with item detail requests.
	 */
	private long rank = 0L;

	/**
	 * Amount of the last donate request, held until addPendingAmount adds it to money[0].
	 */
	private int pendingAmount = 0;

	// ==================== 构造函数 ====================
	
	// 构造函数 - 初始化仓库界面
	public Warehouse(byte type) {
		this.type = type;
		// Loaded once; besides being drawn, its height fixes the vertical position of the money
		// row in paint.
		this.moneyIcon = ImageCache.loadImage("/image/item/0.png");
		// 发送请求数据包
		if (this.type == 0) {
			Message packet = GameClientBase.newPacket(10719);
			GameScreen.getInstance().gameLogic.sendPacket(packet);
		}else {
			// Any type other than 0 asks with the player's factionId in the body.
			Message packet = GameClientBase.newPacket(10477);
			packet.writeInt(this.game.player.factionId);
			this.game.gameLogic.sendPacket(packet);
		}
		// 进入等待状态，切换到仓库界面
		GameScreen.waitingReply = true;
		// waitingReply was raised first, so paint shows the loading overlay and input is ignored
		// until a read method clears it. onStoreResult sets this same state again before it
		// reloads.
		this.game.setGameState((byte) 76);

		if (GameScreen.pointerEventsSupported) {
			// drawInputDialog draws from this image only under the same pointer flag, so it is
			// never read when left null.
			this.digitsImage = ImageCache.loadImage("/image/damage2.png");
		}
	}

	// ==================== Getter/Setter 方法 ====================

	public final InputBox getInputBox() {
		// Created on first use; paint, pointerPressed and keyPressed all ask for it, so an open
		// box takes input before anything else here.
		if (this.inputBox == null) {
			this.inputBox = new InputBox();
		}
		return this.inputBox;
	}

	/**
	 * Fields arrive in this order: byte pageCount, unsigned byte item count, then for each item a
	 * long id, a byte count, a byte icon, a string label and a byte sprite, with a boolean only
	 * when sprite is 2, and finally two ints of money.
	 */
	public final void readWarehouse(Message message) {
		this.pageCount = message.readByte();
		// Masked to unsigned, so a count byte of -56 becomes 200 items instead of a negative array
		// size.
		int count = message.readByte() & 255;
		this.items = new Sprite[count];
		for (int i = 0; i < count; i++) {
			Sprite item = new Sprite();
			item.spriteId = message.readLong();
			item.count = message.readByte();
			item.iconId = message.readByte();
			// The icon byte is also masked, so -3 loads "/image/item/253.png".
			item.image = ImageCache.loadImage(new StringBuffer().append("/image/item/").append(item.iconId & 255).append(".png").toString());
			item.label = message.readString();
			item.sprite = message.readByte();
			// The hidden flag is in the stream only for sprite 2; reading it for other items would
			// shift every later field.
			if (item.sprite == 2) {
				item.hidden = message.readBoolean();
			}
			this.items[i] = item;
		}
		// page is not reset here, unlike readFactionStore.
		this.money[0] = message.readInt();
		this.money[1] = message.readInt();
		GameScreen.waitingReply = false;
	}

	/**
	 * Differs from readWarehouse: a leading long rank, no hidden flag, a single int of money, and
	 * pageCount derived from the item count.
	 */
	public final void readFactionStore(Message message) {
		this.rank = message.readLong();
		int count = message.readByte() & 255;
		this.items = new Sprite[count];
		for (int i = 0; i < count; i++) {
			Sprite item = new Sprite();
			item.spriteId = message.readLong();
			item.count = message.readByte();
			item.iconId = message.readByte();
			item.image = ImageCache.loadImage(new StringBuffer().append("/image/item/").append(item.iconId & 255).append(".png").toString());
			item.label = message.readString();
			item.sprite = message.readByte();
			this.items[i] = item;
		}
		this.money[0] = message.readInt();
		// page is reset so it cannot exceed the recomputed pageCount.
		this.page = 0;
		// Ceiling division by 24: 50 items gives 2 with remainder 2, so 3 pages; 48 items gives
		// exactly 2.
		this.pageCount = this.items.length / 24;
		if (this.items.length % 24 > 0) {
			this.pageCount++;
		}
		// An empty store still has one page, so page % pageCount in keyPressed never divides by
		// zero.
		if (this.pageCount == 0) {
			this.pageCount = 1;
		}
		GameScreen.waitingReply = false;
	}

	/**
	 * Applies the amount that onAmountInput stored when it sent the donate request.
	 */
	public final void addPendingAmount() {
		this.money[0] += this.pendingAmount;
	}

	/**
	 * Only status 0 changes local state, adding a page so KEY_POUND can reach it. Statuses outside
	 * 0..3 show nothing but still clear the wait.
	 */
	public final void onExpandResult(Message message) {
		byte b = message.readByte();
		if (b == 0) {
			this.game.messageBox.show(null, "M\u1edf r\u1ed9ng th\u00e0nh c\u00f4ng!", (byte) 19);
			this.pageCount++;
		} else if (b == 1) {
			this.game.messageBox.show(null, "Kh\u00f4ng c\u00f3 s\u1ef1 m\u1edf r\u1ed9ng c\u1ee7a h\u00e0ng ti\u00eau d\u00f9ng!", (byte) 19);
		} else if (b == 2) {
			this.game.messageBox.show(null, "M\u1edf r\u1ed9ng kh\u00f4ng th\u00e0nh c\u00f4ng!", (byte) 19);
		} else if (b == 3) {
			this.game.messageBox.show(null, "M\u1edf r\u1ed9ng \u0111\u00e3 \u0111\u1ea1t \u0111\u1ebfn s\u1ed1 l\u01b0\u1ee3ng t\u1ed1i \u0111a c\u1ee7a c\u00e1c trang! Kh\u00f4ng th\u1ec3 \u0111\u01b0\u1ee3c m\u1edf r\u1ed9ng!", (byte) 19);
		}
		GameScreen.waitingReply = false;
	}

	/**
	 * Statuses 0..4 only show a message; status 5 reloads the whole warehouse instead of patching
	 * items.
	 */
	public final void onStoreResult(Message message) {
		byte b = message.readByte();
		if (b == 0) {
			this.game.messageBox.show(null, "Ho\u1ea1t \u0111\u1ed9ng kh\u00f4ng th\u00e0nh c\u00f4ng!", (byte) 19);
		} else if (b == 1) {
			this.game.messageBox.show(null, "Kh\u00f4ng \u0111\u1ee7 s\u1ed1 m\u1eb7t!", (byte) 19);
		} else if (b == 2) {
			this.game.messageBox.show(null, "Thi\u1ebfu ti\u1ec1n!", (byte) 19);
		} else if (b == 3) {
			this.game.messageBox.show(null, "Kho h\u00e0ng h\u00f3a l\u00e0 \u0111\u1ea7y \u0111\u1ee7!", (byte) 19);
		} else if (b == 4) {
			this.game.messageBox.show(null, "Kho \u0111\u1ea7y \u0111\u1ee7 c\u1ee7a ti\u1ec1n!", (byte) 19);
		} else if (b == 5) {
			this.game.messageBox.show(null, "Ho\u1ea1t \u0111\u1ed9ng th\u00e0nh c\u00f4ng!", (byte) 19);
			this.game.setGameState((byte) 76);

			// Sends the same empty request that the type 0 constructor sends; the early return
			// skips clearing waitingReply below.
			Message packet = GameClientBase.newPacket(10719);
			GameScreen.getInstance().gameLogic.sendPacket(packet);
			GameScreen.waitingReply = true;
			// Drops the money amount typed for this operation once it has succeeded.
			this.inputText = "";
			// readWarehouse clears the wait when the reload arrives.
			return;
		}
		GameScreen.waitingReply = false;
	}

	/**
	 * On status 5 this patches local state instead of reloading; moneySelected at reply time
	 * decides whether money or the selected item changed.
	 */
	public final void onTakeOutResult(Message message) {
		byte b = message.readByte();
		if (b == 0) {
			this.game.messageBox.show(null, "Ho\u1ea1t \u0111\u1ed9ng kh\u00f4ng th\u00e0nh c\u00f4ng!", (byte) 19);
		} else if (b == 1) {
			this.game.messageBox.show(null, "Kh\u00f4ng \u0111\u1ee7 s\u1ed1 m\u1eb7t!", (byte) 19);
		} else if (b == 2) {
			this.game.messageBox.show(null, "Thi\u1ebfu ti\u1ec1n!", (byte) 19);
		} else if (b == 3) {
			this.game.messageBox.show(null, "T\u00ecm th\u1ea5y T\u00fai \u0111\u1ed3 l\u00e0 \u0111\u00e3 \u0111\u1ea7y!", (byte) 19);
		} else if (b == 4) {
			this.game.messageBox.show(null, "Ba l\u00f4 \u0111\u1ea7y \u0111\u1ee7 c\u1ee7a ti\u1ec1n!", (byte) 19);
		} else if (b == 5) {
			this.game.messageBox.show(null, "Ho\u1ea1t \u0111\u1ed9ng th\u00e0nh c\u00f4ng!", (byte) 19);
			if (this.moneySelected) {
				// Reads the amount still held in inputText. If 500 was typed and money is
				// 1200/300, it becomes 700/800.
				this.money[0] -= Integer.parseInt(this.inputText.trim());
				this.money[1] += Integer.parseInt(this.inputText.trim());
				this.inputText = "";
			} else if (this.items[this.selected].count > 1) {
				decreaseItem(this.items, this.items[this.selected].spriteId, this.quantity);
			} else {
				removeItem(this.items, this.items[this.selected].spriteId);
			}
		}
		GameScreen.waitingReply = false;
	}

	/**
	 * Only statuses 0 and 5 show a message; 5 also removes the selected slot.
	 */
	public final void onDiscardResult(Message message) {
		byte b = message.readByte();
		if (b == 0) {
			this.game.messageBox.show(null, "Ho\u1ea1t \u0111\u1ed9ng kh\u00f4ng th\u00e0nh c\u00f4ng!", (byte) 19);
		} else if (b == 5) {
			this.game.messageBox.show(null, "Ho\u1ea1t \u0111\u1ed9ng th\u00e0nh c\u00f4ng!", (byte) 19);
			removeItem(this.items, this.items[this.selected].spriteId);
		}
		GameScreen.waitingReply = false;
	}

	// 减少指定物品的数量，数量不足时移除该物品
	private static void decreaseItem(Sprite[] items, long id, int count) {
		// Acts on the first slot matching the id. A count of 5 reduced by 2 leaves 3; reduced by 5
		// or more, the slot becomes null. Nulling keeps the array length, so other items keep
		// their grid cells and paint skips the hole.
		for (int i = 0; i < items.length; i++) {
			if (items[i] != null && items[i].spriteId == id) {
				if (items[i].count > count) {
					items[i].count -= count;
					return;
				}
				items[i] = null;
				return;
			}
		}
	}

	/**
	 * Nulls the first slot whose spriteId matches and does nothing if none does, keeping all other
	 * indices unchanged.
	 */
	private static void removeItem(Sprite[] items, long id) {
		for (int i = 0; i < items.length; i++) {
			if (items[i] != null && items[i].spriteId == id) {
				items[i] = null;
				return;
			}
		}
	}

	/**
	 * Replaces the label of the slot at selected, so the cursor is assumed not to have moved since
	 * the detail request.
	 */
	public final void onItemDescription(Message message) {
		this.items[this.selected].label = message.readString();
		GameScreen.waitingReply = false;
	}

	// ==================== 渲染方法 ====================

	public final void paint(Graphics graphics) {
		graphics.setColor(5995907);
		graphics.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
		
		// 绘制标题
		if (this.type == 0) {
			UiRenderer.drawLabelWithIcon("Kho", 0, 0, graphics);
		} else if (this.type == 1) {
			UiRenderer.drawLabelWithIcon("Tr\u1ee3 gi\u00fap c\u1ee7a th\u01b0 vi\u1ec7n", 0, 0, graphics);
		}
		
		// 计算布局
		int top = ImageCache.titleBar.getHeight();
		int width = GameScreen.getScreenWidth();
		// Space below the title bar, less the soft-key image height and 6 px of margin.
		int bodyHeight = GameScreen.getScreenHeight() - top - (ImageCache.softKeyImage.getHeight() + 6);
		
		// 计算高度
		int height = large ? 116 + UiConfig.lineHeight + 4 + 24 : 74 + UiConfig.lineHeight + 2 + 20;
		
		// 绘制背景
		UiRenderer.drawTiledImage(0, top, width, height, ImageCache.background, 0, 0, ImageCache.background.getWidth(), ImageCache.background.getHeight(), graphics);
		// Second tiled band below the grid panel; the selected item's text is drawn inside it.
		UiRenderer.drawTiledImage(0, top + height, width, bodyHeight - height, ImageCache.background, 0, 0, ImageCache.background.getWidth(), ImageCache.background.getHeight(), graphics);
		
		// A cell is half the slot image's width, and only that left half is drawn.
		byte size = (byte) (ImageCache.slot.getWidth() >> 1);
		byte h = (byte) ImageCache.slot.getHeight();
		
		// 首次绘制时记录触摸区域
		boolean buildRects = false;
		// buttonRects is held on GameScreen and filled only while null, so the 25 rects are built
		// on the first paint and reused; pointerPressed depends on them.
		if (this.game.buttonRects == null && GameScreen.pointerEventsSupported) {
			this.game.buttonRects = new int[25][4];
			buildRects = true;
		}
		
		// 绘制物品格子 (8x3网格)
		for (int slotCol = 0; slotCol < 8; slotCol++) {
			for (int slotRow = 0; slotRow < 3; slotRow++) {
				// Shift binds looser than minus, so x0 = (width - 8*pitch) >> 1 centres the grid.
				// With width 240 and a pitch of 20: (240-160)>>1 = 40, so column 3 starts at
				// 3*20+40 = 100.
				UiRenderer.drawImageRegion(slotCol * (large ? 27 : 20) + (width - 8 * (large ? 27 : 20) >> 1), top + slotRow * (large ? 24 : 20) + (large ? 10 : 7), ImageCache.slot, 0, 0, size, h, graphics);
				if (buildRects) {
					// Rects are indexed column-major as slotCol*3 + slotRow; pointerPressed
					// inverts this with /3 and %3, so column 2, row 1 is index 7.
					this.game.buttonRects[(slotCol * 3) + slotRow][0] = slotCol * (large ? 27 : 20) + (width - 8 * (large ? 27 : 20) >> 1);
					this.game.buttonRects[(slotCol * 3) + slotRow][1] = top + slotRow * (large ? 24 : 20) + (large ? 10 : 7);
					this.game.buttonRects[(slotCol * 3) + slotRow][2] = size;
					this.game.buttonRects[(slotCol * 3) + slotRow][3] = h;
				}
			}
		}
		
		// 绘制物品图标和数量
		int start = this.page * 24;
		// Visits only this page's 24 indices and stops early when the array is shorter.
		for (int index = start; this.items != null && index < this.items.length && index < start + 24; index++) {
			if (this.items[index] != null) {
				// Items run row-major within a page: index 29 on page 1 lands at column 29%8 = 5
				// and row (29%24)/8 = 0.
				int slotCol = index % 8;
				int slotRow = (index % 24) / 8;
				UiRenderer.drawImageRegion(slotCol * (large ? 27 : 20) + (width - 8 * (large ? 27 : 20) >> 1) + 1, top + slotRow * (large ? 24 : 20) + (large ? 10 : 7), this.items[index].image, 0, 0, this.items[index].image.getWidth(), this.items[index].image.getHeight(), graphics);
				// Items flagged hidden get the left half of markIcon laid over the icon.
				if (this.items[index].hidden) {
					UiRenderer.drawImageRegion(slotCol * (large ? 27 : 20) + (width - 8 * (large ? 27 : 20) >> 1) + 1 + (large ? 1 : 0), top + slotRow * (large ? 24 : 20) + (large ? 10 : 7) + (large ? 1 : 0), ImageCache.markIcon, 0, 0, ImageCache.markIcon.getWidth() >> 1, ImageCache.markIcon.getHeight(), graphics);
				}
				// A count of 1 draws no number.
				if (this.items[index].count > 1) {
					if (this.items[index].count > 9) {
						// Digits are 5 px cells of smallDigits picked by source x: 37 draws the
						// tens 3 from x 15, then the units 7 from x 35, 5 px further right.
						UiRenderer.drawImageRegion(slotCol * (large ? 27 : 20) + (width - 8 * (large ? 27 : 20) >> 1) + 1 + this.items[index].image.getWidth() - 10 + (large ? 2 : 0), top + slotRow * (large ? 24 : 20) + (large ? 10 : 7) + this.items[index].image.getHeight() - ImageCache.smallDigits.getHeight() + (large ? 2 : 0), ImageCache.smallDigits, 5 * (this.items[index].count / 10 % 10), 0, 5, ImageCache.smallDigits.getHeight(), graphics);
					}
					UiRenderer.drawImageRegion(slotCol * (large ? 27 : 20) + (width - 8 * (large ? 27 : 20) >> 1) + 1 + this.items[index].image.getWidth() - 5 + (large ? 2 : 0), top + slotRow * (large ? 24 : 20) + (large ? 10 : 7) + this.items[index].image.getHeight() - ImageCache.smallDigits.getHeight() + (large ? 2 : 0), ImageCache.smallDigits, 5 * (this.items[index].count % 10), 0, 5, ImageCache.smallDigits.getHeight(), graphics);
				}
			}
		}
		
		// 绘制物品描述
		if (this.items != null) {
			// This is the only place selected is updated, so cursor moves from keys take effect at
			// the next paint.
			this.selected = (this.row << 3) + this.column + (this.page * 24);
			// An index past the end or an empty slot draws no description.
			if (this.selected < this.items.length) {
				if (this.items[this.selected] != null) {
					graphics.setColor(1326079);
					UiRenderer.drawScrollList(this.items[this.selected].label, 0 + (large ? 14 : 9), top + height + (large ? 10 : 8), width - ((large ? 14 : 9) << 1), bodyHeight - height - ((large ? 10 : 8) << 1), graphics);
				}
			}
		}
		
		// 绘制金钱格子
		UiRenderer.drawImageRegion(width - 8 * (large ? 27 : 20) >> 1, top + height - this.moneyIcon.getHeight() - (large ? 13 : 10), ImageCache.slot, 0, 0, large ? 20 : 18, large ? 20 : 18, graphics);
		// The final entry, 24, is the money cell; pointerPressed treats the last index as money.
		if (buildRects) {
			this.game.buttonRects[24][0] = width - 8 * (large ? 27 : 20) >> 1;
			this.game.buttonRects[24][1] = top + height - this.moneyIcon.getHeight() - (large ? 13 : 10);
			this.game.buttonRects[24][2] = large ? 20 : 18;
			this.game.buttonRects[24][3] = large ? 20 : 18;
		}
		UiRenderer.drawImageRegion((width - 8 * (large ? 27 : 20) >> 1) + (large ? 2 : 1), top + height - this.moneyIcon.getHeight() - (large ? 13 : 10) + (large ? 2 : 1), this.moneyIcon, 0, 0, large ? 20 : 18, large ? 20 : 18, graphics);
		
		// 绘制金额
		UiRenderer.drawNumberImages(this.money[0], ImageCache.slot.getWidth() + 3 + width - 8 * (large ? 27 : 20) >> 1, top + height - this.moneyIcon.getHeight() - (large ? 8 : 5), ImageCache.numbers, large ? 8 : 6, graphics, 20);
		
		// 绘制选择框
		if (!this.moneySelected) {
			// Frame is 2 px outside the cell and 3 px larger each way; the money branch frames the
			// money cell.
			UiRenderer.drawMiniCorners(this.column * (large ? 27 : 20) + (width - 8 * (large ? 27 : 20) >> 1) - 2, top + this.row * (large ? 24 : 20) + (large ? 10 : 7) - 2, size + 3, h + 3, graphics);
		} else {
			UiRenderer.drawMiniCorners(width - 2 - 8 * (large ? 27 : 20) >> 1, top + height - this.moneyIcon.getHeight() - (large ? 13 : 10) - 2, size + 3, h + 3, graphics);
		}
		
		// 绘制页码
		int pageX = 7 * (large ? 27 : 20) + (width - 8 * (large ? 27 : 20) >> 1) + (large ? 12 : 8);
		// Counter sits one row below the grid, 12 or 8 px right of the last column.
		int pageY = top + 3 * (large ? 24 : 20) + (large ? 10 : 7);
		// Draws page+1, the glyph at cell 10 of the numbers strip (x 80 or 60), then pageCount;
		// page index 1 of 3 shows 2 and 3.
		UiRenderer.drawNumberImages(this.page + 1, pageX - ((large ? 8 : 6) << 1), pageY, ImageCache.numbers, large ? 8 : 6, graphics, 20);
		UiRenderer.drawImageRegion(pageX - (large ? 8 : 6), pageY, ImageCache.numbers, large ? 80 : 60, 0, large ? 8 : 6, large ? 12 : 9, graphics);
		UiRenderer.drawNumberImages(this.pageCount, pageX, pageY, ImageCache.numbers, large ? 8 : 6, graphics, 20);

		// 根据类型绘制底部按钮
		if (this.type == 0) {
			UiRenderer.drawNameTags("Menu", "Quay tr\u1edf l\u1ea1i",  graphics);
		} else if (this.type == 1) {
			// A rank above 2 drops the left label; keyPressed likewise opens no menu for such a
			// rank.
			if (this.rank > 2L) {
				UiRenderer.drawNameTags(null, "Quay tr\u1edf l\u1ea1i", graphics);
			} else {
				UiRenderer.drawNameTags("Menu", "Quay tr\u1edf l\u1ea1i", graphics);
			}
		}
		
		// 绘制中间按键提示
		if (this.items == null || this.selected >= this.items.length || this.items[this.selected] == null || this.items[this.selected].sprite != 2) {
			// Uses the same sprite-2 test that pointerPressed applies to decide which touch
			// buttons are live.
			UiRenderer.drawBottomAligned(GameScreen.getScreenWidth() / 2, 5, 17, graphics);
		} else {
			UiRenderer.drawBottomAligned(GameScreen.getScreenWidth() >> 1, 8, 24, graphics);
			UiRenderer.drawBottomAligned(GameScreen.getScreenWidth() >> 1, 5, 20, graphics);
		}

		// 绘制输入框
		if (this.inputMode) {
			// The dialog is drawn over the grid and before the input box, so the box stays on top.
			drawInputDialog(graphics, this);
		}

		if (getInputBox().isOpen()) {
			getInputBox().paint(graphics);
		}

		// 等待服务器响应时显示加载动画
		if (GameScreen.waitingReply) {
			// Drawn last so the overlay covers everything while a request is pending.
			UiRenderer.drawCenteredMessage(null, graphics);
		}
	}

	// ==================== 输入处理方法 ====================

	public final void pointerPressed(int x, int y) {
		// Taps are dropped while a request is pending, matching keyPressed.
		if (GameScreen.waitingReply) {
			return;
		}
		if (getInputBox().isOpen()) {
			getInputBox().pointerPressed(x, y);
			return;
		}
		if (!this.inputMode) {
			// For a sprite 2 item, touch buttons 0 and 2 act as KEY_STAR (detail request) and
			// KEY_POUND (next page); otherwise button 1 turns the page.
			if (this.items != null && this.selected < this.items.length && this.items[this.selected] != null && this.items[this.selected].sprite == 2) {
				if (UiRenderer.isInsideRect(x, y, UiConfig.buttonBounds[0][0], UiConfig.buttonBounds[0][1], UiConfig.buttonBounds[0][2], UiConfig.buttonBounds[0][3])) {
					keyPressed(42);
					return;
				} else if (UiRenderer.isInsideRect(x, y, UiConfig.buttonBounds[2][0], UiConfig.buttonBounds[2][1], UiConfig.buttonBounds[2][2], UiConfig.buttonBounds[2][3])) {
					keyPressed(35);
					return;
				}
			} else if (UiRenderer.isInsideRect(x, y, UiConfig.buttonBounds[1][0], UiConfig.buttonBounds[1][1], UiConfig.buttonBounds[1][2], UiConfig.buttonBounds[1][3])) {
				keyPressed(35);
				return;
			}
			
			// 检查物品格子点击
			for (int index = 0; index < this.game.buttonRects.length; index++) {
				if (UiRenderer.isInsideRect(x, y, this.game.buttonRects[index][0], this.game.buttonRects[index][1], this.game.buttonRects[index][2], this.game.buttonRects[index][3])) {
					if (index == this.game.buttonRects.length - 1) {
						if (!this.moneySelected) {
							this.moneySelected = true;
						} else {
							keyPressed(-6);
						}
					} else {
						this.moneySelected = false;
						// A tap on rect 7 moves to column 7/3 = 2 and row 7%3 = 1.
						if (this.column != index / 3 || this.row != index % 3) {
							this.column = index / 3;
							this.row = index % 3;
						} else {
							keyPressed(-6);
						}
					}
				}
			}
		} else {
			// Checks every dialog area in turn: 0 confirms (-6), 1 deletes (35), 2 cancels (-7),
			// and area k from 3 to 12 sends key 45+k, so area 7 sends 52, the digit 4.
			int next = 0;
			while (true) {
				int area = next;
				if (area < this.dialogAreas.length) {
					if (UiRenderer.isInsideRect(x, y, this.dialogAreas[area][0], this.dialogAreas[area][1], this.dialogAreas[area][2], this.dialogAreas[area][3])) {
						switch (area) {
							case 0:
								inputKeyPressed(-6);
								break;
							case 1:
								inputKeyPressed(35);
								break;
							case 2:
								inputKeyPressed(-7);
								break;
							case 3:
								inputKeyPressed(48);
								break;
							case 4:
								inputKeyPressed(49);
								break;
							case 5:
								inputKeyPressed(50);
								break;
							case 6:
								inputKeyPressed(51);
								break;
							case 7:
								inputKeyPressed(52);
								break;
							case 8:
								inputKeyPressed(53);
								break;
							case 9:
								inputKeyPressed(54);
								break;
							case 10:
								inputKeyPressed(55);
								break;
							case 11:
								inputKeyPressed(56);
								break;
							case 12:
								inputKeyPressed(57);
								break;
						}
					}
					next = area + 1;
				} else {
					return;
				}
			}
		}
	}

	/**
	 * Order of checks: a pending reply drops the key, an open input box takes it, inputMode sends
	 * it to inputKeyPressed, and otherwise it drives grid navigation and menus.
	 */
	public final void keyPressed(int key) {
		if (GameScreen.waitingReply) {
			return;
		}
		if (getInputBox().isOpen()) {
			getInputBox().keyPressed(key);
			return;
		}
		if (!this.inputMode) {
			switch (key) {
				case -7:
					// Dropping GameScreen's reference means the next opening builds a new
					// Warehouse and requests the data again.
					this.game.setGameState((byte) 30);
					this.game.warehouse = null;
					return;
				case -6:
				case -5:
					// Type 0 picks a menu by focus: money cell gives id 37, an occupied slot gives
					// 43, and an empty slot gives 35.
					if (this.type == 0) {
						if (this.moneySelected) {
							this.game.menu.show(new String[]{"(1) Th\u00e1o", "(2) V\u00e0o", "(3) M\u1edf r\u1ed9ng"}, (byte) 37, false, true);
							return;
						}
						if (this.items != null && this.selected < this.items.length && this.items[this.selected] != null) {
							this.game.menu.show(new String[]{"(1) Lo\u1ea1i b\u1ecf", "(2) Th\u00e1o", "(3) M\u1edf r\u1ed9ng"}, (byte) 43, false, true);
							return;
						} else {
							this.game.menu.show(new String[]{"(1) V\u00e0o", "(2) M\u1edf r\u1ed9ng"}, (byte) 35, false, true);
							return;
						}
					} else if (this.type == 1) {
						// Type 1 offers the money menu (id 42) only for rank 2 or below; otherwise
						// rank 1 gets three entries and rank 2 two, both under id 44, and any
						// other rank only logs.
						if (this.moneySelected && this.rank <= 2L) {
							this.game.menu.show(new String[]{"(1) \u0110\u00f3ng g\u00f3p", "(2) C\u00e1c kho\u1ea3n vay"}, (byte) 42, false, true);
							return;
						} else if (this.rank == 1L) {
							this.game.menu.show(new String[]{"(1) Mua", "(2) \u0110\u00f3ng g\u00f3p", "(3) Lo\u1ea1i b\u1ecf"}, (byte) 44, false, true);
							return;
						} else if (this.rank == 2L) {
							this.game.menu.show(new String[]{"(1) Mua", "(2) \u0110\u00f3ng g\u00f3p"}, (byte) 44, false, true);
							return;
						} else {
							System.out.println(new StringBuffer().append("----doKey_Fire_Faciton?----").append(this.rank).toString());
							return;
						}
					} else {
						return;
					}
				case -4:
					// Wraps right: column 7 goes to 0.
					this.column = (this.column + 1) % 8;
					return;
				case -3:
					// Adding 8 before subtracting makes column 0 go to 7 instead of -1.
					this.column = ((this.column + 8) - 1) % 8;
					return;
				case -2:
					// Moving down from the last row puts focus on the money cell; row is kept, so
					// moving up returns to it.
					if (this.row == 2) {
						this.moneySelected = true;
						return;
					} else {
						this.row = (this.row + 1) % 3;
						return;
					}
				case -1:
					if (this.moneySelected) {
						this.moneySelected = false;
						return;
					} else {
						this.row = ((this.row + 3) - 1) % 3;
						return;
					}
				case 35:
					// Wraps: with 3 pages, page 2 goes to 0. The cursor resets to the page's first
					// cell.
					this.page = (this.page + 1) % this.pageCount;
					this.column = 0;
					this.row = 0;
					return;
				case 42:
					// Sent once per item: visible is set after sending, so repeated presses skip
					// it. Type 1 writes rank before the id.
					if (this.items != null && this.selected < this.items.length && this.items[this.selected] != null && this.items[this.selected].sprite == 2 && !this.items[this.selected].visible) {
						Message packet = null;
						if (this.type == 0) {
							packet = GameClientBase.newPacket(11017);
						} else if (this.type == 1) {
							packet = GameClientBase.newPacket(10724);
							packet.writeLong(this.rank);
						}
						packet.writeLong(this.items[this.selected].spriteId);
						GameScreen.getInstance().gameLogic.sendPacket(packet);
						GameScreen.waitingReply = true;
						this.items[this.selected].visible = true;
					}
					return;
				default:
					return;
			}
		}
		// Reached only in inputMode, because every grid case above returns.
		inputKeyPressed(key);
	}

	public final void onFactionItemDescription(Message message) {
		this.items[this.selected].label = message.readString();
		GameScreen.waitingReply = false;
	}

	/**
	 * choice is the menu entry index. Case 0 only shows a confirmation box with id 41; nothing is
	 * sent here.
	 */
	public final void onWarehouseMenu(int choice) {
		switch (choice) {
			case 0:
				this.game.messageBox.show(null, "OK \u0111\u1ec3 th\u1ea3 c\u00e1c m\u1ee5c?", (byte) 41);
				return;
			case 1:
				// A stack asks for an amount; takeOutInputQuantity later reads the text of this
				// same InputBox.
				if (this.items[this.selected].count > 1) {
					InputBox box = getInputBox();
					box.open("Xin vui l\u00f2ng nh\u1eadp s\u1ed1 ra", (byte) 11, false, 1);
					return;
				}
				// Body is byte 0, item id, count 1, the same layout as takeOutInputQuantity;
				// onTakeOutResult then removes the slot because its count is 1.
				Message packet = GameClientBase.newPacket(10721);
				packet.writeByte((byte) 0);
				packet.writeLong(this.items[this.selected].spriteId);
				packet.writeByte((byte) 1);
				GameScreen.getInstance().gameLogic.sendPacket(packet);
				GameScreen.waitingReply = true;
				return;
			case 2:
				// The expand request has no body.
				GameScreen.getInstance().gameLogic.sendPacket(GameClientBase.newPacket(10723));
				GameScreen.waitingReply = true;
				return;
			default:
				return;
		}
	}

	// Menu 35 on an empty slot: (1) put an item in, picked in the bag, (2) expand.
	public final void onEmptySlotMenu(int choice) {
		if (choice == 0) {
			GameScreen.getInstance().pendingAction = new ScreenSwitch((byte) 6);
			GameScreen.getInstance().setGameState((byte) 34);
		} else {
			// Every choice other than 0 sends the expand request.
			onWarehouseMenu(2);
		}
	}

	public final void discardSelected() {
		// Only the selected id is sent; onDiscardResult nulls that slot on status 5.
		Message packet = GameClientBase.newPacket(10722);
		packet.writeLong(this.items[this.selected].spriteId);
		GameScreen.getInstance().gameLogic.sendPacket(packet);
		GameScreen.waitingReply = true;
	}

	// 按输入框中的数量取出选中物品
	public final void takeOutInputQuantity() {
		// Kept in quantity so onTakeOutResult can reduce the stack by the same amount.
		this.quantity = Integer.parseInt(getInputBox().text.trim());
		Message packet = GameClientBase.newPacket(10721);
		packet.writeByte((byte) 0);
		packet.writeLong(this.items[this.selected].spriteId);
		// The amount travels as a single byte.
		packet.writeByte((byte) this.quantity);
		GameScreen.getInstance().gameLogic.sendPacket(packet);
		GameScreen.waitingReply = true;
	}

	public final void onMoneyMenu(int choice) {
		switch (choice) {
			case 0:
				// Both money cases reuse inputText; the chosen prompt later decides which packet
				// confirm sends. Case 2 only logs.
				this.inputMode = true;
				this.prompt = "Xin vui l\u00f2ng nh\u1eadp s\u1ed1 ti\u1ec1n \u0111\u1ec3 \u0111\u01b0\u1ee3c g\u1ee1 b\u1ecf";
				return;
			case 1:
				this.inputMode = true;
				this.prompt = "Xin vui l\u00f2ng nh\u1eadp s\u1ed1 ti\u1ec1n \u0111\u01b0\u1ee3c g\u1eedi";
				return;
			case 2:
				System.out.println("----------\u6269\u5145------------");
				return;
			default:
				return;
		}
	}

	/**
	 * b is the count to buy: below 1 it is ignored, and above the stack count it shows a message
	 * and logs "b/count" without sending.
	 */
	public final void buy(byte b) {
		if (b < 1) {
			return;
		}
		if (b > this.items[this.selected].count) {
			this.game.messageBox.show(null, "Nh\u1eadp s\u1ed1 l\u00e0 sai, kh\u00f4ng ph\u1ea3i l\u00e0 nhi\u1ec1u s\u1ea3n ph\u1ea9m l\u00e0m.", (byte) 11);
			System.out.println(new StringBuffer().append((int) b).append("/").append((int) this.items[this.selected].count).toString());
			return;
		}
		Message packet = GameClientBase.newPacket(10902);
		// Body is short -1, item id, count byte.
		packet.writeShort((short) -1);
		packet.writeLong(this.items[this.selected].spriteId);
		packet.writeByte(b);
		GameScreen.getInstance().gameLogic.sendPacket(packet);
		GameScreen.waitingReply = true;
	}

	/**
	 * Status 4 reads new money and an id, then reads the remaining count only for a matching slot,
	 * clearing that slot at 0. Other statuses only show messages; status 6 also reads a short
	 * appended to its text.
	 */
	public final void onBuyResult(Message message) {
		byte b = message.readByte();
		if (b == 4) {
			this.money[0] = message.readInt();
			long id = message.readLong();
			for (int i = 0; i < this.items.length; i++) {
				if (this.items[i] != null && this.items[i].spriteId == id) {
					this.items[i].count = message.readByte();
					if (this.items[i].count == 0) {
						this.items[i] = null;
					}
					this.game.messageBox.show(null, "Mua th\u00e0nh c\u00f4ng", (byte) 19);
					break;
				}
			}
		} else if (b == 3) {
			this.game.messageBox.show("N\u1ebfu kh\u00f4ng mua", "B\u1ea1n kh\u00f4ng c\u00f3 \u0111\u1ee7 ti\u1ec1n.", (byte) 11);
		} else if (b == 2) {
			this.game.messageBox.show("N\u1ebfu kh\u00f4ng mua", "Kh\u00f4ng \u0111\u1ee7 s\u1ed1 s\u1ea3n ph\u1ea9m, xin vui l\u00f2ng l\u01b0u tr\u1eef th\u00f4ng tin l\u00e0m m\u1edbi.", (byte) 11);
		} else if (b == 1) {
			this.game.messageBox.show("N\u1ebfu kh\u00f4ng mua", "N\u1ebfu kh\u00f4ng c\u00f3 s\u1ea3n ph\u1ea9m n\u00e0y!", (byte) 11);
		} else if (b == 0) {
			this.game.messageBox.show(null, "N\u1ebfu kh\u00f4ng c\u00f3 c\u1eeda h\u00e0ng n\u00e0y.", (byte) 11);
		} else if (b == 5) {
			this.game.messageBox.show("M\u1eb9o", "T\u00fai \u0111\u1ed3 c\u1ee7a b\u1ea1n l\u00e0 ho\u00e0n to\u00e0n kh\u00f4ng th\u1ec3 mua c\u00e1c s\u1ea3n ph\u1ea9m, b\u1ea1n c\u1ea7n ph\u1ea3i ngay l\u1eadp t\u1ee9c l\u00e0m s\u1ea1ch t\u00fai?", (byte) 57);
		} else if (b == 6) {
			MessageBox messageBox = this.game.messageBox;
			String text = new StringBuffer().append("\u00cdt h\u01a1n gi\u00e1 tr\u1ecb \u0111\u00f3ng g\u00f3p c\u1ee7a b\u1ea1n, \u0111\u1ec3:").append((int) message.readShort()).toString();
			messageBox.show(null, text, (byte) 11);
		} else if (b == 7) {
			this.game.messageBox.show("N\u1ebfu kh\u00f4ng mua", "Phi tinh x\u1ea3y ra khi m\u1ed9t l\u1ed7i, h\u00e3y th\u1eed l\u1ea1i sau!", (byte) 11);
		}
		GameScreen.waitingReply = false;
	}

	public final void onFactionMenu(int choice) {
		switch (choice) {
			case 0:
				// A sprite 2 item is bought one at a time without asking; other items open input
				// box 12 for the count.
				if (this.items != null && this.selected < this.items.length && this.items[this.selected] != null) {
					if (this.items[this.selected].sprite == 2) {
						buy((byte) 1);
						return;
					} else {
						InputBox box = getInputBox();
						box.open("Xin vui l\u00f2ng nh\u1eadp s\u1ed1 l\u01b0\u1ee3ng mua", (byte) 12, false);
						return;
					}
				}
				return;
			case 1:
				// Same hand-off as onEmptySlotMenu, with ScreenSwitch 7 instead of 6.
				GameScreen.getInstance().pendingAction = new ScreenSwitch((byte) 7);
				GameScreen.getInstance().setGameState((byte) 34);
				return;
			case 2:
				if (this.items != null && this.selected < this.items.length && this.items[this.selected] != null) {
					// Removal request by id; onRemoveResult compares the id before clearing
					// anything.
					Message packet = GameClientBase.newPacket(10482);
					packet.writeLong(this.items[this.selected].spriteId);
					GameScreen.getInstance().gameLogic.sendPacket(packet);
					GameScreen.waitingReply = true;
					return;
				}
				return;
			default:
				return;
		}
	}

	public final void onRemoveResult(Message message) {
		if (!message.readBoolean()) {
			this.game.messageBox.show(null, "Ho\u1ea1t \u0111\u1ed9ng kh\u00f4ng th\u00e0nh c\u00f4ng, h\u00e3y th\u1eed l\u1ea1i sau!", (byte) 19);
		} else {
			long id = message.readLong();
			// Clears the slot only if the selection still holds the returned id, so a cursor move
			// in the meantime leaves the grid untouched.
			if (this.selected < this.items.length && this.items[this.selected] != null && this.items[this.selected].spriteId == id) {
				this.items[this.selected] = null;
			}
		}
		GameScreen.waitingReply = false;
	}

	// Menu 42 on the guild store's money: (1) donate, whose amount input box 13 hands to
	// onAmountInput(0, amount), (2) borrow.
	public final void onFactionMoneyMenu(int choice) {
		if (choice == 0) {
			getInputBox().open("Xin vui l\u00f2ng nh\u1eadp s\u1ed1 ti\u1ec1n \u0111\u00f3ng g\u00f3p", (byte) 13, false);
		} else {
			onAmountInput(1, 0);
		}
	}

	/**
	 * Action 0 sends byte 1 and the amount as a long, and remembers the amount for
	 * addPendingAmount; it does not raise waitingReply. Action 1 only shows a message.
	 */
	public final void onAmountInput(int action, int amount) {
		switch (action) {
			case 0:
				Message packet = GameClientBase.newPacket(10478);
				packet.writeByte((byte) 1);
				packet.writeLong((long) amount);
				this.game.gameLogic.sendPacket(packet);
				this.pendingAmount = amount;
				return;
			case 1:
				this.game.messageBox.show(null, "Fin, xin vui l\u00f2ng th\u1eed l\u1ea1i sau!", (byte) 19);
				return;
			default:
				return;
		}
	}

	// ==================== 金额输入框 ====================

	private static void drawInputDialog(Graphics graphics, Warehouse warehouse) {
		int screenWidth = GameScreen.getScreenWidth();
		int screenHeight = GameScreen.getScreenHeight();
		
		// 计算对话框大小
		int width = UiConfig.font.stringWidth(warehouse.prompt) + 20;
		// Five text lines plus 10 px: two money rows, the prompt, the entry field and the button
		// row.
		int height = UiConfig.lineHeight * 5 + 10;
		// Centred on screen; the width follows the prompt text plus 20 px.
		int x = (screenWidth - width) / 2;
		int y = (screenHeight - height) / 2;
		
		// 绘制背景
		UiRenderer.drawTiledImage(x, y, width, height, ImageCache.dialogBg, 0, 0, ImageCache.dialogBg.getWidth(), ImageCache.dialogBg.getHeight(), graphics);
		// 8 px top padding before the first money row.
		y += 8;
		
		// 绘制金额标签
		for (int i = 0; i < 2; i++) {
			graphics.setColor(0);
			graphics.drawString(warehouse.moneyLabels[i], x + 7, y, 20);
			// Each amount starts 10 px past its caption and 4 px lower.
			UiRenderer.drawNumberImages(warehouse.money[i], x + 10 + UiConfig.font.stringWidth(warehouse.moneyLabels[i]), y + 4, ImageCache.numbers, warehouse.large ? 8 : 6, graphics, 20);
			y += UiConfig.lineHeight;
		}
		
		// 绘制输入提示
		graphics.drawString(warehouse.prompt, x + 7, y, 20);
		y += UiConfig.lineHeight;
		
		// 绘制输入框
		UiRenderer.drawPanel(x + 7, y, width - 15, UiConfig.lineHeight - 3, graphics);
		graphics.setColor(0);
		// The caret blinks: "|" is appended only on even frameTick values.
		if (GameScreen.frameTick % 2 == 0) {
			graphics.drawString(new StringBuffer().append(warehouse.inputText.trim()).append("|").toString(), x + 8, y, 20);
		} else {
			graphics.drawString(warehouse.inputText.trim(), x + 8, y, 20);
		}
		y += UiConfig.lineHeight;
		
		// 绘制确认和返回按钮
		graphics.setColor(1326079);
		graphics.drawString("X\u00e1c \u0111\u1ecbnh", x + 8, y, 20);
		// Icon centred between the two text buttons; dialog area 1 covers it.
		UiRenderer.drawAlignedIcon(x + (width / 2), y + 2, 4, 17, graphics);
		graphics.drawString("Quay tr\u1edf l\u1ea1i", (x + width) - 10, y, 24);
		
		// 首次绘制时记录触摸区域
		boolean buildRects = false;
		// Built on the first dialog paint with pointer support and reused afterwards, so its
		// button positions follow the prompt width at that time.
		if (warehouse.dialogAreas == null && GameScreen.pointerEventsSupported) {
			warehouse.dialogAreas = new int[13][4];
			buildRects = true;
		}
		
		// 记录按钮区域
		if (buildRects) {
			warehouse.dialogAreas[0][0] = x + 8;
			warehouse.dialogAreas[0][1] = y;
			warehouse.dialogAreas[0][2] = UiConfig.font.stringWidth("X\u00e1c \u0111\u1ecbnh");
			warehouse.dialogAreas[0][3] = UiConfig.lineHeight;
			warehouse.dialogAreas[1][0] = (x + (width / 2)) - (UiConfig.halfWidth >> 1);
			warehouse.dialogAreas[1][1] = y + 2;
			warehouse.dialogAreas[1][2] = UiConfig.halfWidth;
			warehouse.dialogAreas[1][3] = ImageCache.separator.getHeight();
			warehouse.dialogAreas[2][0] = ((x + width) - 10) - UiConfig.font.stringWidth("Quay tr\u1edf l\u1ea1i");
			warehouse.dialogAreas[2][1] = y;
			warehouse.dialogAreas[2][2] = UiConfig.font.stringWidth("Quay tr\u1edf l\u1ea1i");
			warehouse.dialogAreas[2][3] = UiConfig.lineHeight;
		}
		
		// 绘制数字键盘
		if (GameScreen.pointerEventsSupported) {
			// Keypad strip 150x27, centred and placed 11 px above the soft-key bar.
			x = (GameScreen.getScreenWidth() - 150) >> 1;
			y = GameScreen.getScreenHeight() - ImageCache.softKeyImage.getHeight() - 6 - 5 - 27;
			UiRenderer.drawTiledImage(x, y, 150, 27, ImageCache.keypadBackground, 0, 0, ImageCache.keypadBackground.getWidth(), ImageCache.keypadBackground.getHeight(), graphics);
			for (int digit = 0; digit < 10; digit++) {
				// Digit d sits at x + 14*d + 5, so digit 4 is at x+61, and is cut from an 11 px
				// wide cell of digitsImage at source x d*11.
				UiRenderer.drawImageRegion(x + (digit * 3) + (digit * 11) + 5, y + 5, warehouse.digitsImage, digit * 11, 0, 11, 16, graphics);
				if (buildRects) {
					warehouse.dialogAreas[digit + 3][0] = x + (digit * 3) + (digit * 11) + 5;
					warehouse.dialogAreas[digit + 3][1] = y + 5;
					warehouse.dialogAreas[digit + 3][2] = 11;
					warehouse.dialogAreas[digit + 3][3] = 16;
				}
			}
		}
	}

	/**
	 * Edits the typed amount: deletion, cancel, confirm, and digit keys 48..57
	 * (KEY_NUM0..KEY_NUM9).
	 */
	private void inputKeyPressed(int key) {
		switch (key) {
			case -8:
			case 35:
				// Deletion drops the last character, so "123" becomes "12"; empty text is left as
				// is.
				int length = this.inputText.trim().length();
				if (length > 0) {
					this.inputText = this.inputText.substring(0, length - 1);
					return;
				}
				return;
			case -7:
				// Cancel closes the dialog and discards the typed amount.
				this.inputMode = false;
				this.inputText = "";
				return;
			case -6:
			case -5:
				// 未输入金额时不发送请求
				if (this.inputText.trim().length() > 0) {
					// The prompt from onMoneyMenu case 1 sends 10720 and the case 0 prompt sends
					// 10721, both as byte 1 followed by the amount as an int.
					if (this.prompt.equals("Xin vui l\u00f2ng nh\u1eadp s\u1ed1 ti\u1ec1n \u0111\u01b0\u1ee3c g\u1eedi")) {
						Message packet = GameClientBase.newPacket(10720);
						packet.writeByte((byte) 1);
						packet.writeInt(Integer.parseInt(this.inputText.trim()));
						GameScreen.getInstance().gameLogic.sendPacket(packet);
						GameScreen.waitingReply = true;
						
					} else if (this.prompt.equals("Xin vui l\u00f2ng nh\u1eadp s\u1ed1 ti\u1ec1n \u0111\u1ec3 \u0111\u01b0\u1ee3c g\u1ee1 b\u1ecf")) {
						Message packet = GameClientBase.newPacket(10721);
						packet.writeByte((byte) 1);
						packet.writeInt(Integer.parseInt(this.inputText.trim()));
						GameScreen.getInstance().gameLogic.sendPacket(packet);
						GameScreen.waitingReply = true;
						
					}
				}
				// The dialog closes either way; inputText is kept so onTakeOutResult can read the
				// amount.
				this.inputMode = false;
				return;
			case 48:
				// A 0 is accepted only if the result parses above zero, so "" + "0" is refused but
				// "5" + "0" gives "50". The 9-digit cap keeps values at most 999,999,999, below
				// Integer.MAX_VALUE, so parseInt cannot overflow.
				if (this.inputText.trim().length() < 9 && Integer.parseInt(new StringBuffer().append(this.inputText.trim()).append("0").toString()) > 0) {
					this.inputText = new StringBuffer().append(this.inputText.trim()).append("0").toString();
					return;
				}
				return;
			case 49:
			case 50:
			case 51:
			case 52:
			case 53:
			case 54:
			case 55:
			case 56:
			case 57:
				if (this.inputText.trim().length() < 9) {
					// key - 48 is the digit, so key 55 appends 7.
					this.inputText = new StringBuffer().append(this.inputText.trim()).append(key - 48).toString();
					return;
				}
				return;
			default:
				return;
		}
	}
}
