package unnamed;

import java.util.Vector;

/**
 * Open list kept in ascending order of cost + heuristic.
 */
final class SortedVector extends Vector {
   // the pathfinder reference is not kept
   SortedVector(PathFinder var1) {
   }

   public final void insertSorted(GridNode var1) {
      for(int var2 = 0; var2 < this.size(); ++var2) {
         Object var3 = this.elementAt(var2);
         int var4 = var1.cost + var1.heuristic;
         int var5 = ((GridNode)var3).cost + ((GridNode)var3).heuristic;
         int var6 = var4 < var5?-1:(var4 == var5?0:1);
         // A new node goes before the first node with an equal or higher total, so among ties the
         // newest comes first.
         if(var6 <= 0) {
            this.insertElementAt(var1, var2);
            return;
         }
      }

      this.addElement(var1);
   }
}
