package layout.balanced;

import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.layout2.LayoutGraph;

/**
 * The layered layout with layer constraints, for the library's example: the constraints are
 * recorded through the package-private ModificationLog, so the example reaches them from here.
 */
public final class ConstraintExample {
    private ConstraintExample() {
    }

    /**
     * Lays the graph out again with the top node in the first layer, the bottom node in the last
     * and the lower node at least the distance in layers below the upper one, the other arcs of
     * the cycles they break turned; returns each node's layer (from 0) as the layerer gave it.
     */
    public static int[] layOut(LayoutGraph g, Node top, Node bottom, Node upper, Node lower, int distance) {
        ModificationLog constraints = (ModificationLog) ConstraintLayerer.createLayerer(g);
        constraints.addNodeConstraint(top);
        constraints.removeConstraint(bottom);
        constraints.setLayerIndex(lower, upper, distance);
        final int[] layerOf = new int[g.getNodeCount()];
        final Layerer layerer = new ConstraintLayerer();
        HierarchicLayerer layouter = new HierarchicLayerer();
        layouter.setLayerer(new Layerer() {
            public int assignLayers(LayoutGraph graph, IntMap layers, NodeList reversedEdges) {
                int count = layerer.assignLayers(graph, layers, reversedEdges);
                for (NodeIterator c = graph.nodes(); c.hasCurrent(); c.next())
                    layerOf[c.node().getIndex()] = layers.getInt(c.node());
                return count;
            }
        });
        layouter.doLayout(g);
        constraints.applyMemento();
        return layerOf;
    }
}
