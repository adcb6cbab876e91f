/*
 * Copies grouping information from a GroupingTree into the per-node layout state: group nodes are
 * highlighted, and nodes below a real group get their parent's layout node set. Graphs for which
 * GroupingTree.isApplicable is false are left untouched.
 */
package app.layout.force;

import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.LayoutGraph;
import app.layout2.routing.GroupingTree;

class ConnectivityWeights implements Constraint {

    @Override
    public void apply(LayoutContext ctx, GraphModel model) {

        LayoutGraph graph = model.getLayoutGraph();
        if (!GroupingTree.isApplicable(graph)) {
            return;
        }
        GroupingTree gt = new GroupingTree(graph);
        try {
            for (NodeIterator nodes = graph.nodeIterator(); nodes.hasMore(); nodes
                    .advance()) {
                final Node node = nodes.getFirst();
                LayoutNode nodeState = model.nodeState(node);
                
                // Highlighting marks every node the tree reports as a group node.
                if (gt.isGroupNode(node)) {
                    nodeState.setHighlighted(true);
                }

                // Children of the tree root keep no parent, so top-level nodes remain parentless.
                if (gt.parentOf(node) != gt.getRootNode()) {
                    nodeState.setParent(model.toNode(gt.parentOf(node)));
                }
            }
        } finally {
            // Release runs even if a layout state call throws, so the tree is always returned.
            gt.release();
        }
    }

}
