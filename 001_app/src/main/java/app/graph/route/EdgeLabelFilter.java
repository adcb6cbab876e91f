package app.graph.route;

import app.config.AbstractFilter;
import app.graph.Arc;
import app.layout2.LayoutGraph;
import app.layout2.Vertex;
import java.util.List;

/**
 * Edge label placement filter.
 */
class EdgeLabelFilter extends AbstractFilter {
    /** The label placement implementation. */
    private final AbstractLabeling labeling;

    /** Tells which edges have a chain. */
    private final ChainData chainData;

    /** Flag whether integrated edge labeling is used. */
    private final boolean integratedLabels;

    /** The current layout graph. */
    private final LayoutGraph graph;

    EdgeLabelFilter(final AbstractLabeling labeling,
                           final ChainData chainData,
                           final boolean integrateLabels,
                           final LayoutGraph graph) {
        this.labeling = labeling;
        this.chainData = chainData;
        integratedLabels = integrateLabels;
        this.graph = graph;
    }

    // overrides AbstractFilter
    public boolean getBool(Object n) {
        final Arc edge = (Arc) n;

        // Edges without a chain always pass the filter.
        if (!chainData.hasChain(edge)) return true;

        // already handled?
        LabelState data = AbstractLabeling.stateOf(labeling, edge);
        List labels = data.getLabels();
        // Edges that already have labels pass.
        if (labels != null && !labels.isEmpty()) return true;

        if (integratedLabels) {
            Vertex[] bends
                    = graph.getEdgeArray(edge);
            // With integrated labeling, edges with bends pass; everything else is rejected.
            if (bends != null && bends.length > 0) return true;
        }
        return false;
    }
}
