package app.graph.route;

import app.geom.Rect;
import app.graph.Graph;
import app.graph.EdgeList;
import app.graph.NodeMap;
import app.graph.Slot;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the segments around a node and the bounds of each of its sides,
 * and uses them for visibility tests of candidate points.
 */
class SegmentSearch {
    /** The associated node.
     */
    private final EdgeData node;
    /** The grid; can be <code>null</code>.
     */
    private final Bounds grid;
    private EdgeList visited;
    /** The entries stored by {@link #addEntry}.
     */
    private EdgeList stamped;
    private EdgeList lowSegments;
    private EdgeList highSegments;

    /** The spacing around the node, rounded up to a multiple of the grid step.
     */
    private double spacing;
    /** Cached visibility intervals for low side candidates.
     */
    private List lowList;
    /** Cached visibility intervals for high side candidates.
     */
    private List highList;

    private static final int
        LEFT   = 0,
        BOTTOM = 1,
        RIGHT  = 2,
        TOP    = 3;

    /** The limit coordinates.
     */
    private double[] limits;
    /** The current side bounds, initially those of the node.
     */
    private double[] bounds;
    /** Whether a side bound has to be recomputed.
     */
    private boolean[] dirty;

    /** The neighboring nodes per side, computed lazily.
     */
    private ArrayList[] sideLists;


    SegmentSearch(EdgeData node, double spacing, Bounds grid) {
        this.node = node;
        this.grid = grid;
        // The spacing is rounded up to whole grid steps, so a spacing of 5 on a step of 2 becomes
        // 6.
        this.spacing = grid != null
            ? grid.getSpacing() * Math.ceil(spacing/grid.getSpacing())
            : spacing;

        // Limits start unbounded, so low sides never push a neighbor's bound until a real extent
        // is set.
        this.limits = new double[] {
            -Double.MAX_VALUE, -Double.MAX_VALUE,
            Double.MAX_VALUE, Double.MAX_VALUE
        };
        this.bounds = new double[] {
            node.getX(), node.getY(),
            node.getRight(), node.getBottom()
        };

        // All four sides start dirty, so the first visibility query recomputes every bound from
        // the neighbors.
        this.dirty = new boolean[4];
        this.dirty[LEFT] = true;
        this.dirty[BOTTOM] = true;
        this.dirty[RIGHT] = true;
        this.dirty[TOP] = true;
    }

    private EdgeList getLowSegments() {
        if (this.lowSegments == null) this.lowSegments = new EdgeList();
        return this.lowSegments;
    }

    private EdgeList getHighSegments() {
        if (this.highSegments == null) this.highSegments = new EdgeList();
        return this.highSegments;
    }

    /**
     * Maps LEFT to RIGHT and BOTTOM to TOP, and back, which relies on the side constants 0 to 3
     * being in this order.
     */
    private static int opposite(int side) {
        return (side + 2) % 4;
    }

    /**
     * LEFT and BOTTOM are the low sides, whose bounds only grow; RIGHT and TOP only shrink.
     */
    private static boolean isLowSide(int side) {
        return side <= BOTTOM;
    }

    private static boolean isHorizontalSide(int side) {
        return side == BOTTOM || side == TOP;
    }

    /*
     * Sorts the nodes near this node by the side of this node they lie on.
     */
    private ArrayList[] computeSideLists() {
        if (this.sideLists == null) {
            this.sideLists = new ArrayList[4];

            // Only nodes within the spacing around this node are queried, so farther nodes never
            // limit a side.
            List incidentNodes = queryNodes(new Rect(
                                              this.node.getX() - this.spacing,
                                              this.node.getY() - this.spacing,
                                              this.node.getWidth() + 2 * this.spacing,
                                              this.node.getHeight() + 2 * this.spacing));
            for (Iterator i = incidentNodes.iterator(); i.hasNext(); ) {
                EdgeData n = (EdgeData)i.next();

                // A node can land in two lists, for example LEFT and BOTTOM when it lies
                // diagonally off a corner.
                if (this.node != n) {
                    if (this.node.getX() >= n.getRight()) {
                        addToSide(n, LEFT);
                    }
                    if (this.node.getRight() <= n.getX()) {
                        addToSide(n, RIGHT);
                    }

                    if (this.node.getY() >= n.getBottom()) {
                        addToSide(n, BOTTOM);
                    }
                    if (this.node.getBottom() <= n.getY()) {
                        addToSide(n, TOP);
                    }
                }
            }
        }
        return this.sideLists;
    }

    private List queryNodes(Rect area) {
        if (this.node.getOwner() instanceof DefaultStrategy) {
            return ((DefaultStrategy)this.node.getOwner()).queryDirect(area);
        } else {
            return this.node.getOwner().itemsIn(area);
        }
    }

    private void addToSide(EdgeData n, int side) {
        ArrayList l = this.sideLists[side];
        if (l == null) {
            this.sideLists[side] = l = new ArrayList(3);
        }
        l.add(n);
    }

    private double sideCoord(EdgeData n, int side) {
        switch (side) {
            case LEFT:  return n.getX();
            case RIGHT: return n.getRight();
            case TOP:   return n.getBottom();
            default:/* BOTTOM */
                        return n.getY();
        }
    }

    /** Returns the visited segments.
     */
    public EdgeList getVisited() {
        return this.visited;
    }

    /** Returns the entries stored by {@link #addEntry}.
     */
    public EdgeList getStamped() {
        return this.stamped;
    }


    /**
     * Computes for each candidate whether it is visible.
     */
    public boolean[] computeVisibility(CandidatePoint[] candidates, boolean[] ends) {
        boolean[] visibility = new boolean[candidates.length];

        // All candidates are taken to lie on the side of the first one, so the array must be
        // non-empty and one-sided.
        boolean low = !candidates[0].isVertical();
        resetSide(low);

        // The cached list is rebuilt only after resetSide cleared it because a bound moved.
        if (low && this.lowList == null) {
            setSideList(new Interval(this.bounds[0], this.bounds[2]), true);
        } else if (!low && this.highList == null) {
            setSideList(new Interval(this.bounds[1], this.bounds[3]), false);
        }

        for (int i = 0; i < candidates.length; i++) {
            // The list is read inside the loop, but nothing in the loop changes it.
            List l = low ? this.lowList : this.highList;
            boolean end = ends != null && ends[i];

            visibility[i] = isVisible(candidates[i], l, end);
        }
        return visibility;
    }


    public boolean[] computeVisibilityFor(CandidatePoint[] candidates, boolean[] ends, List segments) {
        boolean high = candidates[0].isVertical();

        // The segments of the opposite side are copied, so the extra candidates below never change
        // the stored lists.
        EdgeList res = high ? this.lowSegments : this.highSegments;
        res = res != null ? new EdgeList(res.iterator()) : new EdgeList();
        for (Iterator iter = segments.iterator(); iter.hasNext(); ) {
            CandidatePoint label = (CandidatePoint)iter.next();

            if (label.isVertical() == high) {
                insertSegment(new SearchSegment(label, this.grid), res);
            }
        }

        // Recomputes the bounds of the side being tested before the intervals are built from them.
        resetSide(!high);

        List visibility = subtractSegments(high ? new Interval(this.bounds[1], this.bounds[3]) : new Interval(this.bounds[0], this.bounds[2]), res, !high);

        boolean[] visible = new boolean[candidates.length];
        for (int i = 0; i < candidates.length; i++) {
            boolean end = ends != null && ends[i];

            visible[i] = isVisible(candidates[i], visibility, end);
        }
        return visible;
    }


    /*
     * Only the first interval that ends after the lower bound decides.
     */
    private boolean isVisible(CandidatePoint candidate, List visibility, boolean end) {
        boolean min = !candidate.isVertical();

        Interval interval = candidate.getRange();
        // End candidates keep their exact interval and are not snapped to the grid.
        if (this.grid != null && !end) {
            interval = this.grid.snapRange(interval, min);
        }
        // A grid clamp can return null when no grid position fits, and such a candidate is never
        // visible.
        if (interval == null) {
            return false;
        }
        // The candidate interval is cut to the current side bounds; with nothing left, it is not
        // visible.
        double lower = Math.max(interval.getMin(),
                                min ? this.bounds[0] : this.bounds[1]);
        double upper = Math.min(interval.getMax(),
                                min ? this.bounds[2] : this.bounds[3]);
        if (lower > upper) {
            return false;
        }

        for (Iterator i = visibility.iterator(); i.hasNext(); ) {
            Interval r = (Interval)i.next();

            // Only the first blocked interval ending past the lower end decides; the candidate is
            // hidden only when that interval covers it from both ends.
            if (r.getMax() > lower) {
                return !(r.getMin() < lower && r.getMax() > upper);
            }
        }
        return true;
    }

    /*
     * Drops the cached list of the given side when one of its bounds changed.
     */
    private void resetSide(boolean left) {
        if (left) {
            // Both bounds are updated, so RIGHT is recomputed even when LEFT changed.
            if (updateBound(LEFT) | updateBound(RIGHT)) {
                this.lowList = null;
            }
            return;
        }
        if (updateBound(BOTTOM) | updateBound(TOP)) {
            this.highList = null;
        }
    }

    /*
     * Recomputes a dirty side bound from the limits of the neighboring nodes.
     * Returns whether the bound changed.
     */
    private boolean updateBound(int side) {
        if (this.dirty[side]) {

            double y = sideCoord(node, side);
            ArrayList incidentSides = this.computeSideLists()[side];
            if (incidentSides != null) {
                for (int i = 0; i < incidentSides.size(); i++) {
                    EdgeData n = (EdgeData)incidentSides.get(i);
                    // Each neighbor's limit on the same side moves this bound: low sides take the
                    // largest value, high sides the smallest.
                    double y2 = n.getShape().limits[side];

                    if (isLowSide(side)) {
                        y = Math.max(y, y2);
                    } else {
                        y = Math.min(y, y2);
                    }
                }
            }
            // The dirty flag is cleared only when the value changed; an unchanged bound stays
            // dirty and is recomputed next time.
            if (bounds[side] != y)
            {
                bounds[side] = y;
                dirty[side] = false;
                return true;
            }
        }
        return false;
    }

    public void addEntry(EdgeSegment s, Object i, Graph undirected) {
        SegmentAssigner e = new SegmentAssigner(this, s);
        e.routeAll();
        storeEntry(e, i, undirected);
    }

    /** Stores the entry under the given key in the segment map of the
     * given attributes, if there is such a map.
     */
    private void storeEntry(SegmentAssigner e, Object i, Graph undirected) {
        // Without a segment map in the attributes, the entry is prepared but stored nowhere.
        NodeMap key = (NodeMap)undirected.getAttribute(AbstractLabeling.SEGMENT_KEY);
        if (key == null) {
            return;
        } else {
            if (this.stamped == null) {
                this.stamped = new EdgeList();
            }
        }

        ArrayList entries = (ArrayList)key.get(i);
        if (entries == null) {
            key.set(i, entries = new ArrayList(5));
        }
        entries.add(e);

        this.stamped.add(e);
    }

    /** Inserts the specified segment into the given list, which is sorted
     * by interval end and then by interval start.
     * @return The slot of the newly added entry.
     */
    private Slot insertSegment(SearchSegment search, EdgeList all) {
        Interval r = search.range;
        double min = r.getMin();
        double max = r.getMax();

        Slot slot = all.firstSlot();
        Interval range = slot != null ? ((SearchSegment)slot.getValue()).range : null;

        // The list stays sorted by end and then by start; among equal ranges a new entry goes
        // after the existing ones.
        while (range != null) {
            if (range.getMax() < max
                || range.getMax() == max && range.getMin() <= min)
            {
                slot = slot.getNext();
                range = slot != null ? ((SearchSegment)slot.getValue()).range : null;
                continue;
            } else {
                if (slot != null) {
                    return all.insertBefore(search, slot);
                } else {
                    return all.append(search);
                }
            }
        }
        return all.append(search);
    }

    private double computeExtent(int side) {
        boolean hodd = isHorizontalSide(side);
        boolean min  = isLowSide(side);

        // The start value is the identity for min or max, so with no segments the extent stays at
        // the maximum magnitude.
        double extent = min ? Double.MAX_VALUE : -Double.MAX_VALUE;

        EdgeList segments = hodd ? this.lowSegments : this.highSegments;
        if (segments != null) {
            for (Iterator iter = segments.iterator(); iter.hasNext(); ) {
                SearchSegment s = (SearchSegment)iter.next();

                if (min) {
                    extent = Math.min(extent, s.range.getMin());
                } else {
                    extent = Math.max(extent, s.range.getMax());
                }
            }
        }
        return extent;
    }

    /*
     * Sets a new limit and marks the neighbors on the opposite side dirty
     * when the change can affect them.
     */
    private void updateLimit(int side, double extent, boolean forced) {
        double boundary = this.limits[side];

        // A forced update takes any different value; otherwise a low limit may only grow and a
        // high limit only shrink.
        boolean changed = forced && extent != boundary
            || !forced
               && (isLowSide(side) ? extent > boundary
                                   : extent < boundary);

        if (changed) {
            this.limits[side] = extent;

            double y = sideCoord(this.node, opposite(side));
            int sign = isLowSide(side) ? 1 : -1;

            // Neighbors are marked only when the old or the new limit lies past this node's
            // opposite side, where the change can reach them.
            if (sign*y < sign*boundary
                || sign*y < sign*extent)
            {
                markDirty(side);
            }
        }
    }

    private void markDirty(int side) {
        ArrayList l = this.computeSideLists()[opposite(side)];
        if (l != null) {
            for (int i = 0; i < l.size(); i++) {
                EdgeData n = (EdgeData)l.get(i);

                // The neighbor's bound on the same side is marked dirty, so its next updateBound
                // call reads this limit.
                n.getShape().dirty[side] = true;
            }
        }
    }


    private void setSideList(Interval limits, boolean low) {
        boolean isLow = low;
        // A low side list is built from the high segments and the other way round.
        EdgeList l = low ? this.highSegments : this.lowSegments;
        List positions = subtractSegments(limits, l, isLow);
        if (low) this.lowList = positions;
        else this.highList = positions;
    }


    /**
     * Merges the blocked ranges of the given segments into a sorted list of
     * disjoint intervals.
     */
    private List subtractSegments(Interval limits, List segments, boolean invert) {
        if (segments != null && !segments.isEmpty()) {
            EdgeList result = new EdgeList();

            // snap limit interval to grid
            Interval clamped = this.grid != null
                ? this.grid.snapRange(limits, invert)
                : limits;
            // When nothing fits on the grid, the whole widened limit range is returned as a single
            // blocked interval.
            if (clamped == null) {
                result.add(new Interval(limits.getMin() - this.spacing, limits.getMax() + this.spacing));
                return result;
            }

            // assign preferred positions to segments
            assignPositions(segments, clamped, invert);

            Iterator q = segments.iterator();
            while (q.hasNext()) {
                SearchSegment segment = (SearchSegment)q.next();
                // Only segments whose two sweep positions are less than twice the spacing apart
                // block anything. For example, minPos 10, maxPos 14 and spacing 5 give the blocked
                // range 9 to 15.
                if (segment.maxPos - segment.minPos < 2*this.spacing) {
                    double minY = segment.maxPos - this.spacing;
                    double maxY = segment.minPos + this.spacing;
                    Slot p = null;

                    Slot t = result.firstSlot();
                    while (t != null) {
                        Interval clamp = (Interval)t.getValue();

                        // The result is sorted and disjoint; overlapping intervals are merged into
                        // the new one and removed.
                        if (clamp.getMin() >= maxY) {
                            p = t;
                            break;
                        } else if (clamp.getMax() <= minY) {
                            t = t.getNext();
                            continue;
                        } else {
                            minY = Math.min(minY, clamp.getMin());
                            maxY = Math.max(maxY, clamp.getMax());
                            Slot next = t.getNext();

                            result.remove(t);
                            t = next;
                            continue;
                        }
                    }
                    Interval newClamp = new Interval(minY, maxY);
                    if (p != null) {
                        result.insertBefore(newClamp, p);
                    } else {
                        result.append(newClamp);
                    }
                }
            }
            return result;
        } else {
            return Collections.EMPTY_LIST;
        }
    }

    /**
     * Assigns each segment its lowest position in a sweep from the lower
     * limit and its highest position in a sweep from the upper limit.
     */
    private void assignPositions(List segments, Interval limits, boolean invert) {
        // Both sweeps work on copies, because the find methods remove entries; the caller's list
        // keeps its order.
        EdgeList pending = new EdgeList(segments.iterator());

        double minPos = limits.getMin();
        while (!pending.isEmpty()) {
            SearchSegment segment = findMinEnd(pending, minPos);
            // Each segment gets the sweep position, clamped into its own range, and the next one
            // must be at least one spacing further on.
            double pos = Math.min(Math.max(minPos, segment.range.getMin()), segment.range.getMax());

            segment.minPos = pos;
            // The grid origin is chosen by the invert flag, so both sweeps snap to the same grid
            // as the limits.
            minPos =  snapUp(pos + this.spacing, invert, this.grid);
        }
        pending = new EdgeList(segments.iterator());

        double maxPos = limits.getMax();
        while (!pending.isEmpty()) {
            SearchSegment segment = findMaxStart(pending, maxPos);
            double pos = Math.max(Math.min(maxPos, segment.range.getMax()), segment.range.getMin());

            segment.maxPos = pos;
            maxPos = snapDown(pos - this.spacing, invert, this.grid);
        }
    }

    /**
     * Removes and returns the segment with the smallest range start, stopping
     * early at the first one that starts at or below the given position.
     */
    private SearchSegment findMinEnd(EdgeList segments, double minPos) {
        double min = Double.MAX_VALUE;
        Slot slot = null;

        Slot p = segments.firstSlot();
        while (p != null) {
            SearchSegment segment = (SearchSegment)p.getValue();
            if (segment.range.getMin() < min) {
                slot = p;
                min = segment.range.getMin();
                // Stopping early is correct only if the list is sorted by range start, since a
                // later segment could start even lower.
                if (min <= minPos) {
                    break;
                }
            }
            p = p.getNext();
        }
        // When the list is empty, slot stays null; callers only call this with a non-empty list.
        return (SearchSegment)segments.remove(slot);
    }

    /**
     * Removes and returns the segment with the largest range end, stopping
     * early at the first one from the back that ends at or above the given position.
     */
    private SearchSegment findMaxStart(EdgeList segments, double maxPos) {
        double max = -Double.MAX_VALUE;
        Slot slot = null;

        Slot p = segments.lastSlot();
        while (p != null) {
            SearchSegment segment = (SearchSegment)p.getValue();
            if (segment.range.getMax() > max) {
                slot = p;
                max = segment.range.getMax();
                if (max >= maxPos) {
                    break;
                }
            }
            p = p.getPrev();
        }
        return (SearchSegment)segments.remove(slot);
    }

    /* Read and set by SegmentAssigner, the segment bookkeeping of this search. */

    static Bounds gridOf(SegmentSearch s) {
        return s.grid;
    }

    static double spacingOf(SegmentSearch s) {
        return s.spacing;
    }

    static EdgeList visitedOf(SegmentSearch s) {
        return s.visited;
    }

    static EdgeList setVisitedOf(SegmentSearch s, EdgeList visited) {
        return s.visited = visited;
    }

    static EdgeList stampedOf(SegmentSearch s) {
        return s.stamped;
    }

    static EdgeList lowSegmentsOf(SegmentSearch s) {
        return s.getLowSegments();
    }

    static EdgeList rawLowSegmentsOf(SegmentSearch s) {
        return s.lowSegments;
    }

    static EdgeList highSegmentsOf(SegmentSearch s) {
        return s.getHighSegments();
    }

    static List setLowListOf(SegmentSearch s, List list) {
        return s.lowList = list;
    }

    static List setHighListOf(SegmentSearch s, List list) {
        return s.highList = list;
    }

    static double extentOf(SegmentSearch s, int side) {
        return s.computeExtent(side);
    }

    static void updateLimitOf(SegmentSearch s, int side, double extent, boolean forced) {
        s.updateLimit(side, extent, forced);
    }

    static Slot insertSegmentOf(SegmentSearch s, SearchSegment segment, EdgeList all) {
        return s.insertSegment(segment, all);
    }

    /**
     * @param grid This parameter can be <code>null</code>; then
     * <code>y</code> is returned unchanged.
     */
    static double snapUp(double y, boolean invert, Bounds grid) {
        if (grid != null) {
            double origin = invert ? grid.getOriginX() : grid.getOriginY();

            // For example, y = 7, origin 0 and step 5 give 10; values already on the grid stay
            // unchanged.
            return Math.ceil((y-origin) / grid.getSpacing()) * grid.getSpacing() + origin;
        } else
            {
                return y;
            }
    }

    /**
     * @param grid This parameter can be <code>null</code>; then
     * <code>y</code> is returned unchanged.
     */
    static double snapDown(double y, boolean invert, Bounds grid) {
        if (grid != null) {
            double origin = invert ? grid.getOriginX() : grid.getOriginY();
            return Math.floor((y-origin) / grid.getSpacing()) * grid.getSpacing() + origin;
        } else
            {
                return y;
            }
    }



}
