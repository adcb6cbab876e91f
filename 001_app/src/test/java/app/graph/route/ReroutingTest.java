package app.graph.route;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import app.example.LibraryExamples;
import app.graph.Arc;
import app.graph.Node;
import app.layout2.DefaultGraph;
import org.junit.jupiter.api.Test;

class ReroutingTest {

    /**
     * The routes of the routers example's five edges, first pass only or with rerouting.
     */
    private static String[] routes(boolean rerouting) {
        DefaultGraph g = new DefaultGraph();
        Node[] n = LibraryExamples.placedNodes(g);
        int[][] ends = {{0, 4}, {1, 3}, {0, 1}, {3, 4}, {2, 4}};
        Arc[] arcs = new Arc[ends.length];
        for (int i = 0; i < ends.length; i++)
            arcs[i] = g.createEdge(n[ends[i][0]], n[ends[i][1]]);
        AbstractLabeling router = new AbstractLabeling();
        router.setReroutingEnabled(rerouting);
        router.doLayout(g);
        String[] result = new String[arcs.length];
        for (int i = 0; i < arcs.length; i++)
            result[i] = g.getEdgeRoute(arcs[i]).toString();
        return result;
    }

    @Test
    void reroutingRoutesAgainOnlyTheRoutesTheFinderMarks() {
        String[] once = routes(false), again = routes(true);
        // 0->4, bent and crossing 1->3, meets itself at its bends: marked, routed again with the others in place
        assertNotEquals(once[0], again[0]);
        // 0->1, one straight segment that touches no route from its start or to its end: not marked, its
        // first-pass route (beside where 0->4 first left node 0) stays
        assertEquals(once[2], again[2]);
    }
}
