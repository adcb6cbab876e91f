package app.layout2.bounds;

import java.awt.geom.Rectangle2D;

import app.graph.Bundle;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.CoreLayouter;
import app.layout2.LayoutGraph;
import app.layout2.routing.GroupingTree;

/**
 * Runs its core layouter, then fits every group node, innermost first, to the bounds its node
 * bounds give it around its content.
 */
public class BoundsHelper {
    private CoreLayouter core;
    private NodeBounds nodeBounds = BoundsHelper::contentBounds;

    /**
     * The boxes of the content, 10 wider on each side.
     */
    static Rectangle2D contentBounds(LayoutGraph graph, Node group, Bundle content) {
        Rectangle2D r = null;
        for (NodeIterator it = content.newCursor(); it.hasCurrent(); it.next()) {
            Rectangle2D box = app.layout2.LayoutUtil.getBounds(graph, it.node());
            if (r == null)
                r = box;
            else
                r.add(box);
        }
        if (r == null)
            r = app.layout2.LayoutUtil.getBounds(graph, group);
        r.setFrame(r.getX() - 10, r.getY() - 10, r.getWidth() + 20, r.getHeight() + 20);
        return r;
    }

    public CoreLayouter getCore() {
        return core;
    }

    public void setCore(CoreLayouter core) {
        this.core = core;
    }

    public NodeBounds getNodeBounds() {
        return nodeBounds;
    }

    public void setNodeBounds(NodeBounds nodeBounds) {
        this.nodeBounds = nodeBounds;
    }

    public void doLayout(LayoutGraph graph) {
        if (core != null)
            core.doLayout(graph);
        if (!GroupingTree.isApplicable(graph))
            return;
        GroupingTree tree = new GroupingTree(graph);
        Bundle all = tree.getSubtree(null);
        Node[] order = all.toNodeArray();
        for (int i = order.length - 1; i >= 0; i--) {
            Node group = order[i];
            if (!tree.isGroupNode(group))
                continue;
            Bundle content = tree.getChildren(group);
            if (content.isEmpty())
                continue;
            Rectangle2D r = nodeBounds.bounds(graph, group, content);
            graph.getNodeBox(group).setSize(r.getWidth(), r.getHeight());
            graph.getNodeBox(group).setLocation(r.getX(), r.getY());
        }
        tree.release();
    }
}
