package unnamed;

import cn.jalbevik.spacetime.control.GameScreen;

/**
 * An object on the map (player, NPC, monster, drop, body). Its object id is objectId, its cell
 * colIndex/rowIndex (pixels originX/originY via refreshLayout), its action (0 stand, 1 move,
 * 2 fire, 4 lying), its facing (0 down, 1 left, 2 up, 3 right), its kind objectType
 * (1 player), its sex tileIndex; idleFrame, attackFrame and moveFrame are its copies
 * of byP, levelup and byM.
 */
public final class MapBlock extends GridScreenBase
{
	public byte tileIndex = 0;
	public int posX;
	public int posY;

	public short frameDelay;
	public byte direction;
	public byte kind;
	public byte phase = 0;

	public Animation[][] baseFrames;

	public boolean visible;
	public boolean flipped;
	public boolean loaded;
	public Animation[][] downFrames = null;
	public short downFrameId = 0;

	public Animation[][] leftFrames = null;
	public short leftFrameId = 0;

	public Animation[][] upFrames = null;
	public short upFrameId = 0;

	public Animation[][] rightFrames = null;
	public short rightFrameId = 0;

	public Animation[] extraFrames = null;
	public short extraFrameId = 0;

	public Animation[][] effectFrames = null;
	public short effectFrameId = 0;

	public Animation currentFrame = null;
	public Animation downFrame = null;
	public Animation leftFrame = null;
	public Animation upFrame = null;
	public Animation extraFrame = null;
	public Animation effectFrame = null;

	public Animation idleFrame;
	public Animation moveFrame;
	public Animation attackFrame;
	public byte animState = 0;
	public byte animTick = 0;
	
	public byte widthTiles;
	public byte heightTiles;
	public byte layerMask = -1;
	public short flags = 0;
	public String label;

	// Role data as GameScreen.readActor, handleMapUpdate and updatePlayerStats read it.
	public long roleId;
	public byte level;
	public byte state;
	public byte profession;
	public byte rank;
	// The player's guild, sent with the guild store request 10477 (Warehouse type 1). No reply
	// in the client sets it, so it stays 0 and the server goes by the player's own guild.
	public int factionId;
	public boolean flagged;
	public boolean inTeam;
	public boolean vip;
	public boolean mounted;
	public int hp;
	public int mp;
	public int maxHp;
	public int maxMp;
	public int exp;
	public int maxExp;

	public MapBlock()
	{
		objectType = 1;
	}

	/**
	 * True when either the inherited wrap flag or the hidden flag is set.
	 */
	public final boolean isActive()
	{
		if (wrap || hidden)
			return true;
		else
			return false;
	}

	public final void refreshTile()
	{
		if (baseFrames != null)
		{
			// Clearing the effect id before loadLayers makes it reset locked to false and reload
			// the three-row set.
			if (locked)
			{
				effectFrameId = 0;
				loadLayers();
			}

			baseFrame = baseFrames[action][facing];
        } else
        {
            // Each overlay is read from the array one place after its own name: currentFrame from
            // downFrames, downFrame from leftFrames, and so on.
            baseFrame = roleFrames[action][facing];
			
			currentFrame = downFrames == null ? null : downFrames[action][facing];
			
			downFrame = leftFrames == null ? null : leftFrames[action][facing];
			
			leftFrame = upFrames == null ? null : upFrames[action][facing];
			
			upFrame = rightFrames == null ? null : rightFrames[action][facing];

            // extraFrames has no rows, so it applies only to row 2.
            if (action == 2)
				extraFrame = extraFrames == null ? null : extraFrames[facing];
            else
				extraFrame = null;

			effectFrame = effectFrames == null ? null : effectFrames[action][facing];
		}
	}

	public final void updateFrames()
	{
		// All overlays reset together with the base cell, which keeps them in step.
		if (baseFrame.isFinished())
		{
			baseFrame.reset();

			if (currentFrame != null)
				currentFrame.reset();

			if (downFrame != null)
				downFrame.reset();

			if (leftFrame != null)
				leftFrame.reset();

			if (upFrame != null)
				upFrame.reset();

			if (extraFrame != null)
				extraFrame.reset();

			if (effectFrame != null)
				effectFrame.reset();
		}
	}

	public final boolean isSkillRange()
	{
		// Inclusive range, 73 to 82.
		if (leftFrameId >= 73 && leftFrameId <= 82)
			return true;

		return false;
	}

	public final boolean isSpecialSkill()
	{
		if (leftFrameId == 83)
			return true;

		return false;
	}

	/**
	 * Writes into roleFrames and the layer arrays, and never allocates them. They must already hold
	 * at least three rows of four (extraFrames four entries).
	 */
	public final void loadLayers()
	{
		GameScreen instance = GameScreen.getInstance();

		// On channel 1019, effects 56 and 57 are shown as 55.
		if (instance.gameLogic.getChannel() == 1019
				&& (effectFrameId == 56 || effectFrameId == 57))
			effectFrameId = 55;

		locked = effectFrameId > 0;

		int rows;
		if (locked)
		{
			rows = 2;

			for (int i = 0; i < 2; i++)
				for (int j = 0; j < 4; j++)
					if (i == 1 && effectFrameId > 55 && effectFrameId <= 60)
						roleFrames[i][j] = instance.sitRideFrames[tileIndex][0][j]
							.copy();
					else
						roleFrames[i][j] = instance.sitRideFrames[tileIndex][i][j]
							.copy();
		}
		else
		{
			rows = 3;

			for (int i = 0; i < 3; i++)
				for (int j = 0; j < 4; j++)
					if (i == 2)
						roleFrames[i][j] = instance.actionFrames[tileIndex][i + phase][j]
							.copy();
					else
						roleFrames[i][j] = instance.actionFrames[tileIndex][i][j]
							.copy();

			for (int i = 0; i < 4; i++)
			{
				Animation frame;
				// A non-positive id or a missing frame leaves the slot null.
				extraFrames[i] = extraFrameId <= 0 ? null : ((frame = instance.loadEffectFrame(
						extraFrameId, i)) == null ? null : frame.copy());
			}
		}

		for (int i = 0; i < rows; i++)
			for (int j = 0; j < 4; j++)
			{
				Animation frame;
				downFrames[i][j] = downFrameId <= 0 ? null : ((frame = instance.loadEquipFrame(
						downFrameId, i, j, locked, effectFrameId)) == null ? null : frame.copy());
				leftFrames[i][j] = leftFrameId <= 0 ? null : ((frame = instance.loadEquipFrame(
						leftFrameId, i, j, locked, effectFrameId)) == null ? null : frame.copy());
				upFrames[i][j] = upFrameId <= 0 ? null : ((frame = instance.loadEquipFrame(
						upFrameId, i, j, locked, effectFrameId)) == null ? null : frame.copy());
				rightFrames[i][j] = rightFrameId <= 0 ? null : ((frame = instance.loadEquipFrame(
						rightFrameId, i, j, locked, effectFrameId)) == null ? null : frame.copy());

				// Effect layers exist only for rows 0 and 1.
				if (i < 2)
					effectFrames[i][j] = effectFrameId <= 0 ? null : ((frame = instance.loadEquipFrame(
							effectFrameId, i, j, locked, effectFrameId)) == null ? null : frame.copy());
			}
	}
}
