/*
 * A layout constraint that, on each apply, walks every node of the model's graph and overwrites
 * its layout radius.
 */
package graph.layout.labels;

import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.LayoutGraph;
import app.layout.force.Constraint;
import app.layout.force.GraphModel;
import app.layout.force.LayoutContext;
import app.layout.force.LayoutNode;

/**
 SizeAssigner - sets each node's radius to the larger of its width and height.
 */
class SizeAssigner implements Constraint {

    public void apply(LayoutContext context, GraphModel model) {
        LayoutGraph model2d = model.getGraph();

        for (NodeIterator iterator = model2d.nodes();
             iterator.hasNext();
             iterator.next()) {
            Node node = iterator.getFirst();
            LayoutNode lnode = model.getLayoutNode(node);
            // A 30 by 12 node gets radius 30, the full side rather than half of it.
            double size = Math.max(model2d.getNodeWidth(node), model2d.getNodeHeight(node));
            lnode.setRadius(size);
        }
    }
}
