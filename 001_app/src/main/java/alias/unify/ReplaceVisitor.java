package alias.unify;

import app.graph.model.HierarchyNode;
import app.graph.model.Visitor;

public class ReplaceVisitor implements Visitor {

    private final MergeSession this$0;

    public ReplaceVisitor(MergeSession mergesession) {
        this$0 = mergesession;
    }

    public void visit(HierarchyNode element) {
        // Leaves are skipped; inner nodes put their children and own arcs back into the graph.
        if (element.isLeaf()) {
            return;
        } else {
            ((NodeSet) element).removeRepresentativesFrom(this$0.graph);
            return;
        }
    }
}
