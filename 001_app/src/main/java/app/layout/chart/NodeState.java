package app.layout.chart;

import app.geom.PathCursor;
import app.geom.SweepInput;
import app.graph.Arc;
import app.graph.EdgeList;
import app.graph.Node;
import app.graph.PathIterator;
import app.graph.Slot;
import java.util.Collection;

/**
 * This class contains state information kept for an edge during a sweep.
 * Most values are stored twice, once for each sweep direction, and a boolean
 * flag selects which of the two is read or written.
 *
 */
class NodeState {

    private Arc edge;

    private boolean processed;

    /**
     * Stays null until an edge is added, set or copied. getEdgeIterator returns null and addEdgeTo
     * does nothing until then.
     */
    private EdgeList edges;

    private Node node;

    private boolean upVisible;

    private boolean downVisible;

    private boolean upFlag;

    private boolean downFlag;

    private EdgeList upList;

    private EdgeList downList;

    /**
     * The up and down variants of each property are independent. The boolean parameter picks the
     * variant, and mixing up its meaning swaps the two sweeps' data.
     */
    private boolean upState = false;

    private boolean downState = false;

    private Collection upCollection;

    private Collection downCollection;

    int count;

    public NodeState(Arc edge) {
        this.edge = edge;
    }

    public Arc getEdge() {
        return this.edge;
    }

    public boolean getState(boolean up) {
        return up ? this.upState : this.downState;
    }

    /**
     * Sets a state value of the node.
     *
     * @param upValue
     *            a boolean value that will be one of the upState, downState
     *            values
     * @param up
     *            a flag that if true sets the upState value, otherwise the
     *            downState value
     */
    public void setState(boolean upValue, boolean up) {
        if (up) {
            this.upState = upValue;
            return;
        }
        // The first parameter is the value and the second selects the direction, which is the
        // reverse of setFlag's parameter order.
        this.downState = upValue;
    }

    /**
     * Returns either the upFlag or the downFlag depending on the value
     * received as parameter.
     *
     * @param up
     *            if true, return upFlag, else return downFlag
     * @return the actual value of the flag (true or false)
     */
    public boolean getFlag(boolean up) {
        return up ? this.upFlag : this.downFlag;
    }

    /**
     * Here the direction comes first and the value second, unlike setState.
     */
    public void setFlag(boolean up, boolean flag) {
        if (up) {
            this.upFlag = flag;
            return;
        }
        this.downFlag = flag;
    }

    public Collection getCollection(boolean up) {
        return up ? this.upCollection : this.downCollection;
    }

    public boolean isVisible(boolean up) {
        return up ? this.upVisible : this.downVisible;
    }

    public EdgeList getList(boolean up) {
        return up ? this.upList : this.downList;
    }

    public Node getNode() {
        return this.node;
    }

    /**
     * Callers must check for null, which is returned when no edge list exists yet.
     */
    public PathIterator getEdgeIterator() {
        if (this.edges != null)
            return this.edges.cursor();
        else
            return null;
    }

    public boolean isProcessed() {
        return this.processed;
    }

    public void setCollection(boolean up, Collection collection) {
        if (up) {
            this.upCollection = collection;
            return;
        }
        this.downCollection = collection;
    }

    public void setVisible(boolean up, boolean visible) {
        if (up) {
            this.upVisible = visible;
            return;
        }
        this.downVisible = visible;
    }

    public void setList(boolean up, EdgeList list) {
        if (up) {
            this.upList = list;
            return;
        }
        this.downList = list;
    }

    public void setNode(Node node) {
        this.node = node;
    }

    public void setProcessed(boolean processed) {
        this.processed = processed;
    }

    /**
     * Adding an edge to the edges set which is just an EdgeList.
     *
     * @param e
     *            the edge to be added to the edges collection
     */
    public void addEdge(SweepInput e) {
        if (this.edges == null) {
            this.edges = new EdgeList();
        }
        this.edges.add(e);
    }

    /**
     * This replaces the value in the first slot (up) or the last slot (down) rather than adding a
     * new entry.
     */
    public void addEdgeTo(boolean up, SweepInput e) {
        if (null == this.edges)
            return;

        Slot i = up ? this.edges.firstSlot() : this.edges.lastSlot();
        i.setValue(e);
    }

    public void setEdges(EdgeList list) {
        this.edges = list;
    }

    /**
     * Reuses the existing list when there is one. The cursor is rewound first, so the full
     * sequence is copied regardless of the cursor's position.
     */
    public void copyEdges(PathCursor edgeIterator) {
        if (edges == null) {
            edges = new EdgeList();
        } else
            edges.clear();
        for (edgeIterator.rewind(); edgeIterator.hasCurrent(); edgeIterator.next())
            edges.add(edgeIterator.getCurrent());
    }

}
