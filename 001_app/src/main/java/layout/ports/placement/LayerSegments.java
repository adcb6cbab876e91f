/*
 * Builds twelve segment strategies for one node's box, three for each of four sides, and hands
 * them out by side number. The segment type is chosen from the grid settings and the slopes on the
 * node's linked arcs. Any int side number is reduced modulo 4, and each side owns a block of three
 * entries at offsets 0, 1 and 2. The class also gathers arcs into a list that is created lazily.
 */
package layout.ports.placement;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Node;
import app.graph.NodeList;
import app.graph.Slot;
import app.layout2.LayoutGraph;
import app.layout2.NodeLayout;

class LayerSegments implements LayerData {
    /**
     * Box of the constructor's node; getPosition reads its width or height.
     */
    private NodeLayout layoutGraph;
    // three segments per side, four sides
    private SegmentStrategy[] segments;
    /**
     * Null until the first addEdge, so getNodeList returns null before then.
     */
    private NodeList bundle;

    LayerSegments(final Node node, final LayoutGraph layoutGraph, final GridPlacer gridPlacer,
                  final NodeEdgeInfoProvider edgeInfoProvider) {
        // When Config2.ENABLED is set, every early return below is skipped, so the edge or plain
        // entries are overwritten and every node ends with sloped segments.
        final boolean b = Config2.ENABLED;
        this.layoutGraph = layoutGraph.getNodeBox(node);
        segments = new SegmentStrategy[12];
        // Edge or plain segments are used when the grid is off or the node's grid style is not 1;
        // otherwise the node gets sloped segments built with the grid size.
        if (!gridPlacer.isGridEnabled() || gridPlacer.getStyle(node, layoutGraph) != 1) {
            if (this.anyPositiveSlope(node, edgeInfoProvider)) {
                segments[0] = new EdgeSegment(this.layoutGraph, 0, false, edgeInfoProvider);
                segments[1] = new EdgeSegment(this.layoutGraph, 0, false, edgeInfoProvider);
                // In every side's block only the third entry is built with true, and that is the
                // entry getSuperlayer returns.
                segments[2] = new EdgeSegment(this.layoutGraph, 0, true, edgeInfoProvider);
                segments[3] = new EdgeSegment(this.layoutGraph, 1, false, edgeInfoProvider);
                segments[4] = new EdgeSegment(this.layoutGraph, 1, false, edgeInfoProvider);
                segments[5] = new EdgeSegment(this.layoutGraph, 1, true, edgeInfoProvider);
                segments[6] = new EdgeSegment(this.layoutGraph, 2, false, edgeInfoProvider);
                segments[7] = new EdgeSegment(this.layoutGraph, 2, false, edgeInfoProvider);
                segments[8] = new EdgeSegment(this.layoutGraph, 2, true, edgeInfoProvider);
                segments[9] = new EdgeSegment(this.layoutGraph, 3, false, edgeInfoProvider);
                segments[10] = new EdgeSegment(this.layoutGraph, 3, false, edgeInfoProvider);
                segments[11] = new EdgeSegment(this.layoutGraph, 3, true, edgeInfoProvider);
                if (!b) {
                    return;
                }
            }
            segments[0] = new PlainSegment(this.layoutGraph, 0, false);
            segments[1] = new PlainSegment(this.layoutGraph, 0, false);
            segments[2] = new PlainSegment(this.layoutGraph, 0, true);
            segments[3] = new PlainSegment(this.layoutGraph, 1, false);
            segments[4] = new PlainSegment(this.layoutGraph, 1, false);
            segments[5] = new PlainSegment(this.layoutGraph, 1, true);
            segments[6] = new PlainSegment(this.layoutGraph, 2, false);
            segments[7] = new PlainSegment(this.layoutGraph, 2, false);
            segments[8] = new PlainSegment(this.layoutGraph, 2, true);
            segments[9] = new PlainSegment(this.layoutGraph, 3, false);
            segments[10] = new PlainSegment(this.layoutGraph, 3, false);
            segments[11] = new PlainSegment(this.layoutGraph, 3, true);
            if (!b) {
                return;
            }
        }
        final double getGridSize = gridPlacer.getGridSize();
        segments[0] = new SlopedSegment(this.layoutGraph, 0, getGridSize, false);
        segments[1] = new SlopedSegment(this.layoutGraph, 0, getGridSize, false);
        segments[2] = new SlopedSegment(this.layoutGraph, 0, getGridSize, true);
        segments[3] = new SlopedSegment(this.layoutGraph, 1, getGridSize, false);
        segments[4] = new SlopedSegment(this.layoutGraph, 1, getGridSize, false);
        segments[5] = new SlopedSegment(this.layoutGraph, 1, getGridSize, true);
        segments[6] = new SlopedSegment(this.layoutGraph, 2, getGridSize, false);
        segments[7] = new SlopedSegment(this.layoutGraph, 2, getGridSize, false);
        segments[8] = new SlopedSegment(this.layoutGraph, 2, getGridSize, true);
        segments[9] = new SlopedSegment(this.layoutGraph, 3, getGridSize, false);
        segments[10] = new SlopedSegment(this.layoutGraph, 3, getGridSize, false);
        segments[11] = new SlopedSegment(this.layoutGraph, 3, getGridSize, true);
    }

    /**
     * Without Config2.ENABLED, returns true as soon as one linked arc has a slope above zero, and
     * false when none does or there are none; a NaN slope counts as -1.
     */
    private boolean anyPositiveSlope(final Node node, final NodeEdgeInfoProvider edgeInfoProvider) {
        final boolean b = Config2.ENABLED;
        final ArcIterator linkedCursor = node.newLinkedCursor();
        while (linkedCursor.hasCurrent()) {
            final double getSlope = edgeInfoProvider.getEdgeInfo(linkedCursor.getNode()).getSlope();
            final int compare = (getSlope > 0.0) ? 1 : ((getSlope == 0.0) ? 0 : -1);
            // With Config2.ENABLED set, only the first linked arc decides: compare & 1 is 1 for
            // both 1 and -1, so any nonzero slope gives true, for example a slope of -2 gives
            // compare -1 and true.
            if (b) {
                return (compare & 0x1) != 0x0;
            }
            if (compare > 0) {
                return true;
            }
            linkedCursor.next();
            if (b) {
                break;
            }
        }
        return (false & true);
    }

    public SegmentStrategy getLayer(final int n) {
        // (4 + n) & 3 yields n modulo 4 in 0..3 for any int: n = -1 gives side 3 and entry 9, and
        // n = 5 gives side 1 and entry 3. getSublayer and getSuperlayer read one and two entries
        // further on.
        return segments[((4 + n) & 3) * 3];
    }

    public SegmentStrategy getSuperlayer(final int n) {
        return segments[2 + ((4 + n) & 3) * 3];
    }

    public SegmentStrategy getSublayer(final int n) {
        return segments[1 + ((4 + n) & 3) * 3];
    }

    public double getPosition(final int n) {
        // Odd sides (1 and 3) give the box height and even sides give the width; n = -1 therefore
        // gives the height.
        return (((4 + n) & 3 & 0x1) == 1) ? layoutGraph.getHeight() : layoutGraph.getWidth();
    }

    public int getIndexOf(final int n) {
        int n2 = ((4 + n) & 3) * 3;
        // Adds size() over the side's three entries as n2 steps through the block; sizes 2, 0 and
        // 1 give 3.
        return segments[n2++].size() + segments[n2++].size() + segments[n2++].size();
    }

    public NodeList getNodeList() {
        return bundle;
    }

    public Slot getNodeCursor() {
        return (bundle == null) ? null : bundle.head();
    }

    public void addEdge(final Arc cellRenderer) {
        // The list is created on the first arc, and later calls append to it.
        if (bundle == null) {
            bundle = new NodeList();
        }
        bundle.add(cellRenderer);
    }
}
