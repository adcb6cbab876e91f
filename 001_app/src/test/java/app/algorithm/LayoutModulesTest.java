package app.algorithm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.graph.Arc;
import app.graph.Attributes;
import app.graph.EdgeList;
import app.graph.Node;
import app.geom.Distance;
import app.layout2.LayoutKeys;
import app.layout2.PortConstraint;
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

    static PortConstraint constraint(EditableValue graph, Object key, Arc edge) {
        Attributes map = graph.getAttribute(key);
        return map == null ? null : (PortConstraint) map.get(edge);
    }

    @Test
    void thePortConstraintsModuleSetsTheSidesOfTheEdgesInItsScope() {
        EditableValue graph = new EditableValue();
        Node a = graph.createNode(0, 0, 20, 20, "A");
        Node b = graph.createNode(0, 100, 20, 20, "B");
        Node c = graph.createNode(100, 100, 20, 20, "C");
        Arc ab = graph.createDefaultEdge(a, b);
        Arc bc = graph.createDefaultEdge(b, c);

        PortConstraintsStage module = new PortConstraintsStage();
        module.getSettings().set("CONFIGURATION_METHOD", "ENTER_MANUALLY");
        module.getSettings().set("SIDE_AT_SOURCE", "SOUTH");
        module.getSettings().set("SIDE_AT_TARGET", "NORTH");
        module.runSync(graph);
        assertEquals(2, constraint(graph, LayoutKeys.SOURCE_PORT_CONSTRAINT_KEY, ab).getSide());
        assertEquals(1, constraint(graph, LayoutKeys.TARGET_PORT_CONSTRAINT_KEY, bc).getSide());

        module.getSettings().set("SIDE_AT_SOURCE", "WEST");
        module.getSettings().set("SOURCE_PORT_FIXED", Boolean.TRUE);
        module.getSettings().set("SPHERE_OF_ACTION", "SELECTED_NODES");
        graph.setSelected(b, true);
        module.runSync(graph);
        // only the edge whose source is selected gets the new source side
        assertEquals(8, constraint(graph, LayoutKeys.SOURCE_PORT_CONSTRAINT_KEY, bc).getSide());
        assertEquals(true, constraint(graph, LayoutKeys.SOURCE_PORT_CONSTRAINT_KEY, bc).isStrong());
        assertEquals(2, constraint(graph, LayoutKeys.SOURCE_PORT_CONSTRAINT_KEY, ab).getSide());

        module.getSettings().set("REMOVE_ALL", Boolean.TRUE);
        module.runSync(graph);
        assertNull(graph.getAttribute(LayoutKeys.SOURCE_PORT_CONSTRAINT_KEY));
    }

    @Test
    void theEdgeGroupsModuleGroupsEdgesAtTheirBusiestNodeOrWhereTheSketchJoinsThem() {
        EditableValue graph = new EditableValue();
        Node a = graph.createNode(0, 0, 20, 20, "A");
        Arc[] out = new Arc[3];
        for (int i = 0; i < 3; i++)
            out[i] = graph.createDefaultEdge(a, graph.createNode(100 * i, 100, 20, 20, "B" + i));
        Node c = graph.createNode(300, 0, 20, 20, "C");
        Arc ca = graph.createDefaultEdge(c, a);

        EdgeGroupsAlgorithm module = new EdgeGroupsAlgorithm();
        module.getSettings().set("CONFIGURATION_METHOD", "AUTOMATIC");
        module.runSync(graph);
        // A has three out-edges, more than any node has edges on one side: they share A's group
        Attributes sources = graph.getAttribute(LayoutKeys.SOURCE_GROUP_KEY);
        Attributes targets = graph.getAttribute(LayoutKeys.TARGET_GROUP_KEY);
        for (int i = 0; i < 3; i++)
            assertEquals("" + a.getIndex(), sources.get(out[i]));
        assertNull(targets.get(out[0]));

        module.getSettings().set("CONFIGURATION_METHOD", "FROM_SKETCH");
        graph.setEdgeSourcePoint(out[0], new Distance(0, 10));
        graph.setEdgeSourcePoint(out[1], new Distance(0, 10));
        graph.setEdgeSourcePoint(out[2], new Distance(5, 10));
        graph.setEdgeSourcePoint(ca, new Distance(0, 0));
        graph.setEdgeTargetPoint(ca, new Distance(0, 0));
        module.runSync(graph);
        // the two edges leaving A at the same point are one group, the third is not in it
        assertEquals(false, ("" + a.getIndex()).equals(sources.get(out[0])));
        assertEquals(sources.get(out[0]), sources.get(out[1]));
        assertEquals(false, sources.get(out[0]).equals(sources.get(out[2])));
    }

    static void labels(java.awt.Component c, java.util.List texts) {
        if (c instanceof javax.swing.JLabel)
            texts.add(((javax.swing.JLabel) c).getText());
        if (c instanceof java.awt.Container)
            for (java.awt.Component child : ((java.awt.Container) c).getComponents())
                labels(child, texts);
    }

    @Test
    void theOptionsEditorOfAModuleTakesItsLabelsFromTheModulesBundle() {
        GraphTransformerAlgorithm module = new GraphTransformerAlgorithm();
        java.util.List texts = new java.util.ArrayList();
        labels(new app.table.editor.PropertyKeys().createComponentEditor(module.getSettings()).getComponent(), texts);
        assertTrue(texts.contains("Rotation angle") && texts.contains("Operation"), texts.toString());
        assertEquals("Transform Graph", module.getSettings().translate(module.getName()));
    }
    static int row(javax.swing.JTable table, String option) {
        for (int row = 0; row < table.getRowCount(); row++) {
            Object entry = table.getValueAt(row, 2);
            if (entry instanceof app.table.editor.SettingEditor
                    && option.equals(((app.table.editor.SettingEditor) entry).getFlags().getName()))
                return row;
        }
        throw new AssertionError(option);
    }

    @Test
    void anEditInTheModulesOptionTableReachesItsLayoutOnApply() {
        EditableValue graph = new EditableValue();
        Node a = graph.createNode(0, 0, 20, 20, "A");
        Node b = graph.createNode(100, 0, 20, 20, "B");
        graph.createDefaultEdge(a, b);
        GraphTransformerAlgorithm module = new GraphTransformerAlgorithm();
        app.table.editor.OptionTablePanel panel = new app.table.editor.OptionTablePanel(module.getSettings());
        javax.swing.JTable table = (javax.swing.JTable) ((javax.swing.JScrollPane) panel.getComponent().getComponent(0)).getViewport().getView();
        assertEquals(false, table.isCellEditable(row(table, "SCALE_FACTOR"), 2), "the scale group waits for its operation");

        assertTrue(table.editCellAt(row(table, "OPERATION"), 2));
        ((javax.swing.JComboBox) table.getEditorComponent()).setSelectedItem("SCALE"); // the combo's choice ends the edit
        assertEquals(false, table.isCellEditable(row(table, "ROTATION_ANGLE"), 2));
        assertTrue(table.editCellAt(row(table, "SCALE_FACTOR"), 2), "choosing SCALE enables its group");
        ((javax.swing.JTextField) table.getEditorComponent()).setText("2");
        table.getCellEditor().stopCellEditing();
        assertEquals(1, module.getSettings().getDouble("SCALE_FACTOR"), 1e-9, "the table's values wait for apply");

        panel.apply();
        module.runSync(graph);
        assertEquals(20, graph.getCenterX(a), 1e-9);
        assertEquals(220, graph.getCenterX(b), 1e-9);
    }

    @Test
    void theOrganicEdgeRouterGoesAroundANodeTheMinimalDistanceAwayAndKeepsToTheSelection() {
        EditableValue graph = new EditableValue();
        Node a = graph.createNode(0, 0, 30, 30, "A");
        graph.createNode(100, 0, 30, 30, "B");
        Node c = graph.createNode(200, 0, 30, 30, "C");
        Node d = graph.createNode(100, 100, 30, 30, "D");
        Arc through = graph.createDefaultEdge(a, c);
        Arc bent = graph.createDefaultEdge(a, d);
        graph.setEdgeRoute(bent, new EdgeList(new Object[] {new Distance(15, 115)}));

        OrganicEdgeRouterProvider module = new OrganicEdgeRouterProvider();
        module.getSettings().set("MINIMAL_NODE_DISTANCE", Integer.valueOf(20));
        module.runSync(graph);
        // around B (0..30 high) 20 away: bends above it; the bent arc keeps B's distance and stays
        EdgeList route = graph.getEdgeFullPoints(through);
        assertEquals(4, route.size());
        assertTrue(((Distance) route.get(1)).y <= -20 && ((Distance) route.get(2)).y <= -20);
        assertEquals(3, graph.getEdgeFullPoints(bent).size());

        graph.setEdgeRoute(through, new EdgeList());
        graph.setSelected(bent, true);
        module.getSettings().set("SELECTION_ONLY", Boolean.TRUE);
        module.getSettings().set("ROUTE_ONLY_NECESSARY", Boolean.FALSE);
        module.runSync(graph);
        assertEquals(2, graph.getEdgeFullPoints(through).size());
        assertEquals(2, graph.getEdgeFullPoints(bent).size());
    }

    @Test
    void theOrganicEdgeRouterMovesNodesCloserThanTheMinimalDistanceApart() {
        EditableValue graph = new EditableValue();
        Node d = graph.createNode(0, 100, 30, 30, "D");
        Node e = graph.createNode(35, 100, 30, 30, "E");
        graph.createDefaultEdge(d, e);

        OrganicEdgeRouterProvider module = new OrganicEdgeRouterProvider();
        module.getSettings().set("MINIMAL_NODE_DISTANCE", Integer.valueOf(20));
        module.getSettings().set("ALLOW_MOVING_NODES", Boolean.TRUE);
        module.runSync(graph);
        // the nodes keep their size and end at least the minimal distance apart on one axis
        assertEquals(30, graph.getNodeBounds(e).getWidth(), 1e-9);
        double gapX = Math.abs(graph.getCenterX(e) - graph.getCenterX(d)) - 30;
        double gapY = Math.abs(graph.getCenterY(e) - graph.getCenterY(d)) - 30;
        assertTrue(Math.max(gapX, gapY) >= 20, gapX + " " + gapY);
    }
}
