/*
 * Callbacks for painting a graph and for painting its selection.
 */
package app.overlay;

import java.awt.Graphics2D;

public interface NodePainterListener {
    void onPaint(Graphics2D gfx, EditableValue graph);

    void onPaintSelection(Graphics2D gfx, EditableValue run);
}
