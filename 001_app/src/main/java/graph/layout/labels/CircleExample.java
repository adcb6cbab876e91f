package graph.layout.labels;

import app.graph.Node;
import app.layout2.DefaultGraph;

/**
 * The circle job of the library's example: {@link CircularLayoutAlgorithm} is package-private, so
 * the example reaches it from inside this package.
 */
public final class CircleExample {
    private CircleExample() {
    }

    /** Six nodes of 20 x 20 in a path, scattered around the origin. */
    static DefaultGraph scattered() {
        DefaultGraph g = new DefaultGraph();
        double[][] centre = {{100, 10}, {-20, 90}, {-80, -30}, {30, -70}, {60, 60}, {-60, 40}};
        Node previous = null;
        for (int i = 0; i < centre.length; i++) {
            Node n = g.createNode();
            g.getNodeBox(n).setSize(20, 20);
            g.setCenter(n, centre[i][0], centre[i][1]);
            if (previous != null)
                g.createEdge(previous, n);
            previous = n;
        }
        return g;
    }

    /**
     * Snaps the scattered nodes onto one circle around the origin, as far out as the farthest
     * node, in the order of their angles, at equal angles apart.
     */
    public static void run() {
        DefaultGraph g = scattered();
        CircularLayoutAlgorithm circle = new CircularLayoutAlgorithm();
        circle.doLayout(g);
        StringBuilder s = new StringBuilder("nodes on one circle of radius " + Math.round(circle.getRadius())
            + " (CircularLayoutAlgorithm), centres and angles:");
        Node[] n = g.getNodeArray();
        for (int i = 0; i < n.length; i++) {
            double x = g.getCenterX(n[i]), y = g.getCenterY(n[i]);
            s.append(' ').append(i).append(" (").append(Math.round(x)).append(", ").append(Math.round(y)).append(") ")
             .append(Math.round(Math.toDegrees(Math.atan2(y, x))));
        }
        System.out.println(s);
    }
}
