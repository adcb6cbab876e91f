/*
 * Arranges a node's children in a row and centers the node above them. Each child layout after the
 * first is moved horizontally by the spacing minus the distance between the border collected so
 * far and the child's opposite border. All children are then merged into one layout. The parent is
 * shifted sideways so that its center lies over the middle child's connector, or halfway between
 * the two middle ones. Leaves are returned unchanged.
 */
package layout.balanced;

import java.awt.geom.Rectangle2D;

import app.graph.Arc;
import app.graph.Node;
import app.layout.tree.AbstractTableAssigner;
import app.layout.tree.BorderLine;
import app.layout.tree.NodePlacement;

/**
 * Places the subtrees of a node side by side, separated by a spacing, and
 * centers the node above its middle child.
 */
public class SpacedPortRouter extends AbstractTableAssigner {

    /**
     * The horizontal gap added at each step that places a following child.
     */
    private final double spacing;

    public SpacedPortRouter(double spacing) {
        this.spacing = spacing;
    }

    protected byte computeByte(Node n) {
        return -2;
    }

    protected NodePlacement computeEntry(Node root, byte config) {
        // Nothing to arrange for leaves.
        if (root.getOutDegree() == 0) return getPrimary(root);

        NodePlacement rootLay = getPrimary(root);
        Rectangle2D rootBounds = rootLay.getBounds();

        NodePlacement childLay = null, colLay = null;
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;

        BorderLine colInterval = null;

        double portCol = 0.0;
        int i = 0;
        // Index of the middle child, or of the left of the two middle ones. Five children give pi
        // = 2; four give pi = 1, so children 1 and 2 are averaged.
        int pi = root.getOutDegree() % 2 == 1 ? (root.getOutDegree() - 1) / 2 : (root.getOutDegree() / 2) - 1;
        boolean even = root.getOutDegree() % 2 == 0;
        for (Arc ai = root.getFirstOut(); ai != null; ai = ai.getNextSource(), i++) {
            childLay = getSecondary(ai.getTarget());
            childLay.setBounds(childLay.getConnectorX(), childLay.getConnectorY(), childLay.getConnectorX(), 0);

            if (colInterval == null) {
                // take first interval as reference
                colInterval = childLay.getBorderLine(1);
            }
            else {
                // translate and extend
                childLay.move(-colInterval.distanceTo(childLay.getBorderLine(3)) + spacing, 0);
                // Merges the moved child's border into the reference, which the next child's move
                // then measures against.
                colInterval.mergeWith(childLay.getBorderLine(1), true);
            }

            min = Math.min(min, childLay.getConnectorX());
            max = Math.max(max, childLay.getConnectorX());
            if (colLay == null) {
                colLay = childLay;
            }
            else {
                colLay.mergeWith(childLay);
            }
            // With four children whose connectors are at 0, 10, 20, 30, portCol is 10 at i = 1 and
            // becomes 15 at i = 2.
            if (even) {
                if (i == pi) portCol = childLay.getConnectorX();
                else if (i == (pi + 1)) portCol = 0.5 * (portCol + childLay.getConnectorX());
            }
            else if (i == pi) portCol = childLay.getConnectorX();

        }
        // Moves the root only in x, by the difference between portCol and the center of its
        // bounds. For example, a center of 8 and a portCol of 15 moves it by 7.
        rootLay.move(portCol - rootBounds.getCenterX(), 0);

        // merge the children's layouts into the root's
        rootLay.mergeWith(colLay);
        return rootLay;
    }

}
