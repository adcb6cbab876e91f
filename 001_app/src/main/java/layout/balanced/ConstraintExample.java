package layout.balanced;

import app.graph.Node;
import app.layout2.LayoutGraph;

/**
 * The layered layout with layer constraints, for the library's example: the constraints are
 * recorded through the package-private ModificationLog, so the example reaches them from here.
 */
public final class ConstraintExample {
    private ConstraintExample() {
    }

    /**
     * Lays the graph out again with the top node in the first layer and the bottom node in the
     * last, the other arcs of the cycles they break turned; returns each node's layer (from 0).
     */
    public static int[] layOut(LayoutGraph g, Node top, Node bottom) {
        ModificationLog constraints = (ModificationLog) ConstraintLayerer.createLayerer(g);
        constraints.addNodeConstraint(top);
        constraints.removeConstraint(bottom);
        HierarchicLayerer layouter = new HierarchicLayerer();
        layouter.setLayerer(new ConstraintLayerer());
        layouter.doLayout(g);
        constraints.applyMemento();
        java.util.TreeSet<Double> ys = new java.util.TreeSet<Double>();
        Node[] nodes = g.getNodeArray();
        for (int i = 0; i < nodes.length; i++)
            ys.add(g.getNodeY(nodes[i]));
        int[] layers = new int[nodes.length];
        for (int i = 0; i < nodes.length; i++)
            layers[i] = ys.headSet(g.getNodeY(nodes[i])).size();
        return layers;
    }
}
