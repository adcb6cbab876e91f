package app.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;

import javax.swing.JMenu;

import org.junit.jupiter.api.Test;

import app.graph.Node;
import app.graph.group.GraphContext;
import app.overlay.Coordinate;
import app.overlay.EditableValue;

/** The example's Edit menu on the view's graph. */
class EditMenuTest {

    static void run(JMenu menu, String text) {
        for (int i = 0; i < menu.getItemCount(); i++)
            if (menu.getItem(i) != null && text.equals(menu.getItem(i).getText())) {
                menu.getItem(i).getAction().actionPerformed(new ActionEvent(menu.getItem(i), 0, text));
                return;
            }
        throw new AssertionError(text + " is not in the menu");
    }

    @Test
    void groupPutsTheNodesIntoAFolderOfANewGroupAndKeepsTheSelection() {
        EditableValue graph = ViewerExample.sampleGraph();
        GraphContext context = new GraphContext(graph);
        Node first = graph.firstNode(), last = graph.lastNode();
        int nodes = graph.nodeCount();
        graph.setSelected(first, true);
        JMenu edit = ViewerExample.menuBar(new Coordinate(graph), null).getMenu(0);
        run(edit, "Group Selection");
        Node folder = context.getParent(first);
        assertTrue(context.isFolderNode(folder) && context.getParent(last) == folder);
        assertTrue(context.isGroupNode(context.getParent(folder)), "the folder lies in the new group");
        assertEquals(nodes + 2, graph.nodeCount());
        assertTrue(graph.isSelected(first), "the selection is put back");
    }

    @Test
    void groupIntoNodeWrapsTheNodesInAGroupFiveUnitsAroundThem() {
        EditableValue graph = ViewerExample.sampleGraph();
        GraphContext context = new GraphContext(graph);
        java.awt.geom.Rectangle2D content = app.layout2.LayoutUtil.boundsOf(graph, graph.nodes());
        Node first = graph.firstNode();
        run(ViewerExample.menuBar(new Coordinate(graph), null).getMenu(0), "Group into Node");
        Node group = context.getParent(first);
        assertTrue(context.isGroupNode(group) && context.getParent(graph.firstNode()) == group);
        assertEquals(content.getX() - 5, graph.getX(group), 1e-9);
        assertEquals(content.getWidth() + 10, graph.getRealizer(group).getWidth(), 1e-9);
    }
}
