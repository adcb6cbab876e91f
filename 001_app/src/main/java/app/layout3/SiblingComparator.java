package app.layout3;

import java.util.Comparator;

import app.core.Distance;
import app.graph.Arc;

/**
 * Compares edges through the renderer, using the captured port and position.
 */
class SiblingComparator implements Comparator {
    private final Distance port;
    private final int pos;
    private final Renderer renderer;

    SiblingComparator(Renderer renderer, Distance port, int pos) {
        this.renderer = renderer;
        this.port = port;
        this.pos = pos;
    }

    /**
     * Port and position are fixed at construction, so one instance serves one sibling group.
     * Elements must be Arc.
     */
    public int compare(Object o1, Object o2) {
        return Renderer.compareSiblings(renderer, (Arc) o1, (Arc) o2, port, pos);
    }
}
