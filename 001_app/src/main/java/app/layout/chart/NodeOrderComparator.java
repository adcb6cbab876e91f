/*
 * Orders edges at an anchor node by how constrained their ports are, giving lower, more negative
 * scores to edges with strong or sided constraints so that they sort first. For each edge, the
 * constraints at the anchor end and the far end are found and scored. setAnchor lets one
 * comparator be reused for different nodes.
 */
package app.layout.chart;

import app.graph.Arc;
import app.graph.Node;
import app.layout2.LayoutGraph;
import app.layout2.PortConstraint;
import java.util.Comparator;

class NodeOrderComparator implements Comparator {
    private static final int LARGE_PENALTY = -8;
    private static final int SMALL_PENALTY = -4;
    private static final int NO_PENALTY = 0;
    private LayoutGraph network;
    private Node anchor;

    public NodeOrderComparator(LayoutGraph n, Node anchor) {
        this.network = n;
        this.anchor = anchor;
    }

    public int compare(Object o1, Object o2) {
        PortConstraint srcConstr1;
        PortConstraint tgtConstr1;
        PortConstraint srcConstr2;
        PortConstraint tgtConstr2;
        int i = RoutingFlags.FLAG;
        Arc e1 = (Arc) o1;
        Arc e2 = (Arc) o2;
        // When the anchor is not e1's source, it is treated as the target, which includes an
        // anchor that is neither end; a loop at the anchor is scored from its source end.
        if (this.anchor == e1.getSource()) {
            srcConstr1 = PortConstraint.getSourceConstraint(this.network, e1);
            tgtConstr1 = PortConstraint.getTargetConstraint(this.network, e1);
            if (i != 0) {
                srcConstr1 = PortConstraint.getTargetConstraint(this.network, e1);
                tgtConstr1 = PortConstraint.getSourceConstraint(this.network, e1);
            }
        } else {
            srcConstr1 = PortConstraint.getTargetConstraint(this.network, e1);
            tgtConstr1 = PortConstraint.getSourceConstraint(this.network, e1);
        }
        if (this.anchor == e2.getSource()) {
            srcConstr2 = PortConstraint.getSourceConstraint(this.network, e2);
            tgtConstr2 = PortConstraint.getTargetConstraint(this.network, e2);
            if (i != 0) {
                srcConstr2 = PortConstraint.getTargetConstraint(this.network, e2);
                tgtConstr2 = PortConstraint.getSourceConstraint(this.network, e2);
            }
        } else {
            srcConstr2 = PortConstraint.getTargetConstraint(this.network, e2);
            tgtConstr2 = PortConstraint.getSourceConstraint(this.network, e2);
        }
        // The end at the anchor node weighs three times as much as the far end
        int srcIdx1 = (srcConstr1 != null && srcConstr1.isStrong()) ? LARGE_PENALTY : NO_PENALTY;
        int penalty1 = (srcIdx1 + penaltyOf(srcConstr1)) * 3;
        if (tgtConstr1 != null && tgtConstr1.isStrong()) {
            penalty1 += LARGE_PENALTY;
        }
        // E.g. a strong sided constraint at the anchor end and none at the far end scores (-8 +
        // -4) * 3 = -36, while a non-strong sided far end alone scores -4, so the first edge sorts
        // before the second.
        int penalty1_2 = penalty1 + penaltyOf(tgtConstr1);
        int srcIdx2 = (srcConstr2 != null && srcConstr2.isStrong()) ? LARGE_PENALTY : NO_PENALTY;
        int penalty2 = (srcIdx2 + penaltyOf(srcConstr2)) * 3;
        if (tgtConstr2 != null && tgtConstr2.isStrong()) {
            penalty2 += LARGE_PENALTY;
        }
        int penalty2_2 = penalty2 + penaltyOf(tgtConstr2);
        if (penalty1_2 < penalty2_2) {
            return -1;
        }
        if (penalty1_2 > penalty2_2) {
            return 1;
        }
        return 0;
    }

    /**
     * Gives -4 when the side is exactly 1, 2, 4 or 8, and 0 for a null constraint or any other
     * side value, such as 3.
     */
    private int penaltyOf(PortConstraint constr) {
        int penalty = NO_PENALTY;
        if (constr != null) {
            switch (constr.getSide()) {
                case 1:
                case 2:
                case 4:
                case 8:
                    penalty = -4;
                    if (RoutingFlags.FLAG != 0) {
                        break;
                    }
                    return penalty;
                default:
                    break;
            }
            penalty = NO_PENALTY;
        }
        return penalty;
    }

    public void setAnchor(Node anchor) {
        this.anchor = anchor;
    }
}
