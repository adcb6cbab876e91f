package graph.layout.organic;

import java.util.Random;

import app.graph.NodeIterator;
import app.layout2.LayoutGraph;

/**
 * Spreads the nodes: each is moved by a random offset of at most the given distance along each
 * axis, so that nodes on one spot come apart. The random source decides the offsets, so a seeded
 * one gives the same spread on every run.
 */
public class SpreadLayouter {
    private final Random random;
    private final double distance;

    public SpreadLayouter(Random random, double distance) {
        this.random = random;
        this.distance = distance;
    }

    public void doLayout(LayoutGraph graph) {
        for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next()) {
            double dx = (2.0 * random.nextDouble() - 1.0) * distance;
            double dy = (2.0 * random.nextDouble() - 1.0) * distance;
            graph.moveNode(it.node(), dx, dy);
        }
    }
}
