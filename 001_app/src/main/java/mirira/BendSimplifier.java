/*
 * Wraps a core layouter and rewrites the end points of edges after the core has run. Before
 * delegating, each arc gets a fresh EdgePair of its source and target in the shared capacity map.
 * Afterwards, any pair whose fromEdges or toEdges list is set replaces the first or last route
 * point with offsets relative to the source or target node position. Collinear middle points are
 * then dropped and the list is written back. Port overrides are cleared for each arc, and the
 * finisher runs once at the very end.
 */
package mirira;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.CapacityMap;
import app.graph.EdgeList;
import app.graph.Slot;
import app.layout2.CoreLayouter;
import app.layout2.DelegatingLayouter;
import app.layout2.LayoutGraph;
import app.geom.Distance;
import app.geom.Geometry;

class BendSimplifier extends DelegatingLayouter {
    private final PortInfoMap portInfos;
    private final CapacityMap bendData;
    private final Finisher finisher;

    /**
     * Coordinates are rounded to hundredths before the collinearity test.
     */
    private static final double ROUNDING_SCALE = 100.0d;

    BendSimplifier(CoreLayouter delegate, PortInfoMap portInfoMap, CapacityMap bendMap, Finisher finisher) {
        super(delegate);
        this.portInfos = portInfoMap;
        this.bendData = bendMap;
        this.finisher = finisher;
    }

    /**
     * Accepts any graph without asking the delegate.
     */
    public boolean canLayout(LayoutGraph graph) {
        return true;
    }

    public void doLayout(LayoutGraph graph) {
        // Pairs must be stored before layoutCore so that lists attached to them during core layout
        // can be read back in the second pass.
        ArcIterator iter = graph.getArcs();
        while (iter.hasNext()) {
            Arc e = iter.getNode();
            EdgePair pair = new EdgePair(e.getSource(), e.getTarget());
            bendData.set(e, pair);
            iter.next();
        }
        layoutCore(graph);
        ArcIterator iter1 = graph.getArcs();
        while (iter1.hasNext()) {
            Arc e = iter1.getNode();
            EdgePair pair = (EdgePair) bendData.get(e);
            EdgeList lefts = pair.toEdges;
            EdgeList rights = pair.fromEdges;
            // Arcs whose pair has neither list keep the core's points unchanged and are not
            // simplified.
            if (lefts != null || rights != null) {
                EdgeList bends = graph.getEdgeFullPoints(e);
                if (rights != null) {
                    // Source offsets replace the first point. Because addFirst reverses their
                    // order, stored offsets a, b come out as b, a.
                    bends.removeSlot(bends.firstSlot());
                    Distance srcPos = graph.getNodePosition(e.getSource());
                    Slot s = rights.firstSlot();
                    while (s != null) {
                        Distance p = (Distance) s.getValue();
                        bends.addFirst(new Distance(srcPos.getX() + p.getX(), srcPos.getY() + p.getY()));
                        s = s.getNext();
                    }
                }
                if (lefts != null) {
                    // The old target point is dropped. Target-relative offsets are then appended
                    // in their stored order, unlike the reversed source offsets.
                    bends.removeLast();
                    Distance tgtPos = graph.getNodePosition(e.getTarget());
                    Slot s = lefts.firstSlot();
                    while (s != null) {
                        Distance p = (Distance) s.getValue();
                        bends.add(new Distance(tgtPos.getX() + p.getX(), tgtPos.getY() + p.getY()));
                        s = s.getNext();
                    }
                }
                simplifyPath(bends);
                graph.setEdgePointList(e, bends);
            }
            // Overrides are cleared for every arc that has port info, whether or not its points
            // were rewritten.
            NodePortInfo portInfo = portInfos.get(e);
            if (portInfo != null) {
                portInfo.setSourceOverride(null);
                portInfo.setTargetOverride(null);
            }
            iter1.next();
        }
        finisher.finish();
    }

    // Walks the points backwards and drops every middle point lying on a line with its neighbours.
    private static void simplifyPath(EdgeList points) {
        if (points.size() < 3) {
            return;
        }
        // Trace for (0,0),(5,0),(10,0),(10,5): (10,5),(10,0),(5,0) are not collinear, so (10,0) is
        // kept. Next, (10,0),(5,0),(0,0) are collinear, so (5,0) is removed, leaving
        // (0,0),(10,0),(10,5).
        Slot last = points.lastSlot();
        Distance lastPt = (Distance) last.getValue();
        Slot mid = last.getPrev();
        Distance midPt = (Distance) mid.getValue();
        Slot prev = mid.getPrev();
        while (prev != null) {
            Distance prevPt = (Distance) prev.getValue();
            if (isCollinear(lastPt, midPt, prevPt)) {
                points.removeSlot(mid);
            } else {
                // lastPt advances only when mid survives, so each test is against the nearest
                // point that was kept.
                lastPt = midPt;
            }
            mid = prev;
            midPt = prevPt;
            prev = prev.getPrev();
        }
    }

    private static boolean isCollinear(Distance p0, Distance p1, Distance p2) {
        // Each coordinate is rounded to two decimals, so 3.14159 becomes 3.14 and tiny floating
        // errors do not hide a straight line. A zero orientation result counts as collinear.
        return Geometry.orientation(Math.rint(p0.x * 100.0d) / ROUNDING_SCALE, Math.rint(p0.y * 100.0d) / ROUNDING_SCALE, Math.rint(p1.x * 100.0d) / ROUNDING_SCALE, Math.rint(p1.y * 100.0d) / ROUNDING_SCALE, Math.rint(p2.x * 100.0d) / ROUNDING_SCALE, Math.rint(p2.y * 100.0d) / ROUNDING_SCALE) == 0;
    }
}
