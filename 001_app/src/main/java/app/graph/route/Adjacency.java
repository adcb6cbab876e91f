package app.graph.route;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.IntMap;
import app.graph.Node;
import java.util.ArrayList;
import java.util.List;

/**
 * The order through which LayoutSolver evaluates its sequence: which node stands at a sequence
 * index and the links of the solver's model graph. Here every index maps to itself; PinnedView
 * rotates a range to try a node at another place.
 */
class Adjacency {

    private final LayoutSolver solver;

    Adjacency(LayoutSolver solver) {
        this.solver = solver;
    }

    public int getPrev(int index) {
        return index;
    }

    public int getNext(int index) {
        return index;
    }

    /** The node evaluated at the sequence index. */
    int toNode(int index) {
        return getPrev(index);
    }

    /** The sequence index the node is evaluated at. */
    int toIndex(int node) {
        return getNext(node);
    }

    /** The nodes the model graph links to the node at the index from earlier ones. */
    List<Integer> predecessors(int index) {
        return linked(index, true);
    }

    /** The nodes the model graph links from the node at the index to later ones. */
    List<Integer> successors(int index) {
        return linked(index, false);
    }

    private List<Integer> linked(int index, boolean incoming) {
        Node vertex = LayoutSolver.getNodes(solver)[toNode(index)];
        IntMap indexVar = LayoutSolver.getIndexVar(solver);
        List<Integer> result = new ArrayList<Integer>();
        for (ArcIterator it = incoming ? vertex.inEdges() : vertex.outEdges(); it.hasNext(); it.next()) {
            Arc arc = it.current();
            Node other = incoming ? arc.getSource() : arc.getTarget();
            if (other != vertex) {
                result.add(indexVar.getInt(other));
            }
        }
        return result;
    }
}
