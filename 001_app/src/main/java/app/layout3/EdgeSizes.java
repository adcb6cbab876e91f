package app.layout3;

import app.config.IntMaps;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.CapacityMap;
import app.graph.NodeList;
import app.graph.Graph;
import app.layout.orthogonal.SegmentKeys;

/**
 * Stores edge sizes read from the layout's width and height attributes and propagates them
 * to derived edges and their twins.
 */
public class EdgeSizes implements LayoutStep {
    private final EdgeSize defaultDimension = new EdgeSize(1, 1);
    private final OrthogonalEmbedding twins;
    private final CapacityMap sizes;
    private static final double LARGE_VALUE = 1000;
    private static final double SCALE_LIMIT = 100;

    public EdgeSizes(Graph layout, OrthogonalEmbedding twins) {
        this.twins = twins;
        sizes = computeEdgeSizes(layout);
    }

    /**
     * Returns null when neither attribute exists. sizeOf then gives every edge the 1x1 default.
     */
    private static CapacityMap computeEdgeSizes(Graph layout) {
        // first read the edge width and height attributes, if available
        Attributes edgeWidthsAttrs = layout.getAttribute(SegmentKeys.KEY_WIDTH);
        Attributes edgeHeightsAttrs = layout.getAttribute(SegmentKeys.KEY_HEIGHT);

        // If neither of the attributes specified, no custom edge widths/lengths needed:
        if (edgeWidthsAttrs == null && edgeHeightsAttrs == null) {
            return null;
        }

        // We have either width or height or both; proceed
        double minWidth = Double.MAX_VALUE;
        double maxWidth = 0, maxHeight = 0;
        double minHeight = Double.MAX_VALUE;
        double scaleHeight;
        double scaleWidth;
        ArcIterator edgeIter = layout.arcs();
        while (edgeIter.ok())
        {
            Arc currentEdge = edgeIter.edge();
            double width;
            // A missing attribute counts as 1 for every edge.
            if (edgeWidthsAttrs == null)
                width = 1;
            else
                width = edgeWidthsAttrs.getDouble(currentEdge);
            // Only finite positive values enter min and max. Zero, negative, MAX_VALUE, infinity
            // and NaN are skipped.
            if (width > 0 && width < Double.MAX_VALUE)
            {
				minWidth = Math.min(minWidth, width);
                maxWidth = Math.max(maxWidth, width);
            }

            double height;
            if (edgeHeightsAttrs == null)
                height = 1;
            else
                height = edgeHeightsAttrs.getDouble(currentEdge);
            if (height > 0 && height < Double.MAX_VALUE)
            {
				minHeight = Math.min(minHeight, height);
                maxHeight = Math.max(maxHeight, height);
            }

            edgeIter.next();
        }
        // derive the scale factors from the extreme sizes
        if (maxHeight == 0) {
            scaleHeight = 0;
        } else if(maxHeight >= SCALE_LIMIT || (maxHeight/minHeight)>=SCALE_LIMIT) {
            scaleHeight = SCALE_LIMIT/maxHeight;
        } else {
            scaleHeight = maxHeight/minHeight;
        }

        if (maxWidth == 0) {
            scaleWidth = 0;
        } else if (maxWidth >= SCALE_LIMIT || (maxWidth/minWidth)>=SCALE_LIMIT) {			
            scaleWidth = SCALE_LIMIT/maxWidth;
        } else {
            scaleWidth = maxWidth/minWidth;
        }
        CapacityMap sizeMap = IntMaps.newMapView();
        edgeIter = layout.arcs();
        // Walk through all edges; set final edge heights on the fly
        while (edgeIter.ok())
        {
            Arc currentEdge = edgeIter.edge();
            double dWidth;
            if (edgeWidthsAttrs == null) dWidth = 1;
            else dWidth = edgeWidthsAttrs.getDouble(currentEdge);
            double dHeight;
            if (edgeHeightsAttrs == null) dHeight = 1;
            else dHeight = edgeHeightsAttrs.getDouble(currentEdge);

            double width;
            // Unbounded sizes ignore the scale and get 1000.
            if ((dWidth == Double.MAX_VALUE) || (dWidth == Double.POSITIVE_INFINITY))
            {
                // unbounded sizes get a fixed large value
                width = LARGE_VALUE;
            }
            else
            {
                width = dWidth * scaleWidth;
            }

            double height;
            if ((dHeight == Double.MAX_VALUE) || (dHeight == Double.POSITIVE_INFINITY))
            {
                // unbounded sizes get a fixed large value
                height = LARGE_VALUE;
            }
            else
            {
                height = dHeight * scaleHeight;
            }

            // Rounding up makes any positive scaled size at least 1, for example 0.3 becomes 1.
            sizeMap.set(currentEdge, new EdgeSize(Math.ceil(height), Math.ceil(width)));

            edgeIter.next();
        }
        return sizeMap;
    }

    private EdgeSize sizeOf(Arc edge) {
        if (sizes == null) return defaultDimension;
        // Falls back to the twin's entry, then to 1x1, so derived edges without their own entry
        // still get a size.
        EdgeSize result = (EdgeSize) sizes.get(edge);
        if (result == null && twins != null) {
            Arc twinEdge = twins.twinOf(edge);
            result = (EdgeSize) sizes.get(twinEdge);
        }
        return result == null ? defaultDimension : result;
    }

    /**
     * Returns the width for the specified edge.
     *
     * @param edge the edge for which to return the width
     * @return the display width for the given edge
     */
    public double getWidth(Arc edge) {
        return EdgeSize.widthOf(sizeOf(edge));
    }

    /**
     * Returns the height for the specified edge.
     *
     * @param edge the edge for which to return the height
     * @return the display height for the given edge
     */
    public double getHeight(Arc edge) {
        return EdgeSize.heightOf(sizeOf(edge));
    }

    public void setSizesFromPath(Arc orig, NodeList path) {
        Arc[] pathEdges = path.toElementArray();
        propagateForward(orig, pathEdges);
    }

    /**
     * Each segment and its twin take the source's size. twins must be non-null whenever sizes
     * exist.
     */
    public void propagateForward(Arc source, Arc[] segs) {
        if (sizes == null) return;
        EdgeSize size = sizeOf(source);
        for (int i = 0; i < segs.length; i++) {
            Arc e = segs[i];
            sizes.set(e, size);
            sizes.set(twins.twinOf(e), size);
        }
    }

    /**
     * Copies the first segment's size, so segs must be non-empty.
     */
    public void propagateBackward(Arc[] segs, Arc target) {
        if (sizes == null) return;
        EdgeSize size = sizeOf(segs[0]);
        sizes.set(target, size);
        sizes.set(twins.twinOf(target), size);
    }

    /**
     * Does nothing for edge sizes.
     *
     * @param orig the original edge
     * @param fs   the forward segments
     * @param bs   the reverse segments
     */
    public void swapEdgeType(Arc orig, EdgeSegment[] fs, EdgeSegment[] bs) {
    }

    /**
     * Does nothing for edge sizes.
     *
     * @param orig the original edge
     * @param fs   the forward segments
     * @param bs   the reverse segments
     */
    public void onEdgeSwap(Arc orig, EdgeSegment[] fs, EdgeSegment[] bs) {
    }
}
