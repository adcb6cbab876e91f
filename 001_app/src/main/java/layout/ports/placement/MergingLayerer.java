package layout.ports.placement;

import app.config.ArraySorter;
import app.config.Tracker;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.IntMap;
import app.graph.NodeIterator;
import app.layout2.LayoutGraph;
import app.partition.GraphUtil;
import java.util.Comparator;

/**
 * Layers each connected component of the graph separately with a single
 * component layerer and merges the resulting layerings with a merger.
 * An optional <i>Comparator</i> sorts the components before they are
 * layered and merged.
 */
public class MergingLayerer implements LayererHost {

    private LayererHost layerer;

    private LayoutVisitor merger;

    private Comparator comparator;

    public MergingLayerer(LayererHost layerer) {
        // Uses a fresh MergingPolicy as merger and no comparator, so components are layered in the
        // order they are collected.
        this(layerer, new MergingPolicy(), null);
    }

    /**
     * Creates a new <i>MergingLayerer</i> with the specified single component
     * layerer, merger and <i>Comparator</i>.
     *
     * @param layerer    the single component layerer, must not be null
     * @param merger     the merger, must not be null
     * @param comparator the component comparator, may be null
     */
    public MergingLayerer(LayererHost layerer, LayoutVisitor merger, Comparator comparator) {
        if (layerer == null || merger == null) throw new IllegalArgumentException("Single component layerer and merger instance must not be null");
        this.comparator = comparator;
        this.merger = merger;
        this.layerer = layerer;
    }

    /**
     * Performs the layer assignment.
     *
     * @param graph   the graph to layer.
     * @param target  the <i>Rows</i> describing the assignment of nodes to layers.
     * @param context the provider of edge information
     */
    public void layer(LayoutGraph graph, Rows target, final NodeEdgeInfoProvider context) {
        LayererHost componentLayerer = getLayerer();
        LayoutVisitor componentsMerger = getMerger();
        // Count the components for future treatment
        IntMap index = graph.createNodeMap();
        // The index map is borrowed from the graph and must be returned in the finally block, also
        // on the early return and on exceptions.
        try {
            int number = GraphUtil.countComponents(graph, index);
            // If there is only one component, it must not be treated separately from
            // the rest
            if (number == 1) {
                // Layers straight into target, with no copy and no merge step.
                componentLayerer.layer(graph, target, context);
                return;
            }
            // Initialize the blocks
            Bundle[] blocks = new Bundle[number];
            for (int i = 0; i < blocks.length; ++i) blocks[i] = new Bundle();
            // Sort the nodes into the corresponding components
            NodeIterator nodes = graph.nodeIterator();
            while (nodes.hasNext()) {
                // Component numbers are used as array indices, so they must lie in 0..number-1. If
                // number is 0, no block exists and the loops below do nothing.
                blocks[index.getInt(nodes.getFirst())].add(nodes.getFirst());
                nodes.advance();
            }
            // Sort the components
            sortBlocks(blocks, index);
            Tracker indexComparator = new Tracker(graph, index);
            // Layer and merge the components
            for (int i = 0; i < blocks.length; i++) {
                // The tracker is entered with the component number of the block's first node,
                // taken after sorting, so it follows the sorted order.
                indexComparator.track(index.get(blocks[i].getFirst()));
                // Layer the current component
                Rows componentRows = target.copy();
                componentLayerer.layer(graph, componentRows, context);
                // Merge the current component to the complete layering
                componentsMerger.visit(graph, context, componentRows, target);
            }
            indexComparator.finish();
        } finally {
            graph.disposeNodeMap(index);
        }
    }

    /**
     * Sorts an array of blocks, according to the currently installed <i>Comparator</i>
     * instance. If no <i>Comparator</i> instance is set, the order of the blocks is
     * not changed.
     * 
     * @param blocks An array of <i>Bundle</i> objects to be sorted.
     * @param index  the component index of the nodes.
     */
    protected void sortBlocks(Bundle[] blocks, Attributes index) {
        Comparator comparator = getComparator();
        // With no comparator the blocks keep the order in which they were filled.
        if (comparator != null) ArraySorter.sort(blocks, comparator);
    }

    /**
     * Returns the single component layerer that is used to layer the
     * components of the graph.
     *
     * @return The single component layerer that is currently in use.
     */
    public LayererHost getLayerer() {
        return layerer;
    }

    /**
     * Sets the single component layerer that is used to layer the
     * components of the graph.
     *
     * @param componentLayerer the single component layerer, must not be null.
     */
    public void setLayerer(LayererHost componentLayerer) {
        if (componentLayerer == null) throw new IllegalArgumentException("SingleComponentLayerer must not be null");
        this.layerer = componentLayerer;
    }

    /**
     * Returns the merger that is used to merge the layerings of the
     * components.
     *
     * @return The merger that is currently in use.
     */
    public LayoutVisitor getMerger() {
        return merger;
    }

    /**
     * Sets the merger that is used to merge the layerings of the
     * components.
     *
     * @param componentsMerger the merger, must not be null.
     */
    public void setMerger(LayoutVisitor componentsMerger) {
        if (componentsMerger == null) throw new IllegalArgumentException("LayeredComponentsMerger must not be null");
        this.merger = componentsMerger;
    }

    /**
     * Returns the <i>Comparator</i> that is used to sort the components.
     * If no <i>Comparator</i> instance has been specified, <code>null</code>
     * is returned.
     *
     * @return The <i>Comparator</i> instance that is currently in use.
     */
    public Comparator getComparator() {
        return comparator;
    }

    /**
     * Sets the <i>Comparator</i> that is used to sort the components.
     *
     * @param comparator A <i>Comparator</i> instance defining the component order,
     *                   or null to keep the order.
     */
    public void setComparator(Comparator comparator) {
        this.comparator = comparator;
    }
}
