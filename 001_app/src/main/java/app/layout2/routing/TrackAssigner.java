package app.layout2.routing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.geom.Distance;

/**
 * Puts the segments that cross a channel on tracks, so that two segments on one track never meet.
 * A segment runs along the channel from one point to another; an end whose cross coordinate lies
 * before the channel's range leaves it on the near side, one past the range on the far side. The
 * tracks are numbered from the near side, and a segment that leaves on the near side at the same
 * place where another leaves on the far side gets the nearer track, so their stubs do not run on
 * one another (the constrained left-edge method). Segments added under one group share a track
 * that spans them all.
 */
public class TrackAssigner {
    private double min;
    private double max;
    private byte orientation;
    private final Map segments = new LinkedHashMap();
    private final Map groups = new HashMap();
    private int trackCount;

    /**
     * A channel whose cross range runs from min to max; its segments run along x.
     */
    public TrackAssigner(double min, double max) {
        reset(min, max, (byte) 1);
    }

    /**
     * Forgets every segment; orientation 1 lets the segments run along x, 0 along y.
     */
    public void reset(double min, double max, byte orientation) {
        this.min = min;
        this.max = max;
        this.orientation = orientation;
        segments.clear();
        groups.clear();
        trackCount = 0;
    }

    public void addSegment(Object key, Distance from, Distance to) {
        segments.put(key, new Span(from, to));
    }

    /**
     * A segment that shares its track with the other segments of the group.
     */
    public void addGroupedSegment(Object key, Object group, Distance from, Distance to) {
        Span span = (Span) groups.get(group);
        if (span == null) {
            span = new Span(from, to);
            groups.put(group, span);
        } else {
            span.add(from);
            span.add(to);
        }
        segments.put(key, span);
    }

    public void assignTracks() {
        List open = new ArrayList();
        for (Iterator it = segments.values().iterator(); it.hasNext(); ) {
            Object span = it.next();
            if (!open.contains(span))
                open.add(span);
        }
        open.sort((a, b) -> Double.compare(((Span) a).low, ((Span) b).low));
        trackCount = 0;
        while (!open.isEmpty()) {
            double reach = Double.NEGATIVE_INFINITY;
            List taken = new ArrayList();
            for (int i = 0; i < open.size(); i++) {
                Span s = (Span) open.get(i);
                if (s.low <= reach || mustWait(s, open))
                    continue;
                s.track = trackCount;
                reach = s.high;
                taken.add(s);
            }
            if (taken.isEmpty()) {
                // the stubs ask for a cycle: the first segment takes the track anyway
                Span s = (Span) open.get(0);
                s.track = trackCount;
                taken.add(s);
            }
            open.removeAll(taken);
            trackCount++;
        }
    }

    /**
     * Whether another open segment leaves on the near side where this one leaves on the far side.
     */
    private boolean mustWait(Span s, List open) {
        for (int i = 0; i < open.size(); i++) {
            Span other = (Span) open.get(i);
            if (other != s && other.nearStubs.stream().anyMatch(s.farStubs::contains))
                return true;
        }
        return false;
    }

    public int getTrackCount() {
        return trackCount;
    }

    /**
     * The keys of the segments, in the order they were added.
     */
    public Iterator segments() {
        return segments.keySet().iterator();
    }

    public int trackOf(Object key) {
        return ((Span) segments.get(key)).track;
    }

    public boolean hasGroup(Object group) {
        return groups.containsKey(group);
    }

    public int groupTrackOf(Object group) {
        return ((Span) groups.get(group)).track;
    }

    private class Span {
        double low = Double.POSITIVE_INFINITY;
        double high = Double.NEGATIVE_INFINITY;
        final List nearStubs = new ArrayList();
        final List farStubs = new ArrayList();
        int track;

        Span(Distance from, Distance to) {
            add(from);
            add(to);
        }

        void add(Distance p) {
            double along = orientation == 1 ? p.x : p.y;
            double across = orientation == 1 ? p.y : p.x;
            low = Math.min(low, along);
            high = Math.max(high, along);
            if (across < min)
                nearStubs.add(Double.valueOf(along));
            else if (across > max)
                farStubs.add(Double.valueOf(along));
        }
    }
}
