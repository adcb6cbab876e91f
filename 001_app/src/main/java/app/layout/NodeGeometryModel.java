/*
 * Describes a line container node for layout: the container it sits in, its level, folded and
 * selected flags, weight, offset, bounds, insets, width with a settable minimum, its index, and a
 * bundle.
 */
package app.layout;

import java.awt.geom.Rectangle2D;

import app.geom.DoubleInsets;
import app.graph.Bundle;

public interface NodeGeometryModel extends LineContainer {

    LineContainer getContainer();

    void setContainer(LineContainer arg);

    int getLevel();

    void setLevel(int level);

    void clear();

    Bundle getBundle();

    boolean isFolded();

    void setFolded(boolean ntp);

    void setWeight(double weight);

    double getWeight();

    void setOffset(double xx);

    double getOffset();

    Rectangle2D getBounds();

    void setInsets(DoubleInsets insets);

    DoubleInsets getInsets();

    /** The index of this node in its container. */
    int getIndex();

    double getWidth();

    void setMinimumWidth(double width);

    boolean isSelected();

    void setSelected(boolean selected);

}
