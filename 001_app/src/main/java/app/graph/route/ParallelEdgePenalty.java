/*
 * Adds a routing cost when an edge repeats a zero-length step through a point range it already
 * used before. onRefresh runs after an edge advances. If the route node just before the tracker's
 * index is not terminal and its range has zero length, the edge's key goes into seenKeys and the
 * key and range pair goes into routeSegments. onLayoutStart then marks the next edge with an equal
 * key as active. Only active edges are charged, by computeCost for a recorded range and by
 * computePenalty when the layer lies near the edge segment.
 */
package app.graph.route;

import app.geom.Rect;
import app.graph.Arc;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class ParallelEdgePenalty extends LayoutStage {
    /**
     * Edge keys that have recorded a zero-length step. Nothing here clears it, so entries carry
     * over to later edges handled by the same stage.
     */
    private Set seenKeys;
    /**
     * Pairs of edge key and range used for an exact match in isUnseen.
     */
    private Set routeSegments;

    ParallelEdgePenalty() {
        this.seenKeys = new HashSet();
        this.routeSegments = new HashSet();
    }

    /**
     * Recomputed for each edge in onLayoutStart. Both cost methods return 0.0 while it is false.
     */
    private boolean active;
    private CoreCriterion currentKey;
    private double penalty;

    protected void onLayoutStart(EdgeStep payload) {
        super.onLayoutStart(payload);
        this.currentKey = new CoreCriterion(payload.getCurrentEdge());
        this.active = this.seenKeys.contains(this.currentKey);
    }

    protected void prepare(EdgeStep payload) {
        super.prepare(payload);
        double base = payload.getCurrentNode().getPenaltySettings().getFactor();
        // The penalty is two and a half times the node's factor. A factor of 4, for example, gives
        // 10.0.
        this.penalty = base * 2.5;
    }

    protected void onRefresh(EdgeStep payload) {
        super.onRefresh(payload);
        Arc edge = payload.getCurrentEdge();
        LabelItem state = payload.getTracker().nodeOf(edge);
        if (isNotTerminal(state)) {
            RouteNode node = segmentBefore(state);
            CandidatePoint candidate = node.getPoint();
            Interval key = candidate.getRange();
            // A range longer than 1.0E-6 counts as a real step, so nothing is recorded for it.
            if (isNonZeroLength(key)) return;

            CoreCriterion coreKey = new CoreCriterion(edge);
            this.seenKeys.add(coreKey);

            PairKey pk = new PairKey(coreKey, key);
            this.routeSegments.add(pk);
        }
    }

    protected double computePenalty(RouteNode node) {
        EdgeRouteRequest state = this.getLayout().getRequest();
        // All three flag checks must pass, so the request has to be on both the source side and
        // the target side.
        if (!this.active) return 0.0;
        if (!state.isSourceSide()) return 0.0;
        if (!state.isTargetSide()) return 0.0;

        Rect chainBase = node.getSegment().getLayer().getBounds();
        Rect meshBase = this.getLayout().getEdgeSegment().getBounds();
        double dist = chainBase.distanceTo(meshBase);
        double margin = this.getLayout().getContext().getOptions().getMinimalNodeToEdgeDistance();
        // The penalty applies only when the gap is within the minimal node-to-edge distance. With
        // a margin of 5, a distance of 5 is charged and 5.1 is not.
        if (!(dist <= margin)) return 0.0;

        // This returns the node's configured value, not the 2.5-times penalty that computeCost
        // uses.
        return this.getLayout().getCurrentNode().getPenaltySettings().getValue();
    }

    private static Interval edgeGeometry(RouteNode node) {
        CandidatePoint candidate = node.getPoint();
        if (candidate != null) return candidate.getRange();
        return null;
    }

    private static boolean isNotTerminal(LabelItem state) {
        RouteNode prior = segmentBefore(state);
        boolean check = prior.isTerminal();
        return !check;
    }

    /**
     * Takes the element just before the tracker's current index, so the index must be at least 1.
     */
    private static RouteNode segmentBefore(LabelItem state) {
        List nodes = state.getItems();
        int index = state.getIndex();
        return (RouteNode)nodes.get(index - 1);
    }

    /**
     * Null counts as zero length. The 1.0E-6 tolerance keeps rounding noise from turning a point
     * into a step.
     */
    private static boolean isNonZeroLength(Interval geom) {
        if (geom == null) return false;
        double len = geom.getLength();
        return len > 1.0E-6;
    }

    protected double computeCost(RouteNode node) {
        if (!this.active) return 0.0;

        Interval geom = edgeGeometry(node);
        if (node.isTerminal()) return 0.0;
        if (isNonZeroLength(geom)) return 0.0;
        // A null range makes isUnseen return false, so that case falls through to the charge
        // below.
        boolean unseen = this.isUnseen(geom);
        if (unseen) return 0.0;

        boolean saved = true;
        this.reportDebug("HEUR parallel edge routing penalty", this.penalty, saved);
        return this.penalty;
    }

    private boolean isUnseen(Interval geom) {
        if (geom == null) return false;
        PairKey pk = new PairKey(this.currentKey, geom);
        return !this.routeSegments.contains(pk);
    }
}
