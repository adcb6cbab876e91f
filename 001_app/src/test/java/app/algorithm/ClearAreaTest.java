package app.algorithm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import app.geom.Distance;
import app.geom.Rect;
import app.graph.Arc;
import app.graph.Node;
import app.overlay.EditableValue;

class ClearAreaTest {

    @Test
    void theOtherNodesLeaveTheSelectedNodesAreaAndMoveInTheirComponents() {
        String[] strategies = {"LOCAL", "PRESERVE_SHAPES", "GLOBAL"};
        for (int k = 0; k < strategies.length; k++) {
            EditableValue graph = new EditableValue();
            Node[] n = new Node[9];
            for (int i = 0; i < n.length; i++) {
                n[i] = graph.createNode(60 * (i % 3), 60 * (i / 3), 30, 30, "N" + i);
                if (i % 3 > 0)
                    graph.createDefaultEdge(n[i - 1], n[i]);
            }
            Node area = graph.createNode(45, 45, 60, 50, "new");
            graph.setSelected(area, true);
            ClearAreaLayoutStage module = new ClearAreaLayoutStage();
            module.getSettings().set("STRATEGY", strategies[k]);
            module.getSettings().set("COMPONENT_ASSIGNMENT_STRATEGY", "CONNECTED_COMPONENTS");
            module.runSync(graph);
            Rect cleared = graph.getNodeBounds(area);
            assertEquals(45, cleared.x, 1e-9);
            cleared = new Rect(cleared.x - 9, cleared.y - 9, cleared.width + 18, cleared.height + 18);
            for (int i = 0; i < n.length; i++)
                assertFalse(graph.getNodeBounds(n[i]).intersects(cleared), strategies[k] + ": node " + i);
            if (k > 0)
                for (int i = 0; i < n.length; i++)
                    assertEquals(graph.getNodeY(n[i - i % 3]), graph.getNodeY(n[i]), 1e-9, strategies[k] + ": row of " + i);
        }
    }

    @Test
    void organicRoutingTakesTheMovedNodesArcsAroundTheClearedArea() {
        EditableValue graph = new EditableValue();
        Node left = graph.createNode(0, 60, 30, 30, "L");
        Node middle = graph.createNode(60, 60, 30, 30, "M");
        Arc arc = graph.createDefaultEdge(left, middle);
        Node area = graph.createNode(45, 45, 60, 50, "new");
        graph.setSelected(area, true);
        ClearAreaLayoutStage module = new ClearAreaLayoutStage();
        module.getSettings().set("ROUTING_STRATEGY", "ORGANIC");
        module.runSync(graph);
        // M is pushed below the area; the arc from L bends around the area's corner, 5 away
        assertEquals(105, graph.getNodeY(middle), 1e-9);
        assertEquals(3, graph.getEdgeFullPoints(arc).size());
        Distance bend = (Distance) graph.getEdgeFullPoints(arc).get(1);
        assertEquals(39, bend.x, 1e-9);
        assertEquals(101, bend.y, 1e-9);
    }
}
