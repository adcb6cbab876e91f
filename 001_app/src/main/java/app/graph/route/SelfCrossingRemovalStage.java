/*
 * Runs after the core layouter and reworks the routed path of every arc that is not marked in the
 * ignored-edges map. For each such arc it calls tryStraightenEdge repeatedly. Each call trims the
 * points that lie inside the end nodes, shortens the first and last segments by descriptor lengths
 * and node spacing, sweeps the segment pieces for a crossing pair, and cuts out the loop between
 * them. If the router reports a chain of length 1 for the arc, one local crossing between a
 * vertical and a horizontal segment is then removed from its bend list. Descriptors and ignored
 * edges are read from graph data maps under the two keys declared here.
 */
package app.graph.route;

import app.geom.Distance;
import app.geom.Interval;
import app.geom.ListSorter;
import app.geom.PathCursor;
import app.geom.Rect;
import app.geom.RouteQuery;
import app.geom.SweepInput;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.EdgeList;
import app.layout2.DelegatingLayouter;
import app.layout2.LayoutGraph;
import app.layout2.Spacing;

class SelfCrossingRemovalStage extends DelegatingLayouter {

    /**
     * Data map key under which each arc may have a NodeBox giving its minimal first and last
     * segment lengths.
     */
    public static final Object LAYOUT_DESCRIPTOR_DPKEY = "y.layout.router.polyline.SelfCrossingRemovalStage.LAYOUT_DESCRIPTOR_DPKEY";
    /**
     * Data map key for arcs that this stage leaves untouched.
     */
    public static final Object IGNORED_EDGES_DPKEY = "y.layout.router.polyline.SelfCrossingRemovalStage.IGNORED_EDGES_DPKEY";
    private final ChainData router;

    SelfCrossingRemovalStage(ChainData router) {
        this.router = router;
    }

    public boolean canLayout(LayoutGraph graph) {
        // Without a core layouter any graph is accepted.
        return this.getCoreLayouter() != null ? this.getCoreLayouter()
                .canLayout(graph) : true;
    }

    public void doLayout(LayoutGraph graph) {
        boolean flagSet = LayoutStage.flag;
        // The core layouter runs first, so the cleanup below works on its routes.
        if (this.getCoreLayouter() != null) {
            this.getCoreLayouter().doLayout(graph);
        }

        Attributes ignoredEdges = graph.getDataMap(IGNORED_EDGES_DPKEY);
        ArcIterator edges = graph.getArcIterator();
        while (edges.hasNext()) {
            Arc edge = edges.getNode();
            if (ignoredEdges == null || !ignoredEdges.getBool(edge)) {
                // repeat until no further change is reported
                while (this.tryStraightenEdge(edge, graph)) {
                }
                // Only arcs whose chain from the router has length 1 also get the local crossing
                // removal.
                if (this.router.getChain(edge).getLength() == 1) {
                    this.removeSelfCrossing(edge, graph);
                }
            }
            // The iterator advances only after processing, so getNode above refers to the current
            // arc.
            edges.next();
            if (flagSet) {
                break;
            }
        }
    }

    /**
     * Slides a window of four consecutive bend points, which forms three segments, and tests
     * whether the first and third segments cross as a vertical and a horizontal segment. At the
     * first crossing found, the two middle points are replaced by the crossing point and the
     * method returns. With fewer than four points the loop does not run.
     */
    private void removeSelfCrossing(Arc edge, LayoutGraph graph) {
        boolean flagSet = LayoutStage.flag;
        Distance[] coords = (Distance[]) graph.getEdgeRoute(edge).getPoints().toArray(new Distance[0]);

        for (int i = 0; i <= coords.length - 4; ++i) {
            SweepInput seg1 = new SweepInput(coords[i], coords[i + 1]);
            SweepInput seg2 = new SweepInput(coords[i + 2], coords[i + 3]);
            // When neither segment is vertical, or neither is horizontal, one of the two is null
            // and this window is skipped.
            SweepInput vertical = AbstractLabeling.isVertical(seg1) ? seg1 : (AbstractLabeling.isVertical(seg2) ? seg2 : null);
            SweepInput horizontal = AbstractLabeling.isHorizontal(seg1) ? seg1 : (AbstractLabeling.isHorizontal(seg2) ? seg2 : null);
            if (vertical != null && horizontal != null) {
                double minY = Math.min(vertical.getFirst().y, vertical.getSecond().y);
                double maxY = Math.max(vertical.getFirst().y, vertical.getSecond().y);
                double verticalX = vertical.getFirst().x;
                double minX = Math.min(horizontal.getFirst().x, horizontal.getSecond().x);
                double maxX = Math.max(horizontal.getFirst().x, horizontal.getSecond().x);
                double horizontalY = horizontal.getFirst().y;
                // All tests are strict, so the crossing must lie inside both segments and not at
                // an end; e.g. a vertical segment at x 5 from y 0 to 10 and a horizontal one at y
                // 4 from x 0 to 8 cross at (5, 4).
                if (minY < horizontalY && maxY > horizontalY && minX < verticalX && maxX > verticalX) {
                    // replace the two inner points by the crossing point
                    EdgeList edgePoints = new EdgeList();

                    // Keeps points up to coords[i], then the crossing, then coords[i+3] onward, so
                    // coords[i+1] and coords[i+2] are dropped.
                    for (int ep = 0; ep <= i; ++ep) {
                        edgePoints.add(coords[ep]);
                        if (flagSet) {
                            break;
                        }
                    }

                    edgePoints.add(new Distance(verticalX, horizontalY));

                    for (int ep2 = i + 3; ep2 < coords.length; ++ep2) {
                        edgePoints.add(coords[ep2]);
                        if (flagSet) {
                            return;
                        }
                    }

                    // Only the first crossing found is removed in a call.
                    graph.setEdgePointList(edge, edgePoints);
                    return;
                }
            }

            if (flagSet) {
                break;
            }
        }
    }

    /**
     * Makes at most one cut on the arc's path and returns what MaxIntersectionFinder.isAmbiguous
     * reports, which doLayout uses to decide whether to call again. It returns false early when
     * the path has fewer than five points or the trimmed path is too short.
     */
    private boolean tryStraightenEdge(Arc edge, LayoutGraph graph) {
        boolean flagSet = LayoutStage.flag;
        Object[] arr = graph.getEdgeFullPoints(edge).toArray();
        // The full point list includes both end points, so fewer than five points means at most
        // three segments and nothing is done.
        if (arr.length < 5) {
            return false;
        }
        int beg = 0;
        // beg and end will end up bracketing the points that lie outside the end nodes.
        int end = arr.length - 1;
        Distance newSource = null;
        Distance newTarget = null;
        Distance lastInsideSource = null;
        Rect sourceBounds = graph.getNodeBounds(edge.getSource());
        Distance srcTopLeft = sourceBounds.getLocation();
        Distance srcTopRight = new Distance(sourceBounds.getX() + sourceBounds.getWidth(), sourceBounds.getY());
        Distance srcBottomLeft = new Distance(sourceBounds.getX(), sourceBounds.getY() + sourceBounds.getHeight());
        Distance srcBottomRight = new Distance(sourceBounds.getX() + sourceBounds.getWidth(), sourceBounds.getY() + sourceBounds.getHeight());

        // skip the points inside the source node and find where the path leaves it
        while (beg < arr.length) {
            Distance p = (Distance) arr[beg];
            // Points strictly inside the source box are skipped, and the last of them is kept to
            // form the exit segment.
            if (containsPoint(sourceBounds, p.getX(), p.getY())) {
                lastInsideSource = p;
                ++beg;
                continue;
            }
            // The exit point is where the segment from the last inside point to the first outside
            // point crosses a side of the node box; with no inside point, findCrossingPoint
            // returns null.
            Distance crossing = this.findCrossingPoint(lastInsideSource, p,
                    srcTopLeft, srcTopRight, srcBottomLeft, srcBottomRight);
            // The crossing is used only if it lies more than 1e-6 from p, so a path that already
            // leaves the node at p gets no extra point.
            if (crossing != null && p.distanceTo(crossing) > 1.0E-6D) {
                newSource = crossing;
            }
            break;
        }

        Rect targetBounds = graph.getNodeBounds(edge.getTarget());
        Distance tgtTopLeft = targetBounds.getLocation();
        Distance tgtTopRight = new Distance(targetBounds.getX() + targetBounds.getWidth(), targetBounds.getY());
        Distance tgtBottomLeft = new Distance(targetBounds.getX(), targetBounds.getY() + targetBounds.getHeight());
        Distance tgtBottomRight = new Distance(targetBounds.getX() + targetBounds.getWidth(), targetBounds.getY() + targetBounds.getHeight());
        Distance lastInsideTarget = null;

        // the same from the end for the target node
        while (end >= beg) {
            Distance p = (Distance) arr[end];
            if (containsPoint(targetBounds, p.getX(), p.getY())) {
                lastInsideTarget = p;
                --end;
                continue;
            }
            Distance crossing = this.findCrossingPoint(lastInsideTarget, p,
                    tgtTopLeft, tgtTopRight, tgtBottomLeft, tgtBottomRight);
            if (crossing != null && p.distanceTo(crossing) > 1.0E-6D) {
                newTarget = crossing;
            }
            break;
        }

        // The working path is the exit point, the points from beg to end, and the entry point,
        // each end point only where one was found.
        EdgeList newCoords = new EdgeList();
        if (newSource != null) {
            newCoords.add(newSource);
        }
        int index = beg;
        while (true) {
            if (index <= end) {
                newCoords.add(arr[index]);
                ++index;
                if (flagSet) {
                    break;
                }
                continue;
            }
            if (newTarget != null) {
                newCoords.add(newTarget);
            }
            break;
        }

        RouteQuery path = new RouteQuery(newCoords);
        // Compared below against the 1-based segment index to recognise the final segment; when it
        // is under 4, the arc is left as it is.
        int lastSegment = path.size() - 1;
        if (lastSegment < 4) {
            return false;
        }

        Attributes descriptors = graph.getDataMap(LAYOUT_DESCRIPTOR_DPKEY);
        // Without a descriptor map, or without an entry for this arc, the first and last segments
        // go into the sweep whole.
        NodeBox descriptor = descriptors == null ? null : (NodeBox) descriptors.get(edge);
        EdgeList pieces = new EdgeList();
        // Segment indices start at 1 and tag every piece, so the pair chosen by the finder can be
        // mapped back to path points.
        int segmentIndex = 1;
        PathCursor cursor = path.getCursor();
        while (cursor.hasNext()) {
            SweepInput segment = cursor.getCurrent();
            piece:
            {
                if (segmentIndex == 1 && descriptor != null) {
                    // shorten the first segment by the start offset and the source spacing
                    double shift = descriptor.getMinimalFirstSegmentLength();
                    Spacing spacing = Spacing.of(graph, edge.getSource());
                    sourceSide:
                    {
                        if (segment.getDy() > 1.0E-6D) {
                            shift += spacing.top;
                            if (!flagSet) {
                                break sourceSide;
                            }
                        }
                        if (segment.getDy() < -1.0E-6D) {
                            shift += spacing.bottom;
                            if (!flagSet) {
                                break sourceSide;
                            }
                        }
                        if (segment.getDx() > 1.0E-6D) {
                            shift += spacing.left;
                            if (flagSet) {
                                shift += spacing.right;
                            }
                        } else {
                            shift += spacing.right;
                        }
                    }
                    // When the shift is not shorter than the segment, no piece is added, so this
                    // segment takes no part in the crossing search.
                    if (!(shift < segment.length())) {
                        break piece;
                    }
                    // A zero shift keeps the segment whole.
                    if (shift == 0.0D) {
                        pieces.add(new SegmentPiece(segment, segmentIndex));
                        if (!flagSet) {
                            break piece;
                        }
                    }
                    // Otherwise the start moves along the segment direction by the shift; e.g. a
                    // segment from (0, 0) to (0, 50) with shift 10 becomes a piece from (0, 10) to
                    // (0, 50).
                    Interval direction = segment.getDirection();
                    direction.normalize();
                    direction.setLength(shift);
                    Distance shifted = Interval.offset(segment.getFirst(), direction);
                    pieces.add(new SegmentPiece(shifted, segment.getSecond(), segmentIndex));
                    if (!flagSet) {
                        break piece;
                    }
                }
                if (segmentIndex == lastSegment && descriptor != null) {
                    // shorten the last segment by the end offset and the target spacing
                    double shift = descriptor.getMinimalLastSegmentLength();
                    Spacing spacing = Spacing.of(graph, edge.getTarget());
                    targetSide:
                    {
                        if (segment.getDy() > 1.0E-6D) {
                            shift += spacing.bottom;
                            if (!flagSet) {
                                break targetSide;
                            }
                        }
                        if (segment.getDy() < -1.0E-6D) {
                            shift += spacing.top;
                            if (!flagSet) {
                                break targetSide;
                            }
                        }
                        if (segment.getDx() > 1.0E-6D) {
                            shift += spacing.right;
                            if (flagSet) {
                                shift += spacing.left;
                            }
                        } else {
                            shift += spacing.left;
                        }
                    }
                    if (!(shift < segment.length())) {
                        break piece;
                    }
                    if (shift == 0.0D) {
                        pieces.add(new SegmentPiece(segment, segmentIndex));
                        if (!flagSet) {
                            break piece;
                        }
                    }
                    // The direction runs from the second point back to the first, so the end is
                    // pulled back toward the start.
                    Interval direction = new Interval(segment.getSecond(), segment.getFirst());
                    direction.normalize();
                    direction.setLength(shift);
                    Distance shifted = Interval.offset(segment.getSecond(), direction);
                    pieces.add(new SegmentPiece(segment.getFirst(), shifted, segmentIndex));
                    if (!flagSet) {
                        break piece;
                    }
                }
                // Middle segments, and end segments without a descriptor, are added unchanged.
                pieces.add(new SegmentPiece(segment, segmentIndex));
            }
            ++segmentIndex;
            cursor.next();
            if (flagSet) {
                break;
            }
        }

        // The sweep passes all pieces to the finder, whose best candidate is the pair of crossing
        // pieces used for the cut.
        MaxIntersectionFinder finder = new MaxIntersectionFinder();
        ListSorter.sweep(pieces, finder);
        SegmentPiecePair best = MaxIntersectionFinder.getBestCandidate(finder);
        if (best != null) {
            // cut out the loop between the two crossing segments
            Distance[] pathPoints = (Distance[]) path.getPoints().toArray(new Distance[0]);
            EdgeList newPoints = new EdgeList();
            int i = 0;
            rebuild:
            while (true) {
                // The points inside the source node that were trimmed earlier are restored at the
                // front, from the original array.
                if (i < beg) {
                    newPoints.add(arr[i]);
                    ++i;
                    if (!flagSet) {
                        continue;
                    }
                } else {
                    // i restarts at 0 to walk the points of the trimmed path.
                    i = 0;
                }
                int resume;
                while (true) {
                    if (i < best.minIndex()) {
                        resume = i;
                        if (flagSet) {
                            break;
                        }
                        // Path point 0 is left out when it is the added exit point, so the
                        // restored inside points connect directly.
                        if (resume != 0 || newSource == null || !newSource.equals(pathPoints[i])) {
                            newPoints.add(pathPoints[i]);
                        }
                        ++i;
                        if (!flagSet) {
                            continue;
                        }
                    }
                    // The crossing point replaces everything between the two crossing segments;
                    // e.g. indices 2 and 5 keep points 0 and 1, add the crossing, then continue at
                    // point 5.
                    newPoints.add(best.metric);
                    resume = best.maxIndex();
                    break;
                }
                int k = resume;
                int base;
                int step;
                while (true) {
                    if (k < pathPoints.length) {
                        base = k;
                        step = pathPoints.length - 1;
                        if (flagSet) {
                            break;
                        }
                        // The final path point is left out when it is the added entry point.
                        if (base != step || newTarget == null || !newTarget.equals(pathPoints[k])) {
                            newPoints.add(pathPoints[k]);
                        }
                        ++k;
                        if (!flagSet) {
                            continue;
                        }
                    }
                    base = end;
                    step = 1;
                    break;
                }
                // Starts right after end, so the points inside the target node that were trimmed
                // earlier are appended from the original array.
                int rest = base + step;
                while (rest < arr.length) {
                    newPoints.add(arr[rest]);
                    ++rest;
                    if (flagSet) {
                        break rebuild;
                    }
                }
                graph.setEdgePointList(edge, newPoints);
                break;
            }
        }
        // Returned even when no pair was found, and doLayout keeps calling while it is true.
        return MaxIntersectionFinder.isAmbiguous(finder);
    }

    /**
     * Border points count as outside; e.g. for x 0 and width 10, x 0 and x 10 are outside and x 5
     * is inside.
     */
    private static boolean containsPoint(Rect rect, double x, double y) {
        return x > rect.getX() && x - rect.getX() < rect.getWidth() && y > rect.getY() && y
                - rect.getY() < rect.getHeight();
    }

    /**
     * Tests the segment against the top, right, bottom and left sides of the box in that order and
     * returns the first intersection, or null when either point is null.
     */
    private Distance findCrossingPoint(Distance first,
            Distance last,
            Distance topLeft,
            Distance topRight,
            Distance bottomLeft,
            Distance bottomRight) {
        if (first != null && last != null) {
            Distance crossing = intersectSegments(first, last, topLeft, topRight);
            if (crossing == null) {
                crossing = intersectSegments(first, last, topRight, bottomRight);
            }

            if (crossing == null) {
                crossing = intersectSegments(first, last, bottomRight, bottomLeft);
            }

            if (crossing == null) {
                crossing = intersectSegments(first, last, bottomLeft, topLeft);
            }

            return crossing;
        } else {
            return null;
        }
    }

    private static Distance intersectSegments(Distance a1,
            Distance a2,
            Distance b1,
            Distance b2) {
        return SweepInput.intersect(new SweepInput(a1, a2), new SweepInput(b1, b2));
    }
}
