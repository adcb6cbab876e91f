package app.layout.tree;

import java.util.HashMap;

import app.graph.Arc;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeMap;
import app.layout2.LayoutGraph;
import app.layout2.LayoutKeys;
import app.layout2.PortConstraint;

/**
 * Layout stage that places a grouped node together with the other members of its group: in
 * routeEdges the members are arranged side by side beside the representative, in the frame of the
 * representative's strategy, so that the representative's placement takes the whole group's room;
 * in finish the members come back at their places and their arcs follow the representative's. The
 * offsets recorded in routeEdges are read back in finish, so routeEdges must run first. The wrapped
 * strategy's own stage, if any, runs inside this one.
 */
class RadialLayoutPass implements LayoutStage {

    private final LayoutGraph graph;
    private final Node node;
    private final LayoutStage nextPass;
    private final Matrix2D orientation;

    private final WrappingNodePlacer owner;
    /** the graph's target and source port constraints while the stage has replaced them */
    private Attributes lowerLabels;
    private Attributes upperLabels;

    public RadialLayoutPass(WrappingNodePlacer owner, LayoutStage nextPass, LayoutGraph graph, Node node, Matrix2D orientation) {
        this.owner = owner;
        this.graph = graph;
        this.node = node;
        this.nextPass = nextPass;
        this.orientation = orientation;
    }

    public void routeEdges(NodeMap placers, NodeMap ports, NodeMap comparators) {
        if (nextPass != null)
            nextPass.routeEdges(placers, ports, comparators);
        TreeLayout layout = WrappingNodePlacer.getOwner(owner);
        if (!layout.isWrapped(node))
            return;
        layout.arrangeGroup(node, orientation);
        // The arcs of the group's members may meet their nodes on any side while the group is
        // placed as one: the graph's constraint maps are swapped for ones that keep each
        // constraint's strength but drop its side. finish puts the saved maps back.
        lowerLabels = graph.getAttribute(LayoutKeys.TARGET_PORT_CONSTRAINT_KEY);
        upperLabels = graph.getAttribute(LayoutKeys.SOURCE_PORT_CONSTRAINT_KEY);
        Bundle group = (Bundle) TreeLayout.getGroupMap(layout).get(node);
        if (upperLabels != null) {
            HashMap anySide = new HashMap();
            for (NodeIterator it = group.newCursor(); it.hasCurrent(); it.next())
                for (Arc a = it.getFirst().getFirstOut(); a != null; a = a.nextOut())
                    if (upperLabels.get(a) != null)
                        anySide.put(a, PortConstraint.create((byte) 0, ((PortConstraint) upperLabels.get(a)).isStrong()));
            graph.setAttribute(LayoutKeys.SOURCE_PORT_CONSTRAINT_KEY, new FallbackPortMap(this, anySide));
        }
        if (lowerLabels != null) {
            HashMap anySide = new HashMap();
            for (NodeIterator it = group.newCursor(); it.hasCurrent(); it.next())
                for (Arc a = it.getFirst().getFirstIn(); a != null; a = a.nextIn())
                    if (lowerLabels.get(a) != null)
                        anySide.put(a, PortConstraint.create((byte) 0, ((PortConstraint) lowerLabels.get(a)).isStrong()));
            graph.setAttribute(LayoutKeys.TARGET_PORT_CONSTRAINT_KEY, new PortConstraintProvider(this, anySide));
        }
    }

    public void finish() {
        if (nextPass != null)
            nextPass.finish();
        if (upperLabels != null)
            graph.setAttribute(LayoutKeys.SOURCE_PORT_CONSTRAINT_KEY, upperLabels);
        if (lowerLabels != null)
            graph.setAttribute(LayoutKeys.TARGET_PORT_CONSTRAINT_KEY, lowerLabels);
        WrappingNodePlacer.getOwner(owner).placeMembers(node);
    }

    static Attributes getLowerLabels(RadialLayoutPass pass) {
        return pass.lowerLabels;
    }

    static Attributes getUpperLabels(RadialLayoutPass pass) {
        return pass.upperLabels;
    }

    LayoutGraph getGraph() {
        return graph;
    }
}
