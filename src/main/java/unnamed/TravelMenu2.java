/*
 * Runs a travel screen that shows NPC, monster or wedding lists, or a map of cities, and turns
 * keys and taps into teleport, pathfinding, gift and map-change packets. Each read method parses a
 * server reply into entries or cities, sets mode and clears GameScreen.waitingReply. handleKey
 * routes keys by mode to list handling, handleListKey or handleMapKey. handlePointer turns taps
 * into calls to handleKey or GameScreen.keyPressed. paint draws the frame, list or map, and the
 * soft-key labels from those same fields. Code that sends a request sets GameScreen.waitingReply,
 * and the input handlers then return early until a reply clears it.
 */
package unnamed;

import cn.jalbevik.mgup.client.GameClientBase;
import cn.jalbevik.mgup.client.Message;
import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Travel screen with four modes, each set by the read method that fills it: 0 is the NPC list, 1
 * the monster list, 2 the city map and 3 the wedding list. Before any reply arrives the mode is -1
 * and keys do nothing. While GameScreen.waitingReply is set, input is ignored until a reply clears it.
 */
public final class TravelMenu2 {
	private byte mode = -1;
	/**
	 * Rows for modes 0, 1 and 3. In mode 3, rows 0, 3, 6 and so on are headers.
	 */
	private PlayerInfo[] entries;
	/**
	 * Map points filled by readMapData. When it is null, arrow keys in handleMapKey send nothing
	 * and paintMap draws no points.
	 */
	private ThemeConfig[] cities;
	/**
	 * City under the map cursor. It always equals cities[selectedIndex] after each assignment in
	 * this class.
	 */
	private ThemeConfig selectedCity;
	/**
	 * Index into eraNames of the world-map tab shown, 0 to 2. It is set by the title match in
	 * readMapData or by keys 49 to 51.
	 */
	private int eraIndex;
	/**
	 * Absolute index into entries or cities. visibleRow is the cursor's row on screen, so the
	 * first drawn row is selectedIndex - visibleRow.
	 */
	private int selectedIndex;
	private int visibleRow;
	/**
	 * Computed once, on the first paint or paintList call, and kept for the life of this object.
	 * The two methods use different formulas, so whichever runs first decides the value.
	 */
	private int visibleRows = -1;
	private boolean worldMap;
	private String mapTitle;
	private Image pointImage;
	private Image selectImage;
	/**
	 * Rows 0 and 1 are the x offsets of a point marker when it is not visible and when it is. Row
	 * 2 is the width and height of one cell of pointImage, and the visible cell starts at x =
	 * pointSizes[2][0].
	 */
	private final short[][] pointSizes = { { 10, 28 }, { 8, 28 }, { 23, 28 } };
	/**
	 * Each pair holds two indexes into cities that paintMap joins with a line.
	 */
	private byte[][] links = (byte[][]) null;
	/**
	 * Labels of the three world-map tabs. readMapData picks the first label that contains the map
	 * title.
	 */
	private final String[] eraNames = { "(1)\u4e0a\u53e4", "(2)\u5927\u5510", "(3)\u672a\u6765" };
	/**
	 * Cached text of the selected row. null means it is rebuilt on the next paint.
	 */
	private String scrollText = null;

	public TravelMenu2() {
		pointImage = ImageCache.loadImage("/image/mappoint.png");
		selectImage = ImageCache.loadImage("/image/mapselect.png");
	}

	/**
	 * Modes 0 and 1 are handled inline here. Modes 2 and 3 go to their own handlers, and mode -1
	 * falls through every case and does nothing.
	 */
	public final void handleKey(final int keyCode) {
		if (GameScreen.waitingReply) {
			return;
		}
		Message message = null;
		switch (this.mode) {
		case 0:
		case 1:
			if (this.entries == null) {
				return;
			}
			switch (keyCode) {
			case -5:
			case -6:
				// The entry's map (mapId, or gameMap.currentMapId when it is this map), then its
				// cell (x, y).
				if (this.entries[this.selectedIndex].mapId == GameScreen.getInstance().mapData.mapId) {
					GameScreen.getInstance().gameMap.teleportTo(
							GameScreen.getInstance().gameMap.currentMapId,
							this.entries[this.selectedIndex].x,
							this.entries[this.selectedIndex].y);
					// Clearing cities here means handleMapKey arrows and paintMap find nothing
					// until readMapData runs again.
					this.cities = null;
				} else {
					GameScreen.getInstance().gameMap.teleportTo(
							this.entries[this.selectedIndex].mapId, this.entries[this.selectedIndex].x,
							this.entries[this.selectedIndex].y);
				}
				// Both teleport branches leave the screen right away, without waiting for a reply.
				exitTravel();
				return;
			// visibleRow grows only until it reaches the last screen row; after that the list
			// scrolls under a fixed cursor. For example, with visibleRows 5, visibleRow 4 and
			// selectedIndex 7 → 8, visibleRow stays at 4 and the first drawn row moves from 3 to
			// 4.
			case -2:
				if (this.selectedIndex >= this.entries.length - 1) {
					return;
				}
				this.selectedIndex++;
				if (this.visibleRow < this.visibleRows - 1) {
					this.visibleRow++;
				}
				this.scrollText = null;
				return;
			case -1:
				if (this.selectedIndex <= 0) {
					return;
				}
				this.selectedIndex--;
				if (this.visibleRow > 0) {
					this.visibleRow--;
				}
				this.scrollText = null;
				return;
			case -7:
				exitTravel();
				return;
			case 35:
				if (this.entries == null) {
					return;
				}
				// Request type 2 for the NPC list and 3 for the monster list, followed by the
				// entry id cast to short.
				message = GameClientBase.newPacket((short) 11019);
				message.writeByte(this.mode == 0 ? (byte) 2 : (byte) 3);
				message.writeShort((short) this.entries[this.selectedIndex].id);
				// Stays set until handleGiftReply or a read method clears it; set before the send,
				// which the reply can beat.
				GameScreen.waitingReply = true;
				GameScreen.getInstance().gameLogic.sendPacket(message);
				return;
			}
			// Any other key is ignored in list modes.
			return;
		case 2:
			handleMapKey(keyCode);
			return;
		case 3:
			handleListKey(keyCode);
			return;
		}
	}

	/**
	 * Clears the wait flag before reading, so input resumes on every result. Only result 0 reads a
	 * further int, which goes into the message. Unknown results show their numeric code.
	 */
	public static void handleGiftReply(final Message message) {
		GameScreen.waitingReply = false;
		final GameScreen instance = GameScreen.getInstance();
		final byte result;
		switch (result = message.readByte()) {
		case 0:
			instance.messageBox.show(null,
					"\u9001\u793c\u6210\u529f,\u60a8\u83b7\u5f97"
							+ message.readInt() + "\u7ecf\u9a8c\u56de\u793c.",
					(byte) 11);
			return;
		case 1:
			instance.messageBox.show(
					null,
					"\u9001\u793c\u5931\u8d25:\u60a8\u6ca1\u6709\u53ef\u4ee5\u76f8\u9001\u7684\u793c\u54c1.",
					(byte) 11);
			return;
		case 2:
			instance.messageBox.show(
					null,
					"\u9001\u793c\u5931\u8d25:\u9001\u7ea2\u5305\u6b21\u6570\u8d85\u8fc7\u9650\u5236.",
					(byte) 11);
			return;
		case 3:
			instance.messageBox.show(
					null,
					"\u9001\u793c\u5931\u8d25:\u73a9\u5bb6\u4e0d\u5728\u7ebf.",
					(byte) 11);
			return;
		default:
			instance.messageBox.show(null, "\u9001\u793c\u5931\u8d25,\u9519\u8bef\u7c7b\u578b:" + result, (byte) 11);
			break;
		}
	}

	/**
	 * Row 0 of each wedding is a header with id 0. The loop repeats the same key to step over
	 * headers. For example, with rows [H, A, B, H, C, D], down from index 2 lands on 3 and loops
	 * on to 4.
	 */
	private void handleListKey(int keyCode) {
		// The loop repeats only through the continue statements that skip header rows. Every other
		// path returns after one pass.
		while (this.entries != null && !GameScreen.waitingReply) {
			switch (keyCode) {
			case -5:
			case -6:
				// An empty list has no row to send.
				if (this.selectedIndex >= this.entries.length) {
					return;
				}
				final Message message = GameClientBase
						.newPacket((short) 10214);
				// Sends the selected row's full long id. Here waitingReply is set after the send
				// rather than before it.
				message.writeLong(this.entries[this.selectedIndex].id);
				GameScreen.getInstance().gameLogic.sendPacket(message);
				GameScreen.waitingReply = true;
				return;
			case -2:
				if (this.selectedIndex >= this.entries.length - 1) {
					return;
				}
				this.selectedIndex++;
				if (this.visibleRow < this.visibleRows - 1) {
					this.visibleRow++;
				}
				// header rows carry no id and are skipped
				if (this.selectedIndex < this.entries.length - 1
						&& this.entries[this.selectedIndex].id == 0L) {
					keyCode = -2;
					continue;
				}
				return;
			case -1:
				// Index 1 is the first partner row, since index 0 is a header. visibleRow is
				// forced to 1 so that the header stays drawn above it.
				if (this.selectedIndex <= 1) {
					this.visibleRow = 1;
					return;
				}
				this.selectedIndex--;
				if (this.visibleRow > 0) {
					this.visibleRow--;
				}
				// Stepping up onto a header moves once more. For example, from index 4, one press
				// lands on header 3 and the loop moves on to 2.
				if (this.selectedIndex > 1 && this.entries[this.selectedIndex].id == 0L) {
					keyCode = -1;
					continue;
				}
				return;
			case -7:
				exitTravel();
				return;
			}
			return;
		}
	}

	/**
	 * Most cases build a packet and fall through to the shared send at the end. Cases that return
	 * send nothing. On the world map a city is addressed by cityId, on a local map by pointId. A
	 * cityId of 0 on the world map refuses the action.
	 */
	private void handleMapKey(final int keyCode) {
		Message message = null;
		switch (keyCode) {
		// Teleport request type 1, carrying cityId on the world map or pointId on a local map,
		// with the wait flag set before the shared send below.
		case 35:
			if (this.selectedCity == null) {
				return;
			}
			if (this.worldMap && this.selectedCity.cityId == 0) {
				GameScreen.getInstance().messageBox
						.show(
								null,
								"\u4e0d\u80fd\u77ac\u79fb\u5230\u8be5\u57ce\u5e02!",
								(byte) 11);
				return;
			}
			message = GameClientBase.newPacket((short) 11019);
			message.writeByte((byte) 1);
			message.writeShort(this.worldMap ? this.selectedCity.cityId
					: this.selectedCity.pointId);
			GameScreen.waitingReply = true;
			break;
		// Pathfinding request 10207 with the same cityId or pointId choice as the teleport.
		case -6:
			if (this.selectedCity == null) {
				return;
			}
			if (this.worldMap && this.selectedCity.cityId == 0) {
				GameScreen.getInstance().messageBox
						.show(
								null,
								"\u4e0d\u80fd\u5bfb\u8def\u5230\u8be5\u57ce\u5e02!",
								(byte) 11);
				return;
			}
			message = GameClientBase.newPacket((short) 10207);
			if (this.worldMap) {
				message.writeShort(this.selectedCity.cityId);
				break;
			}
			message.writeShort(this.selectedCity.pointId);
			break;
		// On the world map this sends 10206 with the point id to open that point's map. On a local
		// map it acts exactly like key -6.
		case -5:
			if (this.selectedCity == null) {
				return;
			}
			if (this.worldMap) {
				message = GameClientBase.newPacket((short) 10206);
				message.writeShort(this.selectedCity.pointId);
				break;
			}
			this.handleMapKey(-6);
			return;
		// On a local map this sends 10206 with 0 instead of leaving, so the reply can load a
		// different map.
		case -7:
			if (this.worldMap) {
				exitTravel();
				return;
			}
			message = GameClientBase.newPacket((short) 10206);
			message.writeShort((short) 0);
			break;
		case -4:
		case -3:
		case -2:
		case -1:
			// With no cities, break leaves message null, so nothing is sent.
			if (this.cities == null) {
				break;
			}
			// pick the nearest city lying in the pressed direction
			int distance = 0;
			int nearest = 0;
			int best = Integer.MAX_VALUE;
			for (int i = 0; i < this.cities.length; ++i) {
				if (this.cities[i] != this.selectedCity) {
					switch (keyCode) {
					case -4:
						distance = this.cities[i].x - this.selectedCity.x;
						break;
					case -3:
						distance = this.selectedCity.x - this.cities[i].x;
						break;
					case -2:
						distance = this.cities[i].y - this.selectedCity.y;
						break;
					case -1:
						distance = this.selectedCity.y - this.cities[i].y;
						break;
					}
					// A distance of 0 counts, so a city level with the selection on that axis can
					// be chosen.
					if (distance >= 0 && distance < best) {
						best = distance;
						nearest = i;
					}
				}
			}
			// If no city lies in that direction, best stays at MAX_VALUE and the selection is
			// unchanged.
			if (best != Integer.MAX_VALUE) {
				this.selectedIndex = nearest;
				this.selectedCity = this.cities[this.selectedIndex];
			}
			return;
		case 49:
		case 50:
		case 51:
			// Maps keys 49 to 51 to eras 0 to 2. For example, key 50 gives era 1, and the packet
			// below carries -2.
			final int era = (short) (keyCode - 48) - 1;
			// Only works on the world map and only for a different tab. eraIndex changes before
			// the reply arrives.
			if (this.worldMap && era != this.eraIndex) {
				message = GameClientBase.newPacket((short) 10206);
				this.eraIndex = era;
				message.writeShort((short) -(this.eraIndex + 1));
				break;
			}
			return;
		default:
			return;
		}
		// Shared send for every case that reached break with a packet.
		if (message != null) {
			GameScreen.waitingReply = true;
			GameScreen.getInstance().gameLogic.sendPacket(message);
		}
	}

	public final void readWeddingList(final Message message) {
		final int count = message.readByte() & 255;
		// each wedding takes three rows: a header line followed by the two partners
		this.entries = new PlayerInfo[count * 3];
		for (int i = 0; i < count; ++i) {
			final int base = i * 3;
			this.entries[base + 1] = new PlayerInfo();
			this.entries[base + 1].id = message.readLong();
			this.entries[base + 1].name = message.readString();
			this.entries[base + 2] = new PlayerInfo();
			this.entries[base + 2].id = message.readLong();
			this.entries[base + 2].name = message.readString();
			// The header is filled after the partners so that it can use the first partner's name.
			// Its id of 0 is what the skip logic and the red colouring test for.
			this.entries[base] = new PlayerInfo();
			this.entries[base].id = 0L;
			this.entries[base].name = new StringBuffer(String.valueOf(this.entries[base + 1].name))
					.append("\u65b0\u5a5a\u5927\u559c").toString();
		}
		// Unlike the other read methods, this does not reset selectedIndex or visibleRow.
		// paintList sets both to 1 on its first paint, while visibleRows is still -1.
		this.mode = 3;
		GameScreen.waitingReply = false;
		// A null buttonRects makes the next paint rebuild the touch rectangles for the new rows.
		GameScreen.getInstance().buttonRects = null;
		GameScreen.getInstance().setGameState((byte) 49);
	}

	/**
	 * The count is an unsigned byte. Each name gets x and y appended between the marker
	 * characters shown. The raw message bytes are kept in npcList only the first time.
	 */
	public final void readNpcList(final Message message) {
		this.entries = new PlayerInfo[message.readByte() & 255];
		for (int i = 0; i < this.entries.length; ++i) {
			this.entries[i] = new PlayerInfo();
			this.entries[i].name = message.readString();
			this.entries[i].x = message.readByte();
			this.entries[i].y = message.readByte();
			this.entries[i].mapId = message.readShort();
			this.entries[i].id = message.readShort();
			this.entries[i].mapName = message.readString();
			final PlayerInfo playerInfo = this.entries[i];
			playerInfo.name = new StringBuffer(String.valueOf(playerInfo.name))
					.append("Я6(").append(this.entries[i].x).append(",")
					.append(this.entries[i].y).append(")Ψ").toString();
		}
		// The cursor and scroll text restart at the top, because entries was just replaced.
		this.selectedIndex = 0;
		this.visibleRow = 0;
		this.scrollText = null;
		this.mode = 0;
		GameScreen.waitingReply = false;
		GameScreen.getInstance().buttonRects = null;
		if (GameScreen.getInstance().gameMap.npcList == null) {
			GameScreen.getInstance().gameMap.npcList = message.toBytes();
		}
	}

	/**
	 * Same as the NPC list, but the count is an unsigned short and each record has an extra level
	 * byte.
	 */
	public final void readMonsterList(final Message message) {
		this.entries = new PlayerInfo[message.readShort() & 65535];
		for (int i = 0; i < this.entries.length; ++i) {
			this.entries[i] = new PlayerInfo();
			this.entries[i].name = message.readString();
			this.entries[i].x = message.readByte();
			this.entries[i].y = message.readByte();
			this.entries[i].level = message.readByte();
			this.entries[i].mapId = message.readShort();
			this.entries[i].id = message.readShort();
			this.entries[i].mapName = message.readString();
			final PlayerInfo playerInfo = this.entries[i];
			playerInfo.name = new StringBuffer(String.valueOf(playerInfo.name))
					.append("Я6[").append(this.entries[i].level).append("]Ψ")
					.toString();
		}
		// Same reset as readNpcList; only the mode differs.
		this.selectedIndex = 0;
		this.visibleRow = 0;
		this.scrollText = null;
		this.mode = 1;
		GameScreen.waitingReply = false;
		GameScreen.getInstance().buttonRects = null;
		if (GameScreen.getInstance().gameMap.monsterList == null) {
			GameScreen.getInstance().gameMap.monsterList = message.toBytes();
		}
	}

	/**
	 * Read order: world flag (0 means world map), current id (local map only), title, link pairs
	 * of city ids, then city records. World map records carry two booleans and cityId after the
	 * common fields.
	 */
	public final void readMapData(final Message message) {
		// Stays 0 on the world map, where no current id is read.
		short currentId = 0;
		this.selectedCity = null;
		this.selectedIndex = 0;
		this.worldMap = message.readByte() == 0;
		if (!this.worldMap) {
			currentId = message.readShort();
		}
		this.mapTitle = message.readString();
		if (this.worldMap) {
			// If no label contains the title, eraIndex keeps its previous value.
			for (int i = 0; i < this.eraNames.length; ++i) {
				if (this.eraNames[i].indexOf(this.mapTitle) != -1) {
					this.eraIndex = i;
					break;
				}
			}
		}
		// Link pairs arrive as point ids before the cities exist. They are turned into indexes
		// after the city loop.
		final short[][] array = new short[message.readByte()][];
		for (int j = 0; j < array.length; ++j) {
			array[j] = new short[] { message.readShort(), message.readShort() };
		}
		final GameScreen instance = GameScreen.getInstance();
		this.cities = new ThemeConfig[message.readByte()];
		for (int k = 0; k < this.cities.length; ++k) {
			this.cities[k] = new ThemeConfig();
			this.cities[k].pointId = message.readShort();
			this.cities[k].label = message.readString();
			this.cities[k].width = message.readShort();
			this.cities[k].height = message.readShort();
			this.cities[k].x = message.readShort();
			this.cities[k].y = message.readShort();
			// Every world city is visible. On a local map only the current point is, which changes
			// its marker cell and offset in paintMap.
			if (this.worldMap || currentId == this.cities[k].pointId) {
				this.cities[k].visible = true;
				if (currentId == this.cities[k].pointId) {
					this.selectedCity = this.cities[this.selectedIndex = k];
				}
			}
			if (this.worldMap) {
				this.cities[k].enabled = message.readBoolean();
				this.cities[k].selected = message.readBoolean();
				this.cities[k].cityId = message.readShort();
			} else {
				// On a local map, enabled marks the player's map and selected marks
				// gameMap.targetMapId.
				if (instance.mapData.mapId == this.cities[k].pointId) {
					this.cities[k].enabled = true;
				}
				if (instance.gameMap.targetMapId == this.cities[k].pointId) {
					this.cities[k].selected = true;
				}
			}
			// An enabled city overrides the currentId match, and a later enabled city wins over an
			// earlier one.
			if (this.cities[k].enabled) {
				this.selectedCity = this.cities[this.selectedIndex = k];
			}
		}
		// An id with no matching city leaves that end of the link at index 0.
		this.links = new byte[array.length][2];
		for (int l = 0; l < array.length; ++l) {
			for (int from = 0; from < this.cities.length; ++from) {
				if (this.cities[from].pointId == array[l][0]) {
					this.links[l][0] = (byte) from;
					break;
				}
			}
			for (int to = 0; to < this.cities.length; ++to) {
				if (this.cities[to].pointId == array[l][1]) {
					this.links[l][1] = (byte) to;
					break;
				}
			}
		}
		// With no match and no enabled city, the first city is selected.
		if (this.selectedCity == null) {
			this.selectedCity = this.cities[this.selectedIndex = 0];
		}
		this.mode = 2;
		GameScreen.waitingReply = false;
	}

	public final void handlePointer(final int x, final int y) {
		if (GameScreen.waitingReply) {
			return;
		}
		// The button row sits 3 pixels above the bottom of the screen. Buttons are 41 or 31 pixels
		// wide.
		final int buttonY = GameScreen.getScreenHeight() - ImageCache.buttonImage.getHeight() - 3;
		final int buttonWidth = GameScreen.bigScreen ? 41 : 31;
		// On the world map, two buttons sit left and right of centre and send -5 and 35. In every
		// other case a single centred button sends 35.
		if (this.mode == 2 && this.worldMap) {
			if (UiRenderer.isInsideRect(x, y,
					(GameScreen.getScreenWidth() >> 1) - buttonWidth, buttonY, buttonWidth,
					ImageCache.buttonImage.getHeight())) {
				this.handleKey(-5);
				return;
			}
			if (UiRenderer.isInsideRect(x, y,
					GameScreen.getScreenWidth() >> 1, buttonY, buttonWidth,
					ImageCache.buttonImage.getHeight())) {
				this.handleKey(35);
				return;
			}
		} else if (UiRenderer.isInsideRect(x, y,
				GameScreen.getScreenWidth() - buttonWidth >> 1, buttonY, buttonWidth,
				ImageCache.buttonImage.getHeight())) {
			this.handleKey(35);
			return;
		}
		switch (this.mode) {
		case 0:
		case 1:
		case 3:
			final GameScreen instance = GameScreen.getInstance();
			// Rectangle i is screen row i, so its distance from visibleRow is the number of steps
			// to move. In modes 0 and 1, taps replay key presses, so the usual scrolling rules
			// apply. Mode 3 moves directly and refuses to land on a header. For example, with
			// visibleRow 2, a tap on row 4 presses -2 twice.
			for (int i = 0; this.entries != null && instance.buttonRects != null; ++i) {
				if (i >= instance.buttonRects.length) {
					return;
				}
				if (UiRenderer.isInsideRect(x, y, instance.buttonRects[i][0],
						instance.buttonRects[i][1], instance.buttonRects[i][2],
						instance.buttonRects[i][3])) {
					final int row = this.visibleRow;
					if (i < row) {
						if (3 == this.mode) {
							final int step = row - i;
							if (this.entries[this.selectedIndex - step].id == 0L) {
								return;
							}
							this.selectedIndex -= step;
							this.visibleRow -= step;
							return;
						} else {
							for (int j = 0; j < row - i; ++j) {
								GameScreen.getInstance().keyPressed(-1);
							}
							return;
						}
					} else if (i > row) {
						if (3 == this.mode) {
							final int step = i - row;
							if (this.selectedIndex + step >= this.entries.length
									|| this.entries[this.selectedIndex + step].id == 0L) {
								return;
							}
							this.selectedIndex += step;
							this.visibleRow += step;
							return;
						} else {
							for (int j = 0; j < i - row; ++j) {
								GameScreen.getInstance().keyPressed(-2);
							}
							return;
						}
					} else {
						// Tapping the row that is already selected acts as key -5.
						GameScreen.getInstance().keyPressed(-5);
						return;
					}
				}
			}
			break;
		case 2:
			// Taps in the title strip pick a tab by x / (width / 3). For example, with width 240
			// and x 170, tab 2 sends key 51. Tapping the current tab does nothing.
			if (y < UiConfig.lineHeight) {
				final int tab;
				if ((tab = x / (GameScreen.getScreenWidth() / 3)) != this.eraIndex) {
					this.handleKey(tab + 49);
					return;
				}
				break;
			} else {
				// The same centred 176 by 208 area and the same marker offsets as paintMap, so hit
				// boxes match what is drawn.
				final int left = GameScreen.getScreenWidth() - 176 >> 1;
				final int top = (GameScreen.getScreenHeight()
						- UiConfig.lineHeight - 208 >> 1)
						+ UiConfig.lineHeight;
				for (int k = 0; this.cities != null && k < this.cities.length; ++k) {
					if (UiRenderer.isInsideRect(
							x,
							y,
							this.cities[k].x
									- this.pointSizes[this.cities[k].visible ? 1 : 0][0]
									+ left,
							this.cities[k].y - this.pointSizes[2][1] + top,
							this.pointSizes[2][0], this.pointSizes[2][1])) {
						// A second tap on the selected city acts as key -5, and a first tap only
						// moves the selection.
						if (this.selectedIndex == k) {
							GameScreen.getInstance().keyPressed(-5);
							return;
						}
						this.selectedCity = this.cities[this.selectedIndex = k];
						return;
					}
				}
				break;
			}
		default:
			break;
		}
	}

	public final void paint(final Graphics graphics) {
		// Clears the whole screen, then tiles the title bar and the body background above the
		// soft-key strip.
		graphics.setColor(5995907);
		graphics.fillRect(0, 0, GameScreen.getScreenWidth(),
				GameScreen.getScreenHeight());
		UiRenderer.drawTiledImage(0, 0, GameScreen.getScreenWidth(),
				UiConfig.lineHeight,
				ImageCache.titleBar, 0, 0, ImageCache.titleBar.getWidth(),
				ImageCache.titleBar.getHeight(), graphics);
		UiRenderer.drawTiledImage(0, UiConfig.lineHeight,
				GameScreen.getScreenWidth(), GameScreen.getScreenHeight()
						- UiConfig.lineHeight - (ImageCache.softKeyImage.getHeight() + 6),
				ImageCache.background, 0,
				0, ImageCache.background.getWidth(), ImageCache.background.getHeight(), graphics);
		switch (this.mode) {
		case 2:
			this.paintMap(graphics);
			break;
		case 3:
			this.paintList(graphics);
			break;
		case 0:
		case 1:
			graphics.setColor(6099336);
			UiRenderer.drawColoredString((this.mode == 0) ? "NPC列表" : "怪物列表", 8, 1,
					6099336, graphics);
			if (this.entries != null) {
				int y = UiConfig.lineHeight;
				final int width = GameScreen.getScreenWidth();
				final int listHeight = GameScreen.getScreenHeight() - y - (ImageCache.softKeyImage.getHeight() + 6);
				// For example, with lineHeight 20 and listHeight 250, (240) / 19 gives 12, minus 1
				// gives 11 rows. The subtracted row makes room for the column headings drawn
				// below.
				if (this.visibleRows == -1) {
					this.visibleRows = (listHeight - 10) / (UiConfig.lineHeight - 1) - 1;
				}
				final GameScreen instance = GameScreen.getInstance();
				boolean recordRects = false;
				// Rectangles are rebuilt only when buttonRects is null, which the read methods
				// arrange, and only on touch devices.
				if (instance.buttonRects == null && GameScreen.pointerEventsSupported) {
					instance.buttonRects = new int[this.visibleRows][4];
					recordRects = true;
				}
				// The column headings take one line, and the rows start under them.
				y += 5;
				final int mapColumn = GameScreen.getScreenWidth()
						- (GameScreen.getScreenWidth() >> 2);
				graphics.setColor(0);
				graphics.drawString("名称", GameScreen.getScreenWidth() >> 2, y,
						17);
				graphics.drawString("地图", mapColumn, y, 17);
				y += UiConfig.lineHeight;
				int first;
				if ((first = this.selectedIndex - this.visibleRow) < 0) {
					first = 0;
				}
				graphics.setColor(0);
				int i;
				for (i = first; i < first + this.visibleRows && i < this.entries.length; ++i) {
					if (i == this.selectedIndex) {
						UiRenderer.drawPanel(21, y, width - 30, UiConfig.lineHeight - 2,
								graphics);
						UiRenderer.drawCursor(6, y + 3, graphics);
						graphics.setColor(0);
					}
					// Rectangles are stored by screen row, i - first, which is what handlePointer
					// compares with visibleRow.
					if (recordRects) {
						instance.buttonRects[i - first][0] = 21;
						instance.buttonRects[i - first][1] = y;
						instance.buttonRects[i - first][2] = width - 30;
						instance.buttonRects[i - first][3] = UiConfig.lineHeight - 2;
					}
					// Built lazily for the selected row as name plus mapName. Moving the cursor clears
					// it.
					if (i == this.selectedIndex && this.scrollText == null) {
						this.scrollText = new StringBuffer(String
								.valueOf(this.entries[i].name)).append(this.entries[i].mapName)
								.toString();
					}
					// The row is drawn statically unless it is selected and its full text or its
					// mapName is too wide, in which case it scrolls.
					if (this.scrollText == null
							|| i != this.selectedIndex
							|| (UiConfig.font
									.stringWidth(this.scrollText) <= width - 30 && UiConfig.font
									.stringWidth(this.entries[i].mapName) <= GameScreen
									.getScreenWidth()
									- (mapColumn - 20) - 15)) {
						UiRenderer.drawColoredString(this.entries[i].name, 25, y, 0,
								graphics);
						graphics.setClip(21, y, width - 30,
								UiConfig.lineHeight - 2);
						graphics.drawString(this.entries[i].mapName, mapColumn - 20, y, 20);
						graphics.setClip(0, 0, GameScreen.getScreenWidth(),
								GameScreen.getScreenHeight());
					} else {
						UiRenderer.drawScrollingLabel(this.scrollText, 23, y, width - 32,
								graphics);
					}
					y += UiConfig.lineHeight;
				}
				// The scroll thumb is drawn only when the list has more rows than fit on screen.
				if (this.visibleRows < this.entries.length) {
					UiRenderer.drawScrollThumb(width + 0 - 8,
							UiConfig.lineHeight + 8, 7, listHeight - 16,
							this.selectedIndex, this.entries.length, graphics);
				}
			}
			break;
		}
		ImageCache.buttonImage.getHeight();
		// The world map gets two bottom buttons beside the centre. Every other mode except 3 gets
		// one.
		if (this.mode == 2 && this.worldMap) {
			UiRenderer.drawBottomAligned(
					GameScreen.getScreenWidth() >> 1, 2, 24, graphics);
			UiRenderer.drawBottomAligned(
					GameScreen.getScreenWidth() >> 1, 1, 20, graphics);
		} else if (this.mode != 3) {
			UiRenderer.drawBottomAligned(
					GameScreen.getScreenWidth() >> 1, 1, 17, graphics);
		}
		// The left soft-key label differs for the wedding list, and the right one differs for a
		// local map.
		if (this.mode == 2 && !this.worldMap) {
			UiRenderer.drawNameTags("寻路", "返回", graphics);
		} else if (this.mode == 3) {
			UiRenderer.drawNameTags("送红包", "退出",
					graphics);
		} else {
			UiRenderer.drawNameTags("寻路", "退出",
					graphics);
		}
		// While waiting for a reply, a centred overlay covers the screen.
		if (GameScreen.waitingReply) {
			UiRenderer.drawCenteredMessage(null, graphics);
		}
	}

	private void paintList(final Graphics graphics) {
		graphics.setColor(6099336);
		UiRenderer.drawColoredString("\u5a5a\u793c\u5217\u8868", 8, 1, 6099336, graphics);
		if (this.entries != null) {
			int y = UiConfig.lineHeight;
			final int width = GameScreen.getScreenWidth();
			final int listHeight = GameScreen.getScreenHeight() - y - (ImageCache.softKeyImage.getHeight() + 6);
			if (this.visibleRows == -1) {
				// No heading row here, so no 1 is subtracted. The first layout also puts the
				// cursor on row 1, the first partner, below the header.
				this.visibleRows = (listHeight - 10) / (UiConfig.lineHeight - 1);
				this.selectedIndex = 1;
				this.visibleRow = 1;
			}
			final GameScreen instance = GameScreen.getInstance();
			boolean recordRects = false;
			if (instance.buttonRects == null && GameScreen.pointerEventsSupported) {
				instance.buttonRects = new int[this.visibleRows][4];
				recordRects = true;
			}
			y += 5;
			int first;
			if ((first = this.selectedIndex - this.visibleRow) < 0) {
				first = 0;
			}
			graphics.setColor(0);
			for (int i = first; i < first + this.visibleRows && i < this.entries.length; ++i) {
				if (i == this.selectedIndex) {
					UiRenderer.drawPanel(21, y, width - 30, UiConfig.lineHeight - 2, graphics);
					UiRenderer.drawCursor(6, y + 3, graphics);
					graphics.setColor(0);
				}
				if (recordRects) {
					instance.buttonRects[i - first][0] = 21;
					instance.buttonRects[i - first][1] = y;
					instance.buttonRects[i - first][2] = width - 30;
					instance.buttonRects[i - first][3] = UiConfig.lineHeight - 2;
				}
				// header rows are drawn in red
				if (this.entries[i].id == 0L) {
					graphics.setColor(16711680);
				} else {
					graphics.setColor(0);
				}
				graphics.drawString(this.entries[i].name, 23, y, 20);
				y += UiConfig.lineHeight;
			}
			if (this.visibleRows < this.entries.length) {
				UiRenderer.drawScrollThumb(width + 0 - 8, UiConfig.lineHeight + 8, 7, listHeight - 16,
						this.selectedIndex, this.entries.length, graphics);
			}
		}
	}

	private void paintMap(final Graphics graphics) {
		// The world map draws three era tabs with the current one highlighted. A local map shows
		// its title instead.
		if (this.worldMap) {
			final int tabWidth = GameScreen.getScreenWidth() / 3;
			UiRenderer.drawTiledImage(
					tabWidth * this.eraIndex, 0, tabWidth, UiConfig.lineHeight,
					ImageCache.tabImage, 0,
					0, ImageCache.tabImage.getWidth(), ImageCache.tabImage.getHeight(), graphics);
			for (int i = 0; i < this.eraNames.length; ++i) {
				if (i == this.eraIndex) {
					graphics.setColor(16777215);
				} else {
					graphics.setColor(592137);
				}
				graphics.drawString(this.eraNames[i],
						tabWidth * i + (tabWidth >> 1), 1, 17);
			}
		} else {
			graphics.setColor(6099336);
			UiRenderer.drawColoredString(this.mapTitle, 18, 1,
					6099336, graphics);
		}
		if (this.cities != null) {
			// Centres a 176 by 208 map area under the title strip. Point coordinates are offsets
			// from its top-left corner.
			final int left = GameScreen.getScreenWidth() - 176 >> 1;
			final int top = GameScreen.getScreenHeight() - UiConfig.lineHeight - 208 >> 1;
			final int originY = top + UiConfig.lineHeight;
			graphics.setColor(6511443);
			// Links are drawn first so that points paint over them. Each end is drawn 5 pixels
			// above the point's y.
			for (int i = 0; i < this.links.length; ++i) {
				graphics.drawLine(this.cities[this.links[i][0]].x + left,
						this.cities[this.links[i][0]].y + originY - 5,
						this.cities[this.links[i][1]].x + left,
						this.cities[this.links[i][1]].y + originY - 5);
			}
			final GameScreen instance = GameScreen.getInstance();
			for (int j = 0; j < this.cities.length; ++j) {
				// Picks the visible or the hidden cell of the pointImage strip, using the matching
				// x offset.
				UiRenderer.drawImageRegion(
						this.cities[j].x - this.pointSizes[this.cities[j].visible ? 1 : 0][0] + left,
						this.cities[j].y - this.pointSizes[2][1] + originY,
						this.pointImage,
						this.cities[j].visible ? this.pointSizes[2][0] : 0, 0,
								this.pointSizes[2][0], this.pointSizes[2][1],
						graphics);
				if (this.cities[j].enabled) {
					// Enabled cities show an icon chosen by the player's side, which also indexes
					// buttonRects for the sprite cell. The sheet comes from the jar when the server
					// has not sent it.
					ImageCache.loadImage((short) (instance.player.tileIndex == 0 ? 2 : 1),
							"/image/equipImage/" + (instance.player.tileIndex == 0 ? 2 : 1) + ".png");
					UiRenderer.drawImageRegion(
							this.cities[j].x
									- (UiConfig.buttonRects[instance.player.tileIndex][2] >> 1)
									+ left,
							this.cities[j].y
									- UiConfig.buttonRects[instance.player.tileIndex][3]
									+ originY,
							ImageCache.images[instance.player.tileIndex == 0 ? 2 : 1],
							UiConfig.buttonRects[instance.player.tileIndex][0],
							UiConfig.buttonRects[instance.player.tileIndex][1],
							UiConfig.buttonRects[instance.player.tileIndex][2],
							UiConfig.buttonRects[instance.player.tileIndex][3], graphics);
				}
				// Marks the target city with the game map's marker image, centred on the point's
				// x.
				if (this.cities[j].selected) {
					graphics.drawImage(instance.gameMap.markerImage,
							this.cities[j].x + left, this.cities[j].y
									- instance.gameMap.markerImage.getHeight()
									+ 5 + originY, 17);
				}
				if (this.selectedCity == this.cities[j]) {
					graphics.setColor(1326079);
				} else {
					graphics.setColor(0);
				}
				// For labels, width and height are used as the label's x and y offsets inside the
				// map area.
				graphics.drawString(this.cities[j].label, this.cities[j].width
						+ left, this.cities[j].height + originY, 20);
				// The select image is centred on the point 5 pixels above it, with anchor 3
				// meaning HCENTER | VCENTER.
				if (this.selectedIndex == j) {
					graphics.drawImage(this.selectImage, this.cities[j].x + left,
							this.cities[j].y - 5 + originY, 3);
				}
			}
		}
	}

	/**
	 * Switches the game state to 30 unless the state is 1. travelPanel is cleared in both cases.
	 */
	public static void exitTravel() {
		final GameScreen instance = GameScreen.getInstance();
		if (instance.getGameState() != 1) {
			instance.setGameState((byte) 30);
		}
		instance.travelPanel = null;
	}
}
