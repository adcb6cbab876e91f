package alias.unify;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeList;
import app.graph.model.Traversal;
import app.graph.model.TreeBuilder;

/**
 * Rebuilds the incoming and outgoing edge lists of the nodes in the rank tree.
 */
public class ChainMerger {

    private PointsToState graph;

    private Graph nodeGraph;

    private TreeBuilder ranks;

    public ChainMerger(PointsToState l) {
        this.graph = l;
        this.nodeGraph = this.graph.getGraph();
        this.ranks = this.graph.getPartition();
    }

    public static void apply(PointsToState graph2) {
        ChainMerger merger2 = new ChainMerger(graph2);
        merger2.run();
    }

    public void run() {
        // The state is finished before the rank tree is walked.
        graph.processAll();
        // Children first: a group node's incoming list is read off the walk around the group's
        // content, which passes the outgoing lists of the groups inside it, so those are rebuilt
        // before.
        Traversal.walkPostOrder(new ChainRebuildVisitor(this, null), ranks);
    }

    public void rebuildChain(Node node2) {
        boolean toggle = PointsToState.toggle;
        NodeList origin = graph.getIncoming(node2);
        NodeList target = new NodeList();
        // The incoming list must not be empty. ChainRebuildVisitor calls this only when it has at
        // least one edge.
        Arc edge0 = origin.getHead();
        Arc edge1 = graph.getNextAtTarget(edge0);
        target.append(edge0);
        // Follows merged edges until the walk returns to edge0. Edges leaving node2 are appended
        // in the order they are met.
        for (; ; ) {
            if (edge0 == edge1) break;
            if (edge1.getTarget() == node2) {
                edge1 = graph.getRepresentative(edge1);
                // After switching to the representative, the loop re-checks it without advancing.
                if (!toggle) continue;
            }
            if (edge1.getSource() == node2) {
                target.append(edge1);
            }
            edge1 = graph.getNextAtTarget(edge1);
            if (toggle) break;
        }
        graph.setIncoming(node2, target);
    }

    public void rebuildEdges(Node node2) {
        boolean toggle = PointsToState.toggle;
        NodeList parentList = graph.getIncoming(node2);
        NodeList out = graph.getOutgoing(node2);
        NodeList newOut = new NodeList();
        ArcIterator cursor2 = parentList.listCursor();
        while (cursor2.hasNext()) {
            Arc dx = cursor2.getNode();
            Arc incoming1 = graph.getReverse(dx);
            if (toggle) return;
            // A reverse edge ending at node2 is replaced by its representative.
            if (node2 == incoming1.getTarget()) {
                incoming1 = graph.getRepresentative(incoming1);
            }
            newOut.append(incoming1);
            out.remove(incoming1);
            cursor2.next();
            if (toggle) break;
        }
        // Outgoing edges not reached through the incoming list keep their relative order after the
        // others.
        newOut.addAll(out);
        graph.setOutgoing(node2, newOut);
    }

    static PointsToState stateOf(ChainMerger merger) {
        return merger.graph;
    }
}
