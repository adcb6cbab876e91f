/*
 * Gathers, for SplitStage.collectSources, every arc the shared graph lists for each inner
 * hierarchy node. The walk calls visit once for each tree node. Leaves and the root are skipped,
 * and the arcs of the other nodes are appended to nodes in visit order; the caller reads that list
 * after the walk.
 */
package layout.orthogonal.nodesplit;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Node;
import app.graph.NodeList;
import app.graph.model.Visitor;
import app.graph.model.KeyedNode;
import app.graph.model.HierarchyNode;

class NodeCollector implements Visitor {
    NodeList nodes;
    private final SplitStage this$0;

    private NodeCollector(SplitStage splitStage) {
        this$0 = splitStage;
        nodes = new NodeList();
    }

    public void visit(HierarchyNode visitTarget) {
        boolean showDebug = NodeSplitLayouter.debug;
        if(visitTarget.isLeaf())return;
        if(visitTarget.isRoot())return;
        KeyedNode picked = (KeyedNode) visitTarget;
        Node n = picked.getKey();
        // collect all arcs of the node
        ArcIterator thisArcIterator = SplitStage.getGraph(this$0).nodeArcs(n).newCursor();
        while(thisArcIterator.hasNext()) {
            Arc a = thisArcIterator.current();
            nodes.add(a);
            thisArcIterator.next();
            if(showDebug)break;
        }
    }

    NodeCollector(SplitStage splitStage, ClusterHelper clusterHelper) {
        this(splitStage);
    }
}
