/*
 * Visits each non-root rank during ChainMerger's post-order walk and attaches a summary to its
 * node, first rebuilding the node's incoming and outgoing edge lists when the rank is an inner one
 * with incoming edges.
 */
package alias.unify;

import app.graph.Node;
import app.graph.NodeList;
import app.graph.model.KeyedNode;
import app.graph.model.HierarchyNode;
import app.graph.model.Visitor;

class ChainRebuildVisitor implements Visitor {
    private final ChainMerger merger;

    private ChainRebuildVisitor(ChainMerger chainMerger) {
        this.merger = chainMerger;
    }

    public void visit(HierarchyNode item) {
        KeyedNode rank = (KeyedNode) item;
        Node node = rank.getKey();
        if (rank.isRoot()) return;
        NodeList parentList = ChainMerger.stateOf(merger).getIncoming(node);
        // Leaves and nodes with no incoming edges only get the summary, because rebuildChain reads
        // the head of the incoming list.
        if (rank.isLeaf() || parentList.size() == 0) {
            ChainMerger.stateOf(merger).attachSummary(node);
        } else {
            // rebuildEdges walks the incoming list that rebuildChain has just set, so this order
            // must hold.
            merger.rebuildChain(node);
            merger.rebuildEdges(node);
            ChainMerger.stateOf(merger).attachSummary(node);
        }
    }

    ChainRebuildVisitor(ChainMerger chainMerger, Placeholder marker) {
        this(chainMerger);
    }
}
