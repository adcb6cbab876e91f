package app.layout.tree;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import app.geom.Distance;
import app.graph.Arc;
import app.graph.Node;
import app.layout2.LayoutUtil;

/**
 * Places a node's children by packing one rectangle per child subtree with LayoutUtil.arrange,
 * then sets the node above and to the left of the packed area and routes each edge with two bend
 * points. Mirrored, the rows run from left to right and the children are reached from above;
 * otherwise the packing is transposed and the children are reached from the left.
 */
public class SimpleTreeNodePlacer extends AbstractTableAssigner implements OrderedSource {

    public static final byte ALIGN_LEFT = 1;
    public static final byte ALIGN_BOTTOM = 4;
    public static final byte ALIGN_RIGHT = 3;
    public static final byte ALIGN_TOP = 2;

    private boolean mirrored = false;
    private double horizontalGap = 40.0;
    private double verticalGap = 40.0;
    private double scale = 1.0;
    private byte fillStyle = ALIGN_LEFT;

    public SimpleTreeNodePlacer() {
    }

    public SimpleTreeNodePlacer(boolean mirrored, double scale, byte fillStyle, double horizontalGap, double verticalGap) {
        this.mirrored = mirrored;
        setHorizontalGap(horizontalGap);
        setVerticalGap(verticalGap);
        setScale(scale);
        setFillStyle(fillStyle);
    }

    /**
     * The result depends only on mirrored, never on the node: 0 when mirrored, 3 otherwise.
     */
    protected byte computeByte(Node node) {
        return (this.mirrored ? (byte) 0 : (byte) 3);
    }

    /**
     * Leaves keep their own placement. Inner nodes get their children's subtrees packed into rows
     * (columns when not mirrored) of about the scale's aspect ratio, the node itself above and left
     * of the packed area; each arc runs from the node to the leading side of its child's row and
     * along it to the child. A node with an incoming arc then leads its connector to the side its
     * parent reaches it from.
     */
    protected NodePlacement computeEntry(Node node, byte side) {
        // Each packed rectangle carries a full gap, so half of it lies on each side; with the
        // default 40 that is 20.
        double gapX2 = horizontalGap * 0.5;
        double gapY2 = verticalGap * 0.5;
        NodePlacement primary = getPrimary(node);
        if (node.getOutDegree() > 0) {
            Rectangle2D.Double[] rects = new Rectangle2D.Double[node.getOutDegree()];
            Rectangle2D nodeArea = new Rectangle2D.Double();
            int ct = 0;

            // One rectangle per child subtree; width and height are swapped when not mirrored
            for (Arc arc = node.getFirstOut(); arc != null; arc = arc.nextOut()) {
                NodePlacement secondary = getSecondary(arc.getTarget());
                Rectangle2D bounds = secondary.getBounds();
                if (mirrored) {
                    // A 100 x 50 child box with both gaps at 40 becomes a 140 x 90 rectangle.
                    rects[ct++] = new Rectangle2D.Double(0.0, 0.0, bounds.getWidth() + horizontalGap, bounds.getHeight() + verticalGap);
                } else {
                    // Width and height are swapped here, so packing runs in transposed axes
                    // and x and y are read back swapped below.
                    rects[ct++] = new Rectangle2D.Double(0.0, 0.0, bounds.getHeight() + verticalGap, bounds.getWidth() + horizontalGap);
                }
            }
            // Scale is inverted when the rectangles are transposed. setScale rejects zero, which
            // keeps this division defined.
            LayoutUtil.arrange(rects, nodeArea, mirrored ? scale : 1.0 / scale, fillStyle);
            // The node's bottom-right corner ends half a gap above and to the left of the packed
            // area's origin.
            if (mirrored) {
                primary.move(nodeArea.getX() - primary.getWidth() - gapX2 - primary.getMinX(), nodeArea.getY() - primary.getHeight() - gapY2 - primary.getMinY());
            } else {
                primary.move(nodeArea.getY() - primary.getWidth() - gapX2 - primary.getMinX(), nodeArea.getX() - primary.getHeight() - gapY2 - primary.getMinY());
            }

            // Both loops walk the arcs in the same order, so restarting at 0 pairs each arc
            // with the rectangle built for it.
            ct = 0;

            for (Arc arc = node.getFirstOut(); arc != null; arc = arc.nextOut()) {
                NodePlacement secondary = getSecondary(arc.getTarget());
                Rectangle2D.Double area = rects[ct++];
                if (mirrored) {
                    secondary.move(area.x - secondary.getMinX() + gapX2, area.y - secondary.getMinY() + gapY2);
                } else {
                    secondary.move(area.y - secondary.getMinX() + gapX2, area.x - secondary.getMinY() + gapY2);
                }
                List points = new ArrayList();
                Distance source = graph.computeSourceAnchor(arc);
                if (mirrored) {
                    // The edge bends on the rectangle's leading edge: first under the source
                    // anchor, then in line with the child's connector.
                    points.add(new Distance(source.getX(), area.y));
                    points.add(new Distance(secondary.getConnectorX(), area.y));
                } else {
                    points.add(new Distance(area.y, source.getY()));
                    points.add(new Distance(area.y, secondary.getConnectorY()));
                }
                secondary.routeIn(arc, points);
                primary.mergeWith(secondary);
            }
        }
        // Nodes without an incoming arc keep the packed position.
        if (node.getInDegree() > 0 && side >= 0)
            DefaultPlacer.leadTo(primary, graph, node, side, mirrored ? gapY2 : gapX2);
        return primary;
    }

    public boolean isMirrored() {
        return mirrored;
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public double getVerticalGap() {
        return verticalGap;
    }

    /**
     * Zero is allowed; only negative gaps are rejected.
     */
    public void setVerticalGap(double gap) {
        try {
            if (gap < 0.0) {
                throw new IllegalArgumentException();
            }

            verticalGap = gap;
        } catch (IllegalArgumentException e) {
            throw e;
        }
    }

    public double getHorizontalGap() {
        return horizontalGap;
    }

    public void setHorizontalGap(double gap) {
        try {
            if (gap < 0.0) {
                throw new IllegalArgumentException();
            }

            horizontalGap = gap;
        } catch (IllegalArgumentException e) {
            throw e;
        }
    }

    public double getScale() {
        return scale;
    }

    /**
     * Scale must be strictly positive, because its reciprocal is used when not mirrored.
     */
    public void setScale(double scale) {
        try {
            if (scale <= 0.0) {
                throw new IllegalArgumentException();
            }

            this.scale = scale;
        } catch (IllegalArgumentException e) {
            throw e;
        }
    }

    public byte getFillStyle() {
        return fillStyle;
    }

    /**
     * Only the four ALIGN constants are accepted; any other value throws with the value in the
     * message.
     */
    public void setFillStyle(byte style) {
        try {
            switch (style) {
                case ALIGN_LEFT:
                case ALIGN_BOTTOM:
                case ALIGN_RIGHT:
                case ALIGN_TOP:
                    fillStyle = style;
                    if (LayoutFlags.debugFlag == 0) {
                        return;
                    }
                    break;
                default:
                    break;
            }

            throw new IllegalArgumentException("Unknown fill style: " + style);
        } catch (IllegalArgumentException e) {
            throw e;
        }
    }

    @Override
    public Comparator comparator() {
        return new DirectionalOrderComparator(!isMirrored());
    }
}
