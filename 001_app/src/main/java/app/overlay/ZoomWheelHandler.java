package app.overlay;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

import app.anim.Timeline;

/**
 * Handles mouse wheel events to change the zoom of a view.
 */
public class ZoomWheelHandler implements MouseWheelListener {
    private boolean invertWheel = false;
    private boolean zoomEnabled = true;
    /**
     * Double.MIN_VALUE is the smallest positive double, so by default the zoom only has to stay
     * above zero. With the maximum at Double.MAX_VALUE, neither limit is practically reached.
     */
    private double minZoom = Double.MIN_VALUE;
    private double maxZoom = Double.MAX_VALUE;
    private boolean animated = false;
    private boolean anchorAtCursor = false;
    private Color overlayColor;

    /**
     * The most recent wheel event. startAnimation and paintZoomIndicator read its source, position
     * and rotation, so it must be set before either of them runs.
     */
    protected MouseWheelEvent lastEvent;

    private ZoomAnimator animator;
    private boolean animating = false;
    private Timeline animation;

    public ZoomWheelHandler() {
        setOverlayColor(new Color(60, 60, 60));
    }

    /**
     * Installs this zoom wheel handler in the given <code>Coordinate</code> view,
     * attaches it to its coordinate canvas.
     *
     * @param view the view that is controlled by this <code>ZoomWheelHandler</code>
     */
    public void attach(final Coordinate view) {
        view.getCanvas().addMouseWheelListener(this);
    }

    /**
     * Uninstalls this zoom wheel handler from the given <code>Coordinate</code> view.
     *
     * @param view the view that is controlled by this <code>ZoomWheelHandler</code>
     */
    public void detach(final Coordinate view) {
        view.getCanvas().removeMouseWheelListener(this);
    }

    /**
     * Sets whether zooming out stops once the view bounds fit into the view size.
     *
     * @param anchorAtCursor <code>true</code> if the zooming should be restricted
     */
    public void setAnchorAtCursor(final boolean anchorAtCursor) {
        this.anchorAtCursor = anchorAtCursor;
    }

    /**
     * Returns whether zooming out stops once the view bounds fit into the view size.
     */
    public boolean isAnchorAtCursor() {
        return anchorAtCursor;
    }

    /**
     * Only EditorPane sources are handled; other sources are ignored. Each event changes the zoom
     * by one 1.25 step, clamps it, then scrolls so that either the centre or the point under the
     * cursor stays in place.
     */
    public void mouseWheelMoved(final MouseWheelEvent evt) {
        lastEvent = evt;

        final Object source = evt.getSource();
        if (source instanceof EditorPane) {
            final EditorPane pane = (EditorPane) source;
            final Coordinate coordinate = (Coordinate) pane.getParent();

            // Model point under the cursor, taken before zooming so it can be found again
            // afterwards.
            final double oldX = pane.toModelX(evt.getX());
            final double oldY = pane.toModelY(evt.getY());

            final double oldZoom = pane.getZoom();
            // Other scroll types leave notches at zero, and the event then does nothing. Only the
            // sign of notches affects the step size; anchoring also tests notches > 0.
            int notches = 0;
            if (evt.getScrollType() == MouseWheelEvent.WHEEL_BLOCK_SCROLL) {
                notches = evt.getWheelRotation();
            }
            if (evt.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
                notches = evt.getUnitsToScroll();
            }
            if (notches != 0) {
                final Point2D center = pane.getCenter();
                double newZoom = scaledZoom(oldZoom, notches);
                // The maximum is applied first and the minimum last, so if the minimum exceeds the
                // maximum, the minimum wins.
                newZoom = Math.min(newZoom, getMaxZoom());
                newZoom = Math.max(newZoom, getMinZoom());
                // When zooming out, this stops the scaled viewport from becoming smaller than the
                // view size less a 10-pixel margin. It uses the zoom at which the viewport just
                // fills that size instead. Example: view 810x610, viewport 400x300 gives 800/400
                // and 600/300, so newZoom is 2.0. This value is not clamped to min/max again.
                if (isAnchorAtCursor()) {
                    final Rectangle viewport = coordinate.getViewBounds().getBounds();
                    final Dimension size = coordinate.getViewSize();
                    final double viewportWidth = viewport.width * newZoom;
                    final double viewportHeight = viewport.height * newZoom;
                    // The floor of 10 keeps the target size positive for very small views.
                    final double sw = Math.max(10, size.width - 10);
                    final double sh = Math.max(10, size.height - 10);
                    if (notches > 0 && sw > viewportWidth && sh > viewportHeight) {
                        newZoom = oldZoom;
                        final double nzx = sw / viewport.width;
                        final double nzy = sh / viewport.height;
                        newZoom = Math.min(nzx, nzy);
                    }
                }
                // Exact comparison: at a limit, the zoom is unchanged and there is no scroll,
                // refresh or animation.
                if (newZoom != oldZoom) {
                    coordinate.setZoom(newZoom);
                    // Centred zooming restores the old centre. Otherwise (Ctrl held or centring
                    // disabled) the centre shifts by how far the cursor's model point moved.
                    if (shouldZoom(evt)) {
                        coordinate.moveTo(center.getX(), center.getY());
                        if (ConnectionEnd.flag) {
                            final double nowX = pane.toModelX(evt.getX());
                            final double nowY = pane.toModelY(evt.getY());
                            final double countX = center.getX() + oldX - nowX;
                            final double countY = center.getY() + oldY - nowY;
                            coordinate.moveTo(countX, countY);
                        }
                    } else {
                        // Example: the cursor point was 100 and is 80 after zooming, with centre
                        // 50. moveTo(70) brings 100 back under the cursor.
                        final double nowX = pane.toModelX(evt.getX());
                        final double nowY = pane.toModelY(evt.getY());
                        final double countX = center.getX() + oldX - nowX;
                        final double countY = center.getY() + oldY - nowY;
                        coordinate.moveTo(countX, countY);
                    }
                    expandBounds(coordinate);
                    coordinate.refresh();
                    if (isAnimated()) {
                        startAnimation(notches, oldZoom, newZoom);
                    }
                }
            }
        }
    }

    /**
     * Computes the scaled zoom factor for the given old zoom factor according
     * to the specified number of mouse wheel unit or block scrolls.
     * <p/>
     * The default implementation divides a positive wheel rotation by
     * <code>1.25</code> and multiplies a negative wheel rotation by the
     * same factor to compute the new zoom factor.
     *
     * @param oldZoom the current zoom factor
     * @param notches the wheel rotation notches
     * @return the new zoom factor
     */
    protected double scaledZoom(double oldZoom, int notches) {
        // Only the sign counts: any positive count divides by 1.25 once (2.0 becomes 1.6), and any
        // negative count multiplies once. invertWheel swaps the two directions.
        if (notches == 0) return oldZoom;
        if (invertWheel) {
            notches *= -1;
        }
        return (notches > 0) ? oldZoom / 1.25 : oldZoom * 1.25;
    }

    /**
     * Sets the view bounds to the visible rectangle with a 20-unit margin on every side. Example:
     * (0,0,400,300) becomes (-20,-20,440,340).
     */
    protected void expandBounds(final Coordinate coordinate) {
        final Rectangle bounds = coordinate.getViewBounds().getBounds();
        coordinate.setViewBounds(bounds.x - 20, bounds.y - 20, bounds.width + 40, bounds.height + 40);
    }

    /**
     * Returns true if the view should keep its center while zooming. By default,
     * this is the case if centered zooming is enabled and the Ctrl key is not pressed.
     */
    protected boolean shouldZoom(final MouseWheelEvent evt) {
        return isZoomEnabled() && (evt.getModifiers() & InputEvent.CTRL_MASK) == 0;
    }

    /**
     * Returns true if zooming via mouse wheel keeps the view center.
     */
    public boolean isZoomEnabled() {
        return zoomEnabled;
    }

    /**
     * Sets whether zooming via mouse wheel keeps the view center.
     *
     * @param enabled true if the view center should be kept
     */
    public void setZoomEnabled(final boolean enabled) {
        zoomEnabled = enabled;
    }

    /**
     * Returns the maximum allowed zoom factor.
     *
     * @see #setMaxZoom(double)
     */
    public double getMaxZoom() {
        return maxZoom;
    }

    /**
     * Sets the maximum zoom factor.
     *
     * @param zoom the maximum zoom factor
     */
    public void setMaxZoom(final double zoom) {
        maxZoom = zoom;
    }

    /**
     * Returns the minimum allowed zoom factor.
     *
     * @see #setMinZoom(double)
     */
    public double getMinZoom() {
        return minZoom;
    }

    /**
     * Sets the minimum zoom factor.
     *
     * @param zoom the minimum zoom factor
     */
    public void setMinZoom(final double zoom) {
        minZoom = zoom;
    }

    public boolean isInvertWheel() {
        return invertWheel;
    }

    public void setInvertWheel(final boolean invertWheel) {
        this.invertWheel = invertWheel;
    }

    /**
     * Does nothing without a last event from an EditorPane. The animator and timeline are created
     * once, bound to the first call's view, and reused after that. A run starts only while no run
     * is in progress. forward is true for a positive first argument.
     */
    void startAnimation(final double zoom, final double originX, final double originY) {
        if (lastEvent == null || !(lastEvent.getSource() instanceof EditorPane)) {
            return;
        }

        final EditorPane pane = (EditorPane) lastEvent.getSource();
        final Coordinate view = (Coordinate) pane.getParent();

        if (animator == null) {
            animator = new ZoomAnimator(this, view, true);
            animation = new Timeline(false);
            animation.addListener(new OwnerStateListener(this));
            animation.setTarget(view);
        }

        if (!animating) {
            animator.forward = zoom > 0;
            animator.startX = lastEvent.getX();
            animator.startY = lastEvent.getY();

            animation.play(animator);
        }
    }

    /**
     * Sets whether an animated indicator is shown after zooming via mouse wheel.
     */
    public void setAnimated(final boolean animated) {
        this.animated = animated;
    }

    /**
     * Returns whether an animated indicator is shown after zooming via mouse wheel.
     *
     * @see #setAnimated(boolean)
     */
    public boolean isAnimated() {
        return animated;
    }

    protected void paintZoomIndicator(final Graphics2D g2, final int x, final int y, final int width, final int height,
                                      final double currentZoom, final MouseWheelEvent startEvent) {
        // Alpha falls as currentZoom grows: 0 gives 255, 0.5 gives 153, 1 gives 51. currentZoom
        // must stay within 0..1.25, or the Color constructor throws IllegalArgumentException.
        final Color color = new Color(getOverlayColor().getRed(), getOverlayColor().getGreen(), getOverlayColor().getBlue(),
                (int) (255 * (1 - 0.8 * currentZoom)));

        g2.setStroke(Strokes.INDICATOR);
        g2.setColor(color);

        // Draws four 15-pixel corner marks: one path at the top left, then mirror images across
        // the box's vertical and horizontal centre lines. The form depends on lastEvent's
        // rotation, not on startEvent. A negative rotation bends the curve through the corner (x,
        // y); otherwise it bends through (x+15, y+15).
        final int ellipseW = 15;
        if (lastEvent.getWheelRotation() < 0) {
            GeneralPath path = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 5);
            path.moveTo(x, y + ellipseW);
            path.curveTo(x, y, x, y, x + ellipseW, y);
            g2.draw(path);
            // Scale by -1, then translate by -2x-width: a point px maps to 2x+width-px, which
            // reflects it across the box's vertical centre line.
            AffineTransform at = AffineTransform.getScaleInstance(-1, 1);
            at.translate(-2 * x - width, 1);
            g2.draw(at.createTransformedShape(path));
            at = AffineTransform.getScaleInstance(1, -1);
            at.translate(1, -2 * y - height);
            g2.draw(at.createTransformedShape(path));
            at = AffineTransform.getScaleInstance(-1, -1);
            at.translate(-2 * x - width, -2 * y - height);
            g2.draw(at.createTransformedShape(path));
            if (!ConnectionEnd.flag) {
                return;
            }
        }
        GeneralPath path = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 5);
        path.moveTo(x, y + ellipseW);
        path.curveTo(x + ellipseW, y + ellipseW, x + ellipseW, y + ellipseW, x + ellipseW, y);
        g2.draw(path);
        AffineTransform at = AffineTransform.getScaleInstance(-1, 1);
        at.translate(-2 * x - width, 1);
        g2.draw(at.createTransformedShape(path));
        at = AffineTransform.getScaleInstance(1, -1);
        at.translate(1, -2 * y - height);
        g2.draw(at.createTransformedShape(path));
        at = AffineTransform.getScaleInstance(-1, -1);
        at.translate(-2 * x - width, -2 * y - height);
        g2.draw(at.createTransformedShape(path));
    }

    /**
     * Sets the color of the animated zoom indicator.
     *
     * @param color the overlay color
     */
    public void setOverlayColor(final Color color) {
        overlayColor = color;
    }

    /**
     * Returns the color of the animated zoom indicator.
     *
     * @see #setOverlayColor(Color)
     */
    public Color getOverlayColor() {
        return overlayColor;
    }

    /**
     * Package-level setters that write private state and return the value they wrote.
     */
    static boolean setAnimating(final ZoomWheelHandler handler, final boolean animating) {
        handler.animating = animating;
        return animating;
    }

    static ZoomAnimator setAnimator(final ZoomWheelHandler handler, final ZoomAnimator animator) {
        handler.animator = animator;
        return animator;
    }
}
