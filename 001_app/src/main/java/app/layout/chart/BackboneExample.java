package app.layout.chart;

import java.util.List;

import app.geom.Distance;
import app.graph.Bundle;
import app.graph.Node;
import app.layout2.DefaultGraph;
import app.layout2.LayoutGraph;

/**
 * The bus backbone search of the library's example: {@link RouterContext} with its sweep is
 * package-private, so the example reaches it from inside this package.
 */
public final class BackboneExample {
    private BackboneExample() {
    }

    /** Two rows of three nodes of 40 x 30: x 0, 100, 200; y 0 and 150. */
    static DefaultGraph rows() {
        DefaultGraph g = new DefaultGraph();
        for (int i = 0; i < 6; i++) {
            Node n = g.createNode();
            g.getNodeBox(n).setSize(40, 30);
            g.getNodeBox(n).setLocation(i % 3 * 100, i / 3 * 150);
        }
        return g;
    }

    /**
     * The backbone segments of a bus among the nodes (RouterAdapter over an Axis: spans 5 to 10,
     * node spacing 10, edge spacing 5, segments longer than 20, at most two a direction), best first.
     */
    static List search(LayoutGraph g) {
        RouterAdapter router = new RouterAdapter(new Axis(new Distance(0, 0), 10, false, 5, 10, 10, 5), 20, 2);
        return router.route(g, new Bundle(g.nodes()).newCursor());
    }

    /**
     * Prints the free rectangles that the sweep finds between the node boxes, and the backbone
     * segments chosen from them.
     */
    public static void run() {
        DefaultGraph g = rows();
        List boxes = search(g);
        for (int i = 0; i < boxes.size(); i++) {
            NodeBox box = (NodeBox) boxes.get(i);
            RouteSegment s = box.getSegment();
            System.out.println("backbone " + i + (box.isHorizontal() ? ", horizontal: (" : ", vertical: (")
                + Math.round(s.getStartX()) + ", " + Math.round(s.getStartY()) + ") - (" + Math.round(s.getEndX())
                + ", " + Math.round(s.getEndY()) + "), length " + Math.round(box.getLength()));
        }
    }
}
