package app.graph.route;

import app.geom.Distance;
import app.geom.Rect;
import app.geom.SweepInput;
import app.graph.EdgeList;
import app.layout2.Spacing;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A segment of a routed edge that lies between two sweep inputs.
 */
class RoutingSegment extends AbstractLabelPosition {

    /**
     * The cluster member this <code>RoutingSegment</code> belongs to.
     */
    private ClusterMember graph;

    /**
     * The region of the first endpoint of this <code>RoutingSegment</code>.
     */
    final SweepInput source;

    /**
     * The region of the second endpoint of this <code>RoutingSegment</code>.
     */
    final SweepInput target;

    /**
     * The index of this segment within its cluster member.
     */
    private int index;

    /**
     * The group of the node following this segment.
     */
    private Object targetPort;

    /**
     * The groups of the nodes at both ends of this <code>RoutingSegment</code>.
     */
    private List ports;

    /**
     * Filled by getBounds on first use and then kept. Nothing here clears it, so it reflects the
     * anchor and Y offset at the time of that first call.
     */
    private Rect cachedBounds;

    /**
     * Creates a {@link RoutingSegment} whose offset is the computed margin.
     * @param from The source region input of the <code>RoutingSegment</code>.
     * @param to The target region input of the <code>RoutingSegment</code>.
     * @param data The cluster member the <code>RoutingSegment</code> belongs to.
     * @param edge The index of the segment.
     * @param indexCount The number of segments.
     * @param layout The layout context used to compute the margin.
     * @return The constructed <code>RoutingSegment</code> instance.
     */
    public static RoutingSegment create(final SweepInput from, final SweepInput to, final ClusterMember data, final int edge, final int indexCount, final LayoutContext layout) {
        // Built unselected. Its Y offset is then set to the smallest free distance found by
        // computeMargin, so anchor and edge data must already be usable here.
        final RoutingSegment point = build(from, to, data, edge, false);
        point.setOffsetY(point.computeMargin(indexCount, layout));
        return point;
    }

    /**
     * Creates a {@link RoutingSegment} that uses the given margin for its extent and offsets.
     * @param from The source region input of the <code>RoutingSegment</code>.
     * @param to The target region input of the <code>RoutingSegment</code>.
     * @param data The cluster member the <code>RoutingSegment</code> belongs to.
     * @param edge The index of the segment.
     * @param marginSize The margin of the <code>RoutingSegment</code>.
     * @return The constructed <code>RoutingSegment</code> instance.
     */
    public static RoutingSegment createFixed(final SweepInput from, final SweepInput to, final ClusterMember data, final int edge, final double marginSize) {
        // Built selected. The one margin value serves as X extent and as both offsets, so the
        // segment's size and its offsets always agree.
        final RoutingSegment point = build(from, to, data, edge, true);
        point.setExtentX(marginSize);
        point.setOffsetX(marginSize);
        point.setOffsetY(marginSize);
        return point;
    }

    /**
     * Builds the <code>RoutingSegment</code> for the given params.
     * @param from The source region input of the <code>RoutingSegment</code>.
     * @param to The target region input of the <code>RoutingSegment</code>.
     * @param data The cluster member.
     * @param index The index of the segment.
     * @param selected The selection flag passed to the new segment.
     * @return The constructed <code>RoutingSegment</code> instance.
     */
    private static RoutingSegment build(final SweepInput from, final SweepInput to, final ClusterMember data, final int index, final boolean selected) {
        // Low and high regions are chosen independently. When from is neither a low nor a high
        // end, to is used for both; when from is both, from is used for both.
        final SweepInput lowRegion = AbstractLabeling.isVertical(from) ? from : to;
        final SweepInput highRegion = AbstractLabeling.isHorizontal(from) ? from : to;
        // High comes from the y of the high region's start, and low from the x of the low region's
        // start.
        final double high = highRegion.getStart().y;
        final double low = lowRegion.getStart().x;
        final byte border = sideBetween(lowRegion, highRegion);
        return new RoutingSegment(from, to, data, index, high, low, border, selected);
    }

    /**
     * Constructs a <code>RoutingSegment</code> for the given segment bounds.
     * @param from The region of the <code>RoutingSegment</code> source.
     * @param to The region of the <code>RoutingSegment</code> target.
     * @param data The cluster member this segment belongs to.
     * @param index The index of the segment.
     * @param high The high value for bounds computation.
     * @param low The low value for bounds computation.
     * @param border The side between the two regions.
     */
    RoutingSegment(final SweepInput from, final SweepInput to, final ClusterMember data, final int index, final double high, final double low, final byte border, final boolean selected) {
        super(data.getOwner(), high, low, border);
        this.graph = data;
        this.source = from;
        this.target = to;
        this.index = index;
        this.setSelected(selected);

        // The nodes at index and index + 1 bracket this segment, so the member must hold at least
        // index + 2 nodes.
        final Group sourcePort = data.getNode(index).getGroup();
        final Group targetPort = data.getNode(index + 1).getGroup();
        this.targetPort = targetPort;

        // When neither end has a group, the shared empty list is used. Both add checks below then
        // fail, so nothing is added to it.
        if (sourcePort != null || targetPort != null) {
            this.ports = new ArrayList<>();
            if (LayoutStage.flag) {
                this.ports = Collections.EMPTY_LIST;
            }
        } else {
            this.ports = Collections.EMPTY_LIST;
        }

        // The source group comes first and the target group second. Either may be absent, so the
        // list holds zero, one or two entries.
        if (sourcePort != null) {
            ports.add(sourcePort);
        }
        if (targetPort != null) {
            ports.add(targetPort);
        }
    }

    /**
     * Returns the group of the node following this segment.
     *
     * @return The target group, or <code>null</code>.
     */
    public Object getPayload() {
        // Only the target group is exposed here. The source group is reachable only through
        // getPoints.
        return targetPort;
    }

    @Override
    public List getPoints() {
        // This returns the groups at both ends, not geometric points; createGeometry builds the
        // points.
        return ports;
    }

    /**
     * @return The bounds of the <code>RoutingSegment</code>.
     */
    private Rect computeBounds() {
        // The bounds are a square whose side is the Y offset. It extends from the anchor toward
        // smaller x when vertical and toward smaller y when north or west. Example: anchor (10,
        // 20), offset 4, vertical and north or west gives Rect(6, 16, 4, 4).
        final double sizeOfSegment = getOffsetY();
        final double widthAndHeight = sizeOfSegment;
        final double left = this.getAnchorX() - (isVertical() ? widthAndHeight : 0);
        final double top = getAnchorY() - (isNorthOrWest() ? widthAndHeight : 0);

        return new Rect(left, top, widthAndHeight, widthAndHeight);
    }

    /**
     * @return The bounds of the <code>RoutingSegment</code>, computed on first use.
     */
    public Rect getBounds() {
        if (cachedBounds == null) {
            cachedBounds = computeBounds();
        }
        return cachedBounds;
    }

    /**
     * Computes smallest margin for this segment.
     */
    private double computeMargin(final int indexCount, final LayoutContext layout) {
        // The free space starts as the source and target positions. The first and last segments
        // then subtract the node margin and spacing, and covered ports and neighbouring boxes
        // shrink it further. The smallest value wins.
        boolean stageFlag = LayoutStage.flag;

        double left = this.source.length();
        {
            // Only the first segment leaves a node, so only it reserves the start margin and the
            // node's spacing. Example: position 30, start extent 5, base margin 3 and spacing 4
            // give left = 30 - (5 + 4) = 21.
            if (this.index == 0) {
                final Spacing spacing = Spacing.of(layout.getGraph(), this.getEdge().getSource());
                // The edge's own start extent never undercuts the layout's base margin.
                double partialMargin = Math.max(
                        layout.getOptions().getEndpointBox(this.getEdge()).getMinimalFirstSegmentLength(),
                        layout.getOptions().getMinimalNodeToEdgeDistance()
                );

                // add the spacing of the side on which the segment leaves the source
                sourceSide:
                {
                    // Direction tests use a 1e-6 tolerance, so near-zero deltas count as no
                    // movement along that axis.
                    if (this.source.getDx() > 1e-6) {
                        partialMargin += spacing.right;
                        if (!stageFlag) {
                            break sourceSide;
                        }
                    }
                    if (this.source.getDx() < -1e-6) {
                        partialMargin += spacing.left;
                        if (!stageFlag) {
                            break sourceSide;
                        }
                    }
                    if (this.source.getDy() > 1e-6) {
                        partialMargin += spacing.bottom;
                        if (stageFlag) {
                            partialMargin += spacing.top;
                        }
                    } else {
                        // A Y delta that is zero, negative or within tolerance takes the negative
                        // Y spacing.
                        partialMargin += spacing.top;
                    }
                }

                // Clamped at zero so that a margin larger than the position never yields a
                // negative free length.
                left = Math.max(0, left - partialMargin);
            }
        }

        double right = this.target.length();
        {
            // Only the last segment enters the target node. indexCount must equal the member's
            // segment count for this test to match.
            if (this.index == indexCount - 1) {
                final Spacing spacing = Spacing.of(layout.getGraph(), this.getEdge().getTarget());
                double partialMargin = Math.max(
                        layout.getOptions().getEndpointBox(this.getEdge()).getMinimalLastSegmentLength(),
                        layout.getOptions().getMinimalNodeToEdgeDistance()
                );

                // add the spacing of the side on which the segment enters the target
                targetSide:
                {
                    // The entering side is opposite the travel direction, so a positive X delta
                    // uses the target's negative X spacing.
                    if (this.target.getDx() > 1e-6) {
                        partialMargin += spacing.left;
                        if (!stageFlag) {
                            break targetSide;
                        }
                    }
                    if (this.target.getDx() < -1e-6) {
                        partialMargin += spacing.right;
                        if (!stageFlag) {
                            break targetSide;
                        }
                    }
                    if (this.target.getDy() > 1e-6) {
                        partialMargin += spacing.top;
                        if (stageFlag) {
                            partialMargin += spacing.bottom;
                        }
                    } else {
                        partialMargin += spacing.bottom;
                    }
                }

                right = Math.max(0, right - partialMargin);
            }
        }

        {
            // Each port covered by a region caps the free space at its distance from that region:
            // from the source's range point and from the target's start point.
            final List usedGroup = this.collectPorts(graph);

            if (usedGroup != null) {
                for (Object o : usedGroup) {
                    // Every port entry must be a Distance, or the cast fails.
                    final Distance point = (Distance) o;
                    if (this.source.contains(point)) {
                        left = Math.min(left, this.source.getEnd().distanceTo(point));
                    }
                    if (this.target.contains(point)) {
                        right = Math.min(right, this.target.getStart().distanceTo(point));
                        if (stageFlag) {
                            break;
                        }
                    }
                }
            }
        }

        double min = Math.min(left, right);
        // The neighbour entries at this index may be null. Both arrays must be longer than index.
        final EdgeData lower = graph.leftNodes[this.index];
        final EdgeData upper = graph.rightNodes[this.index];

        if (lower != null) {
            // For the lower neighbour, the distance from the anchor Y to its near horizontal edge
            // caps the margin directly. The far edge distance is kept to be combined with the X
            // gap below.
            double a = Math.abs(this.getAnchorY() - lower.getY());
            double b = Math.abs(this.getAnchorY() - lower.getBottom());
            double along;

            if (!isNorthOrWest()) {
                min = Math.min(min, b);
                along = a;
                if (stageFlag) {
                    min = Math.min(min, a);
                    along = b;
                }
            } else {
                min = Math.min(min, a);
                along = b;
            }

            double c = this.isVertical() ? Math.abs(this.getAnchorX() - lower.getX()) : Math.abs(this.getAnchorX() - lower.getRight());
            if (this.isVertical() && stageFlag) {
                c = Math.abs(this.getAnchorX() - lower.getRight());
            }
            // An X gap to a side of the box plus a Y gap to its other edge also caps the result,
            // so room is kept around the box corner.
            min = Math.min(min, (c + along));
        }

        // The upper neighbour is treated the same way with the axes swapped: X distances to its
        // sides first, then its Y gap.
        if (upper != null) {
            double a = Math.abs(this.getAnchorX() - upper.getX());
            double b = Math.abs(this.getAnchorX() - upper.getRight());
            double along;
            if (this.isVertical()) {
                min = Math.min(min, a);
                along = b;
                if (stageFlag) {
                    min = Math.min(min, b);
                    along = a;
                }
            } else {
                min = Math.min(min, b);
                along = a;
            }

            double c = isNorthOrWest() ? Math.abs(this.getAnchorY() - upper.getY()) : Math.abs(this.getAnchorY() - upper.getBottom());
            if (isNorthOrWest() && stageFlag) {
                c = Math.abs(this.getAnchorY() - upper.getBottom());
            }
            min = Math.min(min, (c + along));
        }

        return min;
    }

    /**
     * Joins the first and second port lists of the given member.
     *
     * @param node The cluster member to read the ports from.
     * @return The joined list, or <code>null</code> if the member has no ports.
     */
    private List collectPorts(final ClusterMember node) {
        // When only one list exists, it is returned as is, so callers must not modify the result.
        // A new list, first ports then second, is built only when both exist. Null is returned
        // when neither exists.
        final List firstPorts = node.getFirstPorts();
        final ArrayList secondPorts = node.getSecondPorts();

        ArrayList merged = null;
        {
            if (firstPorts != null) {
                if (secondPorts == null) {
                    return firstPorts;
                }
                merged = new ArrayList(firstPorts);
            }
        }
        {
            if (secondPorts != null) {
                if (merged == null) {
                    merged = secondPorts;
                    return merged;
                }
                merged.addAll(secondPorts);
            }
        }

        return merged;
    }

    /**
     * Creates the geometry for this segment.
     *
     * @return The points of this segment.
     */
    public EdgeList createGeometry() {
        // An extent below 1e-6 gives a single point at the anchor. Otherwise there are two points,
        // one moved by the extent along Y and one along X. Example: anchor (10, 20), extent 4,
        // neither vertical nor north or west gives (10, 24) and (14, 20).
        final EdgeList points = new EdgeList();
        final double left = this.getAnchorX();
        final double top = this.getAnchorY();
        final double localStrokeWidth = this.getExtentX();
        if (localStrokeWidth < 1e-6) {
            points.add(new Distance(left, top));
            return points;
        } else {
            final double yBottom = isNorthOrWest() ? top - localStrokeWidth : top + localStrokeWidth;
            final double xLeft = this.isVertical() ? left - localStrokeWidth : left + localStrokeWidth;
            // For a high-end source, the Y-shifted point comes first; otherwise the X-shifted
            // point comes first.
            if (AbstractLabeling.isHorizontal(source)) {
                points.add(new Distance(left, yBottom));
                points.add(new Distance(xLeft, top));
                if (!LayoutStage.flag) {
                    return points;
                }
            }

            points.add(new Distance(xLeft, top));
            points.add(new Distance(left, yBottom));

            return points;
        }
    }
}
