/*
 * Runs a plane sweep over segment endpoints to build a graph or to report pairs of records.
 * seedEdges turns input segments into EdgeRecords and registers Snapshot events for their
 * endpoints in a TreeMap ordered by the kernel's segmentComparator. It also links two frame edges
 * into the SweepState. sweepSites takes events in that order: it gathers records at the point, and
 * in SITE_KIND adds a node with arcs back to their pending nodes. It then attaches and closes
 * ending records, links starting ones, in EDGE_KIND hands record pairs to the PairListener, and
 * queues neighbour intersections through fixBoundary. The triangulate methods set the shared
 * fields, sweep, and then swap EdgeRecords in edgeMap for the original Segments.
 */
package app.geometry.triangulation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeMap;

import app.config.ArraySorter;
import app.geometry.GeometryKernel;
import app.geometry.Point2;
import app.geometry.Segment;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.CapacityMap;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.layout3.LayoutGraph;

public class DelaunayTriangulator {
    public DelaunayTriangulator() {
    }

    protected static final int SITE_KIND = 0;
    protected static final int EDGE_KIND = 1;

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the listener, clears the graph fields and selects EDGE_KIND; a later sweepSites
     * call does the sweep and reports to this listener.
     */
    public void startBuild(GeometryKernel predicates, Collection sites,
                           PairListener pairListener) {
        this.edgeSource = pairListener;
        this.triangulation = null;
        this.edgeMap = null;
        this.flipper = null;
        mode = EDGE_KIND;
    }

    /**
     * The layout's graph is cleared first. Arcs are copied into a list before the reverse arcs are
     * added, so the new arcs are not processed themselves.
     */
    public void triangulateWithEdges(GeometryKernel predicates, Collection sites,
                                     LayoutGraph layout, IntMap flipper,
                                     CapacityMap edgeMap) {
        boolean flip = builtCount != 0;
        this.triangulation =
                layout.getGraph();
        this.triangulation.clear();
        this.flipper = flipper;
        this.edgeMap = edgeMap;
        this.mode = SITE_KIND;
        sweepSites(predicates, sites);
        ArrayList arcs = new ArrayList(triangulation.arcCount());
        collect:
        {
            for (ArcIterator it = triangulation.arcIterator();
                 it.hasMore(); ) {
                arcs.add(it.edge());
                it.advance();
                if (flip) break collect;
                if (flip) Graph.debugFlag = !Graph.debugFlag;
            }
            ArraySorter.sort(arcs, new KeyedComparator(this, edgeMap));
        }
        for (int i = 0; i < arcs.size(); ++i) {
            Arc arc = (Arc) arcs.get(i);
            EdgeRecord label;
            // Creates the reverse arc from target to source, which linkEdges pairs with the
            // original.
            Arc other =
                    this.triangulation.createEdge(arc.getTarget(),
                            arc.getTarget().getFirstOut(), arc.getSource(),
                            null, 1, 1);
            layout.linkEdges(arc, other);
            label = (EdgeRecord) edgeMap.get(arc);
            // The arc marked as dummy depends on whether seedEdges kept the input segment's
            // direction.
            if (label.isSourceSite()) {
                layout.markDummy(arc);
                if (flip) layout.markDummy(other);
            } else {
                layout.markDummy(other);
            }
            // From here on both arcs map to the input Segment instead of the sweep record.
            edgeMap.set(arc, label.dual);
            edgeMap.set(other, label.dual);
            if (flip) break;
        }
    }

    /**
     * Like triangulateWithEdges but on a caller-owned graph, with no reverse arcs or marks; only
     * the edgeMap values are rewritten.
     */
    public void triangulateExisting(GeometryKernel predicates, Collection sites,
                                    Graph triangulation, IntMap flipper,
                                    CapacityMap edgeMap) {
        boolean flip = builtCount != 0;
        this.triangulation = triangulation;
        this.triangulation.clear();
        this.flipper = flipper;
        this.edgeMap = edgeMap;
        this.mode = SITE_KIND;
        sweepSites(predicates, sites);
        for (ArcIterator it = triangulation.arcIterator();
             it.hasMore(); ) {
            Arc arc = it.edge();
            EdgeRecord label = (EdgeRecord) edgeMap.get(arc);
            edgeMap.set(arc, label.dual);
            it.advance();
            if (flip) break;
        }
    }

    private ResultListener listener;
    private Graph triangulation;
    /**
     * During the sweep this maps arcs to their EdgeRecord; the triangulate methods then replace it
     * with the original Segment.
     */
    private CapacityMap edgeMap;
    /**
     * Maps a created node to the sweep point it stands for.
     */
    private IntMap flipper;
    protected int mode;
    private PairListener edgeSource;
    /**
     * Set by sweepSites and read by seedEdges, fixBoundary, and through predicatesOf by the
     * records and their comparator.
     */
    private GeometryKernel predicates;
    public static int builtCount;

    /**
     * Stores predicates before seedEdges builds records, because the EdgeRecord constructor reads
     * them through predicatesOf.
     */
    public void sweepSites(GeometryKernel predicates, Collection sites) {
        boolean flip = builtCount != 0;
        this.predicates = predicates;
        Node current = null;
        // Points equal under the comparator share one Snapshot, and firstKey is always the next
        // event in sweep order.
        TreeMap<Object, Object> queue =
                new TreeMap<Object, Object>(predicates.segmentComparator());
        SweepState state = new SweepState(this, null);
        // Two slots filled by gather; after the event they choose which record pairs fixBoundary
        // tests.
        EdgeRecord[] sideHint = new EdgeRecord[2];
        seedEdges(sites, queue, state);
        ArrayList memoryList = new ArrayList();
        sweep:
        while (!queue.isEmpty()) {
            Object key = queue.firstKey();
            Snapshot snapshot =
                    (Snapshot) queue.get(key);
            Point2 splitPoint = snapshot.page;
            queue.remove(key);
            if (listener != null) listener.onResult(snapshot);
            state.gather(splitPoint, memoryList, sideHint);
            int go = 0;
            if (mode == SITE_KIND) {
                // One node per event, with flipper recording its position.
                current = triangulation.createNode();
                flipper.put(current, splitPoint);
                for (int j = 0; j < memoryList.size(); ++j) {
                    EdgeRecord label = (EdgeRecord) memoryList.get(j);
                    // Links the new node to the node where this record was last met, then advances
                    // pending, so events along one record form a chain of arcs.
                    Arc arc = triangulation.createEdge(current,
                            current.getFirstOut(),
                            label.pending, null, 1, 1);
                    edgeMap.set(arc, label);
                    label.pending = current;
                    if (flip) {
                        go = j + 1;
                        break;
                    }
                }
            }
            attach:
            {
                for (int i = go; i < snapshot.backlog.size(); ++i) {
                    EdgeRecord label = (EdgeRecord) snapshot.backlog.get(i);
                    state.attach(label);
                    if (flip) break attach;
                }
                state.close(splitPoint);
            }
            link:
            {
                for (int i = 0; i < snapshot.items.size(); ++i) {
                    EdgeRecord seg = (EdgeRecord) snapshot.items.get(i);
                    // Starting records take this event's node as their first pending node; in
                    // EDGE_KIND that node is null.
                    seg.pending = current;
                    state.link(splitPoint, seg);
                    if (flip) break link;
                }
                if (mode == EDGE_KIND) {
                    memoryList.addAll(snapshot.items);
                    // With j>i, each index pair is reported once and no record is paired with
                    // itself.
                    for (int i = 0; i < memoryList.size(); ++i) {
                        Object a = memoryList.get(i);
                        if (flip) continue sweep;
                        for (int j = i + 1; j < memoryList.size(); ++j) {
                            Object b = memoryList.get(j);
                            edgeSource.accept(a, b);
                            if (flip) break;
                        }
                        if (flip) break;
                    }
                }
            }
            // Once the structure has changed, the neighbour pairs on both sides are tested for an
            // intersection ahead of the sweep.
            EdgeRecord obj = state.resolve(sideHint[0]);
            fixBoundary(splitPoint, queue, sideHint[0], obj);
            obj = state.resolveOther(sideHint[1]);
            fixBoundary(splitPoint, queue, obj, sideHint[1]);
            if (flip) break;
        }
        if (Graph.debugFlag) ++builtCount;
    }

    private void seedEdges(Collection sources, TreeMap store,
                           SweepState state) {
        boolean flip = builtCount != 0;
        Comparator order = predicates.segmentComparator();
        double bound = 1.0;
        Point2 first;
        int lineNo = 0;
        scan:
        {
            for (Iterator it = sources.iterator(); it.hasNext(); ) {
                Segment seg = (Segment) it.next();
                Point2 a = seg.getStart();
                first = seg.getEnd();
                if (flip) break scan;
                Point2 b = first;
                // The swap puts a first in sweep order; isSourceSite later tells whether it
                // happened.
                if (order.compare(a, b) > 0) {
                    Point2 tmp = b;
                    b = a;
                    a = tmp;
                }
                double w1 = predicates.xOf(a);
                double h1 = predicates.yOf(a);
                double w2 = predicates.xOf(b);
                double h2 = predicates.yOf(b);
                if (w1 < 0) w1 = -w1;
                if (h1 < 0) h1 = -h1;
                if (w2 < 0) w2 = -w2;
                if (h2 < 0) h2 = -h2;
                // grow the bound until both endpoints lie strictly inside it
                for (; ; ) {
                    // Example: a largest coordinate of 5 moves bound 1→2→4→8. bound carries across
                    // segments, so it ends above every coordinate met.
                    if (w1 >= bound) bound *= 2;
                    else if (h1 >= bound || w2 >= bound || h2 >= bound) bound *= 2;
                    else break;
                    if (flip) break;
                }
                // Endpoints shared by several segments reuse one Snapshot.
                Snapshot snapS = (Snapshot) store.get(a);
                if (snapS == null) store.put(a, snapS = new Snapshot(a));
                Snapshot snapE = (Snapshot) store.get(b);
                if (snapE == null) store.put(b, snapE = new Snapshot(b));
                // A zero-length segment still yields an event but no record.
                if (a.equals(b)) continue;
                EdgeRecord shard = new EdgeRecord(this, a, b, seg, lineNo++);
                // The record starts at a's event through items and ends at b's through backlog.
                snapS.items.add(shard);
                snapE.backlog.add(shard);
                if (flip) break;
            }
            first = predicates.pointAt(-bound, bound);
        }
        // frame all input with one edge above and one edge below
        Point2 p1 = first;
        Point2 p2 = predicates.pointAt(bound, bound);
        Point2 p3 = predicates.pointAt(-bound, -bound);
        Point2 p4 = predicates.pointAt(bound, -bound);
        Segment top = predicates.newSegment(p1, p2);
        Segment bot = predicates.newSegment(p3, p4);
        EdgeRecord s1 = new EdgeRecord(this, p1, p2, top, lineNo++);
        EdgeRecord s2 = new EdgeRecord(this, p3, p4, bot, lineNo++);
        // Frame edges go straight into the sweep state instead of through the queue.
        state.link(p1, s1);
        state.link(p3, s2);
    }

    /**
     * Queues the intersection as a new empty event only if it lies after step, before some
     * record's end in each chain, and is not already queued.
     */
    protected void fixBoundary(Object step, TreeMap queue,
                               EdgeRecord a, EdgeRecord b) {
        Point2 p = a.segment.computeIntersection(b.segment);
        // null means the two segments do not meet.
        if (p == null) return;
        if (predicates.segmentComparator().compare(step, p) < 0) {
            // the intersection counts only if it lies before the end of
            // some record in each of the two chains
            boolean clipA = false;
            for (EdgeRecord r = a; r != null; r = r.next) {
                if (predicates.segmentComparator().compare(p, r.end) < 0) {
                    clipA = true;
                    break;
                }
            }
            boolean clipB = false;
            for (EdgeRecord r = b; r != null; r = r.next) {
                if (predicates.segmentComparator().compare(p, r.end) < 0) {
                    clipB = true;
                    break;
                }
            }
            if (clipA && clipB && !queue.containsKey(p)) {
                queue.put(p, new Snapshot(p));
            }
        }
    }

    /**
     * Gives package access to the kernel stored by the last sweepSites call.
     */
    static GeometryKernel predicatesOf(DelaunayTriangulator t) {
        return t.predicates;
    }
}
