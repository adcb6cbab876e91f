package alias.unify;

import app.config.DataAcceptorFactory;
import app.graph.NodeList;
import app.graph.model.Visitor;
import app.graph.model.HierarchyNode;

class UpdateVisitor implements Visitor {

    NodeList summary;
    NodeSet node;

    private final SubtreeCollector this$0;

    private UpdateVisitor(SubtreeCollector subtreecollector) {
        this$0 = subtreecollector;
    }

    public void visit(HierarchyNode element) {
        node = (NodeSet) element;
        if (node.isLeaf()) {
            return;
        }
        // The group's own graph is shown before the summary (its spanning forest) is built and
        // hidden again afterwards, so the same arcs are in the graph again when visit returns.
        node.removeRepresentativesFrom(SubtreeCollector.getGraph(this$0));
        summary = DataAcceptorFactory.create(SubtreeCollector.getGraph(this$0));
        SubtreeCollector.getVisitedOf(this$0).addAll(summary);
        node.addRepresentativesTo(SubtreeCollector.getGraph(this$0));
    }

    UpdateVisitor(SubtreeCollector subtreecollector,
                  AccessTag tag) {
        this(subtreecollector);
    }
}
