package app.layout;

import java.awt.geom.Rectangle2D;

import app.geom.DoubleInsets;
import app.graph.Node;
import app.overlay.ChangeNotifier;
import app.overlay.ConnectionEnd;
import app.overlay.Coordinate;
import app.overlay.Envelope;
import app.overlay.Geometry;
import app.overlay.Mouse2DEvent;
import app.overlay.NodeHandleProvider;

/**
 * Base of the mouse-input editors of a table node. The view's editing mode asks it for an editor
 * of the table node under the mouse (getHandle); it takes a press (propagate, canStartDrag) and
 * then handles it (dispatch, dragSelection).
 */
public abstract class SegmentMath extends ChangeNotifier implements NodeHandleProvider {
    Coordinate view;
    ClusterShape shape;

    /** This editor for a table node, none for another node. */
    public Geometry getHandle(ConnectionEnd node, Coordinate view, double x, double y, Envelope hit) {
        if (!(node instanceof ClusterShape)) {
            return null;
        }
        this.view = view;
        this.shape = (ClusterShape) node;
        return this;
    }

    public abstract boolean canStartDrag(Mouse2DEvent event);

    public abstract void dragSelection(Mouse2DEvent event);

    public boolean propagate(Mouse2DEvent event) {
        return canStartDrag(event);
    }

    public void dispatch(Mouse2DEvent event) {
        dragSelection(event);
    }

    /** A press of the first button. */
    boolean acceptsEvent(Mouse2DEvent event) {
        return event.getId() == Mouse2DEvent.MOUSE_PRESSED && event.getButton() == 1;
    }

    /** The node hit, or the node of the label hit. */
    static Node targetNode(Envelope info) {
        if (info.isNodeHit()) {
            return info.getNode();
        }
        return info.isNodeLabelHit() ? info.getNodeLabel().getHost().getNode() : null;
    }

    /** The base keeps no selection of its own. */
    void clearSelection() {
    }

    void finishDrag() {
        clearSelection();
        deactivate();
    }

    /**
     * Inside the column; when columns are movable only in its header band (its top inset), so
     * that a drag in its body moves what it holds, and a column without one offers no handle.
     */
    static boolean isNodeHit(ClusterShape shape, NodeGeometryModel column, double x, double y, boolean movable) {
        Rectangle2D box = column.getBounds();
        DoubleInsets insets = column.getInsets();
        return box.contains(x, y) && (!movable || y < box.getY() + insets.top);
    }

    /** Inside the row; when rows are movable only in its header band (its left inset). */
    static boolean isGroupHit(ClusterShape shape, GroupNode row, double x, double y, boolean movable) {
        Rectangle2D box = row.getBounds();
        DoubleInsets insets = row.getInsets();
        return box.contains(x, y) && (!movable || x < box.getX() + insets.left);
    }
}
