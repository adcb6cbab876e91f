/*
 * Reorders each row in turn: it copies the row's nodes into a list, sorts that list with the
 * configured comparator and writes the order back to the row. Rows are sorted independently of
 * each other. The no-argument constructor leaves the comparator null.
 */
package layout.ports.placement;

import app.graph.EdgeList;
import app.layout2.LayoutGraph;
import java.util.Comparator;

public class NodeSorter implements LayoutStrategy {
   private Comparator comparator;

   public NodeSorter() {
      this((Comparator)null);
   }

   public NodeSorter(Comparator comparator) {
      this.setComparator(comparator);
   }

   public Comparator getComparator() {
      return this.comparator;
   }

   public void setComparator(Comparator comparator) {
      this.comparator = comparator;
   }

   public void sortNodes(LayoutGraph graph, Rows rows, NodeEdgeInfoProvider edgeInfo, GraphEditor editor) {
      boolean abort = Config2.X;
      int index = 0;

      while(index < rows.size()) {
         EdgeList chain = new EdgeList(rows.get(index).getNodes().newCursor());
         chain.sort(this.comparator);
         rows.get(index).reorderNodes(chain);
         ++index;
         if (abort) {
            break;
         }
      }

   }
}
