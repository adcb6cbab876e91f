/*
 * Keeps one routing track's state: a list of Interval entries sorted by position and clipped to
 * the track's main range, two lists of points (one per side), and a second sorted list of clipped
 * overlap entries. addSegment, moveEntry and addOverlap all keep position order with the same
 * insertion walk, so getStart, getEnd, hasOverlap and countLevels can rely on that order. Each
 * list is created lazily on the first add, which is why the readers check for null first. Entries
 * keep one owner arc per position: a second entry of the same arc at a position it already holds
 * is not stored.
 */
package app.layout.chart;

import app.graph.Arc;
import app.graph.Attributes;
import app.graph.EdgeList;
import app.graph.PathIterator;
import app.graph.Slot;
import app.geom.Distance;

class IntervalTrack extends SweepNode {
    private EdgeList segments2;           // entries sorted by position
    private EdgeList[] buckets
        = new EdgeList[2]; // points per side: [0] = outer side, [1] = inner side
    private boolean enabled;
    private EdgeList overlaps;    // overlapping entries sorted by position
    private boolean overlapsChanged = false; // set when overlaps was created here; only then it is cleared
    private int cachedCount = -1; // returned by countLevels unless -1

    public IntervalTrack(double minOuter, double minInner, double maxInner,
                       double position, boolean horizontal) {
        super(minOuter,minInner,maxInner,position,horizontal);
    }

    /**
     * Ignores a position outside [startCross, endCross]; otherwise puts v1 and v2 in order and
     * clips them to [startMain, endMain]. Example: v1 = 8, v2 = 3, startMain = 4, endMain = 10
     * gives low 4 and high 8.
     */
    public void addSegment(Arc arc, double position, double v1, double v2) {
        int flag = RoutingFlags.FLAG;
        if ((position < startCross()) || (position > endCross())) {
            return;
        }
        double low = Math.min(v1, v2);
        double high = Math.max(v1, v2);
        if (low < startMain()) {
            low = startMain();
        }
        if (high > endMain()) {
            high = endMain();
        }
        if (segments2 != null) {
            boolean done = false;
            Slot it = segments2.firstSlot();
            // insert in position order; an entry of the same arc at this position is kept as is
            while (it != null && flag == 0 && !done) {
                double pos = ((Interval) it.getValue()).position;
                if (pos < position) {
                    it = segments2.nextOf(it);
                    continue;
                }
                // Entries of other arcs at the same position are passed over, so the new entry
                // lands after all of them and before the first greater position.
                if (pos == position) {
                    if (((Interval) it.getValue()).owner != arc) {
                        it = segments2.nextOf(it);
                        continue;
                    }
                    done = true;
                    continue;
                }
                Interval s = new Interval(arc, position, low, high);
                it = segments2.insertBefore(s, it);
                done = true;
            }
            // Every existing position is lower, so the entry goes at the end.
            if (!done) {
                Interval s = new Interval(arc, position, low, high);
                segments2.add(s);
            }
            return;
        }
        // First segment: the list is created here, which is why the other methods treat a null
        // segments2 as empty.
        segments2 = new EdgeList();
        Interval s = new Interval(arc, position, low, high);
        segments2.add(s);
    }

    /**
     * Returns null until the first addSegment has created the list.
     */
    public PathIterator iterator() {
        if (segments2 != null) {
            return segments2.cursor();
        }
        return null;
    }

    /**
     * Removes only the first entry in position order that sits at this position and whose low end
     * equals startMain (outer side) or whose high end equals endMain (inner side), whatever its
     * arc.
     */
    public void removeSegmentsAt(double position, boolean outerSide) {
        int flag = RoutingFlags.FLAG;
        if (segments2 == null) {
            return;
        }
        double minBound = startMain();
        double maxBound = endMain();
        boolean done = false;
        PathIterator i = segments2.cursor();
        while (i.hasCurrent() && !done) {
            Interval s = (Interval)i.getCurrent();
            // Exact equality works because clipping stores the value of startMain() or endMain()
            // itself; an unclipped entry matches only if its own end equals the bound.
            boolean atBoundary = outerSide
                ? s.low == minBound
                : s.high == maxBound;
            if (atBoundary && position == s.position) {
                segments2.removeCursor(i);
                done = true;
            }
            i.next();
            if (flag != 0) {
                break;
            }
        }
    }

    /**
     * Like removeSegmentsAt, but the entry must also belong to arc; at most one entry is removed.
     */
    public void removeSegment2(Arc arc, double position, boolean outerSide) {
        int flag = RoutingFlags.FLAG;
        if (segments2 == null) {
            return;
        }
        double minBound = startMain();
        double maxBound = endMain();
        boolean done = false;
        PathIterator i = segments2.cursor();
        while (i.hasCurrent() && !done) {
            Interval s = (Interval)i.getCurrent();
            boolean atBoundary = outerSide
                ? s.low == minBound
                : s.high == maxBound;
            if (atBoundary && arc == s.owner && position == s.position) {
                segments2.removeCursor(i);
                done = true;
            }
            i.next();
            if (flag != 0) {
                break;
            }
        }
    }

    /**
     * Matches by identity, so an equal but separate Interval stays; after updateEntryBounds the
     * old reference no longer matches.
     */
    public void removeEntry(Interval s) {
        int flag = RoutingFlags.FLAG;
        if (segments2 == null) {
            return;
        }
        boolean done = false;
        PathIterator i = segments2.cursor();
        while (i.hasCurrent() && !done) {
            if ((Interval)i.getCurrent() == s) {
                segments2.removeCursor(i);
                done = true;
            }
            i.next();
            if (flag != 0) {
                break;
            }
        }
    }

    /**
     * Returns the first entry of arc, at any position, whose low end is startMain (outer side) or
     * whose high end is endMain (inner side), or null if there is none.
     */
    public Interval findEntry(Arc arc, boolean outerSide) {
        int flag = RoutingFlags.FLAG;
        if (segments2 == null) {
            return null;
        }
        Interval r = null;
        double minB = startMain();
        double maxB = endMain();
        boolean done = false;
        PathIterator i = segments2.cursor();
        while (i.hasCurrent() && !done) {
            Interval s = (Interval)i.getCurrent();
            boolean atBoundary = outerSide
                ? s.low == minB
                : s.high == maxB;
            if (atBoundary && arc == s.owner) {
                r = s;
                done = true;
            }
            i.next();
            if (flag != 0) {
                break;
            }
        }
        return r;
    }

    /**
     * Returns null when the arc has no entry.
     */
    public Interval findLastEntry(Arc arc) {
        int flag = RoutingFlags.FLAG;
        if (segments2 == null) {
            return null;
        }
        Interval r = null;
        startMain();
        endMain();
        PathIterator i = segments2.cursor();
        // scans the whole list, so the last entry of the arc wins
        while (i.hasCurrent()) {
            Interval s = (Interval)i.getCurrent();
            if (flag != 0) {
                return s;
            }
            if (arc == s.owner) {
                r = s;
            }
            i.next();
        }
        return r;
    }

    /**
     * Leaves s unchanged: its slot gets a new Interval with the same owner and position and the
     * new range, so order is kept, but later identity lookups with s fail. Vertical tracks take
     * the range from the x coordinates, others from y. Example: x values 12 and 2 with startMain 4
     * and endMain 10 give [4, 10]. Nothing is replaced if s is not in the list.
     */
    public void updateEntryBounds(Interval s, Distance pointA, Distance pointB) {
        int flag = RoutingFlags.FLAG;
        if (segments2 == null) {
            return;
        }
        double basePos;
        double secPos;
        if (vertical) {
            basePos = Math.min(pointA.x, pointB.x);
            secPos = Math.max(pointA.x, pointB.x);
            if (flag != 0) {
                basePos = Math.min(pointA.y, pointB.y);
                secPos = Math.max(pointA.y, pointB.y);
            }
        } else {
            basePos = Math.min(pointA.y, pointB.y);
            secPos = Math.max(pointA.y, pointB.y);
        }
        double newMin = Math.max(basePos, startMain());
        double newMax = Math.min(secPos, endMain());
        Interval newS = new Interval(s.owner, s.position, newMin, newMax);
        boolean done = false;
        Slot it = segments2.firstSlot();
        while (it != null && !done) {
            if (it.getValue() == s) {
                it.setValue(newS);
                done = true;
                if (flag == 0) {
                    continue;
                }
            }
            it = segments2.nextOf(it);
            if (flag != 0) {
                break;
            }
        }
    }

    /**
     * Returns without change when newPos is outside [startCross, endCross] or equals the current
     * position. A backward move inserts s first and then drops its old slot.
     */
    public void moveEntry(Interval s, double newPos) {
        int flag = RoutingFlags.FLAG;
        if (segments2 == null) {
            return;
        }
        if ((newPos < startCross()) || (newPos > endCross())) {
            return;
        }
        if (newPos == s.position) {
            return;
        }
        boolean done = false;
        if (newPos < s.position) {
            moveBack: {
                Slot it = segments2.firstSlot();
                // insert the entry at its new place, which lies before its old one
                while (it != null && flag == 0 && !done) {
                    double pos = ((Interval) it.getValue()).position;
                    if (pos < newPos) {
                        it = segments2.nextOf(it);
                        continue;
                    }
                    if (pos == newPos) {
                        if (((Interval) it.getValue()).owner != s.owner) {
                            it = segments2.nextOf(it);
                            continue;
                        }
                        done = true;
                        continue;
                    }
                    // s is changed in place and placed at its new spot while its old slot still
                    // holds it. The loop below then removes that old slot.
                    Interval.setPosition(s, newPos);
                    segments2.insertBefore(s, it);
                    done = true;
                }
                done = false;
                // then drop the old slot of the entry
                while (it != null && !done) {
                    if ((Interval) it.getValue() == s) {
                        segments2.removeSlot(it);
                        done = true;
                        if (flag == 0) {
                            continue;
                        }
                    }
                    it = segments2.nextOf(it);
                    if (flag != 0) {
                        break moveBack;
                    }
                }
                return;
            }
        }
        // Forward move: the old slot is removed first, and the search for the new place goes on
        // from there rather than from the list head, since every entry before it has a position at
        // or below the old one, below newPos.
        Slot it = segments2.firstSlot();
        // take the entry out of its old place
        while (it != null && flag == 0 && !done) {
            if ((Interval) it.getValue() == s) {
                segments2.removeSlot(it);
                done = true;
                continue;
            }
            it = segments2.nextOf(it);
        }
        boolean placed = false;
        if (flag != 0 && it != null) {
            placed = done;
        }
        // and put it back in position order
        while (it != null && flag == 0 && !placed) {
            double pos = ((Interval) it.getValue()).position;
            if (pos < newPos) {
                it = segments2.nextOf(it);
                continue;
            }
            if (pos == newPos) {
                if (((Interval) it.getValue()).owner != s.owner) {
                    it = segments2.nextOf(it);
                    continue;
                }
                placed = true;
                continue;
            }
            Interval.setPosition(s, newPos);
            it = segments2.insertBefore(s, it);
            placed = true;
        }
        // No entry has a greater position, so s goes last.
        if (!placed) {
            Interval.setPosition(s, newPos);
            segments2.add(s);
        }
    }

    /**
     * NaN when there are no entries; otherwise the lowest position, since the list is sorted.
     */
    public double getStart() {
        if ((segments2 == null) || segments2.isEmpty()) {
            return Double.NaN;
        }
        return ((Interval) segments2.getFirst()).position;
    }

    /**
     * NaN when there are no entries; otherwise the greatest position.
     */
    public double getEnd() {
        if ((segments2 == null) || segments2.isEmpty()) {
            return Double.NaN;
        }
        return ((Interval) segments2.getLast()).position;
    }

    /**
     * Counts the points on one side; gives 0 before any point has been added there.
     */
    public int getCount(boolean outerSide) {
        int side = outerSide ? 0 : 1;
        if (buckets[side] == null) {
            return 0;
        }
        return buckets[side].size();
    }

    /**
     * Appends without sorting or a duplicate check, creating the side's list on first use, and
     * returns the new point.
     */
    public ListNode addPoint(double annulus, double position, boolean outerSide) {
        int side = outerSide ? 0 : 1;
        if (buckets[side] == null) {
            buckets[side] = new EdgeList();
        }

        ListNode p = new ListNode(annulus, position);
        buckets[side].add(p);
        return p;
    }

    public void removePointsAt(double position) {
        int flag = RoutingFlags.FLAG;
        int side = 0;
        // removes the first point at this position on each side
        sides:
        while (side < 2) {
            if (buckets[side] != null) {
                PathIterator i = buckets[side].cursor();
                while (i.hasCurrent()) {
                    double pointPos = ((ListNode) i.getCurrent()).position;
                    if (flag != 0) {
                        continue sides;
                    }
                    // Exact equality, so position must be the very value given to addPoint.
                    if (position == pointPos) {
                        buckets[side].removeCursor(i);
                        break;
                    }
                    i.next();
                }
            }
            side++;
            if (flag != 0) {
                return;
            }
        }
    }

    /**
     * Returns null if no point was ever added on that side.
     */
    public EdgeList getPoints(boolean outerSide) {
        int side = outerSide ? 0 : 1;
        return buckets[side];
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Empties the list but keeps it, so getPoints then returns an empty list rather than null.
     */
    public void clearPoints(boolean outerSide) {
        int side = outerSide ? 0 : 1;
        if (buckets[side] == null) {
            return;
        }
        buckets[side].clear();
    }

    /**
     * Checks the axes the other way round from addSegment: the position must lie in [startMain,
     * endMain] and the range must truly overlap [startCross, endCross], since touching at one end
     * is not enough. The stored copy is clipped. Example: with startCross 0 and endCross 5, the
     * range [-2, 3] is stored as [0, 3], while [-2, 0] is dropped.
     */
    public void addOverlap(Interval s) {
        int flag = RoutingFlags.FLAG;
        if ((s.position < startMain()) || (s.position > endMain())) {
            return;
        }
        if ((s.high <= startCross()) || (s.low >= endCross())) {
            return;
        }
        double clipLow = Math.max(startCross(), s.low);
        double clipHigh = Math.min(endCross(), s.high);
        if (overlaps != null) {
            boolean done = false;
            Slot it = overlaps.firstSlot();
            // insert in position order; an entry of the same arc at this position is kept as is
            while (it != null && flag == 0 && !done) {
                double pos = ((Interval) it.getValue()).position;
                if (pos < s.position) {
                    it = overlaps.nextOf(it);
                    continue;
                }
                if (pos == s.position) {
                    if (((Interval) it.getValue()).owner != s.owner) {
                        it = overlaps.nextOf(it);
                        continue;
                    }
                    done = true;
                    continue;
                }
                Interval entry = new Interval(s.owner, s.position,
                                              clipLow, clipHigh);
                it = overlaps.insertBefore(entry, it);
                done = true;
            }
            if (!done) {
                Interval entry = new Interval(s.owner, s.position,
                                              clipLow, clipHigh);
                overlaps.add(entry);
            }
            return;
        }
        overlaps = new EdgeList();
        Interval entry = new Interval(s.owner, s.position, clipLow, clipHigh);
        overlaps.add(entry);
        overlapsChanged = true;
    }

    /**
     * True when an entry of an arc other than exclude sits exactly at position with low <= value
     * <= high, both ends included. Because the list is sorted, the scan stops on the pass after it
     * meets a greater position. Example: an entry of arc A at 7 with range [0, 3] and value 2 at
     * position 7 gives true with exclude B and false with exclude A.
     */
    public boolean hasOverlap(double value, double position, Arc exclude) {
        int flag = RoutingFlags.FLAG;
        if (overlaps == null) {
            return false;
        }
        boolean past = false;
        boolean found = false;
        PathIterator it = overlaps.cursor();
        // looks for an entry of another arc at this position whose range holds value
        while (it.hasCurrent()) {
            if (flag != 0) {
                return past;
            }
            if (past) {
                break;
            }
            Interval s = (Interval) it.getCurrent();
            if (s.position == position && s.owner != exclude) {
                if ((value >= s.low) && (value <= s.high)) {
                    past = true;
                    found = true;
                }
            }
            if (s.position > position) {
                past = true;
            }
            it.next();
        }
        return found;
    }


    /**
     * Leaves overlaps as it is when overlapsChanged is false.
     */
    public void clearOverlaps() {
        if (overlaps != null && overlapsChanged) {
            overlaps.clear();
        }
    }

    /**
     * Returns cachedCount at once unless it is -1. Otherwise it counts distinct positions by
     * comparing each entry with the last one counted, which relies on the sorted order; positions
     * 1, 1, 3 give 2. lastEnd starts below startCross, so the first entry always counts. segments2
     * must exist, or cursor() throws NullPointerException.
     */
    public int countLevels(Attributes attrs1, Attributes attrs2) {
        int flag = RoutingFlags.FLAG;
        if (cachedCount != -1) {
            return cachedCount;
        }
        int count = 0;
        double lastEnd = startCross() - 1.0;
        PathIterator i = segments2.cursor();
        // counts the distinct positions of the entries
        while (i.hasCurrent()) {
            Interval s = (Interval) i.getCurrent();
            double pos = s.position;
            int cmp = pos > lastEnd ? 1 : pos == lastEnd ? 0 : -1;
            if (flag != 0) {
                return cmp;
            }
            if (cmp > 0) {
                ++count;
                lastEnd = s.position;
            }
            i.next();
        }
        return count;
    }
}
