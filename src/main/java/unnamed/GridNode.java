/*
 * Holds a grid point with integer coordinates, plus a cost, a heuristic and a parent link;
 * distanceTo gives the straight-line distance through UiRenderer.sqrtInt.
 */
package unnamed;

public final class GridNode {
    public int x;
    public int y;
    public int cost;
    public int heuristic;
    public GridNode parent;

    public GridNode() {
    }

    public GridNode(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final int distanceTo(GridNode node) {
        int dx = node.x - this.x;
        int dy = node.y - this.y;

        return UiRenderer.sqrtInt(dx * dx + dy * dy);
    }


    public final boolean equals(Object o) {
        // Equality compares only x and y, and the unchecked cast throws on an argument that is not
        // a GridNode.
        return this.x != ((GridNode) o).x || this.y != ((GridNode) o).y ? false : true;
    }

}
