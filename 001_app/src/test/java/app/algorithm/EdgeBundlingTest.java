package app.algorithm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.geom.Distance;
import app.graph.Arc;
import app.graph.Node;
import app.overlay.EditableValue;

class EdgeBundlingTest {

    private static Arc[] crossing(EditableValue graph) {
        Arc[] arcs = new Arc[4];
        for (int i = 0; i < arcs.length; i++) {
            Node left = graph.createNode(0, 60 * i, 30, 20, "L" + i);
            Node right = graph.createNode(600, 60 * ((i + 2) % 4), 30, 20, "R" + i);
            arcs[i] = graph.createDefaultEdge(left, right);
        }
        return arcs;
    }

    private static Distance middle(EditableValue graph, Arc arc) {
        return graph.getEdgePath(arc).getPoint(graph.getEdgePath(arc).length() / 2);
    }

    @Test
    void similarArcsAreDrawnTogetherAndOnlyTheSelectedOnesInTheSelectedScope() {
        EditableValue graph = new EditableValue();
        Arc[] arcs = crossing(graph);
        new EdgeBundlingStage().runSync(graph);
        // the straight arcs 0 and 1 run parallel, 60 apart; bundled, their middles nearly meet
        assertTrue(middle(graph, arcs[1]).y - middle(graph, arcs[0]).y < 25);
        assertEquals(graph.getSourcePointAbs(arcs[0]).y, graph.getCenterY(arcs[0].getSource()), 1e-9);

        graph = new EditableValue();
        arcs = crossing(graph);
        graph.setSelected(arcs[0], true);
        graph.setSelected(arcs[1], true);
        EdgeBundlingStage module = new EdgeBundlingStage();
        module.getSettings().set("SCOPE", "SCOPE_SELECTED_EDGES");
        module.runSync(graph);
        assertTrue(middle(graph, arcs[1]).y - middle(graph, arcs[0]).y < 25);
        assertEquals(0, graph.getEdgePath(arcs[2]).length());
        assertEquals(0, graph.getEdgePath(arcs[3]).length());
    }
}
