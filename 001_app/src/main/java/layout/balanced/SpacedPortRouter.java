package layout.balanced;

import java.awt.geom.Rectangle2D;

import app.geom.Interval2;
import app.graph.Arc;
import app.graph.Node;
import app.layout.tree.AbstractTableAssigner;
import app.layout.tree.SubtreeLayout;

/**
 * Places the subtrees of a node side by side, separated by a spacing, and
 * centers the node above its middle child.
 */
public class SpacedPortRouter extends AbstractTableAssigner {

    private final double spacing;

    public SpacedPortRouter(double spacing) {
        this.spacing = spacing;
    }

    /**
     * Every node gets the same value, -2.
     */
    protected byte computeByte(Node n) {
        return -2;
    }

    protected SubtreeLayout computeEntry(Node root, byte config) {
        // Nothing to arrange for leaves.
        if (root.getOutDegree() == 0) return getPrimary(root);

        SubtreeLayout rootLay = getPrimary(root);
        Rectangle2D rootBounds = rootLay.getBounds();

        SubtreeLayout childLay = null, colLay = null;
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;

        Interval2 colInterval = null;

        double portCol = 0.0;
        int i = 0;
        // Index of the middle child, or for an even count the left of the two middle ones: 5
        // children give 2, and 4 give 1.
        int pi = root.getOutDegree() % 2 == 1 ? (root.getOutDegree() - 1) / 2 : (root.getOutDegree() / 2) - 1;
        boolean even = root.getOutDegree() % 2 == 0;
        for (Arc ai = root.getFirstOut(); ai != null; ai = ai.getPrevSource(), i++) {
            childLay = getSecondary(ai.getTarget());
            childLay.setBounds(childLay.getX(), childLay.getY(), childLay.getX(), 0);

            // The first child's interval is the reference. Each later child is shifted against the
            // grown column by spacing and then widens it.
            if (colInterval == null) {
                // take first interval as reference
                colInterval = childLay.getInterval(1);
            }
            else {
                // translate and extend
                childLay.translate(-colInterval.distanceTo(childLay.getInterval(3)) + spacing, 0);
                colInterval.extendWith(childLay.getInterval(1));
            }

            min = Math.min(min, childLay.getX());
            max = Math.max(max, childLay.getX());
            if (colLay == null) {
                colLay = childLay;
            }
            else {
                colLay.merge(childLay);
            }
            // With 4 children at x 0, 40, 80 and 120 the port column is (40 + 80) / 2 = 60. With
            // an odd count it is the middle child's x.
            if (even) {
                if (i == pi) portCol = childLay.getX();
                else if (i == (pi + 1)) portCol = 0.5 * (portCol + childLay.getX());
            }
            else if (i == pi) portCol = childLay.getX();

        }
        // Centers the root over the port column. colLay is set by now because the root has at
        // least one child.
        rootLay.translate(portCol - rootBounds.getCenterX(), 0);

        // merge the children's layouts into the root's
        rootLay.merge(colLay);
        return rootLay;
    }

}
