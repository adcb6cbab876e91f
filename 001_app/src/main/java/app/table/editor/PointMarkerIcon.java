package app.table.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;

import javax.swing.Icon;

import app.geom.Distance;
import app.graph.Node;
import app.overlay.AnchorLocator;
import app.overlay.Bend;
import app.overlay.ConnectorBase;
import app.overlay.EditableValue;
import app.overlay.NodeEdgeIterator;
import app.overlay.ViewRenderHints;

/**
 * Icon painting a connector between two nodes, optionally with markers on
 * its bends.
 */
public class PointMarkerIcon
        implements Icon {

    //
    // Implementation.
    //

    /**
     * Shape to be used.
     */
    private ConnectorBase shape;

    /**
     * Whether the bend markers are painted.
     *
     * @see PointMarkerIcon#isVisible()
     */
    private boolean visible;

    /**
     * The current icon width.
     */
    private final int iconWidth;

    /**
     * The current icon height.
     */
    private final int iconHeight;

    //
    // Constructor.
    //

    /**
     * Creates an icon of the given dimensions painting a copy of the
     * supplied connector.
     *
     * @param layout line layout replicated using the rendered shape.
     */
    public PointMarkerIcon(
            ConnectorBase layout,
            int iconWidth,
            int iconHeight
    ) {
        this.iconWidth = iconWidth;
        this.iconHeight = iconHeight;

        this.visible = true;
        // Built during construction, so the anchor methods below run before subclass constructors
        // complete.
        buildGeometry(layout.asConnector());
    }

    //
    // Access methods.
    //

    public boolean isVisible() {
        // Controls only the bend markers; the connector itself is always painted.
        return visible;
    }

    public void setVisible(boolean enable) {
        this.visible = enable;
    }

    //
    // Editor icon creation.
    //

    private void buildGeometry(ConnectorBase layout) {

        EditableValue i = new EditableValue();
        Node s = i.addNode();
        Node t = i.addNode();

        ConnectorBase edge = i.addConnector(i.connect(s, t, layout));
        shape = edge;
        shape.setStart(new AnchorLocator(0.0, 0.0));
        shape.setEnd(new AnchorLocator(0.0, 0.0));
        shape.updateGeometry();

        // For a 40×20 icon: bottom anchor (20, 16), top anchor (20, 4).
        Distance P1 = bottomAnchor(shape, iconWidth, iconHeight);
        Distance P2 = topAnchor(shape, iconWidth, iconHeight);

        // Both translations apply, so the shape moves by their sum: (40, 20) for a 40×20 icon.
        shape.translate(P1.getX(), P1.getY());
        shape.translate(P2.getX(), P2.getY());

        i.boxOf(s).setSize(1.0, 1.0);
        i.boxOf(s).setMovable(false);
        // Fixed 1×1 end boxes are placed 3 pixels inside the left and right edges. For a 40×20
        // icon they sit at (3, 16) and (37, 4).
        i.boxOf(s).setPosition(3.0, P1.getY());
        i.boxOf(t).setSize(1.0, 1.0);
        i.boxOf(t).setMovable(false);
        i.boxOf(t).setPosition(iconWidth - 3, P2.getY());

    }    // END buildGeometry()

    /**
     * Returns the location of the lower point of this icon (current
     * implementation: 80%).
     */
    protected Distance bottomAnchor(
            ConnectorBase shape,
            int iconWidth,
            int iconHeight
    ) {
        // Overridable, but called from the constructor, so an override must not depend on subclass
        // fields. The default ignores shape.
        return new Distance(iconWidth * .5, iconHeight * .8);
    }    // END bottomAnchor()

    /**
     * Returns the location of the upper point of this icon (current
     * implementation: 20%).
     */
    protected Distance topAnchor(
            ConnectorBase shape,
            int iconWidth,
            int iconHeight
    ) {
        return new Distance(iconWidth * .5, iconHeight * .2);
    }    // END topAnchor()

    //
    // Icon-Interface.
    //

    /**
     * Returns the current icon height.
     *
     * @return the drawable height of this icon
     */
    public int getIconHeight() {
        return iconHeight;
    }

    /**
     * Returns the current icon width.
     *
     * @return the drawable width of this icon
     */
    public int getIconWidth() {
        return iconWidth;
    }

    /**
     * Paints the shape associated with this icon
     */
    public void paintIcon(
            Component c,
            Graphics g,
            int x,
            int y
    ) {
        // Clone graphics API.
        Graphics2D g2 = (Graphics2D) g.create();

        // Enable hinting for smooth rendering.
        g2.setRenderingHint(
                RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON
        );
        g2.setRenderingHint(
                RenderingHints.KEY_FRACTIONALMETRICS,
                RenderingHints.VALUE_FRACTIONALMETRICS_ON
        );
        // The graphics copy from g.create() keeps these hints and the translation away from the
        // caller's Graphics.
        g2.setRenderingHint(
                ViewRenderHints.HINT_KEY,
                ViewRenderHints.HINT_VALUE
        );

        // Translate origin to match the supplied x/y values.
        g2.translate(x, y);

        // Render shape  to the target.
        paintShape(shape, g2);

        // Now release API.
        g2.dispose();
    }    // END paintIcon()

    /**
     * Render the supplied shape together with its bend markers.
     */
    protected void paintShape(ConnectorBase shape, Graphics2D g2) {
        // prepare runs before any painting. Markers are drawn first, so the connector line is
        // painted over them.
        shape.prepare();
        paintPoints(shape, g2);
        shape.paint(g2);
    }    // END paintShape()

    /**
     * Render all bends of a connector as small circles.
     */
    private void paintPoints(ConnectorBase geometry, Graphics2D g2) {
        int dbg = Flags.debugLevel;
        
        // Paint detail when markers are visible only.
        if (isVisible()
                && geometry.getBendCount() > 0) {

            // Work variables.
            NodeEdgeIterator iter = geometry.bendIterator();
            // The iterator is advanced only after the current bend has been drawn.
            Bend p = null;
            Ellipse2D.Double shape = new Ellipse2D.Double();

            // Advance along the path.
            for (; iter.hasNext(); ) {

                // Cache current control point.
                p = iter.current();

                // Initialize marker bounds.
                shape.setFrame(
                        p.getX() - 3.0,
                        p.getY() - 3.0,
                        6.0, 6.0
                );

                // Fill the marker.
                g2.setColor( Color.green );
                // Each marker is a 6×6 circle centered on its bend. A bend at (20, 10) gives the
                // frame (17, 7, 6, 6).
                g2.fill( shape );

                // Paint an outline around the marker.
                g2.setColor( Color.darkGray );
                g2.draw( shape );

                // Advance.
                iter.advance();
                if( dbg != 0 ){
                    return;
                }
            }    // END for

        }    // END if

    }    // END paintPoints()

}    // END class PointMarkerIcon
