package unnamed;

import cn.jalbevik.mgup.client.GameClientBase;
import cn.jalbevik.mgup.client.Message;
import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * What the map holds: its tiles, and every object on it (the player, other players, NPCs,
 * monsters, drops) keyed by object id (objectId). GameMap shows it with paint (LoadingScreen
 * while isLoading()) and walks the player over pathFinder. Cells are 16 pixels
 * (GridScreenBase.refreshLayout). Object kinds (objectType): 1 player, 2 NPC, 3 monster, 4 drop.
 */
public final class MapData {
	/** The map the server put the player on (1002). */
	public short mapId;
	/** The map whose tiles are loaded; -1 until 20004 arrives. */
	public short currentMapId = -1;
	public boolean dungeon;
	public boolean battlefield;
	public String name;
	/** Tile values, [row][col]; a value listed in blocked cannot be walked on. */
	public byte[][] tiles;
	public byte[] blocked;
	/** Objects on the map; free slots are null. */
	public GridScreenBase[] objects = new GridScreenBase[16];

	/** Ways over this map's tiles, for GameMap's walking. */
	public PathFinder pathFinder;

	private boolean loading;

	public final boolean isLoading() {
		return loading;
	}

	/** A copy (instance) map, that is a dungeon. */
	public final boolean isCopy() {
		return dungeon;
	}

	/** Asks for the tiles of mapId (10004 → 20004); the map shows the loading screen till then. */
	public final void load() {
		loading = true;
		Message m = GameClientBase.newPacket(10004);
		m.writeShort(mapId);
		GameScreen screen = GameScreen.getInstance();
		screen.gameLogic.sendPacket(m);
		screen.setGameState((byte) 30);
	}

	/** 20004: s mapId, S name, u8 cols, u8 rows, rows × cols tile bytes, u8 n, n blocked tile values. */
	public final void handleMessage20004(Message m) {
		currentMapId = m.readShort();
		name = m.readString();
		int cols = m.readByte() & 0xFF;
		tiles = new byte[m.readByte() & 0xFF][cols];
		for (int i = 0; i < tiles.length; i++)
			for (int j = 0; j < cols; j++)
				tiles[i][j] = m.readByte();
		blocked = new byte[m.readByte() & 0xFF];
		for (int i = 0; i < blocked.length; i++)
			blocked[i] = m.readByte();
		pathFinder = new PathFinder(tiles, blocked);
		objects = new GridScreenBase[objects.length];
		addActor(GameScreen.getInstance().player);
		loading = false;
	}

	/** Puts the object in a free slot, replacing an object with the same id. */
	public final void addActor(GridScreenBase actor) {
		int free = -1;
		for (int i = 0; i < objects.length; i++) {
			if (objects[i] != null && objects[i].objectId == actor.objectId) {
				free = i;
				break;
			}
			if (objects[i] == null && free < 0)
				free = i;
		}
		if (free < 0) {
			GridScreenBase[] more = new GridScreenBase[objects.length + 8];
			System.arraycopy(objects, 0, more, 0, objects.length);
			free = objects.length;
			objects = more;
		}
		objects[free] = actor;
		show(actor);
	}

	public final void removeActor(short id) {
		for (int i = 0; i < objects.length; i++)
			if (objects[i] != null && objects[i].objectId == id)
				objects[i] = null;
	}

	private MapBlock find(short id) {
		for (int i = 0; i < objects.length; i++)
			if (objects[i] != null && objects[i].objectId == id)
				return (MapBlock) objects[i];
		return null;
	}

	/** Picks the animation of the actor's action and facing, if it has frames. */
	private static void show(GridScreenBase actor) {
		MapBlock block = (MapBlock) actor;
		if (block.roleFrames != null || block.baseFrames != null)
			block.refreshTile();
	}

	/** u8 n, n actors as GameScreen.readActor(m, true, false) reads them, all of one kind. */
	private void addActors(Message m, byte kind) {
		int n = m.readByte() & 0xFF;
		for (int i = 0; i < n; i++) {
			MapBlock block = GameScreen.getInstance().readActor(m, true, false);
			block.objectType = kind;
			addActor(block);
		}
	}

	/** s id, b col, b row, b facing (0 down, 1 left, 2 up, 3 right): the actor steps to the cell. */
	private void moveActor(Message m) {
		MapBlock block = find(m.readShort());
		byte col = m.readByte();
		byte row = m.readByte();
		byte facing = m.readByte();
		if (block != null) {
			block.setPosition(row, col);
			block.facing = facing;
			show(block);
		}
	}

	/** 20006: players in sight. */
	public final void handleMessage20006(Message m) {
		addActors(m, (byte) 1);
	}

	/** 20008: another object moved. */
	public final void handleMessage20008(Message m) {
		moveActor(m);
	}

	/** 20010: s id, 6 × u8 equipment, B mounted: an actor's looks change. */
	public final void handleMessage20010(Message m) {
		MapBlock block = find(m.readShort());
		short[] ids = new short[6];
		for (int i = 0; i < 6; i++)
			ids[i] = (short) (m.readByte() & 0xFF);
		boolean mounted = m.readBoolean();
		if (block != null && block.roleFrames != null) {
			block.downFrameId = ids[0];
			block.leftFrameId = ids[1];
			block.upFrameId = ids[2];
			block.rightFrameId = ids[3];
			block.extraFrameId = ids[4];
			block.effectFrameId = ids[5];
			block.mounted = mounted;
			block.loadLayers();
			show(block);
		}
	}

	/** 20102: NPCs in sight. */
	public final void handleMessage20102(Message m) {
		addActors(m, (byte) 2);
	}

	/** 20103: s id, an NPC goes. */
	public final void handleMessage20103(Message m) {
		removeActor(m.readShort());
	}

	/** 20121: s id, S name. */
	public final void handleMessage20121(Message m) {
		MapBlock block = find(m.readShort());
		String text = m.readString();
		if (block != null)
			block.name = text;
	}

	/** 20123: s id, B inTeam. */
	public final void handleMessage20123(Message m) {
		MapBlock block = find(m.readShort());
		boolean inTeam = m.readBoolean();
		if (block != null)
			block.inTeam = inTeam;
	}

	/** 20304: monsters in sight. */
	public final void handleMessage20304(Message m) {
		addActors(m, (byte) 3);
	}

	/** 20305: a monster moved. */
	public final void handleMessage20305(Message m) {
		moveActor(m);
	}

	/** 20306: s id, a monster goes. */
	public final void handleMessage20306(Message m) {
		removeActor(m.readShort());
	}

	/** 20307: s id, u16 hp, u16 maxHp of a monster. */
	public final void handleMessage20307(Message m) {
		MapBlock block = find(m.readShort());
		int hp = m.readShort() & 0xFFFF;
		int maxHp = m.readShort() & 0xFFFF;
		if (block != null) {
			block.hp = hp;
			block.maxHp = maxHp;
		}
	}

	/** 20501: s id, b flagged (above 0: a red name, as readActor reads it). */
	public final void handleMessage20501(Message m) {
		MapBlock block = find(m.readShort());
		boolean flagged = m.readByte() > 0;
		if (block != null)
			block.flagged = flagged;
	}

	/** 20502: s id, b state; state 1 is dead and lies the actor down (action 4). */
	public final void handleMessage20502(Message m) {
		MapBlock block = find(m.readShort());
		byte state = m.readByte();
		if (block != null) {
			block.state = state;
			block.action = state == 1 ? (byte) 4 : (byte) 0;
		}
	}

	/** 20507: s id, b rank. */
	public final void handleMessage20507(Message m) {
		MapBlock block = find(m.readShort());
		byte rank = m.readByte();
		if (block != null)
			block.rank = rank;
	}

	/** 20701: u8 n, n × (s id, S name, b col, b row): drops on the ground. */
	public final void handleMessage20701(Message m) {
		int n = m.readByte() & 0xFF;
		for (int i = 0; i < n; i++) {
			MapBlock drop = new MapBlock();
			drop.objectId = m.readShort();
			drop.name = m.readString();
			drop.objectType = 4;
			byte col = m.readByte();
			drop.setPosition(m.readByte(), col);
			addActor(drop);
		}
	}

	/** 20702: s id, a drop is gone. */
	public final void handleMessage20702(Message m) {
		removeActor(m.readShort());
	}

	/** 20703: every drop is gone. */
	public final void handleMessage20703(Message m) {
		for (int i = 0; i < objects.length; i++)
			if (objects[i] != null && objects[i].objectType == 4)
				objects[i] = null;
	}

	/** 20706: s id, S label shown under an object (a drop's owner). */
	public final void handleMessage20706(Message m) {
		MapBlock block = find(m.readShort());
		String text = m.readString();
		if (block != null)
			block.label = text;
	}

	/**
	 * Draws the tiles and the objects, row by row so the lower stand in front, with the map point
	 * (camX, camY) at the screen's top left. Tiles are plain cells, dark where blocked. The settings'
	 * 地图显示 (flags[2]) and 昵称显示 (flags[0]) show or hide the tiles and the names.
	 */
	public final void paint(Graphics g, int camX, int camY) {
		boolean[] shown = GameScreen.getInstance().gameLogic.saveData.flags;
		for (int i = 0; i < tiles.length; i++)
			for (int j = 0; j < tiles[i].length; j++) {
				g.setColor(!shown[2] ? 0 : isBlocked(tiles[i][j]) ? 0x303030 : 0x3C6E28 + (tiles[i][j] << 4));
				g.fillRect(j * 16 - camX, i * 16 - camY, 16, 16);
			}
		for (int row = 0; row < tiles.length; row++)
			for (int i = 0; i < objects.length; i++) {
				MapBlock block = (MapBlock) objects[i];
				if (block == null || block.rowIndex != row)
					continue;
				int x = block.originX - camX;
				int y = block.originY - camY;
				// GameMap turns and moves actors by facing and action; follow it.
				if (block.roleFrames != null && block.action <= 2
						&& block.baseFrame != block.roleFrames[block.action][block.facing])
					block.refreshTile();
				if (block.baseFrame != null && block.action <= 2) {
					draw(block.baseFrame, x, y, g);
					draw(block.currentFrame, x, y, g);
					draw(block.downFrame, x, y, g);
					draw(block.leftFrame, x, y, g);
					draw(block.upFrame, x, y, g);
					draw(block.extraFrame, x, y, g);
					draw(block.effectFrame, x, y, g);
					block.updateFrames();
				} else {
					// Drops and bodies have no frames: a mark on their cell.
					g.setColor(block.objectType == 4 ? 0xFFD700 : 0x808080);
					g.fillRect(x - 4, y - 8, 8, 6);
				}
				g.setColor(block.objectType == 3 ? 0xFF6060 : (block.objectType == 2 ? 0xFFFF00 : 0xFFFFFF));
				if (block.name != null && shown[0])
					g.drawString(block.name, x, y - 40, Graphics.HCENTER | Graphics.TOP);
				if (block.label != null)
					g.drawString(block.label, x, y + 1, Graphics.HCENTER | Graphics.TOP);
			}
	}

	private boolean isBlocked(byte tile) {
		for (int i = 0; i < blocked.length; i++)
			if (blocked[i] == tile)
				return true;
		return false;
	}

	/** Plays one frame of a layer when its image (sent by the server or loaded) is there. */
	private static void draw(Animation layer, int x, int y, Graphics g) {
		Image[] images = ImageCache.images;
		if (layer != null && !layer.isFinished() && images != null && layer.currentFrame().getImageId() < images.length
				&& images[layer.currentFrame().getImageId()] != null)
			layer.drawFrame(x, y, images, g);
	}
}
