/*
 * Layout data for each end: a box, insets and a modified flag. LabelLayoutManager reads the box
 * and the insets.
 */
package app.graph.group;

import java.awt.geom.Rectangle2D;

import app.geom.DoubleInsets;

public interface LayoutState {
    void setModified(boolean modified);

    boolean isModified();

    Rectangle2D getBounds();

    void setInsets(DoubleInsets insets);

    DoubleInsets getInsets();
}
