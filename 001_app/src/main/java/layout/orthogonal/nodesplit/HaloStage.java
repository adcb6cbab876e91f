/*
 * Prepares compaction for graphs whose group nodes were split into rings, before the Compactor
 * superclass resets. First, each non-split arc that carries insets or halo values gets them
 * converted to whole spacing units, stored as left and top amounts on the arc and on its source
 * arc. Then the arcs are grouped by the original node recorded in the border info map. Each group
 * with known bounds adds SplitInfo entries for the width and height left between its insets.
 * super.reset() runs last.
 */
package layout.orthogonal.nodesplit;

import app.geom.BoundsEntry;
import app.geom.DoubleInsets;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.layout.HaloInsets;
import app.layout.grouping.GroupKeys;
import layout.orthogonal.flow.Compactor;
import app.sweep.PortSide;
import app.layout.orthogonal.sweep.SplitInfo;

public class HaloStage extends Compactor {
    /**
     * lookupBounds returns this when a group has no insets entry, so the portion formulas subtract
     * zero.
     */
    private static final DoubleInsets EMPTY_INSETS = new DoubleInsets(0D, 0D, 0D, 0D);

    public void reset() {
        boolean breakpoint = NodeSplitLayouter.debug;
        Attributes insetsMap = graph.getAttribute(NodeSplitLayouter.INSETS_KEY);
        Attributes haloMap = graph.getAttribute(NodeSplitLayouter.HALO_KEY);
        // NodeSplitLayouter registers these keys only when group insets or halos exist; if neither
        // map is present, this pass is skipped.
        if(insetsMap != null || haloMap != null) {
            ArcIterator arcs = graph.arcs();
            while(arcs.hasNext()) {
                Arc forward = arcs.current();
                if(breakpoint) break;
                // Split arcs are skipped in this pass and in the border pass below.
                if(!context.isSplit(forward)) {
                    DoubleInsets insets = insetsMap == null ? null : (DoubleInsets) insetsMap.get(forward);
                    HaloInsets halo = haloMap == null ? null : (HaloInsets) haloMap.get(forward);
                    if(insets != null || halo != null) {
                        PortSide edgePort = context.sideOf(forward);
                        double useLeft = 0d, useRight = 0d;
                        // pick the insets and halo values of the port side
                        side: {
                            if(PortSide.LEFT.matches(edgePort)) {
                                useLeft = insets == null ? 0 : insets.left;
                                useRight = halo == null ? 0 : halo.left;
                                if(!breakpoint) break side;
                            }
                            if(PortSide.TOP.matches(edgePort)) {
                                useLeft = insets == null ? 0 : insets.top;
                                useRight = halo == null ? 0 : halo.top;
                                if(!breakpoint) break side;
                            }
                            if(PortSide.RIGHT.matches(edgePort)) {
                                useLeft = halo == null ? 0 : halo.right;
                                useRight = insets == null ? 0 : insets.right;
                                if(!breakpoint) break side;
                            }
                            if(PortSide.BOTTOM.matches(edgePort)) {
                                useLeft = halo == null ? 0 : halo.bottom;
                                useRight = insets == null ? 0 : insets.bottom;
                            }
                        }
                        // The values are rounded up to whole spacing units: with spacing 10, an
                        // inset of 25 gives 3 and a halo of 10 gives 1.
                        double leftValue = Math.ceil(useLeft / spacing);
                        double rightValue = Math.ceil(useRight / spacing);
                        // The arc and the arc returned by sourceOf receive identical values, so
                        // reading either one later gives the same amounts.
                        context.setTop(forward, (int) rightValue);
                        context.setTop(context.sourceOf(forward), (int) rightValue);
                        context.setLeft(forward, (int) leftValue);
                        context.setLeft(context.sourceOf(forward), (int) leftValue);
                    }
                }
                arcs.next();
                if(breakpoint) break;
            }
        }
        Attributes nodeBounds = graph.getAttribute(GroupKeys.GROUP_BOUNDS_KEY);
        Attributes borderMap = graph.getAttribute(NodeSplitLayouter.BORDER_INFO_KEY);
        if(nodeBounds != null && borderMap != null) {
            Bundle border = new Bundle();
            IntMap nodes = graph.newIntMap();
            ArcIterator arcs = graph.arcs();
            while(arcs.hasNext()) {
                Arc arc = arcs.current();
                Node m = (Node) borderMap.get(arc);
                if(breakpoint) break;
                // Arcs are grouped by their border node. The first arc for a node creates its list
                // and records the node in border, which keeps first-seen order; later arcs are
                // appended to that list.
                collect: {
                    if(!context.isSplit(arc) && m != null) {
                        NodeList group = (NodeList) nodes.get(m);
                        if(group != null) {
                            group.add(arc);
                            if(!breakpoint) break collect;
                        }
                        nodes.set(m, new NodeList(arc));
                        border.add(m);
                    }
                }
                arcs.next();
                if(breakpoint) break;
            }
            Attributes portRole = graph.getAttribute(GroupKeys.GROUP_INSETS_KEY);
            NodeIterator graphNodes = border.newCursor();
            while(graphNodes.hasNext()) {
                Node group = graphNodes.node();
                NodeList linkedArcs = (NodeList) nodes.get(group);
                BoundsEntry knownBounds = (BoundsEntry) nodeBounds.get(group);
                if(breakpoint) return;
                if(knownBounds != null) {
                    DirectionNodes dirMap = classifyDirections(linkedArcs);
                    DoubleInsets inset = lookupBounds(group, portRole);
                    int xPart = computeLeftPortion(knownBounds, inset);
                    // A remainder of zero or less, which happens when the insets fill the whole
                    // width, adds no entry; the same holds for the height below.
                    if(xPart > 0) {
                        context.add(new SplitInfo(dirMap.leftBottom, dirMap.rightTop, xPart, 1, PortSide.TOP));
                    }
                    int yPart =  computeRightPortion(knownBounds, inset);
                    if(yPart > 0) {
                        context.add(new SplitInfo(dirMap.leftBottom, dirMap.rightTop, yPart, 1, PortSide.RIGHT));
                    }
                }
                graphNodes.next();
                if(breakpoint) break;
            }
            // The IntMap came from graph.newIntMap, so it is returned with releaseMap after the
            // groups are processed.
            graph.releaseMap(nodes);
        }
        super.reset();
    }

    /**
     * Returns the width in spacing units minus the left and right insets, each rounded up: width
     * 100, spacing 10 and insets 15 and 5 give 10 - 2 - 1 = 7.
     */
    private int computeLeftPortion(BoundsEntry bounds, DoubleInsets inset) {
        return (int) Math.ceil(bounds.getWidth() / spacing) -
                (int) Math.ceil(inset.left / spacing) -
                (int) Math.ceil(inset.right / spacing);
    }

    /**
     * Same calculation as computeLeftPortion, using the height and the top and bottom insets.
     */
    private int computeRightPortion(BoundsEntry bounds, DoubleInsets inset) {
        return (int) Math.ceil(bounds.getHeight() / spacing) -
                (int) Math.ceil(inset.top / spacing) -
                (int) Math.ceil(inset.bottom / spacing);
    }

    /**
     * Falls back to EMPTY_INSETS when the attribute map is absent or DoubleInsets.from yields
     * null.
     */
    private static DoubleInsets lookupBounds(Node current, Attributes portRole) {
        DoubleInsets other = portRole == null ? null : DoubleInsets.from(portRole.get(current));
        if(other == null) return EMPTY_INSETS;
        else
            return other;
    }

    /**
     * Finds the ring's corner nodes from the port sides of each source node's edges. The sides'
     * string forms are joined in edge order and compared with two-character codes, accepted in
     * either order. A node that matches no code is ignored, and a later match for the same corner
     * overwrites an earlier one.
     */
    private DirectionNodes classifyDirections(NodeList nodes) {
        boolean dbg = NodeSplitLayouter.debug;
        DirectionNodes res = new DirectionNodes();
        ArcIterator arcs = nodes.newCursor();
        while(arcs.hasNext()) {
            Node m = arcs.current().source();
            String spec = "";
            ArcIterator nghs = m.edges();
            while(true) {
                matched: {
                    scanned: {
                        if(nghs.hasNext()) {
                            Arc arc = nghs.current();
                            PortSide fig = context.sideOf(arc);
                            spec += fig;
                            nghs.next();
                            if(dbg) break scanned;
                            continue;
                        }
                        if(!spec.equals(">_") && !spec.equals("_>")) break matched;
                        res.leftBottom = m;
                    }
                    if(!dbg) break;
                }
                if(spec.equals("<_") || spec.equals("_<")) {
                    res.leftTop = m;
                    if(!dbg) break;
                }
                if(spec.equals(">^") || spec.equals("^>")) {
                    res.rightBottom = m;
                    if(!dbg) break;
                }
                if(spec.equals("<^") || spec.equals("^<")) {
                    res.rightTop = m;
                }
                break;
            }
            arcs.next();
            if(dbg) break;
        }
        return res;
    }

}
