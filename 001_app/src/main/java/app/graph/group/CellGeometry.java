package app.graph.group;

import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import app.geom.Bounds;
import app.geom.DoubleInsets;
import app.overlay.ConnectionEnd;
import app.overlay.MinimumSizeProvider;
import app.overlay.PairItem;

/**
 * Exposes the layout state and size provider of its connection end. When the end or its state or
 * provider is missing, getters return fixed defaults and setters do nothing.
 */
public class CellGeometry
        extends PairItem
        implements LayoutState, MinimumSizeProvider {

    public CellGeometry() {
        super();
    }

    public CellGeometry(ConnectionEnd end) {
        super(end);
    }

    /**
     * The copy takes only the new end, since every value is read through the end.
     */
    public ConnectionEnd createCopy(ConnectionEnd newSupport){
        return new CellGeometry(newSupport);
    }

    /**
     * Returns the insets of the end's layout state, or empty insets
     * if there is none.
     */
    public DoubleInsets getInsets() {
        ConnectionEnd end = getEnd();
        if (end != null) {
            LayoutState state = end.getLayoutState();
            if (state != null) {
                return state.getInsets();
            }
        }
        return new DoubleInsets(0.0, 0.0, 0.0, 0.0);
    }

    /**
     * Sets the insets of the end's layout state.
     *
     * @param insets the new insets.
     * @see #getInsets()
     */
    public void setMargins(Insets insets) {
        // The integer insets are widened to doubles and stored as the layout state's insets.
        setInsets(new DoubleInsets(insets));
    }

    /**
     * Sets the insets of the end's layout state.
     *
     * @param insets the new insets.
     * @see #getInsets()
     */
    public void setInsets(DoubleInsets insets) {
        ConnectionEnd end = getEnd();
        if (end != null) {
            LayoutState state = end.getLayoutState();
            if (state != null) {
                state.setInsets(insets);
            }
        }
    }

    /**
     * Returns the modified flag of the end's layout state, or
     * <code>false</code> if there is none.
     *
     * @see #setModified(boolean)
     */
    public boolean isModified() {
        ConnectionEnd end = getEnd();
        if (end != null) {
            LayoutState state = end.getLayoutState();
            if (state != null) {
                return state.isModified();
            }
        }
        return false;
    }

    /**
     * Sets the modified flag of the end's layout state.
     *
     * @see #isModified()
     */
    public void setModified(boolean modified) {
        ConnectionEnd end = getEnd();
        if (end != null) {
            LayoutState state = end.getLayoutState();
            if (state != null) {
                state.setModified(modified);
            }
        }
    }

    /** {@inheritDoc} */
    public Rectangle2D.Double getBounds() {
        ConnectionEnd end = getEnd();
        if (end != null) {
            LayoutState state = end.getLayoutState();
            if (state != null) {
                Rectangle2D r = state.getBounds();
                return new Rectangle2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight());
            }
        }
        // The fallback has width and height of -1, so java.awt.Rectangle reports it as empty.
        return new Rectangle2D.Double(0, 0, -1, -1);
    }

    /**
     * Gets the minimum size of the end's size provider.
     *
     * @return the minimum size, or an empty size if there is no provider.
     * @see #getSecond()
     */
    public Bounds getFirst() {
        ConnectionEnd end = getEnd();
        if (end != null) {
            MinimumSizeProvider sp = end.getSizeProvider();
            if (sp != null) {
                return sp.getFirst();
            }
        }
        return new Bounds(0.0, 0.0);
    }

    /**
     * Gets the maximum size of the end's size provider.
     *
     * @return the maximum size, or an unbounded size if there is no
     *         provider.
     * @see #getFirst()
     */
    public Bounds getSecond() {
        ConnectionEnd end = getEnd();
        if (end != null) {
            MinimumSizeProvider sp = end.getSizeProvider();
            if (sp != null) {
                return sp.getSecond();
            }
        }
        // The fallback maximum is Double.MAX_VALUE in both directions, so there is no limit.
        return new Bounds(Double.MAX_VALUE, Double.MAX_VALUE);
    }
}
