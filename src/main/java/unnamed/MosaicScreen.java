/*
 * Runs a screen for setting gem and effect items into a mosaic piece, kept in step with the
 * server. requestStart asks for the inventory, and readItems parses it into items, a cost per
 * level and a page count. paint draws a six-slot area and a paged grid, works out selectedIndex
 * from the cursor, and on its first pass fills control.buttonRects, which pointerPressed uses to
 * hit-test taps. handleCommand and removeItem move Sprite references between items and the slots,
 * and recalcRate updates the shown rate. Every outgoing request sets GameScreen.waitingReply,
 * which blocks input until one of the reply readers clears it.
 */
package unnamed;

import cn.jalbevik.mgup.client.GameClientBase;
import cn.jalbevik.mgup.client.Message;
import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Mosaic screen with a paged inventory grid and six slots. Input is ignored while
 * GameScreen.waitingReply is set, and each reply handler clears it.
 */
public final class MosaicScreen
{
	/**
	 * Shared GameScreen instance, read once when the object is built; used for state changes,
	 * message boxes, menus and the shared buttonRects array.
	 */
	GameScreen control = GameScreen.getInstance();
	/**
	 * Read once at construction. It picks the 5-column by 6-row grid (30 cells per page) or the 4
	 * by 4 grid (16 cells), and every pixel offset in paint.
	 */
	private boolean largeScreen = GameScreen.bigScreen;
	/**
	 * Zero-based page shown; always below pageCount because readItems resets it and case 35 wraps
	 * it modulo pageCount.
	 */
	private int pageIndex = 0;
	private int pageCount = 1;
	/**
	 * Cursor position inside the current page's grid; it is kept when the page changes.
	 */
	private int cursorCol = 0;
	private int cursorRow = 0;
	/**
	 * Written by paint as row * gridCols + col + page * cells. On a large layout, page 1, row 1,
	 * col 2 gives 5 + 2 + 30 = 37. handleCommand, updateRate and case 42 read the value left by
	 * the last paint.
	 */
	private int selectedIndex = 0;
	/**
	 * Top-left x and y of each slot, rewritten on every paint. Index 0 is the mosaic slot, 1 the
	 * gem slot, 2 to 5 the effect slots. Each slot is 20 by 20 pixels.
	 */
	private int[][] hitBoxes = new int[6][2];
	/**
	 * Index into hitBoxes, 0 to 5; only used while slotFocus is true, and kept while focus is on
	 * the grid.
	 */
	private int focusSlot;
	/**
	 * Slot frame strip; paint takes 20 by 20 regions at source x 0, 20 and 40 for the mosaic, gem
	 * and effect frames.
	 */
	private Image frame = ImageCache.loadImage("/image/stiletto_studded.png");
	private boolean slotFocus = false;
	/**
	 * Percentage shown under the slots; recalcRate caps it at 100.
	 */
	private int successRate;
	/**
	 * Server value divided by (level + 1) to give each type 0 item's successRate.
	 */
	private byte baseValue;
	/**
	 * Compared with mosaicPiece.offsetX before a combine is sent, and reduced by it after a
	 * success reply.
	 */
	private int funds;
	/**
	 * Cost multiplier. A solid item's cost is (level + 1) squared times costUnit, so level 2 with
	 * costUnit 100 costs 900.
	 */
	private int costUnit;
	/**
	 * Placed items stay in this array, marked enabled false or with a reduced count, so removal
	 * can find them again by spriteId.
	 */
	private Sprite[] items;
	/**
	 * The slot fields hold the same Sprite objects found in items, not copies.
	 */
	private Sprite mosaicPiece;
	private Sprite gemPiece;
	/**
	 * Grows one entry per placement up to length 4. Removal nulls an entry without shrinking the
	 * array, so code that reads it must allow for null holes.
	 */
	private Sprite[] effectPieces;
	/**
	 * Scratch array used only while effectPieces is enlarged.
	 */
	private Sprite[] tempPieces;

	//-- Constructor
	public MosaicScreen()
	{
	}

	/**
	 * waitingReply is cleared before the state change and set again once the request is sent;
	 * readItems clears it.
	 */
	public final void requestStart()
	{
		GameScreen.waitingReply = false;
		control.setGameState((byte)69);
		// The request carries a single byte, 1.
		Message packet;
		(packet = GameClientBase.newPacket(12001)).writeByte((byte)1);
		GameScreen.getInstance().gameLogic.sendPacket(packet);
		GameScreen.waitingReply = true;
	}

	/**
	 * Fields are read in a fixed order: base byte, funds int, item count byte, cost unit int, then
	 * each item. Any change must match the sender's layout exactly.
	 */
	public final void readItems(Message msg)
	{
		baseValue = msg.readByte();
		funds = msg.readInt();
		// Signed byte, so at most 127 items can be described.
		byte itemCount = msg.readByte();
		costUnit = msg.readInt();
		items = new Sprite[itemCount];

		int index;
		for (index = 0; index < itemCount; ++index)
		{
			// Each item is a type byte, an id long, a count byte and an icon byte, then fields
			// that depend on the type, then a label string.
			Sprite item;
			(item = new Sprite()).sprite = msg.readByte();
			item.spriteId = msg.readLong();
			item.count = msg.readByte();
			item.iconId = msg.readByte();
			// Masking with 255 turns negative icon bytes into 128 to 255, so byte -1 loads 255.png
			// rather than -1.png.
			item.image = ImageCache.loadImage(new StringBuffer("/image/item/").append(item.iconId & 255).append(".png").toString());
			// Only type 0 carries a level and a solid flag, and only solid items get a cost here.
			if (item.sprite == 0)
			{
				item.level = msg.readByte();
				item.solid = msg.readBoolean();
				if (item.solid)
				{
					// Level 1 with costUnit 50 gives 2 * 2 * 50 = 200.
					item.offsetX = (item.level + 1) * (item.level + 1) * costUnit;
				}

				// Integer division truncates: baseValue 60 at level 2 gives 60 / 3 = 20.
				item.successRate = (byte)(baseValue / (item.level + 1));
			}
			else if (item.sprite == 2)
			{
				// Type 2 carries the bonus that recalcRate adds to the rate.
				item.rateBonus = msg.readByte();
			}

			item.label = msg.readString();
			// Every item starts enabled; placing it in a slot decrements or disables it.
			item.enabled = true;
			items[index] = item;
		}

		// Reset so pageIndex stays valid for the new pageCount.
		pageIndex = 0;
		if (!largeScreen)
		{
			// One page per 16 cells (30 on large layouts), rounded up. 16 items give 1 page, 17
			// give 2, and an empty list still gives 1, so the modulo in case 35 never divides by
			// zero.
			pageCount = (items.length - 1) / 16 + 1;
		}
		else
		{
			pageCount = (items.length - 1) / 30 + 1;
		}

		// Clears the flag set by requestStart.
		GameScreen.waitingReply = false;
	}

	/**
	 * Only codes 3 and 5 change local state. Every other code just shows a message, and a code not
	 * listed shows nothing. The flag is cleared in every case.
	 */
	public final void handleResult(Message msg)
	{
		byte result;
		if ((result = msg.readByte()) == 0)
		{
			control.messageBox.show("Hoạt động không thành công", "Mosaic thiếu tiền là cần thiết!", (byte)19);
		}
		else if (result == 2)
		{
			control.messageBox.show("Hoạt động không thành công", "Tất cả các lỗ đã được hoàn thành khảm!", (byte)19);
		}
		else if (result == 3)
		{
			control.messageBox.show("Hoạt động thành công", "Xin chúc mừng, khảm thành công.", (byte)19);
			// The cost is taken at the old level before the level rises. At level 1 with costUnit
			// 50, funds drop by 200, the level becomes 2, the rate becomes baseValue / 3 and the
			// next cost becomes 450.
			funds -= mosaicPiece.offsetX;
			mosaicPiece.level++;
			mosaicPiece.successRate = (byte)(baseValue / (mosaicPiece.level + 1));
			mosaicPiece.offsetX = (mosaicPiece.level + 1) * (mosaicPiece.level + 1) * costUnit;
			// Called after the level update, so the rate shown is the new one.
			resetSlots();
		}
		else if (result == 4)
		{
			control.messageBox.show("Hoạt động không thành công", "Không có lỗ thêm để được gắn kết, xin vui lòng punch!", (byte)19);
		}
		else if (result == 5)
		{
			control.messageBox.show("Hoạt động không thành công", "Xin lỗi, khảm thất bại, đá quý bị hư hỏng, hãy tiếp tục thử.", (byte)19);
			resetSlots();
		}
		else if (result == 6)
		{
			control.messageBox.show("Hoạt động không thành công", "Thiết bị cấp không đáp ứng được phạm vi sử dụng chất xúc tác!", (byte)19);
		}
		else if (result == 7)
		{
			control.messageBox.show("Hoạt động không thành công", "Có thể không sử dụng chất xúc tác không nhúng!", (byte)19);
		}
		else if (result == 8)
		{
			control.messageBox.show("Hoạt động không thành công", "Mosaic hàng hoá, thiết bị được gắn kết các loại không tương ứng!", (byte)19);
		}
		else if (result == 9)
		{
			control.messageBox.show("Hoạt động không thành công", "Các thiết bị cấp thấp hơn sử dụng các mục nhúng!", (byte)19);
		}

		GameScreen.waitingReply = false;
	}

	/**
	 * Drops the gem and effect references without restoring their entries in items, so those stay
	 * consumed. The shown rate becomes the mosaic piece's own rate, which is what recalcRate gives
	 * with no effects. mosaicPiece must be non-null; the only callers are result codes 3 and 5.
	 */
	private void resetSlots()
	{
		gemPiece = null;
		effectPieces = null;
		successRate = mosaicPiece.successRate;
	}

	/**
	 * Each code only shows a message; none changes local fields.
	 */
	public final void showPunchError(Message msg)
	{
		byte result;
		if ((result = msg.readByte()) == 0)
		{
			control.messageBox.show(null, "Thiếu tiền là cần thiết punch.", (byte)19);
		}
		else if (result == 1)
		{
			control.messageBox.show(null, "Không phải bài viết.", (byte)19);
		}
		else if (result == 2)
		{
			control.messageBox.show(null, "Nghị quyết không thành công.", (byte)19);
		}
		else if (result == 3)
		{
			control.messageBox.show(null, "Tách thành công.", (byte)19);
		}
		else if (result == 4)
		{
			control.messageBox.show(null, "thiết bị này là các mục lỏng.", (byte)19);
		}

		GameScreen.waitingReply = false;
	}

	/**
	 * The new description goes to the mosaic piece when a slot has focus and to the selected
	 * inventory item otherwise, the same choice case 42 made when it sent the request. Input is
	 * ignored while GameScreen.waitingReply is set, so focus cannot move between the request and
	 * this reply.
	 */
	public final void updateRate(Message msg)
	{
		if (slotFocus)
		{
			mosaicPiece.label = msg.readString();
		}
		else
		{
			items[selectedIndex].label = msg.readString();
		}

		GameScreen.waitingReply = false;
	}

	/**
	 * Draws the background, the slot area, the grid cells and items, the description of whatever
	 * has focus, the focus corners, the rate, the page indicator and the soft keys, in that order.
	 * As a side effect it rewrites hitBoxes and selectedIndex.
	 */
	public final void paint(Graphics g)
	{
		g.setColor(5995907);
		g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
		UiRenderer.drawLabelWithIcon("Thu\u00f4\u0323c v\u1ec1 Mosaic", 0, 0, g);
		// Everything below the title bar is offset by this height.
		int top = ImageCache.titleBar.getHeight();
		int halfWidth = GameScreen.getScreenWidth() / 2;
		// The content band stops 6 pixels above the soft key image.
		int contentHeight = GameScreen.getScreenHeight() -
						   top -
						   (ImageCache.softKeyImage.getHeight() + 6);
		// Height of the upper band holding the slots and rate text; the description scroll list
		// uses the rest of contentHeight.
		int slotAreaHeight = largeScreen ? (116 + UiConfig.lineHeight + 4 + 24) : (74 + UiConfig.lineHeight + 2 + 20);
		UiRenderer.drawTiledImage(0, top, halfWidth, slotAreaHeight, ImageCache.background, 0, 0, ImageCache.background.getWidth(), ImageCache.background.getHeight(), g);
		UiRenderer.drawTiledImage(halfWidth + 0, top, halfWidth, slotAreaHeight, ImageCache.background, 0, 0, ImageCache.background.getWidth(), ImageCache.background.getHeight(), g);
		UiRenderer.drawTiledImage(0, top + slotAreaHeight, GameScreen.getScreenWidth(), contentHeight - slotAreaHeight, ImageCache.background, 0, 0, ImageCache.background.getWidth(), ImageCache.background.getHeight(), g);
		int gridRows = largeScreen ? 6 : 4;
		int gridCols = largeScreen ? 5 : 4;
		// Only the left half of slotBorder is drawn. The byte casts mean sizes above 127 wrap.
		byte cellWidth = (byte)(ImageCache.slotBorder.getWidth() >> 1);
		byte cellHeight = (byte)(ImageCache.slotBorder.getHeight());

		int boxesCreated = 0;
		// Built once, only when pointer input is supported and the array is still null, with 22 or
		// 36 entries. Later paints keep the rectangles from the first paint.
		if (control.buttonRects == null && GameScreen.pointerEventsSupported) {
			control.buttonRects = new int[(gridRows * gridCols) + 6][4];
			boxesCreated = 1;
		}

		// Item slot
		this.hitBoxes[0][0] = this.largeScreen ? (halfWidth / 2 - 25) : (halfWidth / 2 - 21);
		// Mosaic and gem slots sit on one row, vertically centred in the band above the line of
		// rate text.
		this.hitBoxes[0][1] = top + (slotAreaHeight - UiConfig.lineHeight) / 2 - 10;
		UiRenderer.drawImageRegion(this.hitBoxes[0][0], this.hitBoxes[0][1], this.frame, 0, 0, 20, 20, g);
		if (mosaicPiece != null) {
			UiRenderer.drawImageRegion(this.hitBoxes[0][0] + 2, this.hitBoxes[0][1] + 2, mosaicPiece.image, 0, 0, mosaicPiece.image.getWidth(), mosaicPiece.image.getHeight(), g);
		}
		// Gem slot
		this.hitBoxes[1][0] = this.largeScreen ? (halfWidth / 2 + 5) : (halfWidth / 2 + 1);
		this.hitBoxes[1][1] = top + (slotAreaHeight - UiConfig.lineHeight) / 2 - 10;
		UiRenderer.drawImageRegion(this.hitBoxes[1][0], this.hitBoxes[1][1], this.frame, 20, 0, 20, 20, g);
		if (gemPiece != null) {
			UiRenderer.drawImageRegion(this.hitBoxes[1][0] + 2, this.hitBoxes[1][1] + 2, gemPiece.image, 0, 0, gemPiece.image.getWidth(), gemPiece.image.getHeight(), g);
		}
		// Effect slots
		this.hitBoxes[2][0] = this.largeScreen ? (halfWidth / 2 - 36) : (halfWidth / 2 - 31);
		// Effect slots 2 and 3 sit above the centre pair and slots 4 and 5 below it, forming a
		// frame around it.
		this.hitBoxes[2][1] = this.largeScreen ? (top + (slotAreaHeight - UiConfig.lineHeight) / 2 - 50) : (top + (slotAreaHeight - UiConfig.lineHeight) / 2 - 40);
		UiRenderer.drawImageRegion(this.hitBoxes[2][0], this.hitBoxes[2][1], this.frame, 40, 0, 20, 20, g);
		this.hitBoxes[3][0] = this.largeScreen ? (halfWidth / 2 + 16) : (halfWidth / 2 + 11);
		this.hitBoxes[3][1] = this.largeScreen ? (top + (slotAreaHeight - UiConfig.lineHeight) / 2 - 50) : (top + (slotAreaHeight - UiConfig.lineHeight) / 2 - 40);
		UiRenderer.drawImageRegion(this.hitBoxes[3][0], this.hitBoxes[3][1], this.frame, 40, 0, 20, 20, g);
		this.hitBoxes[4][0] = this.largeScreen ? (halfWidth / 2 - 36) : (halfWidth / 2 - 31);
		this.hitBoxes[4][1] = this.largeScreen ? (top + (slotAreaHeight - UiConfig.lineHeight) / 2 + 30) : (top + (slotAreaHeight - UiConfig.lineHeight) / 2 + 20);
		UiRenderer.drawImageRegion(this.hitBoxes[4][0], this.hitBoxes[4][1], this.frame, 40, 0, 20, 20, g);
		this.hitBoxes[5][0] = this.largeScreen ? (halfWidth / 2 + 16) : (halfWidth / 2 + 11);
		this.hitBoxes[5][1] = this.largeScreen ? (top + (slotAreaHeight - UiConfig.lineHeight) / 2 + 30) : (top + (slotAreaHeight - UiConfig.lineHeight) / 2 + 20);
		UiRenderer.drawImageRegion(this.hitBoxes[5][0], this.hitBoxes[5][1], this.frame, 40, 0, 20, 20, g);
		// effectPieces[i] is drawn in hitBoxes[i + 2], so a null entry leaves that slot empty.
		for (int slot = 0; effectPieces != null && slot < effectPieces.length; ++slot) {
			if (effectPieces[slot] != null) {
				UiRenderer.drawImageRegion(this.hitBoxes[slot + 2][0] + 1, this.hitBoxes[slot + 2][1] + 1, effectPieces[slot].image, 0, 0, effectPieces[slot].image.getWidth(), effectPieces[slot].image.getHeight(), g);
			}
		}
		if (boxesCreated != 0) {
			// The six slot hit boxes follow the inventory cells
			for (int box = gridRows*gridCols; box < gridRows*gridCols+6; ++box) {
				// On a small layout boxes 16 to 21 take hitBoxes 0 to 5.
				control.buttonRects[box][0] = this.hitBoxes[box - gridRows*gridCols][0];
				control.buttonRects[box][1] = this.hitBoxes[box - gridRows*gridCols][1];
				control.buttonRects[box][2] = 20;
				control.buttonRects[box][3] = 20;
			}

		}
		int cellX = 0;
		int cellY = 0;
		// Draw inventory slot
		for (int col = 0; col < gridCols; ++col) {
			// Cells are visited column by column, so buttonRects index col * gridRows + row; on a
			// small layout col 2, row 1 is entry 9.
			for (int row = 0; row < gridRows; ++row) {
				// (3 * halfWidth - grid width) / 2 centres a nominal grid width on the midpoint of
				// the right half. The actual column step (21 or 19) is smaller than the 24 or 20
				// used in that width.
				int x = cellX + (((halfWidth*3 - gridCols*(this.largeScreen ? 24 : 20)) >> 1) + (this.largeScreen ? 8 : 3));
				int y = top + cellY + (this.largeScreen ? 10 : 7) + (this.largeScreen ? -1 : 10);
				// Cell borders are not drawn while a reply is awaited.
				if (!GameScreen.waitingReply) {
					UiRenderer.drawImageRegion(x, y, ImageCache.slotBorder, 0, 0, cellWidth, cellHeight, g);
				}

				if (boxesCreated != 0) {
					control.buttonRects[col * gridRows + row][0] = x;
					control.buttonRects[col * gridRows + row][1] = y;
					control.buttonRects[col * gridRows + row][2] = cellWidth;
					control.buttonRects[col * gridRows + row][3] = cellHeight;
				}
				cellY += this.largeScreen ? 24 : 20;
			}
			cellX += this.largeScreen ? 21 : 19;
			cellY = 0;
		}
		// Draw inventory items
		int firstIndex = this.pageIndex * (this.largeScreen ? 30 : 16);
		// Items on a page are laid out row-major, with col = index % gridCols and row = index %
		// cells / gridCols, while buttonRects are column-major. On a large layout, item 37 sits on
		// page 1 at column 2, row 1.
		for (int index = firstIndex; this.items != null && index < this.items.length && index < firstIndex + (this.largeScreen ? 30 : 16); ++index) {
			// Disabled items are skipped, leaving their cell empty though they keep their index.
			if (this.items[index] != null && this.items[index].enabled) {
				int itemCol = index % gridCols;
				int itemRow = index % (gridRows * gridCols) / gridCols;
				UiRenderer.drawImageRegion(itemCol * (this.largeScreen ? 21 : 19) + ((halfWidth*3 - gridCols*(this.largeScreen ? 24 : 20)) >> 1) + (this.largeScreen ? 10 : 4), top + itemRow * (this.largeScreen ? 24 : 20) + (this.largeScreen ? 10 : 7) + (this.largeScreen ? 1 : 11), this.items[index].image, 0, 0, this.items[index].image.getWidth(), this.items[index].image.getHeight(), g);
				// A count badge appears only above 1. From 10 up, a tens digit is added. Digits
				// are 5 pixels wide in digitsImage, so the source x is 5 * digit. A count of 123
				// shows only 23.
				if (this.items[index].count > 1) {
					if (this.items[index].count > 9) {
						UiRenderer.drawImageRegion(itemCol * (this.largeScreen ? 21 : 19) + ((halfWidth*3 - gridCols*(this.largeScreen ? 24 : 20)) >> 1) + (this.largeScreen ? 9 : 4) + this.items[index].image.getWidth() - 10, top + itemRow * (this.largeScreen ? 24 : 20) + (this.largeScreen ? 10 : 7) + this.items[index].image.getHeight() - ImageCache.digitsImage.getHeight() + (this.largeScreen ? 0 : 11), ImageCache.digitsImage, 5 * (this.items[index].count / 10 % 10), 0, 5, ImageCache.digitsImage.getHeight(), g);
					}

					UiRenderer.drawImageRegion(itemCol * (this.largeScreen ? 21 : 19) + ((halfWidth*3 - gridCols*(this.largeScreen ? 24 : 20)) >> 1) + (this.largeScreen ? 9 : 4) + this.items[index].image.getWidth() - 5, top + itemRow * (this.largeScreen ? 24 : 20) + (this.largeScreen ? 10 : 7) + this.items[index].image.getHeight() - ImageCache.digitsImage.getHeight() + (this.largeScreen ? 0 : 11), ImageCache.digitsImage, 5 * (this.items[index].count % 10), 0, 5, ImageCache.digitsImage.getHeight(), g);
				}
			}
		}

        if (slotFocus) {
            // 0 <= focusSlot < 6
            if (focusSlot == 0) {
                // Descriptions appear only for a filled slot; an empty focused slot shows no text.
                if (this.mosaicPiece != null) {
                    g.setColor(1326079);
                    UiRenderer.drawScrollList(this.mosaicPiece.label, 0 + (this.largeScreen ? 14 : 9), top + slotAreaHeight + (this.largeScreen ? 10 : 8), GameScreen.getScreenWidth() - ((this.largeScreen ? 14 : 9) << 1), contentHeight - slotAreaHeight - ((this.largeScreen ? 10 : 8) << 1), g);
                }
            } else if (focusSlot == 1) {
                if (this.gemPiece != null) {
                    g.setColor(1326079);
                    UiRenderer.drawScrollList(this.gemPiece.label, 0 + (this.largeScreen ? 14 : 9), top + slotAreaHeight + (this.largeScreen ? 10 : 8), GameScreen.getScreenWidth() - ((this.largeScreen ? 14 : 9) << 1), contentHeight - slotAreaHeight - ((this.largeScreen ? 10 : 8) << 1), g);
                }
            } else {
                // Checked against the length because effectPieces may hold fewer than four
                // entries.
                if (this.effectPieces != null && focusSlot - 2 < this.effectPieces.length && effectPieces[focusSlot - 2] != null) {
                    g.setColor(1326079);
                    UiRenderer.drawScrollList(this.effectPieces[focusSlot - 2].label, 0 + (this.largeScreen ? 14 : 9), top + slotAreaHeight + (this.largeScreen ? 10 : 8), GameScreen.getScreenWidth() - ((this.largeScreen ? 14 : 9) << 1), contentHeight - slotAreaHeight - ((this.largeScreen ? 10 : 8) << 1), g);
                }
            }
		} else if (items != null) {
            // Recomputed only while the grid has focus. On a partly filled last page it can point
            // past items.length, which the next check guards.
            selectedIndex = cursorRow * gridCols + cursorCol + pageIndex * (gridRows * gridCols);
            if (selectedIndex < items.length && items[selectedIndex] != null && items[selectedIndex].enabled) {
                g.setColor(1326079);
                UiRenderer.drawScrollList(items[selectedIndex].label, 0 + (this.largeScreen ? 14 : 9), top + slotAreaHeight + (this.largeScreen ? 10 : 8), GameScreen.getScreenWidth() - ((this.largeScreen ? 14 : 9) << 1), contentHeight - slotAreaHeight - ((this.largeScreen ? 10 : 8) << 1), g);
            }
        }
		if (slotFocus) {
			// Corners around a slot use the grid cell size rather than the 20-pixel slot size.
			UiRenderer.drawMiniCorners(hitBoxes[focusSlot][0] - 2, hitBoxes[focusSlot][1] - 2, cellWidth + 4, cellHeight + 4, g);
		} else {
			// Same origin as the cell borders, minus 2 for the corner margin.
			UiRenderer.drawMiniCorners(cursorCol * (this.largeScreen ? 21 : 19) + ((halfWidth*3 - gridCols*(this.largeScreen ? 24 : 20)) >> 1) + (this.largeScreen ? 8 : 3) - 2, top + cursorRow * (this.largeScreen ? 24 : 20) + (this.largeScreen ? 10 : 7) + (this.largeScreen ? -1 : 10) - 2, cellWidth + 4, cellHeight + 4, g);
		}

		g.setColor(1326079);
		g.drawString(new StringBuffer("Tỷ lệ thành công").append(successRate).append("%").toString(), halfWidth/2, top + slotAreaHeight - (this.largeScreen ? 23 : 21), Graphics.HCENTER | Graphics.TOP);
		// Page indicator reads current page, a separator glyph taken from pageImage at x 80 or 60,
		// then pageCount.
		UiRenderer.drawNumberImages(pageIndex + 1, GameScreen.getScreenWidth() - 18 - ((this.largeScreen ? 8 : 6) << 1), top + slotAreaHeight - (this.largeScreen ? 18 : 15), ImageCache.pageImage, this.largeScreen ? 8 : 6, g, 20);
		UiRenderer.drawImageRegion(GameScreen.getScreenWidth() - 18 - (this.largeScreen ? 8 : 6), top + slotAreaHeight - (this.largeScreen ? 18 : 15), ImageCache.pageImage, this.largeScreen ? 80 : 60, 0, this.largeScreen ? 8 : 6, this.largeScreen ? 12 : 9, g);
		UiRenderer.drawNumberImages(pageCount, GameScreen.getScreenWidth() - 18, top + slotAreaHeight - (this.largeScreen ? 18 : 15), ImageCache.pageImage, this.largeScreen ? 8 : 6, g, 20);
		UiRenderer.drawNameTags("Menu", "Quay trở lại", g);
		// Same condition as in pointerPressed and case 42. Unless the grid has focus on a type 0
		// item, or the mosaic slot is focused and filled, only one arrow is shown and action 42
		// is unreachable. Keep the three copies identical.
		if ((slotFocus || items == null || !(selectedIndex < items.length && items[selectedIndex] != null && items[selectedIndex].sprite == 0 && items[selectedIndex].enabled)) && !(mosaicPiece != null && focusSlot == 0 && slotFocus)) {
			UiRenderer.drawBottomAligned(GameScreen.getScreenWidth() / 2, 5, 17, g);
		} else {
			UiRenderer.drawBottomAligned(GameScreen.getScreenWidth() >> 1, 8, 24, g);
			UiRenderer.drawBottomAligned(GameScreen.getScreenWidth() >> 1, 5, 20, g);
		}
		// Drawn last so the waiting message sits above everything else.
		if (GameScreen.waitingReply) {
			UiRenderer.drawCenteredMessage(null, g);
		}
	}

	/**
	 * Soft-key areas are tested before the grid and slot rectangles; the first rectangle hit wins.
	 * A tap on what already has focus opens the menu, and any other tap moves focus.
	 */
	public final void pointerPressed(int x, int y)
	{
		if (GameScreen.waitingReply)
		{
			return;
		}
		else
		{
			// When the condition holds, only button area 1 responds, by paging; otherwise area 0
			// sends action 42 and area 2 pages.
			if ((slotFocus || items == null || !(selectedIndex < items.length && items[selectedIndex] != null && items[selectedIndex].sprite == 0 && items[selectedIndex].enabled)) && !(mosaicPiece != null && focusSlot == 0 && slotFocus)) {
				if (UiRenderer.isInsideRect(x, y, UiConfig.buttonBounds[1][0], UiConfig.buttonBounds[1][1], UiConfig.buttonBounds[1][2], UiConfig.buttonBounds[1][3])) {
					handleAction(35);
					return;
				}
			} else if (UiRenderer.isInsideRect(x, y, UiConfig.buttonBounds[0][0], UiConfig.buttonBounds[0][1], UiConfig.buttonBounds[0][2], UiConfig.buttonBounds[0][3])) {
				handleAction(42);
				return;
			} else if (UiRenderer.isInsideRect(x, y, UiConfig.buttonBounds[2][0], UiConfig.buttonBounds[2][1], UiConfig.buttonBounds[2][2], UiConfig.buttonBounds[2][3])) {
				handleAction(35);
				return;
			}

			// Relies on paint having filled control.buttonRects. The last six entries are the slots
			// and map to focusSlot 0..5; with 22 entries, box 16 is slot 0 and box 21 is slot 5.
			for (int box = 0; box < control.buttonRects.length; ++box)
			{
				// buttonRects must already exist; it is created only by paint, when pointer input
				// is supported.
				if (UiRenderer.isInsideRect(x, y, control.buttonRects[box][0], control.buttonRects[box][1], control.buttonRects[box][2], control.buttonRects[box][3]))
				{
					if (box >= control.buttonRects.length - 6)
					{
						slotFocus = true;

						// The slot index is compared after slotFocus is set. A tap on slot 0 while
						// focusSlot is already 0 opens the menu.
						if (focusSlot == 6 - (control.buttonRects.length - box))
						{
							handleAction(-6);
							return;
						}

						focusSlot = 6 - (control.buttonRects.length - box);
					}
					else
					{
						slotFocus = false;
						// Decoded column by column, matching paint: on a small layout box 9 is col
						// 2, row 1.
						if (cursorCol == box / (largeScreen ? 6: 4) && cursorRow == box % (largeScreen ? 6 : 4))
						{
							handleAction(-6);
							return;
						}

						cursorCol = box / (largeScreen ? 6 : 4);
						cursorRow = box % (largeScreen ? 6 : 4);
					}

					return;
				}
			}

		}
	}

	/**
	 * Key codes -1 to -4 move focus, -5 and -6 open the options menu, -7 leaves the screen, 35
	 * pages and 42 sends a request. Other codes do nothing, and nothing runs while a reply is
	 * awaited.
	 */
	public final void handleAction(int action)
	{
		if (GameScreen.waitingReply)
		{
			return;
		}
		else
		{
            switch (action)
            {
                case -7: // Quay trở lại
                    // Leaves for state 30 and drops any pending action.
                    control.setGameState((byte) 30);
                    control.pendingAction = null;
                    break;
                // -6 comes from a repeated tap in pointerPressed. The menu id is 29 while a slot
                // has focus and 28 on the grid.
                case -6:
                case -5: // Mở lựa chọn
                    if (slotFocus) {
                        GameScreen.getInstance().menu.show(new String[]{"(1) Loại bỏ", "(2) khảm", "(3) Chia"}, (byte) 29, false, true);
                    } else {
                        GameScreen.getInstance().menu.show(new String[]{"(1) Đặt", "(2) khảm", "(3) Chia"}, (byte) 28, false, true);
                    }
                    break;
                // In the slots, focus moves from the left column (0, 2, 4) to the right one (1, 3,
                // 5), and from the right column to grid cell 0, 0. In the grid the column wraps,
                // so on a large layout col 4 goes to 0.
                case -4: // Phải
                    if (slotFocus) {
                        if (focusSlot == 0) {
                            focusSlot = 1;
                        } else if (focusSlot == 1) {
                            slotFocus = false;
							cursorCol = 0;
							cursorRow = 0;
                        } else if (focusSlot == 2) {
                            focusSlot = 3;
                        } else if (focusSlot == 3) {
                            slotFocus = false;
							cursorCol = 0;
							cursorRow = 0;
                        } else if (focusSlot == 4) {
                            focusSlot = 5;
                        } else if (focusSlot == 5) {
                            slotFocus = false;
							cursorCol = 0;
							cursorRow = 0;
                        }
                    } else {
                        cursorCol = (cursorCol + 1) % (largeScreen ? 5 : 4);
						break;
                    }
                    break;
                // From grid column 0, focus goes to the gem slot; in the left slot column, Left
                // has no effect.
                case -3: // Trái
                    if (slotFocus) {
                        if (focusSlot == 1) {
                            focusSlot = 0;
                        } else if (focusSlot == 3) {
                            focusSlot = 2;
                        } else if (focusSlot == 5) {
                            focusSlot = 4;
                        }
                    } else {
						if (cursorCol == 0) {
							slotFocus = true;
							focusSlot = 1;
						} else {
							// Adding the width first keeps the result non-negative before the
							// modulo: col 3 becomes 2.
							cursorCol = (cursorCol + (largeScreen ? 5 : 4) - 1) % (largeScreen ? 5 : 4);
						}
                        break;
                    }
                    break;
                // In the slots, the top pair moves to the centre pair and the centre pair to the
                // bottom pair; the bottom pair does not move. In the grid the row wraps.
                case -2: // Xuống
                    if (slotFocus) {
                        if (focusSlot == 0) {
                            focusSlot = 4;
                        } else if (focusSlot == 1) {
                            focusSlot = 5;
                        } else if (focusSlot == 2) {
                            focusSlot = 0;
                        } else if (focusSlot == 3) {
                            focusSlot = 1;
                        }
                    } else {
                        cursorRow = (cursorRow + 1) % (largeScreen ? 6 : 4);
						break;
                    }
                    break;
                // Mirror of Down: the bottom pair moves to the centre and the centre to the top;
                // the top pair does not move.
                case -1: // Lên
                    if (slotFocus) {
                        if (focusSlot == 0) {
                            focusSlot = 2;
                        } else if (focusSlot == 1) {
                            focusSlot = 3;
                        } else if (focusSlot == 4) {
                            focusSlot = 0;
                        } else if (focusSlot == 5) {
                            focusSlot = 1;
                        }
                    } else {
                        cursorRow = (cursorRow + (largeScreen ? 6 : 4) - 1) % (largeScreen ? 6 : 4);
						break;
                    }
                    break;
                case 35: // Chuyển page
                    // The cursor keeps its place, so selectedIndex moves by a whole page on the
                    // next paint.
                    this.pageIndex = (this.pageIndex + 1) % this.pageCount;
                    break;
				case 42:
					// Repeats the guard from paint and pointerPressed so a key press cannot send
					// when the second button is hidden.
					if ((slotFocus || items == null || !(selectedIndex < items.length && items[selectedIndex] != null && items[selectedIndex].sprite == 0 && items[selectedIndex].enabled)) && !(mosaicPiece != null && focusSlot == 0 && slotFocus)) {
						return;
					} else {
						// Sends the focused mosaic piece's id or the selected item's id;
						// updateRate writes the reply to the same object.
						Message packet;
						(packet = GameClientBase.newPacket(10717)).writeLong(slotFocus ? mosaicPiece.spriteId : items[selectedIndex].spriteId);
						GameScreen.getInstance().gameLogic.sendPacket(packet);
						GameScreen.waitingReply = true;
					}
					break;
                default:
                    break;
            }

		}
	}

	/**
	 * cmd 0 puts the selected item into the slot that matches its type, cmd 1 sends a combine
	 * request and cmd 2 calls submitMosaic. Other values do nothing.
	 */
	public final void handleCommand(int cmd)
	{
		switch(cmd) {
			case 0:
				// Đặt vật phẩm lên ô vật phẩm
				if (items != null && selectedIndex < items.length && items[selectedIndex] != null && !items[selectedIndex].enabled)
				{
					// A disabled item is already fully placed in a slot.
					return;
				}

				if (items != null && selectedIndex < items.length && items[selectedIndex] != null)
				{
					// Type 0 needs the solid flag and takes the whole entry; type 1 and type 2 use
					// one from the stack. Other types change nothing, and the rate is still
					// recalculated.
					if (items[selectedIndex].sprite == 0)
					{
						// có thể gắn kết đó mosaic
						if (items[selectedIndex].solid)
						{
							// Only one mosaic piece at a time; the entry is disabled whatever its
							// count.
							if (mosaicPiece == null)
							{
								mosaicPiece = new Sprite();
								mosaicPiece = items[selectedIndex];
								items[selectedIndex].enabled = false;
							}
							else
							{
								control.messageBox.show(null, "Thiết bị chỉ có thể đặt một mosaic", (byte)19);
							}
						}
						else
						{
							control.messageBox.show(null, "Các thiết bị chưa lắp hoặc chưa lắp", (byte)19);
						}
					}
					else if (items[selectedIndex].sprite == 1)
					{
						if (gemPiece == null)
						{
							gemPiece = new Sprite();
							gemPiece = items[selectedIndex];

							// Nếu đá quý > 1 thì trừ 1
							if (items[selectedIndex].count > 1)
							{
								--items[selectedIndex].count;
							}
							else
							{
								items[selectedIndex].enabled = false;
							}
						}
						else
						{
							control.messageBox.show(null, "Chỉ có thể đặt một bức tranh bằng đá quý", (byte)19);
						}
					}
					else if (items[selectedIndex].sprite == 2)
					{
						// The array grows by copying until it has four entries. After that, a new
						// piece takes the first null hole. Growing from 2 entries copies them,
						// makes 3 and puts the new piece at index 2.
						if (effectPieces == null)
						{
							effectPieces = new Sprite[1];
							effectPieces[0] = items[selectedIndex];
							consumeSelected();
						}
						else if (effectPieces.length >= 4)
						{
							// 4 Chất xúc tác
							boolean hasEmpty = false;

							for (int index = 0; index < effectPieces.length; ++index)
							{
								if (effectPieces[index] == null)
								{
									hasEmpty = true;
									break;
								}
							}

							// Nếu vẫn còn rỗng thì nhét vào
							if (hasEmpty)
							{
								for (int slot = 0; slot < effectPieces.length; ++slot)
								{
									if (effectPieces[slot] == null)
									{
										effectPieces[slot] = items[selectedIndex];
										consumeSelected();
										break;
									}
								}
							}
							else
							{
								control.messageBox.show(null, "Chất xúc tác chỉ có thể đưa 4 bài", (byte)19);
							}
						} else {
							// Chất xúc tác < 4
							tempPieces = new Sprite[effectPieces.length];
							copyArray(effectPieces, tempPieces);
							effectPieces = new Sprite[tempPieces.length + 1];
							copyArray(tempPieces, effectPieces);
							effectPieces[tempPieces.length] = items[selectedIndex];
							consumeSelected();
						}
					}

					// Runs after any placement attempt, even one rejected with a message.
					recalcRate();
					break;
				}
				break;
			case 1:
				// Đặt đá lên Mosaic
				sendCombine();
				break;
			case 2:
				// Chia
				submitMosaic();
				break;
		}
	}

	/**
	 * Undoes a placement for the focused slot. cmd 1 and cmd 2 do the same as in handleCommand.
	 * The mosaic piece is found by id and re-enabled; gem and effect pieces go back through
	 * unequipById.
	 */
	public final void removeItem(int cmd)
	{
		switch (cmd) {
			case 0: // Xoá vật phẩm
				if (focusSlot == 0) { // Mosaic
					if (mosaicPiece != null) {
						long id = mosaicPiece.spriteId;

						for (int index = 0; index < items.length; ++index) {
							if (items[index] != null) {
								if (items[index].spriteId == id) {
									items[index].enabled = true;
									break;
								}
							}
						}

						mosaicPiece = null;
					} else {
						control.messageBox.show(null, "Không đặt thiết bị gắn trên đầu trang", (byte)19);
					}
				} else if (focusSlot == 1) { // Đá trang trí
					if (gemPiece != null) {
						unequipById(items, gemPiece.spriteId);
						gemPiece = null;
					} else {
						control.messageBox.show(null, "Không đặt đá quý nhúng vào ở trên", (byte)19);
					}
				} else if (effectPieces != null && focusSlot - 2 < effectPieces.length && effectPieces[focusSlot - 2] != null) { // Chất xúc tác
					unequipById(items, effectPieces[focusSlot - 2].spriteId);
					// Leaves a null hole; the array length stays the same.
					effectPieces[focusSlot - 2] = null;
				} else {
					control.messageBox.show(null, "Không phát hành các chất xúc tác nhúng vào ở trên", (byte)19);
				}

				recalcRate();
				break;
			case 1:
				// Đặt đá lên Mosaic
				sendCombine();
				break;
			case 2:
				// Chia
				submitMosaic();
		}
	}

	/**
	 * Adds the mosaic piece's rate and each effect bonus; the gem adds nothing. For example 20 +
	 * 15 + 15 gives 50, and a total of 130 is shown as 100.
	 */
	private void recalcRate()
	{
		int rate = 0;
		if (mosaicPiece != null)
		{
			rate += mosaicPiece.successRate;
		}

		if (effectPieces != null)
		{
			for (int index = 0; index < effectPieces.length; ++index)
			{
				if (effectPieces[index] != null)
				{
					rate += effectPieces[index].rateBonus;
				}
			}
		}

		if (rate > 100)
		{
			rate = 100;
		}

		successRate = rate;
	}

	/**
	 * Sends only the mosaic piece's id; unlike sendCombine it makes no funds check.
	 */
	private void submitMosaic()
	{
		if (mosaicPiece != null)
		{
			Message packet;
			(packet = GameClientBase.newPacket(12004)).writeLong(mosaicPiece.spriteId);
			GameScreen.getInstance().gameLogic.sendPacket(packet);
			GameScreen.waitingReply = true;
		}
		else
		{
			control.messageBox.show(null, "Xin vui lòng đặt các mục cần khảm", (byte)19);
		}
	}

	/**
	 * Needs both the mosaic and gem slots filled and funds of at least the piece's cost before
	 * anything is sent.
	 */
	private void sendCombine()
	{
		if (mosaicPiece == null || gemPiece == null)
		{
			control.messageBox.show(null, "Xin vui lòng đặt các mục cần thiết và khảm đá quý", (byte)19);
			return;
		}

		if (mosaicPiece.offsetX > funds)
		{
			String text = new StringBuffer("Mosaic là không đủ! Cần vàng")
				.append(mosaicPiece.offsetX)
				.toString();
			control.messageBox.show(null, text, (byte)19);
		}
		else
		{
			Message packet;
			(packet = GameClientBase.newPacket(12003)).writeLong(mosaicPiece.spriteId);
			packet.writeLong(gemPiece.spriteId);
			// Null holes are skipped and the count byte counts only filled entries, so they match.
			// [A, null, B] sends 2, then A and B in slot order.
			if (effectPieces != null && countFilled(effectPieces) != 0)
			{
				packet.writeByte((byte)countFilled(effectPieces));

				for (int index = 0; index < effectPieces.length; ++index)
				{
					if (effectPieces[index] != null)
					{
						packet.writeLong(effectPieces[index].spriteId);
					}
				}
			}
			else
			{
				// With no effects, a zero count is still written, so the packet layout stays
				// fixed.
				packet.writeByte((byte)0);
			}

			GameScreen.getInstance().gameLogic.sendPacket(packet);
			GameScreen.waitingReply = true;
		}
	}

	private static int countFilled(Sprite[] pieces)
	{
		int count = 0;

		for (int index = 0; index < pieces.length; ++index)
		{
			if (pieces[index] != null)
			{
				++count;
			}
		}

		return count;
	}

	/**
	 * Restores the first entry with the given id. An entry still enabled had part of its stack
	 * taken, so its count goes up. A disabled one had its last unit taken and is re-enabled with
	 * the count it kept.
	 */
	private static void unequipById(Sprite[] pieces, long id)
	{
		for (int index = 0; index < pieces.length; ++index)
		{
			if (pieces[index] != null && pieces[index].spriteId == id)
			{
				if (pieces[index].enabled)
				{
					++pieces[index].count;
				}
				else
				{
					pieces[index].enabled = true;
				}

				return;
			}
		}

	}

	/**
	 * Copies source.length references; target must be at least that long.
	 */
	private static void copyArray(Sprite[] source, Sprite[] target)
	{
		for (int index = 0; index < source.length; ++index)
		{
			target[index] = source[index];
		}

	}

	/**
	 * Same rule as gem placement: take one from the stack, or disable the entry when it is the
	 * last. The caller must have checked items and selectedIndex.
	 */
	private void consumeSelected() {
		if (items[selectedIndex].count > 1) {
			--items[selectedIndex].count;
		} else {
			items[selectedIndex].enabled = false;
		}
	}

}
