/*
 * Precomputes a float weight for each arc in the constructor and orders arcs by it. In each row,
 * every arc reached from a node's getFirstIn() through getNextSource() gets the node's position in
 * that row plus a fraction taken from the arc's target point. The weights array is sized by edge
 * count and indexed by arc index, and arcs never visited keep weight 0.
 */
package layout.ports.placement;

import app.config.ArraySorter;
import app.geom.Distance;
import app.graph.Arc;
import app.graph.Node;
import app.graph.Slot;
import app.layout2.LayoutGraph;
import app.layout2.PortConstraint;
import java.util.Comparator;

final class WeightComparator implements Comparator {
  private final float[] weights;

  public WeightComparator(LayoutGraph g, Rows rows, NodeEdgeInfoProvider db) {
    weights = new float[g.edgeCount()];
    for (int i = 0; i < rows.size(); ++i) {
      Row layer = rows.get(i);
      // the weight is the node's position within its layer plus a small port offset
      int pos = 0;
      // pos counts nodes in the order getPrev walks from firstSlot().
      for (Slot ns = layer.getNodes().firstSlot(); ns != null; ns = ns.getPrev(), ++pos) {
        Node node = (Node) ns.getValue();
        for (Arc e = node.getFirstIn(); e != null; e = e.getNextSource()) {
          PortConstraint pc = db.getEdgeInfo(e).getConstraint();
          Distance targetPoint = g.getEdgeTargetPoint(e);
          float w;
          // A missing or strong constraint uses the x coordinate scaled by 1/10000, so x = 250
          // adds 0.025.
          if (pc == null || pc.isStrong()) {
            w = (float) (targetPoint.x / 10000.0);
          } else {
            // Side 4 adds 0.3 plus the scaled y, and side 8 subtracts 0.3 and the scaled y. At pos
            // 2 with y = 100, this gives 2.31 for side 4 and 1.69 for side 8.
            switch (pc.getSide()) {
              case 4:
                w = 0.3f + (float) (targetPoint.y / 10000.0);
                break;
              case 8:
                w = -0.3f - (float) (targetPoint.y / 10000.0);
                break;
              default:
                w = (float) (targetPoint.x / 10000.0);
                break;
            }
          }
          // The weight is stored at the arc's index, so an arc reached more than once keeps the
          // last value written.
          weights[e.getIndex()] = pos + w;
        }
      }
    }
  }

  public int compare(Object o1, Object o2) {
    return ArraySorter.compare(weights[((Arc) o1).getIndex()], weights[((Arc) o2).getIndex()]);
  }
}
