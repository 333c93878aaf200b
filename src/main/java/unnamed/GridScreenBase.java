package unnamed;

/**
 * Base for objects placed on a 16-pixel grid, holding their position,
 * state flags and sprites.
 */
public abstract class GridScreenBase {

    public int tick;
    public boolean pressed;
    public boolean locked;
    public boolean active;
    public boolean animating;
    public boolean hidden;
    public byte rowIndex;
    public byte colIndex;
    public byte action;
    public byte facing;
    public byte flagByte;
    public boolean wrap;
    public short defaultSpan;
    public byte objectType;
    public long elapsed;
    public short objectId;
    public short originX;
    public short originY;
    public short cellSize;
    public String name;
    public Animation baseFrame;
    public Animation rightCell;
    public Animation topCell;
    public Animation bottomCell;
    public Animation centerCell;
    public boolean hovered;
    public boolean dirty;
    public Animation[][] roleFrames;
    public int dialogNpcId;
    public int lastX;
    public int lastY;

    /**
     * Defaults are span 42, kind 1 (player), action 0 and facing 1; other fields keep Java
     * defaults.
     */
    public GridScreenBase() {
        this.defaultSpan = 42;
        this.objectType = 1;
        this.elapsed = 0L;
        this.objectId = 0;
        this.flagByte = 0;
        this.roleFrames = null;
        this.baseFrame = null;
        this.rightCell = null;
        this.rowIndex = 0;
        this.colIndex = 0;
        this.originX = 0;
        this.originY = 0;
        this.cellSize = 0;
        this.facing = 1;
        this.action = 0;
    }

    /** Place the object at the given grid cell. */
    public final void setPosition(byte row, byte col) {
        // The first argument sets rowIndex, which refreshLayout turns into originY; the second
        // sets colIndex and originX.
        this.rowIndex = row;
        this.colIndex = col;
        refreshLayout();
    }

    /** Recompute the pixel position from the grid cell and finish the current sprite. */
    public final void refreshLayout() {
        short size = 16;

        // Cells are 16 pixels, with x offset by half a cell and y by a full cell. For example,
        // colIndex 3 and rowIndex 2 give origin (56, 48).
        this.originX = (short) (size * this.colIndex + 8);
        this.originY = (short) (size * this.rowIndex + (size));
        // Actions 1 and 2 (move, fire) fall back to 0 on every relayout.
        if (this.action == 1 || this.action == 2) {
            this.action = 0;
        }
        if (this.roleFrames != null) {
            // finish runs on the current sprite only when roleFrames exists and that cell is set.
            if (this.action <= 2 && this.roleFrames[this.action][this.facing] != null) {
                this.roleFrames[this.action][this.facing].finish();
            }
        }
    }
}
