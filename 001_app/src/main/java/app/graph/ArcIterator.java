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
}
