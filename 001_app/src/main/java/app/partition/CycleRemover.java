package app.partition;

import app.graph.Arc;
import app.graph.Graph;

/**
 * Makes a graph acyclic in place.
 */
public final class CycleRemover {
    private CycleRemover() {
    }

    /**
     * Turns round the arcs a depth-first search follows back to a node it has not finished
     * ({@link Acyclicizer#backArcs}); self-loops are left as they are.
     */
    public static void removeCycles(Graph graph) {
        boolean[] back = Acyclicizer.backArcs(graph, null);
        Arc[] arcs = graph.getArcArray();
        for (int i = 0; i < arcs.length; i++)
            if (back[arcs[i].getIndex()] && !arcs[i].isLoop())
                graph.reverseArc(arcs[i]);
    }
}
