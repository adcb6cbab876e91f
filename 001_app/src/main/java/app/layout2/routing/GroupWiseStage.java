package app.layout2.routing;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.graph.Arc;
import app.graph.Node;
import app.graph.NodeList;
import app.layout2.CoreLayouter;
import app.layout2.DelegatingLayouter;
import app.layout2.LayoutGraph;
import app.layout2.NodeLayout;

/**
 * A stage that lays a grouped graph out one group at a time: the innermost groups first, the top
 * level last, each time with the arcs that run inside that group (those whose ends have it as
 * their innermost common group); after a group's turn its node takes the box the bounds
 * provider gives for its content. A graph without groups is laid out in one turn with all its
 * arcs. Each turn runs the core layouter unless a subclass does more.
 */
public class GroupWiseStage extends DelegatingLayouter {
    private BoundsCalculator boundsProvider;
    private boolean enabled = true;

    public GroupWiseStage() {
    }

    public GroupWiseStage(CoreLayouter core) {
        super(core);
    }

    public void setBoundsProvider(BoundsCalculator provider) {
        boundsProvider = provider;
    }

    /** Whether each turn runs the core; when off, the stage only gives the group nodes their boxes. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean canLayout(LayoutGraph graph) {
        return canLayoutCore(graph);
    }

    public void doLayout(LayoutGraph graph) {
        if (!GroupingTree.isApplicable(graph)) {
            layoutNodes(graph, new NodeList(graph.getArcArray()));
            return;
        }
        GroupingTree tree = new GroupingTree(graph);
        List groups = new ArrayList();
        List pending = tree.childrenOf(null);
        for (int i = 0; i < pending.size(); i++) {
            Node n = (Node) pending.get(i);
            if (tree.isGroupNode(n)) {
                groups.add(n);
                pending.addAll(tree.childrenOf(n));
            }
        }
        Map arcsByGroup = new HashMap();
        Arc[] arcs = graph.getArcArray();
        for (int i = 0; i < arcs.length; i++) {
            Node group = tree.commonGroup(arcs[i].getSource(), arcs[i].getTarget());
            NodeList list = (NodeList) arcsByGroup.get(group);
            if (list == null)
                arcsByGroup.put(group, list = new NodeList());
            list.add(arcs[i]);
        }
        for (int i = groups.size() - 1; i >= 0; i--) {
            Node group = (Node) groups.get(i);
            NodeList inside = (NodeList) arcsByGroup.get(group);
            layoutNodes(graph, inside == null ? new NodeList() : inside);
            if (boundsProvider != null) {
                Rectangle2D box = boundsProvider.computeBounds(graph, group, tree.getChildren(group));
                NodeLayout layout = graph.getNodeLayout(group);
                layout.setSize(box.getWidth(), box.getHeight());
                layout.setLocation(box.getX(), box.getY());
            }
        }
        NodeList top = (NodeList) arcsByGroup.get(null);
        layoutNodes(graph, top == null ? new NodeList() : top);
        tree.release();
    }

    /** Lays out one group's turn, given the arcs inside it. */
    protected void layoutNodes(LayoutGraph graph, NodeList arcs) {
        if (enabled)
            layoutCore(graph);
    }
}
