package alias.unify;

import app.config.Routes;
import app.graph.model.Visitor;
import app.graph.model.Node2;

/**
 * Tests the arcs of each group, shown on their own, with
 * <code>Routes.isComplete</code>.
 */
class CompletenessVisitor implements Visitor {

    NodeSet node;
    boolean complete;

    private final CompletenessCheck this$0;

    private CompletenessVisitor(CompletenessCheck completenesscheck) {
        this$0 = completenesscheck;
        complete = true;
    }

    public void visit(Node2 element) {
        node = (NodeSet) element;
        if (node.isLeaf()) {
            return;
        }
        // Each group is tested with its own arcs taken out and restored afterwards; one failing
        // group leaves complete false for the whole walk.
        node.removeRepresentativesFrom(CompletenessCheck.graphOf(this$0));
        if (!Routes.isComplete(CompletenessCheck.graphOf(this$0))) {
            complete = false;
        }
        node.addRepresentativesTo(CompletenessCheck.graphOf(this$0));
    }

    CompletenessVisitor(CompletenessCheck completenesscheck,
                        CheckAccess access) {
        this(completenesscheck);
    }
}
