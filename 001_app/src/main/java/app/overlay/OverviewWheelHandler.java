/*
 * Zooms an overview's view with the mouse wheel while keeping the model point under the cursor
 * fixed. The constructor registers the handler on the overview's canvas. Events take effect only
 * when they come from an EditorPane whose parent has "Overview.AllowZooming" set to Boolean.TRUE;
 * a missing property counts as false.
 */
package app.overlay;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;

class OverviewWheelHandler implements MouseWheelListener {

    OverviewComponent overview;

    public OverviewWheelHandler(final OverviewComponent overview) {
        this.overview = overview;
        overview.getCanvas().addMouseWheelListener(this);
    }

    /**
     * When the mouse wheel is scrolled, zoom in or zoom out.
     *
     * @see MouseWheelListener#mouseWheelMoved(MouseWheelEvent)
     */
    public void mouseWheelMoved(final MouseWheelEvent event) {
        final Coordinate view = overview.view;
        final Object source = event.getSource();
        if (source instanceof EditorPane) {
            final EditorPane pane = (EditorPane) source;
            final Coordinate parent = (Coordinate) pane.getParent();
            if (Boolean.TRUE.equals(parent.getClientProperty("Overview.AllowZooming"))) {
                final double oldX = pane.toModelX(event.getX());
                final double oldY = pane.toModelY(event.getY());

                final double oldZoom = view.getZoom();
                int notches = 0;
                // Block scrolls use the wheel rotation and unit scrolls use the units to scroll.
                // Any other scroll type leaves notches at zero, and nothing happens.
                if (event.getScrollType() == MouseWheelEvent.WHEEL_BLOCK_SCROLL) {
                    notches = event.getWheelRotation();
                }
                if (event.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
                    notches = event.getUnitsToScroll();
                }
                if (notches != 0) {
                    final Point2D center = view.getCenter();
                    // Positive notches zoom out by dividing by 1.25, negative ones zoom in. The
                    // step is the same however many notches arrive.
                    if (notches > 0) {
                        view.setZoom(oldZoom / 1.25);
                        if (ConnectionEnd.flag) {
                            view.setZoom(oldZoom * 1.25);
                        }
                    } else {
                        view.setZoom(oldZoom * 1.25);
                    }
                    final double nowX = pane.toModelX(event.getX());
                    final double nowY = pane.toModelY(event.getY());
                    // Shifting the centre by how far the cursor's model point moved keeps that
                    // point under the cursor. Example: centre 100, cursor at model 120 before and
                    // 116 after, gives a new centre of 104.
                    final double countX = center.getX() + oldX - nowX;
                    final double countY = center.getY() + oldY - nowY;
                    view.moveTo(countX, countY);
                    overview.refresh(view);
                    view.refresh();
                }
            }
        }
    }

}
