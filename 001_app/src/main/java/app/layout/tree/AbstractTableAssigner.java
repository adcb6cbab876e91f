package app.layout.tree;

import app.graph.Arc;
import app.graph.Attributes;
import app.graph.Node;
import app.graph.NodeMap;
import app.layout2.LayoutGraph;

/**
 * This is a common base class to read from a two dimensional selction table.
 */
public abstract class AbstractTableAssigner implements LayoutStrategy, Cloneable {

    /** Holds the secondary map during a placement computation. */
    Attributes secondaryMap;

    /** Holds the primary map during a placement computation. */
    Attributes primaryMap;

    /**
     * Provides a constructed layout on the local working graph.
     * @param helper the tree layouter
     * @param src the graph to work on.
     * @param n the node delivery creation is based on.
     * @return a stageable layout on the local working graph.
     */
    public LayoutStage createChildPlacer(BaseTreeLayouter helper, LayoutGraph src, Node n) {
        // Always null in this class; a stage exists only where a subclass overrides this.
        return null;
    }

    /**
     * Returns the entry of the secondary map for the key.
     */
    protected NodePlacement getSecondary(Node key) {
        return (NodePlacement)secondaryMap.get(key);
    }

    /**
     * Returns the entry of the primary map for the key.
     */
    protected NodePlacement getPrimary(Node key) {
        return (NodePlacement)primaryMap.get(key);
    }

    /**
     * Fills the information map with the byte as selection
     * criteria.
     */
    public void prepareNode(Node n, NodeMap bytemap) {
        // The graph is set only for the duration of this call, so computeByte can use it. The
        // finally clears it even when computeByte throws.
        this.graph = (LayoutGraph)n.getGraph();

        try {
            // Children are reached from the first out arc through nextOut; each child's byte
            // overwrites any earlier value in bytemap.
            Arc arc = n.getFirstOut();

            while (arc != null) {
                Node current = arc.getTarget();

                bytemap.set(current, computeByte(current));
                arc = arc.nextOut();
            }
        } catch (RuntimeException e) {
            throw (e);
        } finally {
            this.graph = null;
        }
    }

    protected abstract byte computeByte(Node n);

    protected abstract NodePlacement computeEntry(Node n, byte mode);

    protected LayoutGraph graph;

    /**
     * Provides a layout based on the current node and the selection criteria.
     */
    public NodePlacement computePlacement(
            Attributes primaryMap, Attributes secondaryMap,
            LayoutGraph src, Node node, byte selectionMode) {
        // The maps and graph are valid only while computeEntry runs. Afterwards getPrimary and
        // getSecondary dereference null maps.
        this.secondaryMap = secondaryMap;
        this.primaryMap = primaryMap;
        this.graph = src;
        try {
            return computeEntry(node, selectionMode);
        } finally {
            this.secondaryMap = null;
            this.primaryMap = null;
            this.graph = null;
        }
    }

    public Object clone() {
        try {
            // This is a shallow copy. Since the class implements Cloneable, the catch is not
            // reached through Object.clone.
            return super.clone();
        } catch (CloneNotSupportedException ce) {
            throw new RuntimeException(ce.toString());
        }
    }
}
