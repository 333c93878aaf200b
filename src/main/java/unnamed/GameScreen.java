/*
 * Runs a drilling screen: it fetches the player's items from the server and shows them in a paged
 * grid beside a six-slot diagram. The player places one drillable item in the centre slot and up
 * to five catalysts in the outer slots, then submits the drill. sendStart, submit and command 42
 * of handleCommand send packets and set the shared waitingReply flag; loadItems, handleResult and
 * updateItemRate read the replies and clear it, and handlePointer and handleCommand ignore input
 * while it is set. render builds control.buttonRects on first use and recomputes selectedIndex,
 * which handlePointer, applyCommand, updateItemRate and handleCommand rely on afterwards. Placing
 * and removing moves Sprite references between items, selectedItem and attachedItems, hiding or
 * re-showing grid entries through enabled and count, while recomputeRate keeps successRate in
 * step.
 */
package unnamed;

import cn.jalbevik.mgup.client.GameClientBase;
import cn.jalbevik.mgup.client.Message;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen
{
	/**
	 * Shared controller singleton, used here for message boxes, the game state, pointer hit boxes
	 * and menus.
	 */
	private cn.jalbevik.spacetime.control.GameScreen control = cn.jalbevik.spacetime.control.GameScreen.getInstance();
	/**
	 * Captured once at construction, so later changes to cn.jalbevik.spacetime.control.GameScreen.bigScreen do not reach this screen.
	 */
	private boolean wide = cn.jalbevik.spacetime.control.GameScreen.bigScreen;
	/**
	 * Zero-based page shown in the grid; advanced by command 35 and reset to 0 by loadItems.
	 */
	private int pageIndex = 0;
	/**
	 * Starts at 1 so that command 35 before any load leaves pageIndex at 0.
	 */
	private int pageCount = 1;
	/**
	 * Grid cursor column, 0 to gridCols - 1; with selectedRow it locates the focused cell on the
	 * current page.
	 */
	private int selectedCol = 0;
	private int selectedRow = 0;
	/**
	 * Index into items of the focused grid cell, recomputed by render from the cursor and page, so
	 * it always reflects the last drawn frame.
	 */
	private int selectedIndex = 0;
	/**
	 * Top-left x and y of the six slots, rewritten by render each frame; slot 0 is the centre
	 * holding the drilled item, 1 is above it, 2 left, 3 right, 4 and 5 below left and right.
	 */
	private int[][] slotPositions = new int[6][2]; 
	/**
	 * Ranges 0 to 5; values 1 to 5 address attachedItems[slotIndex - 1].
	 */
	private int slotIndex;//钻床上选中的槽位下标  
	private Image slotIcon;//装备的框的图片  
	/**
	 * True when focus is on the slot diagram, false when it is on the item grid; most handlers
	 * branch on it.
	 */
	private boolean slotsFocused = false; 
	/**
	 * Shown in percent; recomputeRate sums the drilled item's rate and the catalyst bonuses,
	 * capped at 100.
	 */
	private int successRate;//手术成功率
	private byte baseRate;//基本成功率
	private int funds;//用户资金数量
	/**
	 * Multiplier in the drill cost, which grows with the square of level + 1.
	 */
	private int costBase;//花费的系数
	/**
	 * Grid contents in the order the server sent them; entries are never removed here, only hidden
	 * by clearing enabled.
	 */
	private Sprite[] items;
	/**
	 * Item placed in the centre slot to be drilled; it is still referenced from items, with
	 * enabled false.
	 */
	private Sprite selectedItem;
	/**
	 * Grows one entry at a time up to five; handleRemove leaves null holes, which are refilled
	 * only once the array has five entries.
	 */
	private Sprite[] attachedItems;//上面加工的设备
	/**
	 * Scratch copy used while attachedItems grows by one.
	 */
	private Sprite[] backupItems;
	
	/**钻井游戏界面
	 */
	public GameScreen()
	{
		// slotIcon holds both slot frames side by side: render cuts the 20x20 region at x 0 for
		// the centre slot and at x 40 for the five outer slots.
		slotIcon = ImageCache.loadImage("/image/stiletto_studded.png");
	}
		
	/**发送钻井请求
	 */
	public final void sendStart()
	{
		// The flag ends true after the send and stays so until a reply handler clears it.
		cn.jalbevik.spacetime.control.GameScreen.waitingReply = false;
		control.setGameState((byte)68);
		Message send = GameClientBase.newPacket(12001);
		send.writeByte((byte)0);
		cn.jalbevik.spacetime.control.GameScreen.getInstance().gameLogic.sendPacket(send);
		cn.jalbevik.spacetime.control.GameScreen.waitingReply = true;
	}
	/**载入钻井游戏数据
	 */
	public final void loadItems(Message receive)
	{
		// Fields are read in the exact order the server writes them; the per-item block varies by
		// type, so reading one field wrongly shifts every later one.
		baseRate = receive.readByte();//基本成功率
		funds = receive.readInt();//资金数目
		byte length = receive.readByte();//物品长度
		costBase = receive.readInt();//花费系数
		// The previous list is replaced wholesale; selectedItem and attachedItems are not reset
		// here.
		items = new Sprite[length];
		for (int i = 0; i < length; )
		{
			Sprite item = new Sprite();
			item.sprite = receive.readByte();//item的类型
			item.spriteId = receive.readLong();//item的id
			item.count = receive.readByte();//count的数量
			item.iconId = receive.readByte();//icon的下标
			// iconId & 0xff turns the signed byte into 0 to 255 for the file name, so a byte of
			// -56 loads 200.png.
			item.image = ImageCache.loadImage(new StringBuffer("/image/item/").append(item.iconId&0xff).append(".png").toString());
			// Type 0 items are drillable and carry a level and a solid flag, type 2 items carry
			// rateBonus, and other types read only the common fields.
			if (item.sprite == 0)
			{
				item.level = receive.readByte();
				System.out.println(new StringBuffer("start:").append(item.level).toString());
				item.solid = receive.readBoolean();
				// Only solid items get a cost in offsetX; with costBase 50, level 0 costs 50 and
				// level 2 costs 450.
				if (item.solid)
				{
					item.offsetX = (item.level + 1) * (item.level + 1) * costBase;
				}				
				// Integer division, so the rate falls with each level: with baseRate 60,
				// level 0 gives 60, level 1 gives 30 and level 2 gives 20. handleResult uses the
				// same formula after a successful drill.
				item.successRate = (byte)(baseRate / (item.level + 1));
			}
			else if (item.sprite == 2)
			{
				item.rateBonus = receive.readByte();
			}	
			// The label comes last for every type, after the type-specific fields.
			item.label = receive.readString();
			// All items start visible; placing them on the slots clears this.
			item.enabled = true;
			items[i++] = item;
		} 
		pageIndex = 0;
		if (!wide){
			// A page holds 16 items in a 4x4 grid, or 30 in 5x6 on wide screens. Rounding up from
			// length - 1 gives at least 1, so the modulo in case 35 never divides by zero. For
			// example, 16 items give 1 page, 17 give 2 and 0 items give 1.
			pageCount = (items.length - 1) / 16 + 1;
		}
		else
		{
			pageCount = (items.length - 1) / 30 + 1;
		}
        // Clears waitingReply so handlePointer and handleCommand accept input again.
        cn.jalbevik.spacetime.control.GameScreen.waitingReply = false;
	}
	
	/**处理钻井服务器的回应
	 */
	public final void handleResult(Message receive)
	{
		// Code 2 is a successful drill and code 4 a failed one, and both empty the catalyst slots;
		// codes 0, 1, 3, 5 and 6 only show a message and leave the slots as they were.
		byte result = receive.readByte();
		if (result == 0)
		{
			control.messageBox.show("Hoạt động không thành công", 
									"Thiếu tiền là cần thiết punch",
									(byte)19);
		}
		else if (result == 1)
		{
			control.messageBox.show("Hoạt động không thành công", "Không phải bài viết",(byte)19);
		}
		else if (result == 2)
		{
			control.messageBox.show("Hoạt động thành công", "Xin chúc mừng, khoan thành công!",(byte)19);
			// Assumes selectedItem is set, as submit only sends when it is. The current cost is
			// charged before the level rises, then rate and cost are recomputed: with costBase
			// 100, going from level 1 to 2 charges 400 and sets the next cost to 900.
			funds-= selectedItem.offsetX;
			selectedItem.level++;
			selectedItem.successRate = (byte)(baseRate / (selectedItem.level + 1));
			selectedItem.offsetX = (selectedItem.level + 1) * (selectedItem.level + 1) * costBase;
			clearAttachments();
		}
		else if (result == 3)
		{
			control.messageBox.show("Hoạt động không thành công", "Số lượng các bài báo có tất cả được sử dụng hết dung lượng lớn, không thể punch!",(byte)19);
		}
		else if (result == 4)
		{
			control.messageBox.show("Hoạt động không thành công", "Xin lỗi, không đục lỗ, tiếp tục đấm!",(byte)19);
			clearAttachments();
		}
		else if (result == 5)
		{
			control.messageBox.show("Hoạt động không thành công", "Thiết bị cấp không đáp ứng được phạm vi sử dụng chất xúc tác!",(byte)19);
		}
		else if (result == 6)
		{
			control.messageBox.show("Hoạt động không thành công", "vật liệu xúc tác không đục không thể sử dụng!",(byte)19);
		}
		// Every result, unknown codes included, releases the input lock.
		cn.jalbevik.spacetime.control.GameScreen.waitingReply = false;
	}
	
	/**清除装在钻床上的物品
	 */
	private void clearAttachments()
	{		
		// Resets the shown rate to the drilled item's own rate, dropping catalyst bonuses; grid
		// entries whose counts were lowered when the catalysts were placed are not restored.
		// Requires selectedItem to be set.
		successRate = selectedItem.successRate;
		attachedItems = null;
	}
	
	/**更新物品的说明文字
	 */
	public final void updateItemRate(Message receive)
	{
		// Mirrors the choice command 42 makes when it sends an id: the drilled item when the slots
		// have focus, otherwise the grid item at selectedIndex from the last render.
		if (slotsFocused)
		{
			selectedItem.label = receive.readString();
		}
		else
		{
			items[selectedIndex].label = receive.readString();
		}
		cn.jalbevik.spacetime.control.GameScreen.waitingReply = false;
	}
	
	/**界面显示
	 */
	public final void render(Graphics g)
	{
		g.setColor(0x5b7d83);
		g.fillRect(0, 0, cn.jalbevik.spacetime.control.GameScreen.getScreenWidth(), cn.jalbevik.spacetime.control.GameScreen.getScreenHeight());
		UiRenderer.drawLabelWithIcon("Đấm", 0, 0, g);
		int headerHeight = ImageCache.titleBar.getHeight();
		int halfWidth = cn.jalbevik.spacetime.control.GameScreen.getScreenWidth() / 2; 
		// Area between the title bar and the soft-key bar, keeping 6 extra pixels for the bar.
		int contentHeight = cn.jalbevik.spacetime.control.GameScreen.getScreenHeight() - headerHeight - (ImageCache.softKeyImage.getHeight() + 6);
		// Height of the upper band holding the slot diagram on the left and the grid on the right;
		// the help text scrolls in the rest of contentHeight below it.
		int panelHeight = wide ? 116 + UiConfig.lineHeight + 4 + 24 : 74 + UiConfig.lineHeight + 2 + 20;
		// The band is tiled as two halves, then the lower area across the full width.
		UiRenderer.drawTiledImage(0, headerHeight, halfWidth, panelHeight, ImageCache.background, 0, 0, ImageCache.background.getWidth(), ImageCache.background.getHeight(), g);
		UiRenderer.drawTiledImage(halfWidth, headerHeight, halfWidth, panelHeight, ImageCache.background, 0, 0, ImageCache.background.getWidth(), ImageCache.background.getHeight(), g);
		UiRenderer.drawTiledImage(0, headerHeight + panelHeight, cn.jalbevik.spacetime.control.GameScreen.getScreenWidth(), contentHeight - panelHeight, ImageCache.background, 0, 0, ImageCache.background.getWidth(), ImageCache.background.getHeight(), g);
		int gridRows = wide ? 6 : 4;
		int gridCols = wide ? 5 : 4;
		// Only the left half of slotBorder is used as the cell picture.
		byte slotWidth = (byte)(ImageCache.slotBorder.getWidth() >> 1);
		byte slotHeight = (byte)ImageCache.slotBorder.getHeight();
		boolean buildHitBoxes = false;
		// Hit boxes are built only on the first frame with pointer support, so they keep that
		// frame's positions: one box per grid cell, then six slot boxes, 22 in all on a 4x4 grid
		// and 36 on a wide one.
		if (control.buttonRects == null && cn.jalbevik.spacetime.control.GameScreen.pointerEventsSupported)
		{
			control.buttonRects = new int[gridRows * gridCols + 6][4];
			buildHitBoxes = true;
		}
		// Slot positions are offsets from the centre of the left half, halfWidth / 2; wide screens
		// spread the outer slots further apart.
		slotPositions[0][0] = halfWidth / 2 - 10;
		slotPositions[0][1] = headerHeight + (panelHeight - UiConfig.lineHeight) / 2 - 10;
		UiRenderer.drawImageRegion(slotPositions[0][0], slotPositions[0][1], slotIcon, 0, 0, 20, 20, g);
		// The drilled item's image is drawn 2 pixels inside the centre frame.
		if (selectedItem != null)
		{
			UiRenderer.drawImageRegion(slotPositions[0][0] + 2, slotPositions[0][1] + 2, selectedItem.image, 0, 0, selectedItem.image.getWidth(), selectedItem.image.getHeight(), g);
		}
		slotPositions[1][0] = halfWidth / 2 - 10;
		slotPositions[1][1] = wide ? headerHeight + (panelHeight - UiConfig.lineHeight) / 2 - 50 : headerHeight + (panelHeight - UiConfig.lineHeight) / 2 - 40;
		UiRenderer.drawImageRegion(slotPositions[1][0], slotPositions[1][1], slotIcon, 40, 0, 20, 20, g);
		slotPositions[2][0] = wide ? halfWidth / 2 - 45 : halfWidth / 2 - 35;
		slotPositions[2][1] = headerHeight + (panelHeight - UiConfig.lineHeight) / 2 - 20;
		UiRenderer.drawImageRegion(slotPositions[2][0], slotPositions[2][1], slotIcon, 40, 0, 20, 20, g);
		slotPositions[3][0] = wide ? halfWidth / 2 + 25 : halfWidth / 2 + 15;
		slotPositions[3][1] = headerHeight + (panelHeight - UiConfig.lineHeight) / 2 - 20;
		UiRenderer.drawImageRegion(slotPositions[3][0], slotPositions[3][1], slotIcon, 40, 0, 20, 20, g);
		slotPositions[4][0] = halfWidth / 2 - 25;
		slotPositions[4][1] = wide ? headerHeight + (panelHeight - UiConfig.lineHeight) / 2 + 25 : headerHeight + (panelHeight - UiConfig.lineHeight) / 2 + 15;
		UiRenderer.drawImageRegion(slotPositions[4][0], slotPositions[4][1], slotIcon, 40, 0, 20, 20, g);
		slotPositions[5][0] = halfWidth / 2 + 5;
		slotPositions[5][1] = wide ? headerHeight + (panelHeight - UiConfig.lineHeight) / 2 + 25 : headerHeight + (panelHeight - UiConfig.lineHeight) / 2 + 15;
		UiRenderer.drawImageRegion(slotPositions[5][0], slotPositions[5][1], slotIcon, 40, 0, 20, 20, g);
		// attachedItems[idx] is drawn in slot idx + 1, leaving slot 0 for the drilled item; a null
		// hole leaves its frame empty.
		for (int idx = 0; attachedItems != null && idx < attachedItems.length; idx++)
		{
			if (attachedItems[idx] != null)
			{
				UiRenderer.drawImageRegion(slotPositions[idx +1][0] + 1, slotPositions[idx + 1][1] + 1, attachedItems[idx].image, 0, 0, attachedItems[idx].image.getWidth(), attachedItems[idx].image.getHeight(), g);
			}
		}
		
		if (buildHitBoxes)
		{
			// 钻床上的6个槽位放在点击区域的最后
			for (int box = gridRows * gridCols; box < gridRows * gridCols + 6; box++)
			{
				// box - gridRows * gridCols maps the box to slot 0 to 5; on the 4x4 grid boxes 16
				// to 21 are slots 0 to 5.
				control.buttonRects[box][0] = slotPositions[box - gridRows * gridCols][0];
				control.buttonRects[box][1] = slotPositions[box - gridRows * gridCols][1];
				control.buttonRects[box][2] = 20;
				control.buttonRects[box][3] = 20;
			}
		}
		int offsetX = 0;
		int offsetY = 0;
		// Frames are drawn column by column, so hit box index col * gridRows + row is what
		// handlePointer decodes with / and % by the row count.
		for (int col = 0; col < gridCols; )
		{
			for (int row = 0; row < gridRows; )
			{
				// A shift binds looser than minus, so this is (halfWidth * 3 - grid width) >> 1,
				// centring the grid on three quarters of the screen width; on a 240-pixel screen,
				// not wide, (360 - 80) >> 1 = 140, plus 3 gives 143 for the first column.
				int x = offsetX + (halfWidth * 3 - gridCols * (wide ? 24 : 20) >> 1) + (wide ? 8 : 3);
				int y = headerHeight + offsetY + (wide ? 10 : 7) + (wide ? -1 : 10);
				UiRenderer.drawImageRegion(x, y, ImageCache.slotBorder, 0, 0, slotWidth, slotHeight, g);
				if (buildHitBoxes)
				{
					control.buttonRects[col * gridRows + row][0] = x;
					control.buttonRects[col * gridRows + row][1] = y;
					control.buttonRects[col * gridRows + row][2] = slotWidth;
					control.buttonRects[col * gridRows + row][3] = slotHeight;
				}
				row++;
				offsetY += wide ? 24 : 20;
			}
			col++;
			offsetX += wide ? 21 : 19;
			offsetY = 0;
		}
		// Only the current page's items are drawn: with 16 per page, page 1 covers indexes 16 to
		// 31.
		int start = pageIndex * (wide ? 30 : 16);
		for (int n = start; items != null && n < items.length && n < start + (wide ? 30 : 16); n++)
		{			
			// Disabled items, those on the drill or whose last copy went to a catalyst slot, leave
			// their cell empty but keep their position.
			if (items[n] != null && items[n].enabled)
			{
				int cellCol = n % gridCols;
				// Items are placed row by row within a page. For example, on a wide screen n = 37 is on
				// page 1, position 7, so row 1 and column 2.
				int cellRow = n % (gridCols * gridRows) / gridCols;
				UiRenderer.drawImageRegion(cellCol * (wide ? 21 : 19) + (halfWidth * 3 - gridCols *  (wide ? 24 : 20) >> 1) + (wide ? 10 : 4), 
							   headerHeight + cellRow *  (wide ? 24 : 20)+  (wide ? 10 : 7) + (wide ? 1 : 11), 
							   items[n].image, 0, 0, items[n].image.getWidth(), items[n].image.getHeight(), g);
				// A count of 1 or less draws no number; digitsImage is a strip of 5-pixel digit
				// glyphs, so digit d is cut from x = 5 * d.
				if (items[n].count > 1)
				{
					// Only two digits are drawn: count 23 draws the 2 from x 10 and the 3 from x
					// 15 of the strip, right-aligned against the item image.
					if (items[n].count > 9)
					{
						UiRenderer.drawImageRegion(cellCol * (wide ? 21 : 19) + (halfWidth * 3 - gridCols *  (wide ? 24 : 20) >> 1) + (wide ? 9 : 4)  + items[n].image.getWidth() - 10, 
									   headerHeight + cellRow * (wide ? 24 : 20) + (wide ? 10 : 7) + items[n].image.getHeight() - ImageCache.digitsImage.getHeight() + (wide ? 0 : 11), 
									   ImageCache.digitsImage,
									   5 * (items[n].count / 10 % 10), 0, 5, ImageCache.digitsImage.getHeight(), g);
					}
					UiRenderer.drawImageRegion(cellCol * (wide ? 21 : 19) + (halfWidth * 3 - gridCols *  (wide ? 24 : 20) >> 1) + (wide ? 9 : 4) + items[n].image.getWidth() - 5, 
								   headerHeight + cellRow * (wide ? 24 : 20) + (wide ? 10 : 7) + items[n].image.getHeight() - ImageCache.digitsImage.getHeight() + (wide ? 0 : 11), 
								   ImageCache.digitsImage, 
								   5 * (items[n].count % 10), 0, 5, ImageCache.digitsImage.getHeight(), g);
				}
			}
		}
		
		// Help text for the focused slot or grid cell scrolls in the area below the band.
		if (slotsFocused)
		{
			if (slotIndex == 0)
			{
				if (selectedItem != null)
				{
					g.setColor(0x143bff);
					UiRenderer.drawScrollList(selectedItem.label, (wide ? 14 : 9), headerHeight + panelHeight + (wide ? 10 : 8), cn.jalbevik.spacetime.control.GameScreen.getScreenWidth() - ((wide ? 14 : 9) << 1), contentHeight - panelHeight - ((wide ? 10 : 8) << 1), g);
				}
			}
			else if (attachedItems != null && slotIndex - 1 < attachedItems.length && attachedItems[slotIndex - 1] != null)
			{
				// An outer slot shows the label of attachedItems[slotIndex - 1] only if that entry
				// exists.
				g.setColor(0x143bff);
				UiRenderer.drawScrollList(attachedItems[slotIndex - 1].label, (wide ? 14 : 9), headerHeight + panelHeight + (wide ? 10 : 8), cn.jalbevik.spacetime.control.GameScreen.getScreenWidth() - ((wide ? 14 : 9) << 1), contentHeight - panelHeight - ((wide ? 10 : 8) << 1), g);
			}
		}
		else
		{
			if (items != null)
			{
				// On a partly filled last page the cursor can give an index past items.length,
				// which the bounds check below handles.
				selectedIndex = selectedRow * gridCols + selectedCol + pageIndex * (gridCols * gridRows);
				if (selectedIndex < items.length && items[selectedIndex] != null && items[selectedIndex].enabled)
				{
					g.setColor(0x143bff);
					UiRenderer.drawScrollList(items[selectedIndex].label, (wide ? 14 : 9), headerHeight + panelHeight + (wide ? 10 : 8), cn.jalbevik.spacetime.control.GameScreen.getScreenWidth() - ((wide ? 14 : 9) << 1), contentHeight - panelHeight - ((wide ? 10 : 8) << 1), g);
				}
			}
		}
		
		if (slotsFocused)
		{
			// The focus corners wrap the focused slot or cell by 2 pixels on each side; the grid
			// case repeats the frame coordinates from the drawing loop.
			UiRenderer.drawMiniCorners(slotPositions[slotIndex][0] - 2, slotPositions[slotIndex][1] - 2, slotWidth + 4, slotHeight + 4, g);
		}
		else
		{
			UiRenderer.drawMiniCorners(selectedCol * (wide ? 21 : 19) + (halfWidth * 3 - gridCols *  (wide ? 24 : 20) >> 1) + (wide ? 8 : 3) - 2, 
					   headerHeight + selectedRow * (wide ? 24 : 20) + (wide ? 10 : 7) + (wide ? -1 : 10) - 2, slotWidth + 4, slotHeight + 4, g);
		}
		
		g.setColor(0x143bff);
		g.drawString(new StringBuffer("Tỷ lệ thành công").append(successRate).append("%").toString(), halfWidth / 2, headerHeight + panelHeight - (wide ? 23 : 21), 17);
		// Page indicator: the current page, a separator glyph cut from pageImage, then pageCount,
		// near the right edge.
		UiRenderer.drawNumberImages(pageIndex + 1, cn.jalbevik.spacetime.control.GameScreen.getScreenWidth() - 18 - ((wide ? 8 : 6) << 1), headerHeight + panelHeight - (wide ? 18 : 15), ImageCache.pageImage, wide ? 8 : 6, g, 20);
		UiRenderer.drawImageRegion(cn.jalbevik.spacetime.control.GameScreen.getScreenWidth() - 18 - (wide ? 8 : 6), headerHeight + panelHeight - (wide ? 18 : 15), ImageCache.pageImage, wide ? 80 : 60, 0, wide ? 8 : 6, wide ? 12 : 9, g);
		UiRenderer.drawNumberImages(pageCount, cn.jalbevik.spacetime.control.GameScreen.getScreenWidth() - 18, headerHeight + panelHeight - (wide ? 18 : 15), ImageCache.pageImage, wide ? 8 : 6, g, 20);
		UiRenderer.drawNameTags("Menu", "Quay trở lại", g);
		// Marks a drillable target: an enabled type 0 grid item, or the drilled item with slot 0
		// focused. handlePointer and command 42 test the same condition, so all three must change
		// together.
		if ((!slotsFocused && items != null && selectedIndex < items.length && items[selectedIndex] != null &&
				items[selectedIndex].sprite == 0 && items[selectedIndex].enabled)
			|| (selectedItem != null && slotIndex == 0 && slotsFocused))
		{
			UiRenderer.drawBottomAligned(cn.jalbevik.spacetime.control.GameScreen.getScreenWidth() >> 1, 8, 24, g);
			UiRenderer.drawBottomAligned(cn.jalbevik.spacetime.control.GameScreen.getScreenWidth() >> 1, 5, 20, g);
		}
		else
		{
			UiRenderer.drawBottomAligned(cn.jalbevik.spacetime.control.GameScreen.getScreenWidth() / 2, 5, 17, g);
		}
		// An overlay is drawn while a request is pending.
		if (cn.jalbevik.spacetime.control.GameScreen.waitingReply)
		{
			UiRenderer.drawCenteredMessage(null, g);
		}
	}	
	
	/**处理玩家使用手指点击制定的区域
	 */
	public final void handlePointer(int x, int y)
	{
		// Taps are dropped while a reply is pending.
		if (cn.jalbevik.spacetime.control.GameScreen.waitingReply)
		{
			return;
		}
		if ((!slotsFocused && items != null && selectedIndex < items.length && items[selectedIndex] != null &&
				items[selectedIndex].sprite == 0 && items[selectedIndex].enabled)
			|| (selectedItem != null && slotIndex == 0 && slotsFocused))
		{
			// With a drillable target buttonBounds[0] sends command 42 and buttonBounds[2] command
			// 35; otherwise only buttonBounds[1] acts, as command 35.
			if (UiRenderer.isInsideRect(x, y, UiConfig.buttonBounds[0][0], UiConfig.buttonBounds[0][1], UiConfig.buttonBounds[0][2], UiConfig.buttonBounds[0][3]))
			{
				handleCommand(42);
				return;
			}
			if (UiRenderer.isInsideRect(x, y, UiConfig.buttonBounds[2][0], UiConfig.buttonBounds[2][1], UiConfig.buttonBounds[2][2], UiConfig.buttonBounds[2][3]))
			{
				handleCommand(35);
				return;
			}
		}
		else if (UiRenderer.isInsideRect(x, y, UiConfig.buttonBounds[1][0], UiConfig.buttonBounds[1][1], UiConfig.buttonBounds[1][2], UiConfig.buttonBounds[1][3]))
		{
			handleCommand(35);
			return;
		}
		// Relies on render having filled control.buttonRects, grid cells first and the six slot
		// boxes last; the first tap on a target selects it, and a second tap on the same target
		// opens the menu.
		for (int i = 0; i < control.buttonRects.length; i++)
		{
			if (UiRenderer.isInsideRect(x, y, control.buttonRects[i][0], control.buttonRects[i][1], control.buttonRects[i][2], control.buttonRects[i][3]))
			{
				if (i >= control.buttonRects.length - 6)
				{
					slotsFocused = true;
					// The last 6 hit boxes map to slotIndex 0..5. For example, i = length - 6 gives
					// slot 0. Tapping the already selected slot opens the choice menu.
					if (slotIndex == (6 - (control.buttonRects.length - i)))
					{
						handleCommand(-6);
						return;
					}
					else
					{
						slotIndex = 6 - (control.buttonRects.length - i);
						return;
					}
				}
				else
				{
					slotsFocused = false;
					// Grid boxes were stored as col * gridRows + row, so dividing by the row count
					// recovers the column: on a wide screen i = 13 gives column 2, row 1.
					if (selectedCol == i / (wide ? 6 : 4) &&	selectedRow == i % (wide ? 6 : 4))
					{
						handleCommand(-6);
						return;
					}
					selectedCol = i / (wide ? 6 : 4);					
					selectedRow =  i % (wide ? 6 : 4);
					return;
				}
			}
		}
	}
	
	/**捕获玩家的按键响应
	 */
	public final void handleCommand(int cmd)
	{
		// Keys are dropped while a reply is pending.
		if (cn.jalbevik.spacetime.control.GameScreen.waitingReply)
		{
			return;
		}
		switch(cmd)
		{
			// Sends the drillable target's id, taken from the slot when slotsFocused and from the
			// grid otherwise, and locks input until a reply clears the flag.
			case 42:
				if ((!slotsFocused && items != null && selectedIndex < items.length && items[selectedIndex] != null &&
					items[selectedIndex].sprite == 0 && items[selectedIndex].enabled)
				|| (selectedItem != null && slotIndex == 0 && slotsFocused))
				{
					Message send = GameClientBase.newPacket(10717);
					if (slotsFocused)
					{
						send.writeLong(selectedItem.spriteId);
					}
					else
					{
						send.writeLong(items[selectedIndex].spriteId);
					}
					cn.jalbevik.spacetime.control.GameScreen.getInstance().gameLogic.sendPacket(send);
					cn.jalbevik.spacetime.control.GameScreen.waitingReply = true;
				}
				break;
			case 35:
				// Cycles the pages: with pageCount 3, 0 goes to 1, then 2, then back to 0. The
				// cursor stays on the same cell.
				pageIndex = (pageIndex + 1) % pageCount;
				break;
			// Leaves the screen by switching the game state and dropping the controller's pending
			// action.
			case -7:
				control.setGameState((byte)30);
				control.pendingAction = null;
				break;
			// Both codes open the same two-entry menu, typed 27 when the slots have focus and 26
			// on the grid.
			case -6:
			case -5:
				if (slotsFocused)
				{
					cn.jalbevik.spacetime.control.GameScreen.getInstance().menu.show(new String[] { "(1) Loại bỏ", "(2) Khoan" }, (byte)27, false, true);
				}
				else
				{
					cn.jalbevik.spacetime.control.GameScreen.getInstance().menu.show(new String[] { "(1) Đặt", "(2) Khoan" }, (byte)26, false, true);
				}
				break;
			// In the diagram this moves right: 2 to 0, 0 to 3 and 4 to 5, while from 1, 3 or 5
			// focus jumps to the grid's top-left cell. On the grid the column wraps, 3 to 0 on
			// four columns.
			case -4:
				if (slotsFocused)
				{
					if (slotIndex == 0)
					{
						slotIndex = 3;
						break;
					}
					if (slotIndex == 1)
					{
						slotsFocused = false;
						selectedCol = 0;
						selectedRow = 0;
						break;
					}
					if (slotIndex == 2)
					{
						slotIndex = 0;
						break;
					}
					if (slotIndex == 3)
					{
						slotsFocused = false;
						selectedCol = 0;
						selectedRow = 0;
						break;
					}
					if (slotIndex == 4)
					{
						slotIndex = 5;
						break;
					}
					if (slotIndex == 5)
					{
						slotsFocused = false;
						selectedCol = 0;
						selectedRow = 0;
					}
				}
				else
				{
					selectedCol = (selectedCol +1) % (wide ? 5 : 4);
				}
				break;
			// Moves left: 0 to 2, 3 to 0 and 5 to 4, while slots 1, 2 and 4 stay. Column 0 of the
			// grid hands focus to slot 3, the slot nearest the grid; other columns step back by
			// one.
			case -3:
				if (slotsFocused)
				{
					if (slotIndex == 0)
					{
						slotIndex = 2;
						break;
					}
					if (slotIndex == 3)
					{
						slotIndex = 0;
						break;
					}
					if (slotIndex == 5)
					{
						slotIndex = 4;
					}
				}
				else
				{
					if (selectedCol == 0)
					{
						slotsFocused = true;
						slotIndex = 3;
					}
					else
					{
						selectedCol = (selectedCol + (wide ? 5 : 4) - 1) % (wide ? 5 : 4);
					}
				}
				break;
			// Moves down: 1 to 0, 0 and 2 to 4, and 3 to 5, while 4 and 5 stay. On the grid the
			// row wraps from the last row to 0.
			case -2:
				if (slotsFocused)
				{
					if (slotIndex == 0)
					{
						slotIndex = 4;
						break;
					}
					if (slotIndex == 1)
					{
						slotIndex = 0;
						break;
					}
					if (slotIndex == 2)
					{
						slotIndex = 4;
						break;
					}
					if (slotIndex == 3)
					{
						slotIndex = 5;					
					}
				}
				else
				{
					selectedRow = (selectedRow + 1) % (wide ? 6 : 4);
				}
				break;
			// Moves up: 0, 2 and 3 go to 1, and 4 and 5 go to 0. On the grid, adding the row count
			// before the modulo keeps the result non-negative, so row 0 wraps to the last row.
			case -1:
				if (slotsFocused)
				{
					if (slotIndex == 0)
					{
						slotIndex = 1;
						break;
					}
					if (slotIndex == 2)
					{
						slotIndex = 1;
						break;
					}
					if (slotIndex == 3)
					{
						slotIndex = 1;
						break;
					}
					if (slotIndex == 4)
					{
						slotIndex = 0;
						break;
					}
					if (slotIndex == 5)
					{
						slotIndex = 0;
					}
				}
				else
				{
					selectedRow = (selectedRow + (wide ? 6 : 4) - 1) % (wide ? 6 : 4);
				}
				break;
		
		}
	}

	/**使用物品或钻的项目
	 */
	public final void applyCommand(int cmd)
	{
		// Case 0 acts on the grid item at the selectedIndex render last computed; case 1 only
		// shows the drill cost.
		switch (cmd)
		{
			case 0:
				// A disabled item is already on the slots or out of copies, so it is ignored.
				if (items != null && selectedIndex < items.length && items[selectedIndex] != null && !items[selectedIndex].enabled)
				{
					return;
				}
				if (items != null && selectedIndex < items.length &&  items[selectedIndex] != null)
				{
					if ((items[selectedIndex].sprite == 0))
					{
						// Only solid drillable items may go in the centre slot, one at a time; the
						// item is hidden from the grid rather than removed.
						if (items[selectedIndex].solid)
						{
							if (selectedItem == null)
							{
								selectedItem = items[selectedIndex];
								items[selectedIndex].enabled = false;
							}
							else
							{
								control.messageBox.show(null, "Thiết bị khoan chỉ có thể đặt một", (byte)19);
							}
						}
						else
						{
							control.messageBox.show(null, "Các thiết bị không thể đấm mà không cần đục lỗ hoặc", (byte)19);
						}
					}
					else if (items[selectedIndex].sprite == 2)
					{
						// Each catalyst placement takes one copy through decrementCopies.
						if (attachedItems == null)
						{
							attachedItems = new Sprite[1];
							attachedItems[0] = items[selectedIndex];
							decrementCopies();
						}
						else
						{
							// At five entries a new catalyst goes into the first null hole left by
							// handleRemove, or is refused if there is none.
							if (attachedItems.length >= 5)
							{
								boolean hasHole = false;
								int count = attachedItems.length;
								for (int n = 0; n < count;)
								{
									if (attachedItems[n] == null)
									{
										hasHole = true;
										break;
									}
									n++;
										
								} 
								if (hasHole) {									
									for (int i = 0; i < attachedItems.length; i++)
									{
										if (attachedItems[i] == null)
										{
											attachedItems[i] = items[selectedIndex];
											decrementCopies();
											break;
										}
									}									
								}
								else
								{
									control.messageBox.show(null, "Chất xúc tác chỉ có thể đặt 5 bài", (byte)19);								
								}
							}
							else
							{
								// Below five entries the array grows by one: an array of length 2
								// is copied into backupItems, a length 3 array is made and the new
								// catalyst lands at index 2.
								backupItems = new Sprite[attachedItems.length];
								copyArray(attachedItems, backupItems);
								attachedItems = new Sprite[backupItems.length + 1];
								copyArray(backupItems, attachedItems);
								attachedItems[backupItems.length] = items[selectedIndex];
								decrementCopies();
							}
						}
					}
					// Runs for every type, so the rate is refreshed even when nothing was placed.
					recomputeRate();
				}
				break;
				case 1:
					showCostInfo();
					break;
		}
	}

	/**重新计算成功率
	 */
	private void recomputeRate()
	{
		// Sums the drilled item's rate and every catalyst bonus, capped at 100: 30 plus bonuses 40
		// and 50 gives 120, shown as 100. With no drilled item the catalysts still count.
		int rate = 0;
		if (selectedItem != null)
		{
			rate += selectedItem.successRate;
		}
		if (attachedItems != null)
		{
			for (int j = 0; j < attachedItems.length; j++)
			{
				if (attachedItems[j] != null)
				{
					rate += attachedItems[j].rateBonus;
				}
			}
		}		
		if (rate > 100)
		{
			rate = 100;
		}
		successRate = rate;
	}
	
	/**显示花费信息
	 */
	private void showCostInfo()
	{
		if (selectedItem != null)
		{
			// offsetX of the drilled item is its drill cost; the box type is 39 when funds cover
			// it and 19 when they do not. Without a drilled item nothing is shown.
			if (selectedItem.offsetX > funds)
			{
				control.messageBox.show(null, new StringBuffer("Khoan chi phí là không đủ! Cần vàng").append(selectedItem.offsetX).toString(), (byte)19);
			}
			else
			{
				control.messageBox.show(null, new StringBuffer("Khoan chi phí:").append(selectedItem.offsetX).toString(), (byte)39);
			}
		}
	}
	
	/**处理删除物品
	 */
	public final void handleRemove(int which)
	{
		// 1 shows the cost; 0 takes the item out of the focused slot and hands it back to the
		// grid.
		switch(which)
		{
			case 1:
				showCostInfo();
				break;
			case 0:
				// slotIndex 0 returns the drilled item by re-enabling the first grid entry with its
				// id.
				if (slotIndex == 0)
				{
					if (selectedItem != null)
					{
						long key = selectedItem.spriteId;
						int count = items.length;
						for (int i = 0; i < count;i++)
						{
							Sprite item = items[i];
							if (item != null)
							{
								if (item.spriteId == key)
								{
									item.enabled = true;
									break;
								}
							}
						}
						selectedItem = null;
					}
					else
					{
						control.messageBox.show(null, "thiết bị khoan không được đưa vào ở trên", (byte)19);
					}
				}
				else
				{
					// A catalyst returns to the first grid entry with its id: a shown entry gets
					// its count raised, a hidden one is shown again with the count of 1
					// decrementCopies left. Two copies placed from a stack of 2 come back as count
					// 1, then 2.
					if (attachedItems != null && slotIndex - 1 < attachedItems.length && attachedItems[slotIndex - 1] != null)
					{
						long key = attachedItems[slotIndex - 1].spriteId;
						int count = items.length;
						for (int n = 0; n < count;)
						{
							Sprite entry = items[n];
							if (entry != null)
							{
								if (entry.spriteId == key)
								{
									if (entry.enabled)
									{
										entry.count++;
									}
									else
									{
										entry.enabled = true;
									}
									break;
								}
							}
							n++;
						}
						// The slot becomes a null hole and the array keeps its length.
						attachedItems[slotIndex - 1] = null;
					}
					else
					{
						control.messageBox.show(null, "Đừng để khoan trên chất xúc tác", (byte)19);
					}
				}
				// The rate is refreshed in both branches, also after a refused removal.
				recomputeRate();
				break;
		}
	}
	
	/**发送提交手术请求
	 */
	public final void submit()
	{
		// Packet body: the drilled item's id, a catalyst count byte, then that many ids.
		// countItems skips null holes, so the count matches the ids written.
		if (selectedItem != null)
		{
			Message message = GameClientBase.newPacket(12002);
			message.writeLong(selectedItem.spriteId);  // 物品id
			if (attachedItems != null && countItems(attachedItems) != 0)
			{
				message.writeByte((byte)countItems(attachedItems));
				for (int i = 0; i < attachedItems.length; i++)
				{
					if (attachedItems[i] != null)
					{
						message.writeLong(attachedItems[i].spriteId);  // 催化剂id
					}
				}	
			}
			else
			{
				message.writeByte((byte)0);
			}
			cn.jalbevik.spacetime.control.GameScreen.getInstance().gameLogic.sendPacket(message);
			// Input stays locked until handleResult or another reply handler clears the flag.
			cn.jalbevik.spacetime.control.GameScreen.waitingReply = true;
		}
		else
		{
			control.messageBox.show(null, "Xin vui lòng đặt các mục cần phải punch", (byte)19);
		}	
	}

	/**将源数据拷贝给目标数组
	 */
	private static void copyArray(Sprite[] src, Sprite[] dst)
	{
		// dst must be at least as long as src; any extra dst entries are left as they are.
		for (int i = 0; i < src.length; i++)
		{
			dst[i] = src[i];
		}
	}

	/**统计数组中有效元素的个数
	 */
	private static int countItems(Sprite[] array)
	{
		// An all-null array gives 0, which submit treats like no catalysts.
		int counter = 0;
		for (int i = 0; i < array.length; i++)
		{
			if (array[i] != null)
			{
				counter++;
			}
		}
		return counter;
	}

	/**减少物品的拷贝数量
	 */
	private void decrementCopies()
	{
		// Takes one copy for a slot: count 3 becomes 2, while at count 1 the entry is hidden
		// instead and keeps count 1, so handleRemove can show it again as one copy.
		if (items[selectedIndex].count > 1)
		{
			items[selectedIndex].count--;
			return;
		}
		else
		{
			 items[selectedIndex].enabled = false;
		}
	}

}
