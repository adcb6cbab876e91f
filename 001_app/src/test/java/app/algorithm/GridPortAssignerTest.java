package app.algorithm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import app.graph.Node;
import app.layout2.ports.placement.PortPlacement;
import app.overlay.EditableValue;

class GridPortAssignerTest {

    @Test
    void eachNodeGetsACopyOfTheGivenPlacement() {
        EditableValue graph = new EditableValue();
        Node node = graph.createNode(0, 0, 30, 40, "N");
        PortPlacement placement = new PortPlacement();
        placement.setRatio(0.75);
        placement.setLength(2);
        placement.setSpan(3);
        GridPortAssigner assigner = new GridPortAssigner(null, placement, graph, (byte) 1);
        PortPlacement copy = (PortPlacement) assigner.get(node);
        // the copy keeps the ratio (its span went into the ratio before)
        assertEquals(0.75, copy.getRatio());
        assertEquals(3, copy.getSpan());
        assertEquals(2, copy.getLength());
        assertNull(assigner.get("not a node"));
    }
}
