package unnamed;

import java.util.Vector;

/**
 * A* search over a tile grid with four-way moves at a cost of 1 per step. Both lists are cleared
 * at the start of each search.
 */
public class PathFinder
{
    private SortedVector openList;
    private Vector closedList;
    private byte grid[][];
    private byte blocked[];

    /**
     * Constructor.
     *
     * @param grid Current context of game's grid.
     * @param blocked Blocked objects.
     */
    public PathFinder(byte grid[][], byte blocked[])
    {
        // Indexed as grid[y][x], so the grid is a row-major array of rows.
        this.grid = grid;	// 设置地图数据
        // Tile values that count as impassable.
        this.blocked = blocked;	// 设置阻挡数据
        openList = new SortedVector(this);
        closedList = new Vector();
    }
    
    /**
     * True when the tile at (x, y) holds any value listed in blocked. Bounds are not checked here.
     */
    private boolean isBlocked(int x, int y)
    {
        for(int i=0; i < blocked.length; i++)
            if(grid[y][x] == blocked[i]) return true;
        return false;
    }

    /**
     *  Find a path from given start position to the given destination.
     *
     * @param sx Starting X-coordinate.
     * @param sy Starting Y-coordinate.
     * @param dx Ending   X-coordinate.
     * @param dy Ending   Y-coordinate.
     * @return A vector containing GridNode, or null if no path exists.
     */
    public final Vector findPath(int sx, int sy, int dx, int dy)
    {
        GridNode start = new GridNode(sx, sy);
        GridNode destination = new GridNode(dx, dy);
        openList.removeAllElements();
        closedList.removeAllElements();

        start.cost = 0;
        start.heuristic = start.distanceTo(destination);
        start.parent = null;

        openList.insertSorted(start);

        while(!openList.isEmpty())
        {
            // Element 0 of the open list is taken as the node to expand next.
            GridNode bestNode = (GridNode) openList.elementAt(0);	// 获取存储表最前面的节点
            openList.removeElementAt(0);
            
            if(bestNode.x == destination.x){} 
            if(bestNode.equals(destination))
            {
                GridNode node = bestNode;
                Vector path = new Vector();

                // Walks back through the parent links. The result runs from the start node to the
                // destination, both included.
                while(node.parent != null)
                {
                    path.insertElementAt(node, 0);
                    node = node.parent;
                }

                path.insertElementAt(node, 0);
                return path;
            }

            closedList.addElement(bestNode);

            // Get the adjacent tiles coord.
            Vector coords = new Vector();
            int x = bestNode.x;
            int y = bestNode.y;
            coords.addElement(new GridNode(x, y - 1));
            coords.addElement(new GridNode(x + 1, y));
            coords.addElement(new GridNode(x, y + 1));
            coords.addElement(new GridNode(x - 1, y));
            GridNode gn;

            for(int i=0; i < coords.size(); i++)
            {
                gn = (GridNode) coords.elementAt(i);

                // Neighbours are only one step from an in-range node, so testing for equality with
                // the edges is enough. Off-grid tiles are put on the closed list so they are
                // skipped.
                if(gn.y == grid.length || gn.x == grid[0].length || gn.x == -1 || gn.y == -1)
                { // Escape Array OutOfRange Exception
			closedList.addElement(gn);
			continue;
		}
                
                boolean inOpenList = openList.contains(gn);
                boolean inCloseList = closedList.contains(gn);
                boolean blocked = isBlocked(gn.x, gn.y);

                // A tile already on either list keeps its first cost and parent.
                if(!inOpenList && !inCloseList && !blocked)
                {
                    gn.cost = bestNode.cost + 1;
                    gn.heuristic = gn.distanceTo(destination);
                    gn.parent = bestNode;
                    
                    openList.insertSorted(gn);
                }
            }
        }


        // 清空表
        openList.removeAllElements();
        closedList.removeAllElements();
        
        return null;
    }

    public PathFinder()
    {
    }
}
