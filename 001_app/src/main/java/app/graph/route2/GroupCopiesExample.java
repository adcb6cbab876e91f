package app.graph.route2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.geom.Rect;
import app.graph.Arc;
import app.graph.Bundle;
import app.graph.CapacityMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.DefaultGraph;
import app.layout2.routing.LayoutKeys;
import layout.balanced.HierarchicLayerer;

/**
 * The library example of the group copies: {@link PartitionLayouter} is package-private, so the
 * example reaches it from inside this package. Edges that cross group borders are laid out
 * through a top and a bottom copy of each group, and get the route of their chain of dummy edges.
 */
public final class GroupCopiesExample {
    private GroupCopiesExample() {
    }

    /**
     * Group 0 holding nodes 1 and 2, group 3 holding node 4; the arc 1->2 inside group 0 and the
     * arc 1->4 from group 0 into group 3.
     */
    public static Node[] graph(DefaultGraph g) {
        return graph(g, new int[] {-1, 0, 0, -1, 3}, new int[][] {{1, 2}, {1, 4}});
    }

    /**
     * Nodes of size 30 x 20, each in the group its parent index names (-1 for none), a node being a
     * group when some node lies in it, and the given arcs.
     */
    public static Node[] graph(DefaultGraph g, int[] parent, int[][] arcs) {
        Node[] n = new Node[parent.length];
        CapacityMap ids = g.newCapacityMap(), parents = g.newCapacityMap(), isGroup = g.newCapacityMap();
        for (int i = 0; i < n.length; i++) {
            n[i] = g.createNode();
            g.getNodeBox(n[i]).setSize(30, 20);
            ids.set(n[i], n[i]);
        }
        for (int i = 0; i < n.length; i++)
            if (parent[i] >= 0) {
                parents.set(n[i], n[parent[i]]);
                isGroup.setBool(n[parent[i]], true);
            }
        g.setAttribute(LayoutKeys.NODE_ID, ids);
        g.setAttribute(LayoutKeys.PARENT_ID, parents);
        g.setAttribute(LayoutKeys.GROUP_NODE_KEY, isGroup);
        for (int i = 0; i < arcs.length; i++)
            g.createEdge(n[arcs[i][0]], n[arcs[i][1]]);
        return n;
    }

    /**
     * Replaces the groups by their copies, lays the graph out with the layered layout, copies the
     * chains' routes onto the crossing arcs and removes the copies again. Returns, group by group
     * in index order, the boxes of its top and its bottom copy as the layout placed them.
     */
    public static Rect[] layOut(DefaultGraph g) {
        PartitionLayouter layouter = new PartitionLayouter(g, null);
        Bundle groups = PartitionLayouter.collectGroupNodes(layouter.getGroupingTree());
        layouter.createCoordinates(g, layouter.getGroupingTree(), groups);
        layouter.hideRootNodes();
        layouter.prepare();
        new HierarchicLayerer().doLayout(g);
        layouter.restore();
        List boxes = new ArrayList();
        for (NodeIterator it = groups.newCursor(); it.hasCurrent(); it.next())
            for (NodeIterator copies = layouter.getCopies(it.node()).newCursor(); copies.hasCurrent(); copies.next())
                boxes.add(g.getNodeRect(copies.node()));
        layouter.apply(g);
        layouter.dispose();
        return (Rect[]) boxes.toArray(new Rect[0]);
    }

    /** Prints the box of each node in a group, the copies' boxes and the route of each arc. */
    public static void run() {
        DefaultGraph g = new DefaultGraph();
        Node[] n = graph(g);
        Rect[] copies = layOut(g);
        List nodes = Arrays.asList(n);
        for (int i = 0; i < n.length; i++)
            if (i != 0 && i != 3)
                System.out.println("node " + i + ": " + g.getNodeRect(n[i]));
        for (int i = 0; i < copies.length; i++)
            System.out.println((i % 2 == 0 ? "top" : "bottom") + " copy of group " + (i < 2 ? 0 : 3) + ": " + copies[i]);
        for (int i = 0; i < g.arcCount(); i++) {
            Arc a = g.getArcArray()[i];
            System.out.println(nodes.indexOf(a.getSource()) + "->" + nodes.indexOf(a.getTarget()) + ": " + g.getEdgeRoute(a));
        }
    }
}
