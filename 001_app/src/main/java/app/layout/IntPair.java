package app.layout;

import java.awt.Color;
import java.awt.Stroke;

import app.overlay.ConnectionEnd;
import app.overlay.Strokes;

/**
 * A NodeStyle that supplies no primary values and derives its fallback
 * values from the item itself.
 */
class IntPair implements NodeStyle {

    private final boolean useLineWidth;

    /**
     * Creates a new instance of this class.
     *
     * @param useLineWidth whether the fallback stroke is widened beyond the
     *                     item's line width.
     */
    IntPair(boolean useLineWidth) {
        this.useLineWidth = useLineWidth;
    }

    /**
     * The normal-state getters return null, so AbstractBpmnPainter falls back to the
     * selected-state getters below.
     */
    public Stroke getBorderStroke(ConnectionEnd context) {
        return null;
    }

    public Color getFillColor(ConnectionEnd context) {
        return null;
    }

    public Color getBorderColor(ConnectionEnd context) {
        return null;
    }

    public Stroke getSelectedBorderStroke(ConnectionEnd context) {
        Strokes stroke = context.getLineType();
        // Widened width example: line width 1.5 rounds up to 2, plus 2 gives 4, keeping the same
        // line style.
        return useLineWidth ? Strokes.create((int) Math.ceil(stroke.getLineWidth()) + 2, stroke.getLineStyle()) : stroke;
    }

    public Color getSelectedFillColor(ConnectionEnd context) {
        return context.getLineColor();
    }

    public Color getSelectedBorderColor(ConnectionEnd context) {
        return context.getFillColor();
    }
}
