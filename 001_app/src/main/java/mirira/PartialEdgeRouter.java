/*
 * Routes edges with an AbstractLabeling partial layouter. applyStyle sets the shared default
 * descriptor's distances, routing style and monotonic restriction from the context's status and
 * bundling. For a bundled context, routeEdges swaps in per-arc descriptors and layered port maps,
 * adds port constraints to qualifying arcs whose end nodes are far enough apart horizontally, and
 * runs the layout. It then puts back the graph's original attributes. Unbundled contexts are laid
 * out directly.
 */
package mirira;

import app.config.IntMaps;
import app.geom.Rect;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.IntMap;
import app.layout2.CoreLayouter;
import app.layout2.LayoutGraph;
import app.layout2.LayoutKeys;
import app.layout.NodeExtent;
import app.layout2.PortConstraint;
import app.graph.route.AbstractLabeling;
import app.graph.route.FallbackMap;
import app.graph.route.NodeBox;

class PartialEdgeRouter implements RowPlacer {
    private final AbstractLabeling partialLayouter = new AbstractLabeling();

    /**
     * routeEdges also registers the context's selection key before each run.
     */
    PartialEdgeRouter() {
        this.partialLayouter.registerKey("y.layout.partial.PartialLayouter.ROUTE_EDGE_DPKEY");
    }

    /**
     * Status 0 picks routing style 0, status 4 picks style 1, and any other status keeps the
     * current style. The edge-to-edge minimum of 5 and the restriction, 1 when bundled, are set in
     * every case.
     */
    public void applyStyle(RoutingGraph ctx) {
        this.partialLayouter.setMinimalNodeToEdgeDistance(4.0D);
        NodeBox box = this.partialLayouter.getDefaultEdgeDescriptor();
        if (ctx.getStatus() == 0) {
            box.setRoutingStyle((byte)0);
            if (!EdgeRouter.trace) {
                box.setMinimalEdgeToEdgeDistance(5.0D);
                box.setMonotonicPathRestriction(ctx.isBundled() ? (byte)1 : 0);
                return;
            }
        }

        if (ctx.getStatus() == 4) {
            box.setRoutingStyle((byte)1);
        }

        box.setMinimalEdgeToEdgeDistance(5.0D);
        box.setMonotonicPathRestriction(ctx.isBundled() ? (byte)1 : 0);
    }

    public CoreLayouter getLayouter() {
        return this.partialLayouter;
    }

    public void routeEdges(RoutingGraph ctx, Attributes bundling) {
        boolean tracing = EdgeRouter.trace;
        LayoutGraph graph = ctx.getLayoutGraph();
        Attributes sPorts = graph.getAttribute(LayoutKeys.SOURCE_PORT);
        Attributes tPorts = graph.getAttribute(LayoutKeys.TARGET_PORT);
        Attributes styles = graph.getAttribute(LayoutKeys.SOURCE_PORT_CONSTRAINT);
        Attributes tStyles = graph.getAttribute(LayoutKeys.TARGET_PORT_CONSTRAINT);
        Attributes descriptors = graph.getAttribute(AbstractLabeling.EDGE_DESCRIPTOR_KEY);
        Attributes restoreSource;

        routing:
        {
            if (ctx.isBundled()) {
                Attributes bundledEdges = graph.getAttribute(EdgeRouter.BUNDLED_EDGES_KEY);
                // Copies leave the shared default unchanged: openBox carries restriction 1 and
                // narrowBox carries 0.
                NodeBox openBox = this.partialLayouter.getDefaultEdgeDescriptor().copy();
                openBox.setMonotonicPathRestriction((byte)1);
                NodeBox narrowBox = openBox.copy();
                narrowBox.setMonotonicPathRestriction((byte)0);
                // The descriptor key is replaced by a fresh map here, so the originals must be
                // read from the descriptors captured above, not from the graph.
                IntMap edgeDescriptors = IntMaps.newMap();
                graph.setAttribute(AbstractLabeling.EDGE_DESCRIPTOR_KEY, edgeDescriptors);
                IntMap sourcePorts = IntMaps.newMap();
                IntMap targetPorts = IntMaps.newMap();
                // Constraints set below go into fresh maps, which FallbackMap layers over any
                // original port map.
                graph.setAttribute(LayoutKeys.SOURCE_PORT, sPorts == null ? sourcePorts : new FallbackMap(sourcePorts, sPorts));
                graph.setAttribute(LayoutKeys.TARGET_PORT, tPorts == null ? targetPorts : new FallbackMap(targetPorts, tPorts));
                ArcIterator it = graph.arcs();

                while(it.hasNext()) {
                    Arc b = it.edge();
                    restoreSource = bundledEdges;
                    if (tracing) {
                        break routing;
                    }

                    // An arc counts as bundled when there is no BUNDLED_EDGES_KEY map or when that
                    // map marks it.
                    boolean v = restoreSource == null || bundledEdges.getBool(b);
                    NodeBox edgeBox;
                    // An arc's own descriptor is copied before its restriction is set, which
                    // leaves the caller's map intact; other arcs share openBox or narrowBox.
                    if (descriptors != null && descriptors.get(b) != null) {
                        edgeBox = ((NodeBox)descriptors.get(b)).copy();
                        edgeBox.setMonotonicPathRestriction(v ? (byte)1 : 0);
                    } else {
                        edgeBox = v ? openBox : narrowBox;
                        if (tracing) {
                            edgeBox = ((NodeBox)descriptors.get(b)).copy();
                            edgeBox.setMonotonicPathRestriction(v ? (byte)1 : 0);
                        }
                    }

                    edgeDescriptors.put(b, edgeBox);

                    // Minimum horizontal gap for constrained ports: both end-segment minimums plus
                    // 5, plus node extents chosen by index order. Segments of 10 and 10, with
                    // source index 1 before target 3, eS.lower 8 and eT.upper 6, give 39.
                    double dTarget = edgeBox.getMinimalFirstSegmentLength() + edgeBox.getMinimalLastSegmentLength() + 5.0D;
                    NodeExtent eS = NodeExtent.of(graph, b.source());
                    NodeExtent eT = NodeExtent.of(graph, b.target());
                    if (b.source().getIndex() < b.target().getIndex()) {
                        dTarget += eS.lower + eT.upper;
                        if (tracing) {
                            dTarget += eS.upper + eT.lower;
                        }
                    } else {
                        dTarget += eS.upper + eT.lower;
                    }

                    // The arc must be flagged in bundling and count as bundled, and edgeGap must
                    // reach dTarget: a gap of 40 passes 39.
                    if (bundling.getBool(b) && v) {
                        double next = edgeGap(b, graph);
                        if (next >= dTarget) {
                            boolean invert = b.source().getIndex() < b.target().getIndex();
                            IntMap mp;
                            Object cons;
                            // Ends already pinned or constrained keep their settings. When the
                            // source has the lower index, the source gets constraint 2 and the
                            // target gets 1; otherwise the reverse.
                            if (!EdgeRouter.isPinned(b, sPorts) && !EdgeRouter.hasConstraint(b, styles)) {
                                mp = sourcePorts;
                                cons = invert ? PortConstraint.of((byte)2) : PortConstraint.of((byte)1);
                                mp.put(b, cons);
                            }

                            if (!EdgeRouter.isPinned(b, tPorts) && !EdgeRouter.hasConstraint(b, tStyles)) {
                                mp = targetPorts;
                                cons = invert ? PortConstraint.of((byte)1) : PortConstraint.of((byte)2);
                                mp.put(b, cons);
                            }
                        }
                    }

                    it.advance();
                    if (tracing) {
                        break;
                    }
                }
            }

            // Runs in mode 2 with the context's selection key once every per-arc map is in place.
            this.partialLayouter.registerKey(ctx.getSelection());
            this.partialLayouter.setMode((byte)2);
            this.partialLayouter.doLayout(graph);
            // Unbundled contexts replaced no attributes, so nothing needs restoring.
            if (!ctx.isBundled()) {
                return;
            }

            graph.removeAttribute(LayoutKeys.SOURCE_PORT);
            restoreSource = sPorts;
        }

        // put back the attributes that were replaced for the bundled routing
        if (restoreSource != null) {
            graph.setAttribute(LayoutKeys.SOURCE_PORT, sPorts);
        }

        // Removing first and re-adding only a non-null original leaves the key absent when the
        // graph had none.
        graph.removeAttribute(LayoutKeys.TARGET_PORT);
        if (tPorts != null) {
            graph.setAttribute(LayoutKeys.TARGET_PORT, tPorts);
        }

        graph.removeAttribute(AbstractLabeling.EDGE_DESCRIPTOR_KEY);
        if (descriptors != null) {
            graph.setAttribute(AbstractLabeling.EDGE_DESCRIPTOR_KEY, descriptors);
        }

    }

    // horizontal space between the bounds of the edge's end nodes, 0 if they overlap
    private static double edgeGap(Arc e, LayoutGraph graph) {
        Rect sb = graph.getNodeBounds(e.source());
        Rect tb = graph.getNodeBounds(e.target());
        // Source left of target: sb at x 0 with width 10 and tb at x 30 give 20. The mirrored case
        // measures from tb's right edge.
        if (sb.x() + sb.width() < tb.x()) {
            return tb.x() - (sb.x() + sb.width());
        } else {
            return tb.x() + tb.width() < sb.x() ? sb.x() - (tb.x() + tb.width()) : 0.0D;
        }
    }
}
