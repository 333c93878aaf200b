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
    public byte focusRow;
    public byte focusCol;
    public byte flagByte;
    public boolean wrap;
    public short defaultSpan;
    public byte defaultScale;
    public long elapsed;
    public short cursorIndex;
    public short originX;
    public short originY;
    public short cellSize;
    public String name;
    public Animation leftCell;
    public Animation rightCell;
    public Animation topCell;
    public Animation bottomCell;
    public Animation centerCell;
    public boolean hovered;
    public boolean dirty;
    public Animation[][] cellGrid;
    public int pendingItem;
    public int lastX;
    public int lastY;

    /**
     * Defaults are span 42, scale 1 and focus on column 1 of row 0; other fields keep Java
     * defaults.
     */
    public GridScreenBase() {
        this.defaultSpan = (short) 42;
        this.defaultScale = (byte) 1;
        this.elapsed = 0L;
        this.cursorIndex = (short) 0;
        this.flagByte = (byte) 0;
        this.cellGrid = null;
        this.leftCell = null;
        this.rightCell = null;
        this.rowIndex = (byte) 0;
        this.colIndex = (byte) 0;
        this.originX = (short) 0;
        this.originY = (short) 0;
        this.cellSize = (short) 0;
        this.focusCol = (byte) 1;
        this.focusRow = (byte) 0;
    }

    /** Place the object at the given grid cell. */
    public final void setPosition(byte col, byte row) {
        // The first argument sets rowIndex, which refreshLayout turns into originY; the second
        // sets colIndex and originX.
        this.rowIndex = col;
        this.colIndex = row;
        refreshLayout();
    }

    /** Recompute the pixel position from the grid cell and finish the current sprite. */
    public final void refreshLayout() {
        short size = (short) 16;

        // Cells are 16 pixels, with x offset by half a cell and y by a full cell. For example,
        // colIndex 3 and rowIndex 2 give origin (56, 48).
        this.originX = (short) (size * this.colIndex + 8);
        this.originY = (short) (size * this.rowIndex + (size));
        // Focus rows 1 and 2 fall back to 0 on every relayout.
        if (this.focusRow == 1 || this.focusRow == 2) {
            this.focusRow = (byte) 0;
        }
        if (this.cellGrid != null) {
            // finish runs on the focused sprite only when cellGrid exists and that cell is set.
            if (this.focusRow <= 2 && this.cellGrid[this.focusRow][this.focusCol] != null) {
                this.cellGrid[this.focusRow][this.focusCol].finish();
            }
        }
    }
}
