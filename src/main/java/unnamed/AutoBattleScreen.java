/*
 * Runs the auto-battle settings screen, which holds a pickup colour grade, HP and MP threshold
 * percentages with optional items, an auto-repair toggle and five attack-action slots. onKey moves
 * a row/option cursor and, on key code -5, opens a picker menu, hands off to another game state,
 * or toggles repair. onPointerPressed maps taps onto the same cursor through rectangles that
 * drawConfig records on its first draw. Chosen values come back through setSelectedValue, setItem
 * and setSkill, which write into the row or slot under the cursor. Key code -6 sends everything as
 * packet 10619 and locks input until onUseResult reads the reply; both success and -7 return to
 * game state 30 via resetState.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import cn.jalbevik.mgup.client.GameClientBase;
import cn.jalbevik.mgup.client.Message;
import cn.jalbevik.spacetime.control.GameScreen;

public class AutoBattleScreen {

	/**
	 * Only layout 1 is handled by onKey, draw and the byte constructor, and both constructors set
	 * it to 1.
	 */
	byte mode=1;
	private String title;
	/**
	 * Cursor row, 0 to 4, matching the five numbered rows drawn by drawConfig.
	 */
	private int selectedTab;
	/**
	 * Option within the row: 0 or 1 on rows 1 and 2 (percentage or item), slot 0 to 4 on row 4;
	 * rows 0 and 3 reset it to 0 when entered.
	 */
	private int selectedOption;
	/**
	 * Null means no item, which is sent as id 0.
	 */
	private IconEntry hpItem=null;
	private IconEntry mpItem=null;
	private Image checkedIcon;
	private boolean autoRepair;
	/**
	 * Attack slots; only the byte constructor allocates this array, and onKey, drawConfig and
	 * setSkill index it.
	 */
	private PlayerStats[] skills;
	/**
	 * Index into colorNames and UiConfig.colors; sent as colorIndex+1, so 0 becomes grade 1.
	 */
	private int colorIndex=0;
	private String[] colorNames={"白色","绿色","蓝色","橙色","紫色"};
	private String[] colorNamesNumbered={"(1)白色","(2)绿色","(3)蓝色","(4)橙色","(5)紫色"};
	/**
	 * Index into percentNames; sent as (index+1)*10, so index 2 is sent as 30.
	 */
	private int hpThresholdIndex=0;
	private int mpThresholdIndex=0;
	private String[] percentNames={"10%","20%","30%","40%","50%","60%","70%","80%","90%"};
	/**
	 * Numbered lists are the ones shown in the picker menu; the picked index returns through
	 * setSelectedValue.
	 */
	private String[] percentNamesNumbered={"(1)10%","(2)20%","(3)30%","(4)40%","(5)50%","(6)60%","(7)70%","(8)80%","(9)90%"};

	public void onKey(int keyCode) {
		// Every key is ignored while a reply is pending, so settings cannot change between sending
		// and onUseResult.
		if(GameScreen.waitingReply) {
			return;
		}
		switch(mode) {
		case 1:
			GameScreen screen=GameScreen.getInstance();
			switch(keyCode) {
			case Canvas.KEY_NUM1:
			case Canvas.KEY_NUM2:
			case Canvas.KEY_NUM3:
			case Canvas.KEY_NUM4:
			case Canvas.KEY_NUM5:
				// KEY_NUM1 to KEY_NUM5 are consecutive codes, so key 1 selects row 0 and key 5
				// selects row 4.
				selectedTab=keyCode-Canvas.KEY_NUM1;
				if(selectedTab==0||selectedTab==3) {
					selectedOption=0;
				}
				return;
			// -1 and -2 step the row up or down, clamped to 0..4 without wrapping.
			case -1:
				if(selectedTab>0) {
					selectedTab--;
					if(selectedTab==0||selectedTab==3) {
						selectedOption=0;
					}
				}
				return;
			case -2:
				if(selectedTab<4) {
					selectedTab++;
					if(selectedTab==0||selectedTab==3) {
						selectedOption=0;
					}
				}
				return;
			// On rows 1 and 2, -3 and -4 both toggle between the percentage and the item; on row 4
			// they step the slot with wrap, e.g. slot 0 with -3 gives (0+4)%5 = 4.
			case -3:
				if(selectedTab==1||selectedTab==2) {
					selectedOption=(selectedOption+1)%2;
				}
				else if(selectedTab==4) {
					selectedOption=(selectedOption+4)%5;
				}
				return;
			case -4:
				if(selectedTab==1||selectedTab==2) {
					selectedOption=(selectedOption+1)%2;
				}
				else if(selectedTab==4) {
					selectedOption=(selectedOption+1)%5;
				}
				return;
			case -5:
				switch(selectedTab) {
				case 1:
				case 2:
					if(selectedOption==0) {
						// One menu serves both rows; selectedTab decides which field
						// setSelectedValue later writes.
						screen.menu.show(percentNamesNumbered, (byte)45,true,true);
						return;
					}
					else{
						// Item choice is handed to a ScreenSwitch with 2 for HP or 3 for MP under
						// state 34; setItem is the entry that stores an item for either row.
						GameScreen.getInstance().pendingAction= new ScreenSwitch(selectedTab==1?(byte)2:(byte)3);
						// 游戏状态设为34
						GameScreen.getInstance().setGameState((byte)34);
					}
					break;
				case 4:
					// The panel is built and opened only while none exists, and input stays locked
					// from here; resetState clears the field so the next confirm builds a new one.
					if(screen.teamListPanel==null) {
						// 输入锁定(即不能使用方向键和小键盘)
						GameScreen.waitingReply=true;
						screen.teamListPanel=new TeamListPanel();
						screen.teamListPanel.open((byte)1);
					}
					// 游戏状态设定为35
					screen.setGameState((byte)35);
					return;
				case 0:
					screen.menu.show(colorNamesNumbered, (byte)45,true,true);
					return;
				case 3:
					autoRepair=!autoRepair;
					return;
				}
				return;
			case -6:
				// At least one slot must be filled before anything is sent.
				byte count=0;
				for (int i = 0; i < skills.length; i++) {
					if(skills[i]!=null) {
						count++;
					}
				}
				if(count==0) {
					screen.messageBox.show("动作未设定","自动战斗必须先设定技能或普通攻击作为攻击动作!",(byte)11);
					return;
				}
				else{
					// 输入锁定(即不能使用方向键和小键盘)
					GameScreen.waitingReply=true;
					// Payload order: map id, HP item id (0 if none), HP percent byte, MP item id,
					// MP percent byte, colour grade 1..5, repair flag 1 or 0.
					Message packet = GameClientBase.newPacket(10619);
					packet.writeInt(screen.gameMap.currentMapId);
					if(hpItem==null) {
						packet.writeInt(0);
					}else{
						packet.writeInt(hpItem.itemId);
					}
					packet.writeByte((byte)((hpThresholdIndex+1)*10));
					if(mpItem==null) {
						packet.writeInt(0);
					}else{
						packet.writeInt(mpItem.itemId);
					}
					packet.writeByte((byte)((mpThresholdIndex+1)*10));
					packet.writeByte((byte)(colorIndex+1));
					packet.writeByte(autoRepair?(byte)1:(byte)0);
					screen.gameLogic.sendPacket(packet);
				}
				return;
			case -7:
				// Leaves without sending anything.
				screen.gameMap.close();
				resetState();
				return;
			}
			break;
		}
	}

	public void draw(Graphics g) {
		int sx=GameScreen.getScreenWidth();
		g.setColor(0x5b7d83);
		// Full background fill, then title, then tiled background between the title bar and a
		// bottom strip of soft-key height plus 6.
		g.fillRect(0, 0, GameScreen.getScreenWidth(),GameScreen.getScreenHeight());
		UiRenderer.drawLabelWithIcon(title, 0, 0, g);
		// 从图片头部位置开始绘制
		int y=ImageCache.titleBar.getHeight();
		// 重复图片
		UiRenderer.drawTiledImage(0, y, sx, GameScreen.getScreenHeight()-y-(ImageCache.softKeyImage.getHeight()+6), ImageCache.background,
				0, 0,ImageCache.background.getWidth(), ImageCache.background.getHeight(), g);
		switch(mode) {
		case 1:
			drawConfig(g);
			break;
		}
		// Overlay is drawn last so it covers the settings while a reply is pending.
		if(GameScreen.waitingReply) {
			UiRenderer.drawCenteredMessage(null,g);
		}
	}

	public void onPointerPressed(int x, int y) {
		GameScreen screen=GameScreen.getInstance();
		// A tap in the bottom strip within two character widths each side of centre acts as -5,
		// the area where drawConfig draws the OK label.
		if(y>GameScreen.getScreenHeight()-UiConfig.lineHeight+2 && x>(GameScreen.getScreenWidth()>>1)-(UiConfig.charWidth<<1) && x<(GameScreen.getScreenWidth()>>1)+(UiConfig.charWidth<<1)){
			onKey(-5);
			return;
		}
		if(screen.buttonRects!=null && screen.buttonRects.length>0) {
			for (int i = 0; i < screen.buttonRects.length; i++) {
				if(UiRenderer.isInsideRect(x, y, screen.buttonRects[i][0], screen.buttonRects[i][1], screen.buttonRects[i][2], screen.buttonRects[i][3])) {
					// Rect index mapping follows drawConfig's recording order: 0 colour, 1-2 HP,
					// 3-4 MP, 5 repair, 6-10 slots, e.g. index 8 gives row 4, slot 2.
					int tab=0;
					int option=0;
					// 自动拾取
					if(i==0) {
						tab = 0;
					}
					// 生命值
					else if(i>=1&&i<=2) {
						tab=1;
						option = i-1;
					}
					// 法力值
					else if(i>=3&&i<=4) {
						tab=2;
						option = i-3;
					}
					// 自动修理
					else if(i==5) {
						tab = 3;
					}else{
						tab = 4;
						option = i-6;
					}

					// Tapping the element already under the cursor confirms it; a first tap only
					// moves the cursor.
					if(tab==selectedTab&&option==selectedOption) {
						onKey(-5);
						return;
					}
					selectedTab=tab;
					selectedOption=option;
					return;
				}
			}
		}
	}

	public void onUseResult(Message message) {
		// Unlocks input before anything else, so error boxes leave the screen usable.
		GameScreen.waitingReply=false;
		GameScreen screen = GameScreen.getInstance();
		short state = message.readShort();
		// A negative short is an error code; the screen stays open and only shows a message.
		if(state<0) {
			switch (state) {
			case -4:
				screen.messageBox.show(null, "物品使用错误:您还未购买天工锤道具.", (byte)11);
				return;
			case -3:
				screen.messageBox.show(null, "物品使用错误:自动托管道具已失效.", (byte)11);
				return;
			case -2:
				screen.messageBox.show(null, "物品使用错误:自动托管道具类型不正确.", (byte)11);
				return;
			case -1:
				screen.messageBox.show(null, "物品使用错误:自动托管道具不存在.", (byte)11);
				return;
			default:
				screen.messageBox.show(null, "物品使用错误:错误类型="+state, (byte)11);
				return;
			}
		}
		// 自动战斗设定
		screen.gameMap.setSkills(skills,state);
		resetState();
	}

	public void setItem(boolean forHp, Sprite item) {
		if(forHp) {
			// A null item clears the row, so it is sent as id 0.
			if(item==null) {
				hpItem=null;
				return;
			}
			hpItem=new IconEntry();
			// The entry id is taken from itemId, and that id is what gets sent in packet
			// 10619.
			hpItem.itemId=item.itemId;
			hpItem.icon=item.image;
		}else{
			if(item==null) {
				mpItem=null;
				return;
			}
			// Same as the HP branch, for the MP item.
			mpItem=new IconEntry();
			mpItem.itemId=item.itemId;
			mpItem.icon=item.image;
		}
		return;
	}

	private void drawConfig(Graphics g) {
		// Big screens shift the layout 10 pixels right and down; the cursor code below repeats
		// this offset and must match it.
		int rowY = ImageCache.titleBar.getHeight() + 10;
		int marginX=8;
		if(GameScreen.bigScreen) {
			marginX+=10;
			rowY+=10;
		}
		GameScreen screen = GameScreen.getInstance();
		boolean recordRects=false;
		int j=0;
		// Rects are captured once, on the first draw after buttonRects is cleared. The recording
		// order fixes the indexes used by onPointerPressed.
		if(screen.buttonRects==null&&GameScreen.pointerEventsSupported) {
			// Eleven rects: one colour panel, two HP, two MP, one repair box and five slots; j
			// counts them in that order.
			screen.buttonRects=new int[11][4];
			recordRects=true;
		}
		g.setColor(0);
		String label="1.自动拾取";
		g.drawString(label, marginX, rowY, 20);
		UiRenderer.drawPanel(marginX+UiConfig.font.stringWidth(label), rowY, UiConfig.font.stringWidth("白色"), UiConfig.lineHeight-2, g);
		if(recordRects) {
			screen.buttonRects[j][0]=marginX+UiConfig.font.stringWidth(label);
			screen.buttonRects[j][1]=rowY;
			screen.buttonRects[j][2]=UiConfig.font.stringWidth("白色");
			screen.buttonRects[j++][3]=UiConfig.lineHeight-2;
		}
		g.setColor(UiConfig.colors[colorIndex]);
		g.drawString(colorNames[colorIndex], marginX+UiConfig.font.stringWidth(label), rowY, 20);
		g.setColor(0);
		// Following text is placed by measuring fixed sample strings, not the current value, so
		// columns stay put whatever value is shown.
		g.drawString(label="以上的物品", marginX+UiConfig.font.stringWidth("1.自动拾取白色"), rowY, 20);
		rowY+=UiConfig.lineHeight;
		label="2.生命值低于";
		g.drawString(label,marginX,rowY, 20);
		UiRenderer.drawPanel(marginX+UiConfig.font.stringWidth(label), rowY, UiConfig.font.stringWidth("20%"), UiConfig.lineHeight-2, g);
		if(recordRects) {
			screen.buttonRects[j][0]=marginX+UiConfig.font.stringWidth(label);
			screen.buttonRects[j][1]=rowY;
			screen.buttonRects[j][2]=UiConfig.font.stringWidth("20%");
			screen.buttonRects[j++][3]=UiConfig.lineHeight-2;
		}
		g.setColor(0xff);
		g.drawString(percentNames[hpThresholdIndex], marginX+UiConfig.font.stringWidth(label), rowY, 20);
		g.setColor(0);
		g.drawString("自动使用", marginX+UiConfig.font.stringWidth("2.生命值低于20%"), rowY, 20);
		label="2.生命值低于20%自动使用";
		g.drawImage(hpItem==null?ImageCache.blankIcon:hpItem.icon, marginX+UiConfig.font.stringWidth(label), rowY, 20);
		if(recordRects){
			screen.buttonRects[j][0]=marginX+UiConfig.font.stringWidth(label);
			screen.buttonRects[j][1]=rowY;
			screen.buttonRects[j][2]=ImageCache.blankIcon.getWidth();
			screen.buttonRects[j++][3]=ImageCache.blankIcon.getHeight();
		}
		rowY+=UiConfig.lineHeight;
		g.drawString(label="3.法力值低于",marginX,rowY, 20);
		UiRenderer.drawPanel(marginX+UiConfig.font.stringWidth(label), rowY, UiConfig.font.stringWidth("50%"), UiConfig.lineHeight-2, g);
		if(recordRects) {
			screen.buttonRects[j][0]=marginX+UiConfig.font.stringWidth(label);
			screen.buttonRects[j][1]=rowY;
			screen.buttonRects[j][2]=UiConfig.font.stringWidth("20%");
			screen.buttonRects[j++][3]=UiConfig.lineHeight-2;
		}
		g.setColor(0xff);
		g.drawString(percentNames[mpThresholdIndex], marginX+UiConfig.font.stringWidth(label),rowY, 20);
		g.setColor(0);
		g.drawString("自动使用", marginX+UiConfig.font.stringWidth("3.法力值低于50%"), rowY, 20);
		label="3.法力值低于50%自动使用";
		g.drawImage(mpItem==null?ImageCache.blankIcon:mpItem.icon, marginX+UiConfig.font.stringWidth(label), rowY, 20);
		if(recordRects) {
			screen.buttonRects[j][0]=marginX+UiConfig.font.stringWidth(label);
			screen.buttonRects[j][1]=rowY;
			screen.buttonRects[j][2]=ImageCache.blankIcon.getWidth();
			screen.buttonRects[j++][3]=ImageCache.blankIcon.getHeight();
		}
		rowY+=UiConfig.lineHeight;
		g.drawString("4.", marginX,rowY, 20);
		g.drawImage(autoRepair?checkedIcon:ImageCache.blankIcon, marginX+UiConfig.font.stringWidth("4."),rowY, 20);
		if(recordRects) {
			screen.buttonRects[j][0]=marginX+UiConfig.font.stringWidth("4.");
			screen.buttonRects[j][1]=rowY;
			screen.buttonRects[j][2]=ImageCache.blankIcon.getWidth();
			screen.buttonRects[j++][3]=ImageCache.blankIcon.getHeight();
		}
		g.drawString("自动使用天工锤修理", marginX+UiConfig.font.stringWidth("4.")+(16), rowY, 20);
		rowY+=UiConfig.lineHeight;
		g.drawString("5.设定攻击动作:", marginX, rowY, 20);
		rowY+=UiConfig.lineHeight;
		// Five 16-pixel icons (80) plus four gaps of 3 or 5 are centred; on a 240-wide small
		// screen slotsX is (240-80-12)>>1 = 74 and slot 2 sits at 74+19*2 = 112.
		int gapsWidth=GameScreen.bigScreen ? 20 : 12;
		int slotsX=(GameScreen.getScreenWidth()-80-gapsWidth)>>1;
		for (int slot = 0; slot < 5; slot++) {
			if(skills[slot]==null) {
				g.drawImage(ImageCache.blankIcon, slotsX+(16+(GameScreen.bigScreen?5:3))*slot, rowY, 20);
			}else{
				// Type 0 uses a fixed cell on iconSheet; otherwise k = typeCode - slotOffset, and
				// k of 16 or more uses classIcons[3] column k%16 (k=18 gives x=32), else the
				// player's profession sheet column k.
				if(skills[slot].typeCode==0) {
					UiRenderer.drawImageRegion(slotsX+(16+(GameScreen.bigScreen?5:3))*slot, rowY, ImageCache.iconSheet, 64,0,16,16, g);
				}else{
					int k=skills[slot].typeCode-GameScreen.getInstance().gameMap.slotOffset;
					if(k>=16) {
						UiRenderer.drawImageRegion(slotsX+(16+(GameScreen.bigScreen?5:3))*slot, rowY, ImageCache.classIcons[3],16*(k%16),0,16,16, g);
					}else{
						UiRenderer.drawImageRegion(slotsX+(16+(GameScreen.bigScreen?5:3))*slot, rowY, ImageCache.classIcons[GameScreen.getInstance().player.profession],16*(k),0,16,16, g);
					}
				}
			}
			if(recordRects) {
				screen.buttonRects[j][0]=slotsX+(16+(GameScreen.bigScreen?5:3))*slot;
				screen.buttonRects[j][1]=rowY;
				screen.buttonRects[j][2]=ImageCache.blankIcon.getWidth();
				screen.buttonRects[j++][3]=ImageCache.blankIcon.getHeight();
			}
		}
		if(this.selectedTab==4) {
			UiRenderer.drawMiniCorners(slotsX+(16+(GameScreen.bigScreen?5:3))*selectedOption-2, rowY-2, 19, 19, g);
		}
		int cornerX = 8;
		int firstRowY = ImageCache.titleBar.getHeight() + 10;
		if(GameScreen.bigScreen) {
			cornerX+=10;
			firstRowY+=10;
		}
		// j is reused as the cursor row's y, matching rowY: first row plus one line height per
		// tab.
		j = firstRowY+UiConfig.lineHeight*selectedTab;
		switch(selectedTab) {
		case 0:
			UiRenderer.drawMiniCorners(cornerX+UiConfig.font.stringWidth("1.自动拾取")-2, j-2,UiConfig.font.stringWidth("白色")+4, UiConfig.lineHeight, g);
			break;
		case 1:
		case 2:
			// Rows 1 and 2 both take x positions from the HP labels' widths.
			if(selectedOption==0) {
				UiRenderer.drawMiniCorners(cornerX+UiConfig.font.stringWidth("2.生命值低于")-2, j-2,UiConfig.font.stringWidth("白色")+4, UiConfig.lineHeight, g);
			}else{
				UiRenderer.drawMiniCorners(cornerX+UiConfig.font.stringWidth("2.生命值低于20%自动使用")-2, j-2,19,19, g);
			}
			break;
		case 3:
			UiRenderer.drawMiniCorners(cornerX+UiConfig.font.stringWidth("4.")-2, j-2,19,19, g);
			break;
		case 4:
			break;
		}
		label="更改(OK)";
		// Anchor 17 centres the label horizontally at the top of the bottom strip that
		// onPointerPressed treats as confirm.
		UiRenderer.drawOutlinedString(label, GameScreen.getScreenWidth()>>1, GameScreen.getScreenHeight()-UiConfig.lineHeight+2, 0xa83503,0xffffff, 17, g);

		UiRenderer.drawNameTags("自动战斗","取消",g);
	}

	public void setSkill(PlayerStats skill) {
		// Writes the slot under the cursor; selectedOption names a slot only while row 4 is
		// selected.
		skills[selectedOption]=skill;

	}

	/**
	 * kind is not read; this constructor allocates the five slots, loads the check icon and enters
	 * state 78.
	 */
	public AutoBattleScreen(byte kind) {
		mode=1;
		switch (mode) {
		case 1:
			skills=new PlayerStats[5];
			checkedIcon=ImageCache.loadImage("/image/selectblank-4.png");
			title="辅助设置";
			break;
		}
		GameScreen.getInstance().setGameState((byte)78);
	}

	/**
	 * Returns to state 30 and drops pendingAction and teamListPanel, so row 4 builds a fresh panel
	 * next time.
	 */
	private static void resetState() {
		GameScreen.getInstance().setGameState((byte)30);
		GameScreen.getInstance().pendingAction=null;
		GameScreen.getInstance().teamListPanel=null;
	}

	public void setSelectedValue(int value) {
		// value must fit the target array (0-4 for colours, 0-8 for percentages), since drawConfig
		// indexes with it directly; rows 3 and 4 only log.
		switch(this.selectedTab) {
		case 0:
			this.colorIndex = value;
			return;
		case 1:
			this.hpThresholdIndex = value;
			return;
		case 2:
			this.mpThresholdIndex = value;
			return;
		default:
			System.out.println("------------- selectItemType ?--------------");
		}
	}

	/**
	 * Turns the found path into one code per step: 0 for y decreasing, 1 for y increasing, 2 for x
	 * decreasing, 3 for x increasing, 0 when neither axis changes alone; a null path gives an
	 * empty array.
	 */
	public static byte[] buildDirections(byte[][] map, byte[] start, int x0, int y0, int x1, int y1) {
		PathFinder finder = new PathFinder(map, start);
		Vector path = finder.findPath(x0, y0, x1, y1);
		Vector dirs = new Vector();
		if(path == null) {
			return new byte[0];
		}
		int count = path.size();
		for(int i = 0; i < count-1; ++i) {
			// Always reads the first two nodes and then removes the head, so each pass handles the
			// next pair; path (3,5),(3,4),(4,4) yields [0,3].
			GridNode node = (GridNode)path.elementAt(0);
			GridNode next = (GridNode)path.elementAt(1);
			byte dir = 0;
			int nx = node.x;
			int ny = node.y;
			int tx = next.x;
			int ty = next.y;
			if(ny == ty) {
				if(nx > tx) {
					dir = 2;
				} else if(nx < tx) {
					dir = 3;
				}
			}
			if(nx == tx) {
				if(ny > ty) {
					dir = 0;
				} else if(ny < ty) {
					dir = 1;
				}
			}
			dirs.addElement(new Byte(dir));
			path.removeElementAt(0);
		}
		int rounds = dirs.size();
		byte[] result = new byte[rounds];
		for(int i = 0; i < rounds; i++) {
			result[i] = ((Byte)dirs.elementAt(i)).byteValue();
		}
		return result;
	}

	/**
	 * Resets the chosen values only; it neither allocates the slots nor changes the game state.
	 */
	public AutoBattleScreen() {
		mode=1;
		hpItem=null;
		mpItem=null;
		colorIndex=0;
		hpThresholdIndex=0;
		mpThresholdIndex=0;
	}

}
