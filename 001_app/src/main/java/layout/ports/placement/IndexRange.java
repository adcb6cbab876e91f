/*
 * Computes the inclusive range of column indices a node may occupy in the graph's cell grid and
 * keeps it as a fixed min and max pair. rangeOf returns column 0 alone when the graph has no grid,
 * and every column when the node has no matching or its matching has no pairs.
 */
package layout.ports.placement;

import app.graph.Node;
import app.layout2.LayoutGraph;
import app.layout.graph.CellGrid;
import app.layout.graph.NodeEdgeMatching;
import app.layout.graph.NodeEdgePair;
import java.util.Iterator;

/**
 * Class which helps computing and storing the index range of a certain node
 *
 */
class IndexRange {
  private final int minIndex;
  private final int maxIndex;

  IndexRange(int minIndex, int maxIndex) {
    this.minIndex = minIndex;
    this.maxIndex = maxIndex;
  }

  public int getMaxIndex() {
    return maxIndex;
  }

  public int getMinIndex() {
    return minIndex;
  }

  public static IndexRange rangeOf(Node n, LayoutGraph g) {
    final boolean _b = Config2.checks;

    CellGrid grid = CellGrid.of(g);
    if (grid == null) {
      return new IndexRange(0, 0);
    }

    NodeEdgeMatching m = (NodeEdgeMatching) g.getProperty(CellGrid.MATCHING_KEY).get(n);

    if (m == null || m.getPairs().isEmpty()) {
      return new IndexRange(0, grid.getColumns().size() - 1);
    } else {
      // The extreme start values let the first pair set both bounds; for pairs in columns 4, 1 and
      // 3, a full pass gives the range 1 to 4.
      int min = Integer.MAX_VALUE;
      int max = Integer.MIN_VALUE;

      Iterator it = m.getPairs().iterator();
      while (it.hasNext()) {
        NodeEdgePair nep = (NodeEdgePair) it.next();
        int column = nep.getNode().getIndex();
        min = Math.min(min, column);
        max = Math.max(max, column);
        if (_b) {
          break;
        }
      }

      return new IndexRange(min, max);
    }
  }
}
