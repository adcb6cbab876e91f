package app.layout2;

import app.geom.DoubleRect;
import app.geom.Rect;

/**
 * A label in a layout: its box, which may be rotated, and the data its model placed it with.
 */
public interface LabelOwner {
    public DoubleRect getLabelModel();

    public void setLabelModel(DoubleRect labelModel);

    public Rect getLabelBounds();

    public Object getUserData();

    public void setUserData(Object userData);
}
