package app.graph;

/**
 * An arc cursor with wrapping moves; getNode returns the current Arc.
 */
public interface ArcIterator extends PathIterator {
    public Arc getNode();
    public void advanceWrap();
    public void previousWrap();

    default Arc getEdge() {
        return getNode();
    }

    default Arc edge() {
        return getNode();
    }

    default Arc arc() {
        return getNode();
    }

    default Arc current() {
        return getNode();
    }

    default Arc getArc() {
        return getNode();
    }

    /**
     * Moves to the next arc, from the last back to the first.
     */
    default void cycle() {
        advanceWrap();
    }

    /**
     * The target of the current arc.
     */
    default Node target() {
        return getNode().getTarget();
    }

    default Node source() {
        return getNode().getSource();
    }
}
