package app.algorithm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import app.graph.Node;
import app.overlay.EditableValue;

class LayoutModulesTest {

    @Test
    void theOptionsOfAModuleReachItsLayoutAndUndoTakesTheRunBack() {
        EditableValue graph = new EditableValue();
        Node a = graph.createNode(0, 0, 20, 20, "A");
        Node b = graph.createNode(100, 0, 20, 20, "B");
        graph.createDefaultEdge(a, b);

        GraphTransformerAlgorithm module = new GraphTransformerAlgorithm();
        module.getSettings().set("OPERATION", "ROTATE");
        module.getSettings().set("ROTATION_ANGLE", Integer.valueOf(90));
        module.runSync(graph);
        // rotated by 90 degrees about the centre (60, 10) of the drawing
        assertEquals(60, graph.getCenterX(a), 1e-9);
        assertEquals(-40, graph.getCenterY(a), 1e-9);
        assertEquals(60, graph.getCenterY(b), 1e-9);

        module.getSettings().set("OPERATION", "SCALE");
        module.getSettings().set("SCALE_FACTOR", Double.valueOf(2));
        module.runSync(graph);
        assertEquals(120, graph.getCenterX(a), 1e-9);
        assertEquals(-80, graph.getCenterY(a), 1e-9);

        graph.getHistory().undo();
        assertEquals(60, graph.getCenterX(a), 1e-9);
        assertEquals(-40, graph.getCenterY(a), 1e-9);
    }
}
