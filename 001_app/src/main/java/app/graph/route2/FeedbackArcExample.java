package app.graph.route2;

import app.graph.ArcIterator;
import app.graph.Node;
import app.layout2.DefaultGraph;
import app.layout2.NodeLayout;

/**
 * The library example of the feedback-arc layouter: {@link FeedbackArcLayouter} is
 * package-private, so the example reaches it from inside this package. A graph with two cycles is
 * laid out in layers on the arcs the layouter keeps, and the kept arcs are routed again.
 */
public final class FeedbackArcExample {
    private FeedbackArcExample() {
    }

    /** Six nodes of size 30 x 20 and the arcs 0->1, 1->2, 2->0, 2->3, 3->4, 4->2, 4->5. */
    public static Node[] graph(DefaultGraph g) {
        Node[] n = new Node[6];
        for (int i = 0; i < n.length; i++) {
            n[i] = g.createNode();
            g.getNodeBox(n[i]).setSize(30, 20);
        }
        int[][] ends = {{0, 1}, {1, 2}, {2, 0}, {2, 3}, {3, 4}, {4, 2}, {4, 5}};
        for (int i = 0; i < ends.length; i++)
            g.createEdge(n[ends[i][0]], n[ends[i][1]]);
        return n;
    }

    /** Lays the graph out with the feedback-arc layouter; returns the layouter's context. */
    public static PartitionContext layOut(DefaultGraph g) {
        FeedbackArcLayouter layouter = new FeedbackArcLayouter();
        PartitionContext context = new PartitionContext(g, false);
        layouter.setObserver(context);
        layouter.doLayout(g);
        return context;
    }

    public static void run() {
        DefaultGraph g = new DefaultGraph();
        Node[] n = graph(g);
        PartitionContext context = layOut(g);
        for (int i = 0; i < n.length; i++) {
            NodeLayout b = g.getNodeBox(n[i]);
            System.out.println("node " + i + ": (" + b.getX() + ", " + b.getY() + ")");
        }
        for (ArcIterator e = g.arcs(); e.hasCurrent(); e.next())
            System.out.println("arc " + e.arc().getSource().getIndex() + "->" + e.arc().getTarget().getIndex()
                + (context.getResult().getBool(e.arc()) ? " (routed again)" : "") + ": " + g.getEdgeRoute(e.arc()));
    }
}
