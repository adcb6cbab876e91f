package app.graph.layout.mapping;

import app.graph.Arc;

/**
 Information about an edge of the mapped graph.
 */
public interface EdgeInfo {

    /**
     * Values returned by getKind. STATE_NONE is zero, so a byte kind left at its default reads as
     * STATE_NONE.
     */
    byte STATE_NONE = 0;

    byte STATE_REGULAR = 1;

    byte STATE_BORDER = 2;

    byte STATE_FIXED = 3;

    /**
     Gets the data for the edge.

     @return the data for the edge.
     */
    public Object getLabel();

    /**
     Gets the kind of the edge, one of the <code>STATE_</code> constants.

     @return the kind of the edge.
     */
    public byte getKind();

    /**
     Gets the associated arc.

     @return the arc of the edge.
     */
    public Arc getEdge();

}
