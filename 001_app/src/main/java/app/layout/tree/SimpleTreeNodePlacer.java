package app.layout.tree;

import java.awt.geom.Rectangle2D;
import java.util.Comparator;

import app.geom.Distance;
import app.graph.Arc;
import app.graph.Node;
import app.layout2.LayoutUtil;
import app.layout2.Polyline;

/**
 * Places a node's children by packing one rectangle per child subtree with LayoutUtil.arrange,
 * then sets the node above and to the left of the packed area and routes each edge with two bend
 * points.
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
        try {
            return (this.mirrored ? (byte) 0 : (byte) 3);
        } catch (IllegalArgumentException e) {
            throw e;
        }
    }

    /**
     * Leaves return their primary layout as is. Inner nodes get their children packed first, and
     * nodes with an incoming arc are then aligned to that arc's target anchor.
     */
    protected NodeLayout computeEntry(Node node, byte side) {
        int debugFlag = LayoutFlags.DebugFlag;
        // Each packed rectangle carries a full gap, so half of it lies on each side; with the
        // default 40 that is 20.
        double gapX2 = horizontalGap * 0.5;
        double gapY2 = verticalGap * 0.5;
        graph.nodeBoxOf(node);
        NodeLayout primary = null;
        int inDegree;

        placement:
        {
            boolean leaf = node.getOutDegree() == 0;
            if (leaf) {
                primary = getPrimary(node);
            }
            if (!leaf || debugFlag != 0) {
                Object ignore = null;
                primary = getPrimary(node);
                primary.getBounds();
                Rectangle2D.Double[] rects = new Rectangle2D.Double[node.getOutDegree()];
                Rectangle2D nodeArea = new Rectangle2D.Double();
                int ct = 0;

                // One rectangle per child subtree; width and height are swapped when not mirrored
                for (Arc arc = node.getFirstOut(); arc != null; arc = arc.getPrevSource()) {
                    NodeLayout secondary = getSecondary(arc.getTarget());
                    graph.edgePointsOf(arc).clear();
                    Rectangle2D bounds = secondary.getBounds();

                    if (debugFlag != 0) {
                        break;
                    }
                    if (mirrored) {
                        // A 100 x 50 child box with both gaps at 40 becomes a 140 x 90 rectangle.
                        rects[ct++] = new Rectangle2D.Double(0.0, 0.0, bounds.getWidth() + horizontalGap, bounds.getHeight() + verticalGap);
                    } else {
                        // Width and height are swapped here, so packing runs in transposed axes
                        // and x and y are read back swapped below.
                        rects[ct++] = new Rectangle2D.Double(0.0, 0.0, bounds.getHeight() + verticalGap, bounds.getWidth() + horizontalGap);
                    }
                }
                if (mirrored) {
                    LayoutUtil.arrange(rects, nodeArea, scale, fillStyle);
                }
                if (!mirrored || debugFlag != 0) {
                    // Scale is inverted because the rectangles are transposed. setScale rejects
                    // zero, which keeps this division defined.
                    LayoutUtil.arrange(rects, nodeArea, 1.0 / scale, fillStyle);
                }
                if (mirrored) {
                    // The node's bottom-right corner ends half a gap above and to the left of the
                    // packed area's origin.
                    primary.setLocation(nodeArea.getX() - primary.getWidth() - gapX2, nodeArea.getY() - primary.getHeight() - gapY2);
                }
                if (!mirrored || debugFlag != 0) {
                    primary.setLocation(nodeArea.getY() - primary.getWidth() - gapX2, nodeArea.getX() - primary.getHeight() - gapY2);
                }

                // Both loops walk the arcs in the same order, so restarting at 0 pairs each arc
                // with the rectangle built for it.
                ct = 0;

                for (Arc arc = node.getFirstOut(); arc != null; arc = arc.getPrevSource()) {
                    NodeLayout secondary = getSecondary(arc.getTarget());
                    Rectangle2D.Double area = rects[ct++];
                    if (debugFlag != 0) {
                        inDegree = mirrored ? 1 : 0;
                        break placement;
                    }
                    if (mirrored) {
                        secondary.setLocation(area.x - secondary.getX() + gapX2, area.y - secondary.getY() + gapY2);
                    } else {
                        secondary.setLocation(area.y - secondary.getX() + gapX2, area.x - secondary.getY() + gapY2);
                    }
                    Polyline points = graph.edgePointsOf(arc);
                    // The route starts empty, so only the two bends added below remain.
                    points.clear();

                    if (mirrored) {
                        // The edge bends on the rectangle's leading edge: first under the source
                        // anchor, then in line with the child's center.
                        points.addPoint(graph.computeSourceAnchor(arc).primary, area.y);
                        points.addPoint(secondary.getCenterX(), area.y);
                    } else {
                        points.addPoint(area.y, graph.computeSourceAnchor(arc).secondary);
                        points.addPoint(area.y, secondary.getCenterY());
                    }
                    secondary.setPolyline(points);
                    secondary.attachTo(graph, arc);
                    primary.addChild(secondary);
                }
            }
            inDegree = node.getInDegree();
        }
        // Nodes without an incoming arc keep the packed position. Side 1 aligns x with the first
        // in-arc's target anchor, side 2 aligns y, and other sides change nothing.
        if (inDegree > 0) {
            Distance targetAnchor = graph.computeTargetAnchor(node.getFirstIn());
            switch (side) {
                case 1:
                    primary.moveTo(targetAnchor.primary, primary.getY() - gapY2);
                    primary.finishPlacement();
                    if (debugFlag == 0) {
                        return primary;
                    }
                    // fall through
                case 2:
                    primary.moveTo(primary.getX() - gapX2, targetAnchor.secondary);
                    primary.finishPlacement();
                    return primary;
                default:
                    return primary;
            }
        }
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
                    if (LayoutFlags.DebugFlag == 0) {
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
