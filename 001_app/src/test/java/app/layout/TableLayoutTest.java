package app.layout;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Rectangle2D;
import java.util.List;

import org.junit.jupiter.api.Test;

import app.graph.Node;
import app.overlay.EditableValue;

/** TreeLayout: the nodes in a table node end up in the row and the column they stood in. */
class TableLayoutTest {

    @Test
    void eachNodeLiesInItsRowAndColumnAfterTheGridLayout() {
        EditableValue graph = new EditableValue();
        Node[] nodes = TableLayoutExample.build(graph);
        TableLayoutExample.layout(graph, nodes);
        HierarchyModel table = ((ClusterShape) graph.getRealizer(nodes[0])).getHierarchy();
        List rows = table.getItems();
        NodeGeometryModel b = table.getLineAt(1);
        NodeGeometryModel[] columns = {table.getLineAt(0), b.getLineAt(0), b.getLineAt(1), table.getLineAt(0)};
        int[] row = {0, 0, 1, 1};
        for (int i = 0; i < columns.length; i++) {
            Rectangle2D box = graph.getRealizer(nodes[i + 1]).getBounds();
            Rectangle2D cell = ((GroupNode) rows.get(row[i])).getBounds().createIntersection(columns[i].getBounds());
            assertTrue(cell.contains(box), "n" + (i + 1) + " " + box + " in " + cell);
        }
    }
}
