package app.layout.graph;

import java.awt.geom.Rectangle2D;
import java.util.HashSet;

import app.graph.Bundle;
import app.graph.Node;
import app.layout2.LayoutGraph;
import app.layout2.LayoutUtil;
import app.layout2.bounds.BoundsProvider;

/**
 * Provides bounds for nodes, treating hidden group nodes with the inherited
 * bounds computation.
 *
 */
class HiddenBoundsProvider extends BoundsProvider {

    /************
     * Constrcutor.
     * @param hiddenGroupNodeSet set of hidden group nodes.
     */
    HiddenBoundsProvider(GroupLayout owner, HashSet hiddenGroupNodeSet) {
        this.owner = owner;
        this.hiddenGroupNodeSet = hiddenGroupNodeSet;
    }


    /*============================================================
     * INTERFACE .... BoundsProvider
     *============================================================*/

    /**
     * Gets the bounds of the node: hidden group nodes use the inherited
     * computation, all other nodes the bounds from the layout.
     *
     * @return the bounds of the node.
     */
    public Rectangle2D getBounds(LayoutGraph layout, Node node, Bundle graph) {
        Rectangle2D bounds;
        // Membership is decided by the set shared with the caller, so nodes added to it later take
        // the inherited path from then on.
        if (hiddenGroupNodeSet.contains(node)) {
            bounds = super.getBounds(layout, node, graph);
        } else {
            // Nodes that are not hidden group nodes take their bounds straight from the layout,
            // and the graph argument is ignored.
            bounds = LayoutUtil.getBounds(layout, node);
        }
        return bounds;
    }


    /*============================================================
     * DATA MEMBERS
     *============================================================*/

    private final GroupLayout owner;
    private final HashSet hiddenGroupNodeSet;


}
