package app.layout3;

import app.graph.Arc;

/**
 * Walks the edges of a face in pairs: each edge with the one after it, the last with the first.
 */
public interface EdgeWalker {
    public boolean hasNext();

    public void next();

    /**
     * Puts the current edge into pair[0] and the one after it into pair[1].
     */
    public void fillPair(Arc[] pair);
}
