/*
 * Orders arcs by a float key computed once per arc index. Rows are scanned node by node, and each
 * node's out-arcs get j, the node's counter within the row, plus a small fraction. The fraction
 * comes from the arc's source point and, for weak port constraints, from the constraint side.
 * compare only looks up the two stored keys.
 */
package layout.ports.placement;

import app.config.ArraySorter;
import app.geom.Distance;
import app.graph.Arc;
import app.graph.Slot;
import app.graph.Node;
import app.layout2.LayoutGraph;
import app.layout2.PortConstraint;
import java.util.Comparator;

final class FloatKeyComparator implements Comparator
{
    private final float[] keys;

    public FloatKeyComparator(final LayoutGraph graph, final Rows rows, final NodeEdgeInfoProvider infos) {
        final boolean isNestedLoop = Config2.SINGLE_PASS;
        // One key per arc index, sized to the graph's edge count; arcs not reached below keep key
        // 0.
        this.keys = new float[graph.getEdgeCount()];
        int i = 0;
        while (i < rows.size()) {
            final Row row = rows.get(i);
            int j = 0;
            Slot slot = row.getNodes().firstSlot();
            while (slot != null) {
                final Node n = (Node)slot.getValue();
                // Out-arcs are walked through getNextSource and nodes through getPrev; j counts
                // from the row head.
                for (Arc e = n.getFirstOut(); e != null; e = e.getNextSource()) {
                    final PortConstraint portConstraint = infos.getEdgeInfo(e).getConstraint();
                    final Distance dist = graph.getEdgeSourcePoint(e);
                    // key is the row position plus a small side-dependent shift
                    float offset;
                    // Unpinned (weak) side 4 gives 0.3 minus offset (y)/10000 and side 8 gives -0.3 plus it.
                    // For example j = 2 on side 4 with offset 500 gives 2.25. Other sides use
                    // base (x)/10000.
                    if (portConstraint != null && !portConstraint.isStrong()) {
                        byte side = portConstraint.getSide();
                        Label_0157: {
                            switch (side) {
                                case 4: {
                                    offset = 0.3F - (float)(dist.y / 10000.0);
                                    if (!isNestedLoop) {
                                        break Label_0157;
                                    }
                                    break;
                                }
                                case 8: {
                                    offset = -0.3F + (float)(dist.y / 10000.0);
                                    if (!isNestedLoop) {
                                        break Label_0157;
                                    }
                                    break;
                                }
                            }
                            offset = (float)(dist.x / 10000.0);
                        }
                    }
                    else {
                        offset = (float)(dist.x / 10000.0);
                    }
                    // Example: j = 3 with a strong or absent constraint and a source x of 1200
                    // gives 3.12. While the fraction stays within ±0.5, a node's keys sort after
                    // those of the previous node in the row and before those of the next one.
                    this.keys[e.getIndex()] = j + offset;
                    if (isNestedLoop) {
                        break;
                    }
                }
                slot = slot.getPrev();
                ++j;
                if (isNestedLoop) {
                    break;
                }
            }
            if (isNestedLoop) {
                break;
            }
            ++i;
        }
    }

    @Override
    public int compare(final Object a, final Object b) {
        // Both arguments must be Arc; their indices select the stored keys.
        return ArraySorter.compare(this.keys[((Arc)a).getIndex()], this.keys[((Arc)b).getIndex()]);
    }
}
