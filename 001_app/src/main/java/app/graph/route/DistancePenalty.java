package app.graph.route;

import app.layout2.Router;
import app.geom.Distance;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The distance penalty for edge routing.
 * <p>
 * The penalty is the distance between the span of the current route
 * element and the span of the next attachment, scaled by the length of
 * the current step and a scale factor.
 * <p>
 * For the lower bound of the heuristic we use the minimum distance of
 * the current span to any of the candidate attachment points.
 */
class DistancePenalty extends LayoutStage {
    /** The candidate attachment points for calculating the distances. */
    private ArrayList candidates;

    /** Optional model that adjusts attachment values. */
    private Bounds penaltyModel;

    /** Additional penalty of the current edge, set in penalizeEdge. */
    private double accumulatedPenalty;

    /** The factor to scale the distance penalties. */
    private double scaleFactor;

    // overrides LayoutStage
    protected void clearState() {
        // Drops the per-layout state; candidates stays null until initialize runs again, so
        // computeHeuristic must not be called in between.
        super.clearState();
        candidates = null;
        penaltyModel = null;
    }

    // overrides LayoutStage
    protected void setContext(LayoutContext c) {
        super.setContext(c);
        // The model may be null; every use below checks for null before calling it.
        penaltyModel = c.getOptions().getGrid();
        candidates = new ArrayList();
    }

    // overrides LayoutStage
    protected void prepare(EdgeStep step) {
        super.prepare(step);
        // Read once per step; computeCost and computeHeuristic both multiply by it after dividing
        // by the step length.
        scaleFactor = step.getCurrentNode().getPenaltySettings().getScale();
        // Refills the shared list in place, so candidates from the previous step are cleared
        // first.
        collectCandidates(step, candidates);
    }

    /**
     * Collects the candidate attachment points for the given step.
     * @param step the current step
     * @param list a list of candidate attachment points to fill
     */
    static void collectCandidates(EdgeStep step, ArrayList list) {
        // Read once so the loop sees a single value for the whole collection.
        final boolean halted = LayoutStage.flag;
        // collect attachment points:
        NodeBox box = step.getCurrentNode();
        double spacing = box.getMinimalNodeCornerDistance();
        // margins are only needed with positive spacing
        boolean margins = box.getPenaltySettings().getSpacing() > 0.0
                && spacing > 0.0;
        EdgeData data = step.getEdgeSegment();
        EdgeRouteRequest data2 = step.getRequest();

        // The list is reused across steps, so stale entries must go before filling.
        list.clear();

        PathTable table = data2.getRouteOwner();
        List points = (table == null) ? null : table.getCandidates(false);
        boolean missing = (points == null || points.isEmpty());

        if (!missing) { // we have segments to look at
            Iterator it = points.iterator();
            while (it.hasNext()) {
                Router p = (Router) it.next();
                int type = p.getSide();
                if (halted) break;

                // A slot of kind 255 throws away everything collected so far, which leads to the
                // four-side fallback below.
                if (type == 255) {
                    // discard the collected candidates and stop
                    list.clear();
                    if (!halted) break;
                }

                Side s = sideOf(p);
                CandidatePoint pointData = data.getSidePoint(s);

                // A point slot adds a zero-width candidate at the coordinate along the side's
                // axis: y for forward sides, x otherwise.
                if (p.hasPosition()) {
                    // a point slot contributes its exact position
                    Distance point = table.lookupPoint(p, false);
                    double pen = pointData.isVertical()
                            ? point.getY() : point.getX();
                    list.add(new CandidatePoint(pen, pen,
                            pointData.getLocation(), pointData.isVertical()));
                    // Skips the span entry so a point slot adds exactly one candidate.
                    if (!halted) continue;
                }

                list.add(extendSpan(pointData, margins, spacing));
                if (halted) break;
            }
        }
        // Also true when every segment was discarded by a kind-255 slot, so the list is never left
        // empty on return.
        missing = list.isEmpty();
        if (missing) {
            // no candidates found: use all four sides
            CandidatePoint pointData;
            pointData = data.getSidePoint(Side.LEFT);
            CandidatePoint bottom = data.getSidePoint(Side.BOTTOM);
            CandidatePoint right = data.getSidePoint(Side.RIGHT);
            CandidatePoint top = data.getSidePoint(Side.TOP);
            // The fallback always adds four candidates in the order left, bottom, top, right.
            list.add(extendSpan(pointData, margins, spacing));
            list.add(extendSpan(bottom, margins, spacing));
            list.add(extendSpan(top, margins, spacing));
            list.add(extendSpan(right, margins, spacing));
        }
    }

    /**
     * Returns a node side matching the flag of the given slot.
     * @param slot the slot to check
     * @return the side associated with the slot, or null
     */
    private static Side sideOf(Router slot) {
        // Flags are tested in this fixed order, so a slot with several flags takes the first
        // match; 16 to 128 map onto the same four sides again.
        if (slot.hasSide(1))
            return Side.LEFT;
        if (slot.hasSide(4))
            return Side.TOP;
        if (slot.hasSide(8))
            return Side.RIGHT;
        if (slot.hasSide(2))
            return Side.BOTTOM;
        if (slot.hasSide(16))
            return Side.BOTTOM;
        if (slot.hasSide(32))
            return Side.LEFT;
        if (slot.hasSide(64))
            return Side.TOP;
        if (slot.hasSide(128))
            return Side.RIGHT;
        return null;
    }

    /**
     * Shrinks an interval by a margin at both ends.
     * @param p the point to shrink
     * @param extend true if the endpoints should be pulled in
     * @param spacing the margin at the endpoints
     * @return the shrunk point data, or the given one
     */
    private static CandidatePoint extendSpan(CandidatePoint p,
                                             boolean extend, double spacing) {
        // Shrinks only if both margins fit; for example, width 10 with spacing 3 gives
        // low+3..high-3, while width 6 with spacing 3 is returned unchanged.
        if (extend && p.getLength() > 2 * spacing) {
            return new CandidatePoint(p.getStart() + spacing,
                    p.getEnd() - spacing, p.getLocation(),
                    p.isVertical());
        }
        return p;
    }

    /**
     * Penalizes the given edge elements.
     * @param node the current route element
     * @param data the related edge data
     * @param points an array of attachment points
     * @param segments an array of route records
     * @param penalties the distance penalties to fill
     * @param bendPenalties the bend penalties associated with the records
     */
    void applyPenalties(RouteNode node, EdgeData data,
                      CandidatePoint[] points, EdgeSegment[] segments, double[] penalties,
                      double[] bendPenalties) {
        // Elements without an edge get no distance penalty and skip the base penalization.
        if (node.getBox() == null) {
            reportPenalty("distance penalty", 0.0, false);
            return;
        }

        // reset penalties
        accumulatedPenalty = 0.0;

        // for segments of type 3, penalize the span on the start side twice
        if ((penaltyModel != null) && (segments[0].getKind() == 3)) {
            CandidatePoint next = sideSpan(node.getBox(),
                    points[0].isVertical());

            // Only sides covered by the model add to the penalty; the factor 2 counts the start
            // span twice.
            if (penaltyModel.fits(next)) {
                accumulatedPenalty += 2 * penaltyModel
                        .distanceToGrid(points[0].getLocation(), next);
            }
        }

        super.applyPenalties(node, data, points, segments, penalties, bendPenalties);
    }

    // overrides LayoutStage
    protected double computePenaltyAt(RouteNode node, EdgeData data,
                                 CandidatePoint p, EdgeSegment segment, double value) {
        double dist = accumulatedPenalty;
        CandidatePoint last = currentSpan(node);
        if (last != null) {
            // Aligns p with the last span first, so the distance is measured to the attachment the
            // route would really use.
            dist = dist + last.distance(orientSpan(p, last));
        }
        // Normalised by step length and then scaled; for example, distance 20, length 4 and scale
        // 0.5 give 2.5.
        dist = dist / getLayout().getLength() * scaleFactor;
        reportDebug("distance penalty", dist, false);
        return dist;
    }

    /**
     * Returns the attachment aligned with the last element.
     * @param p the given attachment point
     * @param last the last edge element
     * @return the aligned attachment
     */
    private CandidatePoint orientSpan(CandidatePoint p,
                                      CandidatePoint last) {
        if (p.isVertical() == last.isVertical())
            return mergeSpans(last, p);
        return shiftSpan(last, p);
    }


    // overrides LayoutStage
    protected double computeCost(RouteNode node) {
        final boolean halted = LayoutStage.flag;
        double min = 0;
        // With no candidates the lower bound stays 0, which never overestimates.
        if (!candidates.isEmpty()) {
            min = Double.MAX_VALUE;
            CandidatePoint last = currentSpan(node);
            Iterator it = candidates.iterator();
            // brute force minimum:
            while (it.hasNext()) {
                CandidatePoint next = (CandidatePoint) it.next();
                // Assumes currentSpan returns non-null here, since a default span is used when
                // nothing can be inferred.
                double dist = last.distance(next);
                if (halted) break;

                if (dist < min) {
                    min = dist;
                    if (halted) break;
                }
            }
        }
        // return the scaled min distance
        double scaled = min / getLayout().getLength() * scaleFactor;
        // The recorded value is unscaled while the returned one is scaled by scaleFactor.
        reportDebug("HEUR distance penalty",
                min / getLayout().getLength(),
                true);
        return scaled;
    }

    /**
     * Aligns the given attachment with the last element when both have
     * the same direction.
     * @param last the last edge element (point or interval)
     * @param p the given attachment point
     * @return the aligned attachment
     */
    private CandidatePoint mergeSpans(CandidatePoint last,
                                      CandidatePoint p) {
        double anchor = p.getLocation();
        boolean type = p.isVertical();

        // A zero-width last span keeps the route straight: its position is clamped into p.
        if (last.getLength() == 0.0) {
            // choose the same attachment
            double value = p.getRange().clamp(last.getStart());
            if (penaltyModel != null && penaltyModel.fits(p)) {
                value = penaltyModel.nearestGridValue(value, p);
            }
            return new CandidatePoint(value, value, anchor, type);
        }

        Interval intersection = Interval.intersection(last.getRange(),
                p.getRange());
        if (intersection == null) {
            // Disjoint spans pick the end of last nearer to p before clamping; if last lies above
            // p its low end is used, otherwise its high end.
            double anch = (last.getStart() > p.getEnd())
                    ? last.getStart() : last.getEnd();
            double value = p.getRange().clamp(anch);
            if (penaltyModel != null && penaltyModel.fits(p)) {
                value = penaltyModel.nearestGridValue(value, p);
            }
            return new CandidatePoint(value, value, anchor, type);
        } else if (penaltyModel == null) {
            return new CandidatePoint(intersection, anchor, type);
        }

        Interval clipped;
        // The model may narrow the intersection to the opposite orientation; a null result falls
        // through to the single-point choices.
        if ((clipped = penaltyModel.snapRange(intersection, !type)) != null) {
            return new CandidatePoint(clipped, anchor, type);
        }

        if (penaltyModel.fits(p)) {
            double value;
            value = penaltyModel.nearestGridValue(last.getStart(), p);
            return new CandidatePoint(value, value, anchor, type);
        }

        return new CandidatePoint(intersection, anchor, type);
    }

    /**
     * Moves the anchor of the last element into the interval of the
     * given attachment.
     * @param last the last edge element (point or interval)
     * @param p the given attachment point
     * @return the shifted attachment
     */
    private CandidatePoint shiftSpan(CandidatePoint last,
                                     CandidatePoint p) {
        // Differing orientations pin the result to one point: last's anchor clamped into p.
        double value = p.getRange().clamp(last.getLocation());
        if (penaltyModel != null && penaltyModel.fits(p)) {
            value = penaltyModel.nearestGridValue(value, p);
        }
        return new CandidatePoint(value, value,
                p.getLocation(), p.isVertical());
    }

    /**
     * Returns the attachment on the left or right side.
     * @param data the current edge data
     * @param forward true for the left side, false for the right side
     * @return the attachment point on that side
     */
    private CandidatePoint sideSpan(EdgeData data, boolean forward) {
        return data.getSidePoint(forward ? Side.LEFT : Side.RIGHT);
    }

    /**
     * Returns the span of the given route element, inferring and caching
     * it from the previous element if needed.
     * @param node the current route element
     * @return the current span
     */
    private CandidatePoint currentSpan(RouteNode node) {
        CandidatePoint result = node.getSpan();
        // A cached span is returned as is, so inference runs at most once per node.
        if (result != null) return result;

        // not visited before, try to infer
        CandidatePoint value = inferSpan(node);
        if (value != null) {
            // Caches the result on the node; inferSpan recurses through previous nodes, and this
            // cache stops repeated walks.
            node.setSpan(value);
            if (!LayoutStage.flag) return value;
        }
        // Used when there is no previous element, so the result is null only if the default span
        // is null.
        result = node.getPoint();
        return result;
    }

    /**
     * Infers the span of the given element from the span of its
     * previous element.
     * @param node the current route element
     * @return the inferred span, or null if there is no previous element
     */
    private CandidatePoint inferSpan(RouteNode node) {
        RouteNode last = node.getAnchor();
        CandidatePoint span = last != null
                ? currentSpan(last) : null;
        if (span != null)
            return orientSpan(node.getPoint(),
                    span);
        return null;
    }

}
