/*
 * A Node is a graph element that keeps two doubly linked arc lists: out arcs linked by nextOut and
 * prevOut between firstOut and lastOut, and in arcs linked by nextIn and prevIn between firstIn
 * and lastIn. Every append, prepend, insert and remove updates the links and the matching degree
 * counter together. Cursors and the neighbour iterators read these lists directly. index is
 * refreshed lazily, because getIndex rebuilds the graph whenever the graph is marked dirty.
 */
package app.graph;

import java.util.Comparator;

import app.config.ArraySorter;

/**
 * <p><code>Node</code> is the basic element of a graph.  It keeps its
 * incoming and outgoing arcs in linked lists and hands out cursors over
 * them.  Access through these cursors to the structure of the graph is
 * unsynchronized, so appropriate synchronization must be employed,
 * especially if nodes are passed to client code.
 */
public class Node extends LinkNode {
    Graph graph;
    Arc firstIn, firstOut;
    Arc lastOut, lastIn;
    int outDegree, inDegree;
    /**
     * index is read through getIndex, which refreshes it first whenever the graph is marked dirty.
     */
    int index;

    protected Node(Graph graph) {
        // Registers this node with the graph through addNode. This constructor does not assign the
        // graph field itself.
        graph.addNode(this);
    }

    // node management
    public Node newNode(Graph g) {
        // Creates the node in the graph that is passed in, not necessarily the one this node
        // belongs to.
        return g.createNode();
    }

    // informational methods

    public int getDegree() {
        return outDegree + inDegree;
    }

    public int getInDegree() {
        return inDegree;
    }

    public int getOutDegree() {
        return outDegree;
    }

    public int inDegree() {
        return inDegree;
    }

    public int outDegree() {
        return outDegree;
    }

    public int degree() {
        return getDegree();
    }

    public Arc firstInEdge() {
        return firstIn;
    }

    public Arc firstOutEdge() {
        return firstOut;
    }

    public int getIndex() {
        // The dirty check makes indices valid before they are read. Because of it, toString and
        // Bundle.sort can also trigger a rebuild.
        if (graph.dirty)
            graph.rebuild();
        return index;
    }

    public Graph getGraph() {
        return graph;
    }

    // list access

    public Arc getFirstOut() {
        return firstOut;
    }

    public Arc getFirstIn() {
        return firstIn;
    }

    public Arc getLastOut() {
        return lastOut;
    }

    public Arc getLastIn() {
        return lastIn;
    }

    // cursors
    public ArcIterator newLinkedCursor() {
        return new LinkedEdgeCursor(this);
    }

    public ArcIterator newEdgeCursor() {
        return new EdgeCursor(this);
    }

    public ArcIterator newEdgeCursorAt(Arc startcursor) {
        return new EdgeCursor(this, startcursor);
    }

    public ArcIterator newReverseCursor() {
        return new ListCursor(this);
    }

    public ArcIterator newReverseCursorAt(Arc startcursor) {
        return new ListCursor(this, startcursor);
    }

    public NodeIterator newNodeEdgeCursor() {
        return new NodeEdgeCursor(this);
    }

    public NodeIterator newWalkCursor() {
        return new SentinelNode(this);
    }

    public NodeIterator newNodeCursor() {
        return new NodeCursor(this);
    }

    public int index() {
        return getIndex();
    }

    public Arc firstIn() {
        return firstIn;
    }

    public Arc firstOut() {
        return firstOut;
    }

    /**
     * The out arcs, then the in arcs.
     */
    public ArcIterator edges() {
        return newLinkedCursor();
    }

    public ArcIterator inEdges() {
        return newEdgeCursor();
    }

    public ArcIterator outEdges() {
        return newReverseCursor();
    }

    /**
     * The node at the far end of each arc, out arcs first.
     */
    public NodeIterator neighbors() {
        return newNodeEdgeCursor();
    }

    /**
     * The sources of the in arcs.
     */
    public NodeIterator predecessors() {
        return newWalkCursor();
    }

    /**
     * The targets of the out arcs.
     */
    public NodeIterator successors() {
        return newNodeCursor();
    }

    // other stuff
    public Arc findOutEdge(Node node) {
        // delegate to in edges, if fewer
        if (node.inDegree < this.outDegree)
            return node.findInEdge(this);
        // Control reaches this loop only when the target's in list is not shorter than this out
        // list. The strict comparisons here and in findInEdge allow at most one hand-off, so the
        // two methods never loop. Example: with 10 out arcs here and 2 in arcs on node, only those
        // 2 are scanned.
        Arc e = firstOut;
        while (e != null) {
            if (e.target == node)
                return e;
            e = e.nextOut;
        }
        return null;
    }

    public Arc findInEdge(Node node) {
        // delegate to out edges, if fewer
        if (node.outDegree < this.inDegree)
            return node.findOutEdge(this);
        Arc e = firstIn;
        while (e != null) {
            if (e.source == node)
                return e;
            e = e.nextIn;
        }
        return null;
    }

    // search on either edge list
    public Arc findEdge(Node target) {
        // The out list is searched first, so if arcs exist in both directions the out arc is
        // returned.
        Arc arc = findOutEdge(target);
        if (arc == null)
            arc = findInEdge(target);
        return arc;
    }

    public void sortIn(Comparator c) {
        if (inDegree <= 1)
            return;

        // Exactly two arcs with a comparator use the in-place swap, which needs no array. Three or
        // more arcs, or a null comparator, get an array sized to the degree.
        if (inDegree > 2 || c == null)
            sortInList(c, new Arc[inDegree]);
        else sortInList(c, null);
    }

    public void sortOut(Comparator c) {
        if (outDegree <= 1)
            return;

        // Chooses between the swap and the array sort by the same rule as sortIn.
        if (outDegree > 2 || c == null)
            sortOutList(c, new Arc[outDegree]);
        else
            sortOutList(c, null);
    }

    public String toString() {
        if (getGraph() != null)
            return "node index:" + getIndex();
        else
            return "node without a graph";
    }

    // Constructor
    Node(Graph graph, int nlevels) {
        // Unlike the protected constructor, this one does not call addNode. It only sizes the link
        // data and sets the graph.
        initGraph(graph, nlevels);
    }

    // initialization
    void initGraph(Graph graph, int nlevels) {
        allocate(nlevels);
        this.graph = graph;
    }

    void setGraph(Graph graph) {
        this.graph = graph;
    }


    // utility functions
    // ===========================================================================
    Node sourceOf(Arc edge) {
        return edge.source;
    }

    Node targetOf(Arc edge) {
        return edge.target;
    }

    // functions to connect up arcs regardless of source or target
    // ===========================================================================

    void appendOut(Arc arc) {
        // Adds the arc at the end and increments outDegree. Callers that return right after
        // calling it must not increment the counter again.
        arc.prevOut = lastOut;
        arc.nextOut = null;
        if (lastOut != null) {
            lastOut.nextOut = arc;
        }
        else
            firstOut = arc;
        lastOut = arc;
        outDegree++;
    }

    void prependOut(Arc arc) {
        arc.nextOut = firstOut;
        arc.prevOut = null;
        if (firstOut != null) {
            firstOut.prevOut = arc;
        }
        else
            lastOut = arc;
        firstOut = arc;
        outDegree++;
    }

    void insertOut(Arc arc, Arc ref, int relation) {
        // Relation 0 inserts arc after ref, and any other relation inserts it before ref. A null
        // ref always appends. ref must belong to this node's out list.
        if (relation == 0) {
            if (ref == null) {
                appendOut(arc);
                return;
            }
            if (ref == lastOut) {
                appendOut(arc);
                return;
            }
            if (lastOut == null) {
                arc.prevOut = arc.nextOut = null;
                lastOut = firstOut = arc;
            }
            else {
                // ref is not lastOut here, so p is non-null and arc is spliced in between ref and
                // p.
                Arc p = ref.nextOut;
                ref.nextOut = arc;
                arc.nextOut = p;
                p.prevOut = arc;
                arc.prevOut = ref;
            }
            outDegree++;
        }
        else {
            if (ref == null) {
                appendOut(arc);
                return;
            }
            // When ref is firstOut, inserting before it is a prepend, which updates firstOut and
            // the degree itself.
            if (ref == firstOut) {
                prependOut(arc);
                return;
            }
            if (lastOut == null) {
                arc.prevOut = arc.nextOut = null;
                lastOut = firstOut = arc;
                outDegree++;
            }
            else {
                // ref is not firstOut here, so its prevOut is non-null and arc is spliced in
                // between p and ref.
                Arc p = ref.prevOut;
                ref.prevOut = arc;
                arc.prevOut = p;
                p.nextOut = arc;
                arc.nextOut = ref;
                outDegree++;
            }
        }
    }

    /**
     * appendIn, prependIn and insertIn mirror the out-list methods on the in links, with inDegree
     * as the counter.
     */
    void appendIn(Arc arc) {
        arc.prevIn = lastIn;
        arc.nextIn = null;
        if (lastIn != null) {
            lastIn.nextIn = arc;
        }
        else
            firstIn = arc;
        lastIn = arc;
        inDegree++;
    }

    void prependIn(Arc arc) {
        arc.nextIn = firstIn;
        arc.prevIn = null;
        if (firstIn != null) {
            firstIn.prevIn = arc;
        }
        else
            lastIn = arc;
        firstIn = arc;
        inDegree++;
    }

    void insertIn(Arc arc, Arc ref, int relation) {
        if (relation == 0) {
            if (ref == null) {
                appendIn(arc);
                return;
            }
            if (ref == lastIn) {
                appendIn(arc);
                return;
            }
            if (lastIn == null) {
                arc.prevIn = arc.nextIn = null;
                lastIn = firstIn = arc;
            }
            else {
                Arc p = ref.nextIn;
                ref.nextIn = arc;
                arc.nextIn = p;
                p.prevIn = arc;
                arc.prevIn = ref;
            }
            inDegree++;
        }
        else {
            if (ref == null) {
                appendIn(arc);
                return;
            }
            if (ref == firstIn) {
                prependIn(arc);
                return;
            }
            if (lastIn == null) {
                arc.prevIn = arc.nextIn = null;
                lastIn = firstIn = arc;
                inDegree++;
            }
            else {
                Arc p = ref.prevIn;
                ref.prevIn = arc;
                arc.prevIn = p;
                p.nextIn = arc;
                arc.nextIn = ref;
                inDegree++;
            }
        }
    }

    void removeOut(Arc arc) {
        // Whether arc is the first or last arc decides if a neighbour's link or firstOut or
        // lastOut is patched. arc must be in this out list, and its own prevOut and nextOut are
        // left unchanged.
        if (arc != firstOut)
            arc.prevOut.nextOut = arc.nextOut;
        else
            firstOut = arc.nextOut;
        if (arc != lastOut)
            arc.nextOut.prevOut = arc.prevOut;
        else
            lastOut = arc.prevOut;
        outDegree--;
    }

    void removeIn(Arc arc) {
        // This follows the same rules as removeOut, applied to the in list and inDegree.
        if (arc != firstIn)
            arc.prevIn.nextIn = arc.nextIn;
        else
            firstIn = arc.nextIn;
        if (arc != lastIn)
            arc.nextIn.prevIn = arc.prevIn;
        else
            lastIn = arc.prevIn;
        inDegree--;
    }

//============================================================================
// package methods
// functions to clear lists
//============================================================================

    void clearLists() {
        // Only the node's ends and counters are reset, and the arcs' own links are left as they
        // were.
        firstIn = firstOut = lastIn = lastOut = null;
        inDegree = outDegree = 0;
    }

//============================================================================
// sorting the edge lists
//============================================================================
    void sortOutList(Comparator c, Arc[] arr) {
        if (outDegree < 2)
            return;
        else if (outDegree == 2 && c != null) {
            // With arcs a then b and compare(a, b) greater than 0, lastOut becomes a and firstOut
            // becomes b. The links are then rewritten so the order is b, a with null outer ends.
            // If the comparison is not positive, nothing changes.
            if (c.compare(firstOut, lastOut) > 0) {
                lastOut = firstOut;
                firstOut = lastOut.nextOut;
                lastOut.prevOut = firstOut;
                firstOut.nextOut = lastOut;
                firstOut.prevOut = lastOut.nextOut = null;
                return;
            }
        }
        else {
            // arr must hold at least outDegree slots. The arcs are copied in list order, sorted
            // over the range from 0 to count, and then relinked so that prevOut, nextOut, firstOut
            // and lastOut match the sorted order.
            int count = outDegree;
            int i = 0;
            Arc arc = firstOut;

            while (arc != null) {
                arr[i++] = arc;
                arc = arc.nextOut;
            }

            ArraySorter.sort(arr, 0, count, c);

            arc = firstOut = arr[0];
            arc.prevOut = null;

            for (i = 1; i < count; i++) {
                Arc prev = arc;
                arc = arr[i];
                arc.prevOut = prev;
                prev.nextOut = arc;
            }
            lastOut = arc;
            arc.nextOut = null;
        }
    }

    void sortInList(Comparator c, Arc[] a) {
        if (inDegree < 2)
            return;
        else if (inDegree == 2 && c != null) {
            // For two in arcs the swap follows the same steps as in sortOutList, using the in
            // links.
            if (c.compare(firstIn, lastIn) > 0) {
                lastIn = firstIn;
                firstIn = lastIn.nextIn;
                lastIn.prevIn = firstIn;
                firstIn.nextIn = lastIn;
                firstIn.prevIn = lastIn.nextIn = null;
                return;
            }
        }
        else {
            // a must hold at least inDegree slots. The copy, sort and relink steps match
            // sortOutList.
            int len = inDegree;
            int i = 0;
            for (Arc e = firstIn; e != null; e = e.nextIn) {
                a[i++] = e;
            }
            ArraySorter.sort(a, 0, len, c);

            Arc e = firstIn = a[0];
            e.prevIn = null;
            for (i = 1; i < len; i++) {
                Arc prev = e;
                e = a[i];
                e.prevIn = prev;
                prev.nextIn = e;
            }
            lastIn = e;
            e.nextIn = null;
        }
    }
}
