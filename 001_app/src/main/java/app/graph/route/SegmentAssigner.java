/*
 * Registers the edges of one EdgeSegment layout with a SegmentSearch and removes them again.
 * routeAll appends the layout to the search's visited list and gives each edge a shared or new
 * SearchSegment, in the high or the low list depending on its flag. It also tightens the matching
 * limits. releaseSegments undoes this in edge order and drops a SearchSegment only when its count
 * reaches zero.
 */
package app.graph.route;

import app.graph.EdgeList;
import app.graph.PathIterator;
import app.graph.Slot;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class SegmentAssigner {
    private final EdgeSegment layout;
    private final SegmentSearch search;
    /**
     * One slot per edge, in edge-list order; releaseSegments pairs it with the edge list by
     * position.
     */
    private List segmentRefs;
    /**
     * Slot of this layout in the visited list; non-null means the edges are currently registered.
     */
    private Slot cachedRef;

    SegmentAssigner(SegmentSearch search, EdgeSegment layout) {
        this.search = search;
        this.layout = layout;
    }

    void routeAll() {
        // Re-routing first releases the previous registration, so the reference counts are not
        // raised twice.
        if (cachedRef != null) {
            releaseSegments();
        }

        if (SegmentSearch.visitedOf(search) == null) {
            SegmentSearch.setVisitedOf(search, new EdgeList());
        }

        EdgeList edges = layout.getEdgeList();
        cachedRef = SegmentSearch.visitedOf(search).append(layout);
        segmentRefs = new ArrayList(edges.size());

        for (RouteEdge edge : (Iterable<RouteEdge>) edges) {
            addSegment(edge, edge.isFlagged() ? SegmentSearch.stampedOf(search) : SegmentSearch.lowSegmentsOf(search));
            Interval span = edge.getGeometry();
            if (edge.isFlagged()) {
                // Flagged edges narrow limits 0 and 2 and other edges narrow limits 1 and 3, using
                // the edge span pulled in by the spacing at each end.
                SegmentSearch.updateLimitOf(search, 0, span.getMin() + SegmentSearch.spacingOf(search), false);
                SegmentSearch.updateLimitOf(search, 2, span.getMax() - SegmentSearch.spacingOf(search), false);
            } else {
                SegmentSearch.updateLimitOf(search, 1, span.getMin() + SegmentSearch.spacingOf(search), false);
                SegmentSearch.updateLimitOf(search, 3, span.getMax() - SegmentSearch.spacingOf(search), false);
            }
            // Clears the cached interval list for the side the edge was added to: high for flagged
            // edges, low for the rest.
            if (edge.isFlagged()) {
                SegmentSearch.setHighListOf(search, null);
                continue;
            }
            SegmentSearch.setLowListOf(search, null);
        }
    }

    /**
     * Edges of the same group share one SearchSegment. The list is scanned backwards from its
     * first slot for a segment linked to the group; a match has its count raised and its slot
     * reused. Two edges in group G therefore yield one segment with count 2 and two references to
     * the same slot.
     */
    private void addSegment(RouteEdge edge, EdgeList list) {
        boolean found = false;
        SearchSegment sr;
        Group segment = edge.getGroup();
        if (segment != null) {
            Slot ref = list.firstSlot();
            while (ref != null) {
                sr = (SearchSegment) ref.getValue();
                if (!found) {
                    if (sr.link == segment) {
                        found = true;
                        sr.count++;
                        segmentRefs.add(ref);
                        break;
                    }
                }
                ref = ref.getPrev();
            }
        }
        if (!found) {
            sr = new SearchSegment(edge, SegmentSearch.gridOf(search));
            Slot ref = SegmentSearch.insertSegmentOf(search, sr, list);
            segmentRefs.add(ref);
        }
    }

    public EdgeSegment getLayout() {
        return layout;
    }

    void releaseSegments() {
        if (cachedRef == null) {
            return;
        }

        SegmentSearch.visitedOf(search).remove(cachedRef);
        cachedRef = null;
        EdgeList edges = layout.getEdgeList();
        Iterator it = segmentRefs.iterator();
        // Walks edges and segmentRefs in step, which relies on both keeping the same order and
        // length they had when routeAll ran.
        for (PathIterator pit = edges.cursor(); pit.hasCurrent(); pit.next()) {
            RouteEdge edge = (RouteEdge) pit.getCurrent();
            Slot ref = (Slot) it.next();
            SearchSegment sr = (SearchSegment) ref.getValue();
            sr.count--;

            // Last reference to this search segment
            if (sr.count == 0) {
                double line;
                if (edge.isFlagged()) {
                    SegmentSearch.highSegmentsOf(search).remove(ref);
                    // dirty high intervals
                    SegmentSearch.setHighListOf(search, null);

                    // Each limit is reset from the opposite extent, moved by the spacing, with
                    // true passed as the last argument.
                    line = SegmentSearch.extentOf(search, 0) - SegmentSearch.spacingOf(search);
                    SegmentSearch.updateLimitOf(search, 2, line, true);
                    line = SegmentSearch.extentOf(search, 2) + SegmentSearch.spacingOf(search);
                    SegmentSearch.updateLimitOf(search, 0, line, true);

                    continue;
                }
                SegmentSearch.rawLowSegmentsOf(search).remove(ref);
                // dirty low intervals
                SegmentSearch.setLowListOf(search, null);

                line = SegmentSearch.extentOf(search, 1) - SegmentSearch.spacingOf(search);
                SegmentSearch.updateLimitOf(search, 3, line, true);
                line = SegmentSearch.extentOf(search, 3) + SegmentSearch.spacingOf(search);
                SegmentSearch.updateLimitOf(search, 1, line, true);
            }
        }

        segmentRefs = null;
    }
}
