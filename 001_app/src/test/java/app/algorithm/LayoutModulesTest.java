package app.algorithm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import app.graph.Node;
import app.overlay.Coordinate;
import app.overlay.EditableValue;
import app.overlay.LayoutHost;
import app.overlay.ViewHolder;
import app.overlay.ViewListener;
import app.overlay.ViewModeController;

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

    @Test
    void theLayoutMenuAppliesTheChosenModuleToTheViewsGraph() {
        EditableValue graph = new EditableValue();
        Node a = graph.createNode(0, 0, 20, 20, "A");
        graph.createNode(100, 0, 20, 20, "B");
        final Coordinate view = new Coordinate(graph);
        final ViewHolder holder = new ViewHolder() {
            public LayoutHost getView() { return view; }
            public void setView(ViewListener l) { }
            public ViewModeController getController() { return null; }
        };
        GraphViews layouts = new GraphViews("Layout");
        GraphViews transforms = new GraphViews("Transform");
        GraphTransformerAlgorithm module = new GraphTransformerAlgorithm();
        module.getSettings().set("OPERATION", "TRANSLATE");
        module.getSettings().set("TRANSLATE_X", Double.valueOf(5));
        transforms.addModule(module);
        layouts.addSubView(transforms);
        javax.swing.JMenu menu = new LayoutMenuBuilder(layouts, new ItemVisitor() {
            public void visit(AbstractAlgorithm item) {
                new ApplyLayoutAction(holder, item).actionPerformed(null);
            }
        }).buildMenu();
        javax.swing.JMenu sub = (javax.swing.JMenu) menu.getMenuComponent(0);
        assertEquals("Transform", sub.getText());
        ((javax.swing.JMenuItem) sub.getMenuComponent(0)).doClick();
        assertEquals(15, graph.getCenterX(a), 1e-9);
    }
}
