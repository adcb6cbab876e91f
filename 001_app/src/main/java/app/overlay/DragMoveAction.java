/*
 * Action listener that, each time it fires, pans the owner's autoscroller view by the stored
 * delta. It then replays the stored press as a synthetic event on the view's component, so drag
 * handling continues while the view moves.
 */
package app.overlay;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

final class DragMoveAction implements ActionListener {
    MouseEvent pressedEvent;
    int deltaX;
    int deltaY;
    private final AutoscrollHandler owner;

    DragMoveAction(AutoscrollHandler owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        MouseEvent me = null;
        if (this.owner.autoscroller != null) {
            Point2D viewCenter = this.owner.autoscroller.getCenter();
            double zoom = this.owner.autoscroller.getZoom();
            // The delta is divided by three times the zoom: with deltaX 30 at zoom 2 the center
            // moves 5 units.
            this.owner.autoscroller.setCenter(viewCenter.getX() + (((double) this.deltaX) / (3.0d * zoom)), viewCenter.getY() + (((double) this.deltaY) / (3.0d * zoom)));
            this.owner.autoscroller.updateView();
            if (this.pressedEvent != null) {
                // falls back to the MouseEvent constructor without a button argument when the newer one is unavailable
                if (!AutoscrollHandler.isEnabled()) {
                    try {
                        // Reuses the pressed event's modifiers, position, click count and button,
                        // with the current event's timestamp.
                        me = new MouseEvent(this.owner.autoscroller.getComponent(), 506, e.getWhen(), this.pressedEvent.getModifiers(), this.pressedEvent.getX(), this.pressedEvent.getY(), this.pressedEvent.getClickCount(), this.pressedEvent.isPopupTrigger(), this.pressedEvent.getButton());
                    } catch (LinkageError e2) {
                        AutoscrollHandler.setEnabled(true);
                    }
                }
                // Reached after a LinkageError sets the shared flag, or when it was already set,
                // so me is never null when dispatched.
                if (AutoscrollHandler.isEnabled()) {
                    me = new MouseEvent(this.owner.autoscroller.getComponent(), 506, 0, this.pressedEvent.getModifiers(), this.pressedEvent.getX(), this.pressedEvent.getY(), this.pressedEvent.getClickCount(), this.pressedEvent.isPopupTrigger());
                }
                this.owner.autoscroller.getComponent().dispatchEvent(me);
            }
        }
    }
}
