/*
 * Shows a travel screen in one of four views: the NPC list, the monster list, a map of linked
 * points, or the wedding list. Each read method parses a server message into entries or points,
 * resets the selection, sets mode and clears GameScreen.waitingReply. handlePointer turns taps
 * into key codes for handleKey, which dispatches on mode; most actions send a packet through
 * gameLogic and set waitingReply, and input is ignored until a read method clears it. paint draws
 * the current view, and the list painters rebuild GameScreen.buttonRects, which handlePointer then
 * hit-tests.
 */
package unnamed;

import cn.jalbevik.mgup.client.GameClientBase;
import cn.jalbevik.mgup.client.Message;
import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TravelMenu {
	/**
	 * Rows of the list views; in the wedding view a row whose id is 0 is a header line, not a
	 * person.
	 */
	private PlayerInfo[] entries;
	private ThemeConfig[] points; // point menu
	/**
	 * Point under the map cursor; the map code keeps it equal to points[selectedIndex].
	 */
	private ThemeConfig selectedPoint;
	private int tabIndex;
	/**
	 * Index into entries in the list views and into points in the map view.
	 */
	private int selectedIndex;
	/**
	 * Position of the selected row inside the visible window, so the first drawn row is
	 * selectedIndex - scrollOffset.
	 */
	private int scrollOffset;
	/**
	 * Stays -1 until the first list paint computes it from the screen height; nothing shown resets
	 * it, so later lists reuse that value.
	 */
	private int visibleRows;
	/**
	 * True when the map message starts with a 0 byte; enables the three tabs and the per-point
	 * city ids.
	 */
	private boolean tabbed;
	private String title;
	private Image pointIcon;
	private Image selectIcon;
	/**
	 * Rows 0 and 1 hold the horizontal offset of the icon for hidden and visible points; row 2
	 * holds the width and height of one icon frame.
	 */
	private final short[][] pointSizes;
	/**
	 * Pairs of indexes into points, one pair per line drawn on the map.
	 */
	private byte[][] pointLinks;
	private final String[] tabNames;
	/**
	 * Name plus map name of the selected row, built lazily by paintEntryList and set to null
	 * whenever the selection moves or a new list arrives.
	 */
	private String cachedLabel;
	private byte mode;
	// 0 - NPC list, 1 - monster list, 2 - map, 3 - wedding list

	public TravelMenu() {
		super();
		this.mode = -1;
		this.visibleRows = -1;
		this.pointSizes = new short[][] {{10, 28}, {8, 28}, {23, 28}};
		this.pointLinks = null;
		this.tabNames = new String[]{"(1) Map", "(2) V\u1ecb tr\u00ed", "(3) Save"};
		this.cachedLabel = null;
		this.pointIcon = ImageCache.loadImage("/image/mappoint.png");
		this.selectIcon = ImageCache.loadImage("/image/mapselect.png");
	}

	/**
	 * The count is read as an unsigned byte, so a list holds 0 to 255 rows.
	 */
	public final void readNpcList(final Message msg) {
		this.entries = new PlayerInfo[msg.readByte() & 255];
		for (int i = 0; i < this.entries.length; ++i) {
			(this.entries[i] = new PlayerInfo()).name = msg.readString();
			this.entries[i].x = msg.readByte();
			this.entries[i].y = msg.readByte();
			this.entries[i].mapId = msg.readShort();
			this.entries[i].id = msg.readShort();
			this.entries[i].mapName = msg.readString();
			final PlayerInfo chatRecord = this.entries[i];
			// Appends the coordinates in brackets between the two marker strings, for example
			// "Bob" at 5,7 becomes "BobЯ6(5,7)Ψ"; paintEntryList draws the name through
			// drawColoredString.
			chatRecord.name = chatRecord.name + "Я6(" + this.entries[i].x + "," + this.entries[i].y + ")Ψ";
		}
		this.selectedIndex = 0;
		this.scrollOffset = 0;
		this.cachedLabel = null;
		this.mode = 0;
		GameScreen.waitingReply = false;
		// Dropping the rectangles makes the next paintEntryList build tap areas for the new rows.
		GameScreen.getInstance().buttonRects = null;
		// The raw message is stored on the game map only the first time; later lists leave the
		// stored copy unchanged.
		if (GameScreen.getInstance().gameMap.npcList == null) {
			GameScreen.getInstance().gameMap.npcList = msg.toBytes();
		}
	}

	/**
	 * The count is read as an unsigned short, so a list holds 0 to 65535 rows.
	 */
	public final void readMonsterList(final Message msg) {
		this.entries = new PlayerInfo[msg.readShort() & 65535];
		for (int i = 0; i < this.entries.length; ++i) {
			(this.entries[i] = new PlayerInfo()).name = msg.readString();
			this.entries[i].x = msg.readByte();
			this.entries[i].y = msg.readByte();
			this.entries[i].level = msg.readByte();
			this.entries[i].mapId = msg.readShort();
			this.entries[i].id = msg.readShort();
			this.entries[i].mapName = msg.readString();
			final PlayerInfo chatRecord = this.entries[i];
			// Appends the level in square brackets, for example "Wolf" at level 12 becomes
			// "WolfЯ6[12]Ψ".
			chatRecord.name = chatRecord.name + "Я6[" + this.entries[i].level + "]Ψ";
		}
		this.selectedIndex = 0;
		this.scrollOffset = 0;
		this.cachedLabel = null;
		this.mode = 1;
		GameScreen.waitingReply = false;
		GameScreen.getInstance().buttonRects = null;
		if (GameScreen.getInstance().gameMap.monsterList == null) {
			GameScreen.getInstance().gameMap.monsterList = msg.toBytes();
		}
	}

	/**
	 * Reads, in order: the mode byte, the current map id (only when not tabbed), the title, the
	 * links as id pairs, and then the points.
	 */
	public final void readMapData(final Message msg) {
		short currentMapId = 0;
		this.selectedPoint = null;
		this.selectedIndex = 0;
		this.tabbed = (msg.readByte() == 0);
		if (!this.tabbed) {
			// In tabbed mode currentMapId stays 0.
			currentMapId = msg.readShort();
		}
		this.title = msg.readString();
		if (this.tabbed) {
			// The first tab whose name contains the title becomes current; if none matches,
			// tabIndex keeps its previous value.
			for (int i = 0; i < this.tabNames.length; ++i) {
				if (this.tabNames[i].indexOf(this.title) != -1) {
					this.tabIndex = i;
					break;
				}
			}
		}
		// pairs of point ids joined by a line on the map
		final short[][] links = new short[msg.readByte()][];
		for (int j = 0; j < links.length; ++j) {
			links[j] = new short[] { msg.readShort(), msg.readShort() };
		}
		final GameScreen screen = GameScreen.getInstance();
		this.points = new ThemeConfig[msg.readByte()];
		for (int k = 0; k < this.points.length; ++k) {
			(this.points[k] = new ThemeConfig()).pointId = msg.readShort();
			this.points[k].label = msg.readString();
			this.points[k].width = msg.readShort();
			this.points[k].height = msg.readShort();
			this.points[k].x = msg.readShort();
			this.points[k].y = msg.readShort();
			// In tabbed mode every point is drawn with the visible frame; otherwise only the
			// current map's point is.
			if (this.tabbed || currentMapId == this.points[k].pointId) {
				this.points[k].visible = true;
				if (currentMapId == this.points[k].pointId) {
					this.selectedPoint = this.points[k];
					this.selectedIndex = k;
				}
			}
			// Only tabbed messages carry these three fields. Otherwise enabled marks the map the
			// player is on and selected marks the game map's target map.
			if (this.tabbed) {
				this.points[k].enabled = msg.readBoolean();
				this.points[k].selected = msg.readBoolean();
				this.points[k].cityId = msg.readShort();
			}
			else {
				if (screen.mapData.mapId == this.points[k].pointId) {
					this.points[k].enabled = true;
				}
				if (screen.gameMap.targetMapId == this.points[k].pointId) {
					this.points[k].selected = true;
				}
			}
			// An enabled point takes the selection even over a current-map match, and the last
			// enabled point read wins.
			if (this.points[k].enabled) {
				this.selectedIndex = k;
				this.selectedPoint = this.points[this.selectedIndex];
			}
		}
		// Converts each link's point ids into array indexes; an id that matches no point leaves
		// that end at index 0.
		this.pointLinks = new byte[links.length][2];
		for (int link = 0; link < links.length; ++link) {
			for (int index = 0; index < this.points.length; ++index) {
				if (this.points[index].pointId == links[link][0]) {
					this.pointLinks[link][0] = (byte) index;
					break;
				}
			}
			for (int index = 0; index < this.points.length; ++index) {
				if (this.points[index].pointId == links[link][1]) {
					this.pointLinks[link][1] = (byte) index;
					break;
				}
			}
		}
		// With no enabled or current point the cursor starts on the first point, so the message
		// must carry at least one point.
		if (this.selectedPoint == null) {
			this.selectedIndex = 0;
			this.selectedPoint = this.points[this.selectedIndex];
		}
		this.mode = 2;
		GameScreen.waitingReply = false;
	}

	/**
	 * Taps on the bottom buttons become key presses; other taps move or confirm the selection.
	 */
	public final void handlePointer(final int x, final int y) {
		if (GameScreen.waitingReply) {
			return;
		}
		// The buttons sit 3 pixels above the screen bottom and are 41 pixels wide on big screens,
		// 31 otherwise.
		final int buttonY = GameScreen.getScreenHeight() - ImageCache.buttonImage.getHeight() - 3;
		final int buttonWidth = GameScreen.bigScreen ? 41 : 31;
		// The tabbed map has two buttons meeting at the screen centre, the left sending -5 and the
		// right 35. For example, on a 240-pixel big screen they span 79 to 119 and 120 to 160.
		// Other views have one centred button sending 35.
		if (this.mode == 2 && this.tabbed) {
			if (UiRenderer.isInsideRect(x, y, (GameScreen.getScreenWidth() >> 1) - buttonWidth, buttonY, buttonWidth, ImageCache.buttonImage.getHeight())) {
				this.handleKey(-5);
				return;
			}
			if (UiRenderer.isInsideRect(x, y, GameScreen.getScreenWidth() >> 1, buttonY, buttonWidth, ImageCache.buttonImage.getHeight())) {
				this.handleKey(35);
				return;
			}
		}
		else if (UiRenderer.isInsideRect(x, y, GameScreen.getScreenWidth() - buttonWidth >> 1, buttonY, buttonWidth, ImageCache.buttonImage.getHeight())) {
			this.handleKey(35);
			return;
		}
		switch (this.mode) {
			case 0:
			case 1:
			case 3: {
				final GameScreen screen = GameScreen.getInstance();
				// Each rectangle is a visible row counted from the first drawn row, so index i is
				// compared with scrollOffset, the selected row's place in the window.
				for (int i = 0; this.entries != null && screen.buttonRects != null && i < screen.buttonRects.length; ++i) {
					if (UiRenderer.isInsideRect(x, y, screen.buttonRects[i][0], screen.buttonRects[i][1], screen.buttonRects[i][2], screen.buttonRects[i][3])) {
						final int offset = this.scrollOffset;
						// A tap above the selection replays up-key presses in the NPC and monster
						// lists. The wedding view moves directly and refuses to land on a header.
						// For example, with offset 3 and row 1 tapped, both indexes drop by 2.
						if (i < offset) {
							if (3 == this.mode) {
								final int steps = offset - i;
								if (this.entries[this.selectedIndex - steps].id == 0L) {
									return;
								}
								this.selectedIndex -= steps;
								this.scrollOffset -= steps;
								return;
							}
							else {
								for (int step = 0; step < offset - i; ++step) {
									GameScreen.getInstance().keyPressed(-1);
								}
							}
						}
						else if (i > offset) {
							if (3 == this.mode) {
								final int steps = i - offset;
								if (this.selectedIndex + steps >= this.entries.length || this.entries[this.selectedIndex + steps].id == 0L) {
									return;
								}
								this.selectedIndex += steps;
								this.scrollOffset += steps;
								return;
							}
							else {
								for (int step = 0; step < i - offset; ++step) {
									GameScreen.getInstance().keyPressed(-2);
								}
							}
						}
						else {
							// Tapping the row that is already selected acts like the fire key.
							GameScreen.getInstance().keyPressed(-5);
						}
						return;
					}
				}
				break;
			}
			case 2: {
				if (y < UiConfig.lineHeight) {
					// The title line is split into three equal tabs. For example, x 170 on a
					// 240-pixel screen gives tab 2 and key 51.
					final int tab = x / (GameScreen.getScreenWidth() / 3);
					if (tab != this.tabIndex) {
						this.handleKey(tab + 49);
					}
					return;
				}
				// The map is laid out as a 176 by 208 box, centred across the screen and in the
				// space below the title line.
				final int left = GameScreen.getScreenWidth() - 176 >> 1;
				final int top = (GameScreen.getScreenHeight() - UiConfig.lineHeight - 208 >> 1) + UiConfig.lineHeight;
				for (int j = 0; this.points != null && j < this.points.length; ++j) {
					// Uses the same rectangle paintMap draws the icon in; the first tap selects a
					// point and a second tap on it confirms.
					if (UiRenderer.isInsideRect(x, y, this.points[j].x - this.pointSizes[this.points[j].visible ? 1 : 0][0] + left, this.points[j].y - this.pointSizes[2][1] + top, this.pointSizes[2][0], this.pointSizes[2][1])) {
						if (this.selectedIndex == j) {
							GameScreen.getInstance().keyPressed(-5);
							return;
						}
						this.selectedIndex = j;
						this.selectedPoint = this.points[this.selectedIndex];
						return;
					}
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Returns at once while a reply is pending, so only one request is outstanding at a time.
	 */
	public final void handleKey(int key) {
		if (GameScreen.waitingReply) {
			return;
		}
		switch (this.mode) {
			case 0:
			case 1: {
				if (this.entries == null) {
					break;
				}
				switch (key) {
					case -7: {
						closeMenu();
						return;
					}
					case -6:
					case -5: {
						// On the current map the player walks to the spot; otherwise teleportTo
						// crosses maps.
						if (this.entries[this.selectedIndex].mapId == GameScreen.getInstance().mapData.mapId) {
							GameScreen.getInstance().gameMap.teleportTo(GameScreen.getInstance().gameMap.currentMapId, this.entries[this.selectedIndex].x, this.entries[this.selectedIndex].y);
							this.points = null;
						}
						else {
							GameScreen.getInstance().gameMap.teleportTo(this.entries[this.selectedIndex].mapId, this.entries[this.selectedIndex].x, this.entries[this.selectedIndex].y);
						}
						closeMenu();
						return;
					}
					// scrollOffset stops at visibleRows - 1, after which the window scrolls
					// instead of the cursor.
					case -2: {
						if (this.selectedIndex < this.entries.length - 1) {
							++this.selectedIndex;
							if (this.scrollOffset < this.visibleRows - 1) {
								++this.scrollOffset;
							}
							this.cachedLabel = null;
							break;
						}
						break;
					}
					case -1: {
						if (this.selectedIndex > 0) {
							--this.selectedIndex;
							if (this.scrollOffset > 0) {
								--this.scrollOffset;
							}
							this.cachedLabel = null;
							break;
						}
						break;
					}
					case 35: {
						if (this.entries == null) {
							break;
						}
						// Sends type 2 for an NPC or 3 for a monster, followed by the row id
						// narrowed to a short.
						final Message newPacket = GameClientBase.newPacket(11019);
						newPacket.writeByte((this.mode == 0) ? (byte) 2 : (byte) 3);
						newPacket.writeShort((short) this.entries[this.selectedIndex].id);
						GameScreen.getInstance().gameLogic.sendPacket(newPacket);
						GameScreen.waitingReply = true;
						break;
					}
				}
				break;
			}
			case 2: {
				this.handleMapKey(key);
				break;
			}
			case 3: {
				this.handleWeddingKey(key);
				break;
			}
		}
	}

	/**
	 * Each case builds at most one message, and the tail sends it and sets waitingReply.
	 */
	private void handleMapKey(final int key) {
		Message message = null;
		switch (key) {
			case -7: {
				if (this.tabbed) {
					closeMenu();
					break;
				}
				(message = GameClientBase.newPacket(10206)).writeShort((short) 0);
				break;
			}
			case -6: {
				if (this.selectedPoint == null) {
					return;
				}
				// A point with city id 0 cannot be travelled to, so a message box explains this
				// and nothing is sent.
				if (this.tabbed && this.selectedPoint.cityId == 0) {
					final MessageBox box = GameScreen.getInstance().messageBox;
					box.show(null, "Không thể tìm thấy đường vào thành phố!", (byte) 11);
					return;
				}
				message = GameClientBase.newPacket(10207);
				if (this.tabbed) {
					message.writeShort(this.selectedPoint.cityId);
					break;
				}
				message.writeShort(this.selectedPoint.pointId);
				break;
			}
			case -5: {
				if (this.selectedPoint == null) {
					return;
				}
				if (this.tabbed) {
					(message = GameClientBase.newPacket(10206)).writeShort(this.selectedPoint.pointId);
					break;
				}
				// Outside tabbed mode the fire key behaves like -6 and sends 10207 with the point
				// id.
				this.handleMapKey(-6);
				break;
			}
			case -4:
			case -3:
			case -2:
			case -1: {
				if (this.points == null) {
					break;
				}
				// pick the closest point in the pressed direction
				int bestDistance = Integer.MAX_VALUE;
				int nearest = 0;
				int distance = 0;
				for (int i = 0; i < this.points.length; ++i) {
					final ThemeConfig menuEntry = this.points[i];
					if (menuEntry != this.selectedPoint) {
						switch (key) {
							case -4: {
								// -4 looks right, -3 left, -2 down and -1 up, measuring along that
								// one axis only. Points behind the cursor are skipped, and a point
								// level with it scores 0. For example, going right from x 50 past
								// points at 80 and 60 gives 30 and 10, so 60 is chosen; on ties
								// the earliest index wins.
								distance = menuEntry.x - this.selectedPoint.x;
								break;
							}
							case -3: {
								distance = this.selectedPoint.x - menuEntry.x;
								break;
							}
							case -2: {
								distance = menuEntry.y - this.selectedPoint.y;
								break;
							}
							case -1: {
								distance = this.selectedPoint.y - menuEntry.y;
								break;
							}
						}
						if (distance >= 0 && distance < bestDistance) {
							bestDistance = distance;
							nearest = i;
						}
					}
				}
				// Nothing lies in that direction, so the selection stays where it is.
				if (bestDistance == Integer.MAX_VALUE) {
					break;
				}
				this.selectedIndex = nearest;
				this.selectedPoint = this.points[this.selectedIndex];
				break;
			}
			case 35: {
				if (this.selectedPoint == null) {
					return;
				}
				if (this.tabbed && this.selectedPoint.cityId == 0) {
					final MessageBox box = GameScreen.getInstance().messageBox;
					box.show(null, "Không Thuận Nghĩa đến thành phố!", (byte) 11);
					return;
				}
				(message = GameClientBase.newPacket(11019)).writeByte((byte) 1);
				message.writeShort(this.tabbed ? this.selectedPoint.cityId : this.selectedPoint.pointId);
				GameScreen.waitingReply = true;
				break;
			}
			case 49:
			case 50:
			case 51: {
				// Keys 49 to 51 pick tabs 0 to 2. The request carries -(tab) - 1, so key 50 sends
				// -2. tabIndex changes before the reply arrives.
				final short tab = (short) (key - 48 - 1);
				if (this.tabbed && tab != this.tabIndex) {
					(message = GameClientBase.newPacket(10206)).writeShort((short) (-(this.tabIndex = tab) - 1));
					break;
				}
				break;
			}
		}
		if (message != null) {
			GameScreen.getInstance().gameLogic.sendPacket(message);
			GameScreen.waitingReply = true;
		}
	}

	/**
	 * Leaves game state 1 as it is and otherwise switches to state 30; dropping travelPanel
	 * removes this menu from the screen.
	 */
	public static void closeMenu() {
		final GameScreen screen = GameScreen.getInstance();
		if (screen.getGameState() != 1) {
			screen.setGameState((byte) 30);
		}
		screen.travelPanel = null;
	}

	/**
	 * The loop runs once per key; continue repeats the down step so header rows are skipped. The
	 * loop condition also stops when there is no list or a reply is pending.
	 */
	private void handleWeddingKey(int key) {
		while (this.entries != null && !GameScreen.waitingReply) {
			switch (key) {
				case -7: {
					closeMenu();
					return;
				}
				case -6:
				case -5: {
					// An empty list has no row to send.
					if (this.selectedIndex >= this.entries.length) {
						return;
					}
					final Message newPacket = GameClientBase.newPacket(10214);
					// The full long id is sent, unlike the short used by the NPC and monster
					// lists.
					newPacket.writeLong(this.entries[this.selectedIndex].id);
					GameScreen.getInstance().gameLogic.sendPacket(newPacket);
					GameScreen.waitingReply = true;
					return;
				}
				case -2: {
					if (this.selectedIndex < this.entries.length - 1) {
						++this.selectedIndex;
						if (this.scrollOffset < this.visibleRows - 1) {
							++this.scrollOffset;
						}
						// skip header rows
						if (this.selectedIndex < this.entries.length - 1 && this.entries[this.selectedIndex].id == 0L) {
							key = -2;
							continue;
						}
						break;
					}
					break;
				}
				case -1: {
					// Row 0 is always a header, so the cursor stops at row 1. For example, with
					// headers at rows 0 and 3, pressing up from row 4 lands on 3 and the recursive
					// call moves on to 2.
					if (this.selectedIndex > 1) {
						--this.selectedIndex;
						if (this.scrollOffset > 0) {
							--this.scrollOffset;
						}
						if (this.selectedIndex > 1 && this.entries[this.selectedIndex].id == 0L) {
							this.handleWeddingKey(-1);
							return;
						}
						break;
					}
					else {
						// At the top, the window is pinned so that header row 0 stays visible
						// above the cursor.
						this.scrollOffset = 1;
						break;
					}
				}
			}
			return;
		}
	}

	public final void readWeddingList(final Message message) {
		// For example, a count of 2 yields 6 rows: headers at 0 and 3, with partners at 1, 2, 4
		// and 5.
		final int count = message.readByte() & 255;
		// each wedding takes three rows: a header (id 0) and the two partners
		this.entries = new PlayerInfo[count * 3];
		for (int i = 0; i < count; ++i) {
			final int row = i * 3;
			(this.entries[row + 1] = new PlayerInfo()).id = message.readLong();
			this.entries[row + 1].name = message.readString();
			(this.entries[row + 2] = new PlayerInfo()).id = message.readLong();
			this.entries[row + 2].name = message.readString();
			(this.entries[row] = new PlayerInfo()).id = 0L;
			final PlayerInfo chatRecord = this.entries[row];
			// The header text starts with the first partner's name.
			chatRecord.name = this.entries[row + 1].name + "Đám cưới vui vẻ";
		}
		this.mode = 3;
		GameScreen.waitingReply = false;
		GameScreen.getInstance().buttonRects = null;
		// Unlike the other read methods, this one also switches the game to state 49.
		GameScreen.getInstance().setGameState((byte)49);
	}

	/**
	 * Draws the plain fill, then the title bar across the top line, then the background tile
	 * between it and the soft-key strip, which is the soft-key height plus 6.
	 */
	public final void paint(final Graphics graphics) {
		graphics.setColor(5995907);
		graphics.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
		UiRenderer.drawTiledImage(0, 0, GameScreen.getScreenWidth(), UiConfig.lineHeight, ImageCache.titleBar, 0, 0, ImageCache.titleBar.getWidth(), ImageCache.titleBar.getHeight(), graphics);
		final int top = 0 + UiConfig.lineHeight;
		UiRenderer.drawTiledImage(0, top, GameScreen.getScreenWidth(), GameScreen.getScreenHeight() - top - (ImageCache.softKeyImage.getHeight() + 6), ImageCache.background, 0, 0, ImageCache.background.getWidth(), ImageCache.background.getHeight(), graphics);
		switch (this.mode) {
			case 0: {
				this.paintEntryList(graphics);
				break;
			}
			case 1: {
				this.paintEntryList(graphics);
				break;
			}
			case 2: {
				this.paintMap(graphics);
				break;
			}
			case 3: {
				this.paintWeddingList(graphics);
				break;
			}
		}
		ImageCache.buttonImage.getHeight();
		// handlePointer tests the same layout: two button areas meeting at the centre for the
		// tabbed map, one centred area for the other views except the wedding list.
		if (this.mode == 2 && this.tabbed) {
			UiRenderer.drawBottomAligned(GameScreen.getScreenWidth() >> 1, 2, 24, graphics);
			UiRenderer.drawBottomAligned(GameScreen.getScreenWidth() >> 1, 1, 20, graphics);
		}
		else if (this.mode != 3) {
			UiRenderer.drawBottomAligned(GameScreen.getScreenWidth() >> 1, 1, 17, graphics);
		}
		if (this.mode == 2 && !this.tabbed) {
			UiRenderer.drawNameTags("Tìm đường", "Quay trở lại", graphics);
		}
		else if (this.mode == 3) {
			UiRenderer.drawNameTags("Phong bì đỏ", "Thoát", graphics);
		}
		else {
			UiRenderer.drawNameTags("Tìm đường", "Thoát", graphics);
		}
		// While a reply is pending, a message overlay covers the view.
		if (GameScreen.waitingReply) {
			UiRenderer.drawCenteredMessage(null, graphics);
		}
	}

	private void paintWeddingList(final Graphics graphics) {
		graphics.setColor(6099336);
		UiRenderer.drawColoredString("Danh sách cưới", 8, 1, 6099336, graphics);
		if (this.entries != null) {
			final int top = UiConfig.lineHeight;
			final int width = GameScreen.getScreenWidth();
			final int listHeight = GameScreen.getScreenHeight() - top - (ImageCache.softKeyImage.getHeight() + 6);
			if (this.visibleRows == -1) {
				// For example, a 250-pixel list with 20-pixel lines gives (250 - 10) / 19 = 12
				// rows. The cursor starts on row 1, below the first header.
				this.visibleRows = (listHeight - 10) / (UiConfig.lineHeight - 1);
				this.selectedIndex = 1;
				this.scrollOffset = 1;
			}
			final GameScreen screen = GameScreen.getInstance();
			boolean storeAreas = false;
			// Tap areas are only built when the platform reports pointer events and the old set
			// was dropped, so they match the rows drawn by this paint.
			if (screen.buttonRects == null && GameScreen.pointerEventsSupported) {
				screen.buttonRects = new int[this.visibleRows][4];
				storeAreas = true;
			}
			int rowY = top + 5;
			// The first drawn row is clamped at 0 for when scrollOffset exceeds selectedIndex.
			int first = this.selectedIndex - this.scrollOffset;
			if (first < 0) {
				first = 0;
			}
			graphics.setColor(0);
			for (int k = first; k < first + this.visibleRows && k < this.entries.length; ++k) {
				if (k == this.selectedIndex) {
					UiRenderer.drawPanel(21, rowY, width - 30, UiConfig.lineHeight - 2, graphics);
					UiRenderer.drawCursor(6, rowY + 3, graphics);
					graphics.setColor(0);
				}
				if (storeAreas) {
					screen.buttonRects[k - first][0] = 21;
					screen.buttonRects[k - first][1] = rowY;
					screen.buttonRects[k - first][2] = width - 30;
					screen.buttonRects[k - first][3] = UiConfig.lineHeight - 2;
				}
				// Header rows are drawn in red and people in black.
				if (this.entries[k].id == 0L) {
					graphics.setColor(16711680);
				}
				else {
					graphics.setColor(0);
				}
				graphics.drawString(this.entries[k].name, 23, rowY, 20);
				rowY += UiConfig.lineHeight;
			}
			// The scroll bar appears only when the list is longer than the window.
			if (this.visibleRows < this.entries.length) {
				UiRenderer.drawScrollThumb(width + 0 - 8, UiConfig.lineHeight + 8, 7, listHeight - 16, this.selectedIndex, this.entries.length, graphics);
			}
		}
	}

	private void paintMap(final Graphics graphics) {
		if (this.tabbed) {
			// The current tab gets the tab image behind it; each name is centred in its third of
			// the title line.
			final int tabWidth = GameScreen.getScreenWidth() / 3;
			UiRenderer.drawTiledImage(tabWidth * this.tabIndex, 0, tabWidth, UiConfig.lineHeight, ImageCache.tabImage, 0, 0, ImageCache.tabImage.getWidth(), ImageCache.tabImage.getHeight(), graphics);
			for (int i = 0; i < this.tabNames.length; ++i) {
				if (i == this.tabIndex) {
					graphics.setColor(16777215);
				}
				else {
					graphics.setColor(592137);
				}
				graphics.drawString(this.tabNames[i], tabWidth * i + (tabWidth >> 1), 1, 17);
			}
		}
		else {
			graphics.setColor(6099336);
			UiRenderer.drawColoredString(this.title, 18, 1, 6099336, graphics);
		}
		if (this.points == null) {
			return;
		}
		final int left = GameScreen.getScreenWidth() - 176 >> 1;
		final int top = (GameScreen.getScreenHeight() - UiConfig.lineHeight - 208 >> 1) + UiConfig.lineHeight;
		graphics.setColor(6511443);
		// Lines join the points 5 pixels above their y, the same height at which the select icon
		// is centred.
		for (int j = 0; j < this.pointLinks.length; ++j) {
			graphics.drawLine(this.points[this.pointLinks[j][0]].x + left, this.points[this.pointLinks[j][0]].y + top - 5, this.points[this.pointLinks[j][1]].x + left, this.points[this.pointLinks[j][1]].y + top - 5);
		}
		final GameScreen screen = GameScreen.getInstance();
		for (int k = 0; k < this.points.length; ++k) {
			// The source x picks the visible frame or the first frame of the point icon, and the
			// icon's bottom edge sits on the point.
			UiRenderer.drawImageRegion(this.points[k].x - this.pointSizes[this.points[k].visible ? 1 : 0][0] + left, this.points[k].y - this.pointSizes[2][1] + top, this.pointIcon, this.points[k].visible ? this.pointSizes[2][0] : 0, 0, this.pointSizes[2][0], this.pointSizes[2][1], graphics);
			if (this.points[k].enabled) {
				// The hero frame is centred horizontally on the point and rests on it. tileIndex 0
				// uses image 2; every other class uses image 1.
				UiRenderer.drawImageRegion(this.points[k].x - (UiConfig.buttonRects[screen.player.tileIndex][2] >> 1) + left, this.points[k].y - UiConfig.buttonRects[screen.player.tileIndex][3] + top, ImageCache.images[(screen.player.tileIndex == 0) ? 2 : 1], UiConfig.buttonRects[screen.player.tileIndex][0], UiConfig.buttonRects[screen.player.tileIndex][1], UiConfig.buttonRects[screen.player.tileIndex][2], UiConfig.buttonRects[screen.player.tileIndex][3], graphics);
			}
			// The game map's marker is centred on the point and overlaps it by 5 pixels.
			if (this.points[k].selected) {
				graphics.drawImage(screen.gameMap.markerImage, this.points[k].x + left, this.points[k].y - screen.gameMap.markerImage.getHeight() + 5 + top, 17);
			}
			if (this.selectedPoint == this.points[k]) {
				graphics.setColor(1326079);
			}
			else {
				graphics.setColor(0);
			}
			// The point's width and height fields are used as the label's position, and the
			// selected point's label gets its own colour.
			graphics.drawString(this.points[k].label, this.points[k].width + left, this.points[k].height + top, 20);
			if (this.selectedIndex == k) {
				// Anchor 3 centres the select icon horizontally and vertically on that spot.
				graphics.drawImage(this.selectIcon, this.points[k].x + left, this.points[k].y - 5 + top, 3);
			}
		}
	}

	private void paintEntryList(final Graphics graphics) {
		graphics.setColor(6099336);
		UiRenderer.drawColoredString((this.mode == 0) ? "Danh sách NPC" : "Danh sách quái vật", 8, 1, 6099336, graphics);
		if (this.entries != null) {
			final int top = UiConfig.lineHeight;
			final int width = GameScreen.getScreenWidth();
			final int listHeight = GameScreen.getScreenHeight() - top - (ImageCache.softKeyImage.getHeight() + 6);
			if (this.visibleRows == -1) {
				// One row less than the wedding list, leaving room for the column heading line.
				this.visibleRows = (listHeight - 10) / (UiConfig.lineHeight - 1) - 1;
			}
			final GameScreen screen = GameScreen.getInstance();
			boolean storeAreas = false;
			if (screen.buttonRects == null && GameScreen.pointerEventsSupported) {
				screen.buttonRects = new int[this.visibleRows][4];
				storeAreas = true;
			}
			int rowY = top + 5;
			// The name heading is centred at a quarter of the width and the map heading at three
			// quarters; map names start 20 pixels left of that column.
			final int mapColumnX = GameScreen.getScreenWidth() - (GameScreen.getScreenWidth() >> 2);
			graphics.setColor(0);
			graphics.drawString("Tên", GameScreen.getScreenWidth() >> 2, rowY, 17);
			graphics.drawString("Bản đồ", mapColumnX, rowY, 17);
			rowY += UiConfig.lineHeight;
			int first = this.selectedIndex - this.scrollOffset;
			if (first < 0) {
				first = 0;
			}
			graphics.setColor(0);
			for (int k = first; k < first + this.visibleRows && k < this.entries.length; ++k) {
				if (k == this.selectedIndex) {
					UiRenderer.drawPanel(21, rowY, width - 30, UiConfig.lineHeight - 2, graphics);
					UiRenderer.drawCursor(6, rowY + 3, graphics);
					graphics.setColor(0);
				}
				if (storeAreas) {
					screen.buttonRects[k - first][0] = 21;
					screen.buttonRects[k - first][1] = rowY;
					screen.buttonRects[k - first][2] = width - 30;
					screen.buttonRects[k - first][3] = UiConfig.lineHeight - 2;
				}
				// The label is built once per selection, so the scrolling text keeps its content
				// between paints.
				if (k == this.selectedIndex && this.cachedLabel == null) {
					this.cachedLabel = this.entries[k].name + this.entries[k].mapName;
				}
				// the selected row scrolls its full text when it does not fit
				if (this.cachedLabel != null && k == this.selectedIndex && (UiConfig.font.stringWidth(this.cachedLabel) > width - 30 || UiConfig.font.stringWidth(this.entries[k].mapName) > GameScreen.getScreenWidth() - (mapColumnX - 20) - 15)) {
					UiRenderer.drawScrollingLabel(this.cachedLabel, 23, rowY, width - 32, graphics);
				}
				else {
					UiRenderer.drawColoredString(this.entries[k].name, 25, rowY, 0, graphics);
					// Clips the map name to the row so long names do not spill, then restores the
					// full-screen clip.
					graphics.setClip(21, rowY, width - 30, UiConfig.lineHeight - 2);
					graphics.drawString(this.entries[k].mapName, mapColumnX - 20, rowY, 20);
					graphics.setClip(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
				}
				rowY += UiConfig.lineHeight;
			}
			if (this.visibleRows < this.entries.length) {
				UiRenderer.drawScrollThumb(width + 0 - 8, UiConfig.lineHeight + 8, 7, listHeight - 16, this.selectedIndex, this.entries.length, graphics);
			}
		}
	}
}
