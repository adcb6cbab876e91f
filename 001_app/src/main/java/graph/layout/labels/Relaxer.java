package graph.layout.labels;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import app.config.ArraySorter;
import app.geom.Distance;
import app.graph.Bundle;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.LayoutGraph;

/**
 * Finds the ring of a placed graph: the nodes that lie within the radius of the outermost
 * distance from the center (the origin, or the given center while centered). They are moved out
 * onto that outermost circle, outside the final pass by at most the maximum delta, marked, and
 * kept in their order around the center. The score is the outermost distance.
 */
class Relaxer {

    private IntMap marked;
    private boolean finalPass;
    private double radius;
    private boolean centered;
    private Distance center = new Distance();
    private double maxDelta = Double.MAX_VALUE;
    private Bundle result = new Bundle();
    private double score;

    void setMarked(IntMap marked) {
        this.marked = marked;
    }

    void setFinal(boolean finalPass) {
        this.finalPass = finalPass;
    }

    void setRadius(double radius) {
        this.radius = radius;
    }

    void setCentered(boolean centered) {
        this.centered = centered;
    }

    void setCenter(Distance center) {
        this.center = center;
    }

    void setMaxDelta(double maxDelta) {
        this.maxDelta = maxDelta;
    }

    Bundle getResult() {
        return result;
    }

    double getScore() {
        return score;
    }

    void doLayout(final LayoutGraph graph) {
        final double cx = centered ? center.getX() : 0.0;
        final double cy = centered ? center.getY() : 0.0;
        double outer = 0.0;
        for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next()) {
            outer = Math.max(outer, Distance.distance(cx, cy, graph.getCenterX(it.node()), graph.getCenterY(it.node())));
        }

        List ring = new ArrayList();
        for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next()) {
            if (Distance.distance(cx, cy, graph.getCenterX(it.node()), graph.getCenterY(it.node())) >= outer - radius)
                ring.add(it.node());
        }
        Object[] nodes = ring.toArray();
        ArraySorter.sort(nodes, new Comparator() {
            public int compare(Object a, Object b) {
                return Double.compare(angle((Node) a), angle((Node) b));
            }

            private double angle(Node v) {
                return Math.atan2(graph.getCenterY(v) - cy, graph.getCenterX(v) - cx);
            }
        });

        result = new Bundle();
        for (int i = 0; i < nodes.length; i++) {
            Node v = (Node) nodes[i];
            double dx = graph.getCenterX(v) - cx;
            double dy = graph.getCenterY(v) - cy;
            double d = Math.sqrt(dx * dx + dy * dy);
            double move = finalPass ? outer - d : Math.min(outer - d, maxDelta);
            if (d > 0.0 && move > 0.0)
                graph.moveNode(v, dx / d * move, dy / d * move);
            marked.setBool(v, true);
            result.add(v);
        }
        score = outer;
    }
}
