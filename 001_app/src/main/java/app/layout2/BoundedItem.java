/*
 * Contract for an item with integer bounds, label bounds and a replaceable value.
 */
package app.layout2;

import app.geom.DoubleRect;
import app.geom.Rect;

public interface BoundedItem {
    public Rect getBounds();

    public DoubleRect getLabelBounds();

    public Object getValue();

    public void setValue(Object p0);
}
