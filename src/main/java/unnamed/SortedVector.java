/*
 * Keeps GridNode entries in ascending order of cost plus heuristic for a path search, so the
 * cheapest node is at index 0.
 */
package unnamed;

import java.util.Vector;

final class SortedVector extends Vector {
   // the pathfinder reference is not kept
   SortedVector(PathFinder finder) {
   }

   public final void insertSorted(GridNode node) {
      for(int i = 0; i < this.size(); ++i) {
         GridNode other = (GridNode)this.elementAt(i);
         int total = node.cost + node.heuristic;
         int otherTotal = other.cost + other.heuristic;
         int order = total < otherTotal?-1:(total == otherTotal?0:1);
         // A new node goes before the first entry with an equal or greater total, so among ties
         // the newest comes first.
         if(order <= 0) {
            this.insertElementAt(node, i);
            return;
         }
      }

      this.addElement(node);
   }
}
