/*
 * Base for connector animations. Each setProgress call passes the progress value to the geometry
 * callback and then writes both port values and the start and end coordinates into the matrix of
 * the current state node. The end point is read through a ScaleWrapper built around this
 * animation. reset detaches the state from the undo hook when one is set, releases it from the
 * store, clears it, and then runs the base reset.
 */
package app.overlay;

import app.config.DoubleCallback;
import app.config.Point2;
import app.config.ValueSource;

abstract class AbstractConnectorAnimation extends Animation {

    final DoubleCallback geometry;
    final Listener undoHook;
    final ExtendedPaintable host;
    final ValueSource startPort;
    final ValueSource endPort;
    final Point2 startPoint;
    final Point2 endPoint;
    final EditableValue owner2;
    TransformedNode state;
    boolean active;
    Coordinate view;

    AbstractConnectorAnimation(ExtendedPaintable host, EditableValue store, ValueSource startPort,
            ValueSource endPort, Point2 startPoint, Point2 endPoint, DoubleCallback geometry,
            Session owner, long duration, Listener undoHook, Coordinate view) {
        super(owner, duration);
        this.host = host;
        this.owner2 = store;
        this.startPort = startPort;
        this.endPort = endPort;
        this.startPoint = startPoint;
        this.endPoint = new ScaleWrapper(this, endPoint);
        this.geometry = geometry;
        this.undoHook = undoHook;
        this.active = true;
        this.view = view;
    }

    /**
     * Copies the ports and the start and end points into the state's matrix.
     */
    void saveState(TransformedNode state) {
        TransformedNode.matrixOf(state)[0] = this.startPort.get();
        TransformedNode.matrixOf(state)[1] = this.endPort.get();
        TransformedNode.matrixOf(state)[2] = this.startPoint.getX();
        TransformedNode.matrixOf(state)[3] = this.startPoint.getY();
        TransformedNode.matrixOf(state)[4] = this.endPoint.getX();
        TransformedNode.matrixOf(state)[5] = this.endPoint.getY();
    }

    public void setProgress(double position) {
        this.geometry.accept(position);
        this.saveState(this.state);
    }

    public void reset() {
        if (this.undoHook != null) {
            this.undoHook.detach(this.state);
        }
        // The state is cleared only after the hook and the store have both received it.
        this.owner2.release(this.state);
        this.state = null;
        super.reset();
    }
}
