package alias.unify;

import app.partition.Routes;
import app.graph.model.Visitor;
import app.graph.model.HierarchyNode;

/**
 * Tests the arcs of each group, shown on their own, with
 * <code>Routes.isComplete</code>.
 */
class CompletenessVisitor implements Visitor {

    NodeSet node;
    boolean complete;

    private final Sweeper this$0;

    private CompletenessVisitor(Sweeper completenesscheck) {
        this$0 = completenesscheck;
        complete = true;
    }

    public void visit(HierarchyNode element) {
        node = (NodeSet) element;
        if (node.isLeaf()) {
            return;
        }
        // Each group is tested with its own graph shown and hidden again afterwards; one failing
        // group leaves complete false for the whole walk.
        node.removeRepresentativesFrom(Sweeper.graphOf(this$0));
        if (!Routes.isComplete(Sweeper.graphOf(this$0))) {
            complete = false;
        }
        node.addRepresentativesTo(Sweeper.graphOf(this$0));
    }

    CompletenessVisitor(Sweeper completenesscheck,
                        EmptyMarker access) {
        this(completenesscheck);
    }
}
