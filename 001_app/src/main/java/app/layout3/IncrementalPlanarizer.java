package app.layout3;

import app.graph.Arc;
import app.graph.Graph;
import app.graph.NodeList;

/**
 * The alternative planarization stage: it keeps a planar subgraph by adding the edges one by one
 * and leaving out every edge whose addition would make the graph non-planar; the kept subgraph is
 * embedded, the edges left out stay hidden and form the order.
 */
public class IncrementalPlanarizer implements Stage {
    private NodeList order;

    public void execute(OrthogonalEmbedding context) {
        Graph graph = context.getGraph();
        PlanarityTester tester = new PlanarityTester();
        order = new NodeList();
        Arc[] arcs = graph.getArcArray();
        for (int i = 0; i < arcs.length; i++)
            graph.hideEdge(arcs[i]);
        for (int i = 0; i < arcs.length; i++) {
            graph.restoreEdge(arcs[i]);
            if (!tester.isPlanar(graph)) {
                graph.hideEdge(arcs[i]);
                order.add(arcs[i]);
            }
        }
        tester.test(context);
    }

    public NodeList getOrder() {
        if (order == null)
            throw new RuntimeException("Invalid Execution Order: call 'createPlanarization' first!");
        return order;
    }
}
