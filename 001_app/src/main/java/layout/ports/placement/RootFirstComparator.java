/*
 * Orders arcs so that those whose relevant port constraint is fixed come first. All other pairs
 * compare equal, so a stable sort keeps their relative order.
 */
package layout.ports.placement;

import app.graph.Arc;
import app.graph.Node;
import java.util.Comparator;

class RootFirstComparator implements Comparator {
    private final Node root;
    private final NodeEdgeInfoProvider graph;

    private RootFirstComparator(final Node root, final NodeEdgeInfoProvider graph) {
        this.root = root;
        this.graph = graph;
    }

    public int compare(final Object object, final Object object2) {
        final Arc arc = (Arc) object;
        final EdgeDirection info = graph.getEdgeInfo(arc);
        // An arc whose source equals the root is judged by its plain label, and any other arc by
        // its swapped label.
        final boolean flag = PortConstraintUtil.isFixed(arc.getSource().equals(root) ? info.getLabel() : info.getSwappedLabel());
        final Arc arc2 = (Arc) object2;
        final EdgeDirection info2 = graph.getEdgeInfo(arc2);
        final boolean flag2 = PortConstraintUtil.isFixed(arc2.getSource().equals(root) ? info2.getLabel() : info2.getSwappedLabel());
        if (flag && !flag2) {
            return -1;
        } else if (!flag && flag2)
            return 1;
        return 0;
    }
}
