package app.layout3;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.CapacityMap;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;

/**
 * Special handler for multi-edges: of the edges connecting the same two nodes only one
 * is kept, the others are hidden and grouped by the kept edge.
 */
public class DuplicateEdgeMerger {
    // for later restoration
    private NodeList removed = new NodeList();

    private CapacityMap chains;
    private Graph graph;

    /**
     * Per node, the first edge to each neighbor is kept. Later edges to the same neighbor go into
     * the kept edge's list in chains, are recorded in removed, and are hidden.
     */
    public void splitEdges(Graph graph) {
        this.graph = graph;
        // create data structures
        chains = this.graph.createCapacityMap();

        IntMap adjEdges = this.graph.createIntMap();
        NodeIterator nIter = this.graph.nodes();
        while(true)
        {
            if (!nIter.ok()) break;
            Node v = nIter.getFirst();
            // remember the first edge to each neighbor
            for (ArcIterator eIter = v.newLinkedCursor(); eIter.ok(); eIter.next())
            {
                Arc e = eIter.edge();
                Node w = e.opposite(v);
                Arc oldEdge = (Arc) adjEdges.get(w);

                if (oldEdge == e) continue;	// the same edge seen again

                if (oldEdge == null)
                {
                    adjEdges.set(w, e);
                }
                else
                {
                    // found another edge to w: keep it with the first one and hide it
                    if (chains.get(oldEdge) == null)
                    {
                        chains.set(oldEdge, new NodeList());
                    }

                    NodeList l = (NodeList) chains.get(oldEdge);
                    l.add(e);
                    removed.append(e);
                    this.graph.hideEdge(e);
                }
            }

            // reset data structures to old state
            for (ArcIterator eIter = v.newLinkedCursor(); eIter.ok(); eIter.next())
            {
                // Hidden duplicates share their neighbor with a kept edge, so clearing through
                // this node's edges empties every entry set above before the next node.
                adjEdges.set(eIter.edge().opposite(v), null);
            }
            nIter.next();
        }
        this.graph.disposeMap(adjEdges);
    }

    /**
     * Appends each hidden duplicate to faceNodes, in hiding order.
     */
    public void addRemovedEdges(OrthogonalEmbedding context, NodeList faceNodes)
    {
        ArcIterator rIter = removed.listCursor();
        while(true)
        {
            if (!rIter.ok()) break;
            faceNodes.add(rIter.edge());
            rIter.next();
        }
    }

    /**
     * splitEdges must run first, since graph and chains are null until then. removed is never
     * cleared, so it accumulates across splitEdges calls.
     */
    public void restore() {
        this.graph.disposeMap(chains);
    }
}
