/*
 * Arc filter that accepts an arc if it has a non-empty string in the bends map, or if the filter
 * attribute is true for the arc's own face or for the face of its linked edge.
 */
package app.layout.orthogonal.scale;

import app.config.AbstractFilter;
import app.graph.Arc;
import app.graph.Attributes;
import app.graph.CapacityMap;
import app.layout3.LayoutGraph;

class EdgeSplitFilter extends AbstractFilter {
    private final CapacityMap bends;
    private final Attributes filter;
    private final LayoutGraph graph;
    private final EdgeLengthAssigner owner;

    EdgeSplitFilter(EdgeLengthAssigner owner, CapacityMap bends, Attributes filter, LayoutGraph graph) {
        this.owner = owner;
        this.bends = bends;
        this.filter = filter;
        this.graph = graph;
    }

    /**
     * The three checks short-circuit from left to right, and the cast means bends must map every
     * queried arc to a String.
     */
    public boolean getBool(Object o1) {
        Arc e = (Arc)o1;
        return ((String)bends.get(e)).length() > 0
                || filter.getBool(graph.getFaceOf(e))
                || filter.getBool(graph.getFaceOf(graph.getLinkedEdge(e)));
    }
}
