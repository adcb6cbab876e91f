/*
 * Adds no state or behavior to PathStep: each constructor passes its arguments unchanged to the
 * PathStep constructor with the same parameter list. Two forms start from a Distance location and
 * Bounds, two from a DoubleRect, and each pair differs only by the optional fixedSize flag.
 */
package app.layout2;

import app.geom.Bounds;
import app.geom.Distance;
import app.geom.DoubleRect;

/**
 * Simple subclass of {@link PathStep}.
 */
public class BasicEdgeData extends PathStep
{
    public BasicEdgeData(
        Distance location, Bounds bounds, 
        Object userData, Vertex source)
    {
        super(location, bounds, userData, source);
    }

    public BasicEdgeData(
        Distance location, Bounds bounds, 
        Object userData, Vertex source, boolean fixedSize)
    {
        super(location, bounds, userData, source, fixedSize);
    }

    
    public BasicEdgeData(
        DoubleRect source, Object userData, Vertex label, boolean fixedSize)
    {
        super(source, userData, label, fixedSize);
    }

    public BasicEdgeData(
        DoubleRect source, Object userData, Vertex label)
    {
        super(source, userData, label);
    }
}
