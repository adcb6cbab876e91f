/*
 * Contract for computing an end's bounds and insets and for updating it, as LabelLayoutManager
 * implements.
 */
package app.graph.group;

import java.awt.geom.Rectangle2D;

import app.overlay.ConnectionEnd;
import app.geom.DoubleInsets;

public interface Settings {
    Rectangle2D getBounds(ConnectionEnd end);

    DoubleInsets getInsets(ConnectionEnd end);

    void updateLabel(ConnectionEnd end);
}
