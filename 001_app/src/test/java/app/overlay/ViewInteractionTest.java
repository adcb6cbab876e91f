package app.overlay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import org.junit.jupiter.api.Test;

import app.graph.Node;
import app.graph.ArcIterator;
import app.graph.NodeIterator;
import app.graph.group.GraphContext;
import app.graph.group.GraphTree;
import app.graph.group.GraphTreeModel;
import javax.swing.tree.TreePath;

/** The edit mode, the wheel zoom and the clipboard, driven by mouse events on the view's canvas. */
class ViewInteractionTest {

    static long when = 1;

    static void mouse(Coordinate view, int id, int x, int y, int mods) {
        view.getCanvas().dispatchEvent(new MouseEvent(view.getCanvas(), id, when++, mods, x, y,
                id == MouseEvent.MOUSE_CLICKED ? 1 : 0, false, MouseEvent.BUTTON1));
    }

    static void drag(Coordinate view, int x1, int y1, int x2, int y2) {
        mouse(view, MouseEvent.MOUSE_PRESSED, x1, y1, MouseEvent.BUTTON1_DOWN_MASK);
        mouse(view, MouseEvent.MOUSE_DRAGGED, (x1 + x2) / 2, (y1 + y2) / 2, MouseEvent.BUTTON1_DOWN_MASK);
        mouse(view, MouseEvent.MOUSE_DRAGGED, x2, y2, MouseEvent.BUTTON1_DOWN_MASK);
        mouse(view, MouseEvent.MOUSE_RELEASED, x2, y2, 0);
    }

    static void click(Coordinate view, int x, int y) {
        mouse(view, MouseEvent.MOUSE_PRESSED, x, y, MouseEvent.BUTTON1_DOWN_MASK);
        mouse(view, MouseEvent.MOUSE_RELEASED, x, y, 0);
        mouse(view, MouseEvent.MOUSE_CLICKED, x, y, 0);
    }

    static Coordinate view(EditableValue graph) {
        Coordinate view = new Coordinate(graph);
        view.setSize(400, 300);
        view.getCanvas().setSize(400, 300);
        view.setOffset(0, 0);
        view.addPainter(new ModeController());
        return view;
    }

    @Test
    void editModeSelectsMovesConnectsBoxSelectsAndCreates() {
        EditableValue graph = ViewerJobsTest.sample();
        Coordinate view = view(graph);
        Node a = graph.firstNode();
        click(view, 40, 25);
        assertTrue(graph.isSelected(a), "a click selects the node");

        drag(view, 40, 25, 90, 45);
        assertEquals(60, graph.getRealizer(a).getX());
        assertEquals(30, graph.getRealizer(a).getY());
        graph.getHistory().undo();
        assertEquals(10, graph.getRealizer(a).getX(), "the move is one undo step");

        view.setSnapEnabled(true);
        drag(view, 40, 25, 93, 47);
        assertEquals(60, graph.getRealizer(a).getX(), "the move snaps to the grid");
        graph.getHistory().undo();

        int edges = graph.edgeCount();
        graph.clearSelection();
        drag(view, 180, 210, 40, 25);
        assertEquals(edges + 1, graph.edgeCount(), "a drag from an unselected node to another connects them");
        app.graph.Arc edge = a.firstInEdge();
        graph.clearSelection();
        graph.setSelected(edge, true);
        app.geom.Distance end = graph.endPoint(edge);
        drag(view, (int) Math.round(end.x), (int) Math.round(end.y), 180, 115);
        assertTrue(edge.getTarget() != a, "dragging the selected edge's end onto another node reconnects it");
        graph.getHistory().undo();
        assertEquals(a, edge.getTarget(), "one undo puts the end back");
        assertEquals(edges + 1, graph.edgeCount());

        drag(view, 0, 90, 399, 299);
        assertTrue(graph.isSelected(graph.lastNode()) && !graph.isSelected(a), "the box selects what it touches");

        click(view, 350, 50);
        assertFalse(graph.isSelected(graph.lastNode()), "a click on the empty view clears the selection");
        click(view, 350, 50);
        assertEquals(4, graph.nodeCount(), "a second click creates a node");
    }

    @Test
    void aMovedNodeSnapsOntoTheCentreLineOfAnotherAndAResizedOneToItsSize() {
        EditableValue graph = new EditableValue();
        graph.createNode(190, 150, 60, 50, "A");
        Node b = graph.createNode(100, 40, 40, 40, "B");
        Coordinate view = view(graph);
        click(view, 120, 60);
        drag(view, 120, 60, 217, 60);
        assertEquals(220, graph.getRealizer(b).getCenterX(), 1e-9, "217 is within the tolerance of A's centre line");
        mouse(view, MouseEvent.MOUSE_PRESSED, 240, 80, MouseEvent.BUTTON1_DOWN_MASK);
        mouse(view, MouseEvent.MOUSE_DRAGGED, 258, 93, MouseEvent.BUTTON1_DOWN_MASK);
        assertEquals(0xff0000, ViewerJobsTest.paint(view)[146 * 300 + 220] & 0xffffff, "A's width is marked above it");
        mouse(view, MouseEvent.MOUSE_RELEASED, 258, 93, 0);
        assertEquals(60, graph.getRealizer(b).getWidth(), 1e-9, "58 is within the tolerance of A's width");
        assertEquals(50, graph.getRealizer(b).getHeight(), 1e-9);
        drag(view, 258, 90, 280, 110);
        assertEquals(80, graph.getRealizer(b).getWidth(), 1e-9, "no node is 80 wide");
    }

    @Test
    void theAxisLockKeepsTheYOfAStrongerSnap() {
        Index router = new Index();
        router.setOrigin(new app.geom.Distance(100, 100));
        java.util.List snaps = new java.util.ArrayList();
        snaps.add(DistanceSnap.create(20, null, false, 103));
        snaps.add(new FixedAxisSnap(router, 10, null));
        assertEquals(103, router.resolvePoint(snaps, new app.geom.Distance(150, 102)).y, 1e-9);
    }

    @Test
    void theEdgeBeingDrawnIsShownAsTheGraphWillDrawIt() {
        EditableValue graph = ViewerJobsTest.sample();
        Coordinate view = view(graph);
        int edges = graph.edgeCount(), background = ViewerJobsTest.paint(view)[25 * 300 + 150];
        mouse(view, MouseEvent.MOUSE_PRESSED, 40, 25, MouseEvent.BUTTON1_DOWN_MASK);
        mouse(view, MouseEvent.MOUSE_DRAGGED, 150, 25, MouseEvent.BUTTON1_DOWN_MASK);
        mouse(view, MouseEvent.MOUSE_DRAGGED, 250, 25, MouseEvent.BUTTON1_DOWN_MASK);
        assertEquals(0, ViewerJobsTest.paint(view)[25 * 300 + 150] & 0xffffff, "the preview edge runs from A to the mouse, black as a new edge");
        mouse(view, MouseEvent.MOUSE_RELEASED, 250, 25, 0);
        assertEquals(background, ViewerJobsTest.paint(view)[25 * 300 + 150], "and goes with the release");
        assertEquals(edges, graph.edgeCount(), "no edge ends on the empty view");
    }

    @Test
    void wheelZoomsAroundTheCentre() {
        Coordinate view = view(ViewerJobsTest.sample());
        new ZoomWheelHandler().attach(view);
        double zoom = view.getZoom();
        view.getCanvas().dispatchEvent(new MouseWheelEvent(view.getCanvas(), MouseEvent.MOUSE_WHEEL, when++, 0, 100,
                100, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1));
        assertEquals(zoom * 1.25, view.getZoom(), 1e-9);
    }

    @Test
    void theNavigationSliderZoomsOnALogScaleWithinTheBounds() {
        Coordinate view = view(ViewerJobsTest.sample());
        ZoomController nav = new ZoomController(view);
        javax.swing.JSlider slider = null;
        for (int i = 0; i < nav.getComponentCount(); i++)
            if (nav.getComponent(i) instanceof javax.swing.JSlider)
                slider = (javax.swing.JSlider) nav.getComponent(i);
        slider.setValue(100);
        assertEquals(10, view.getZoom(), 1e-9);
        nav.setMaxZoom(5);
        slider.setValue(150);
        assertEquals(5, view.getZoom(), 1e-9);
    }

    @Test
    void cutAndPasteGoThroughTheClipboard() {
        final EditableValue graph = ViewerJobsTest.sample();
        final Coordinate view = view(graph);
        ViewHolder holder = new ViewHolder() {
            public LayoutHost getView() { return view; }
            public void setView(ViewListener l) { }
            public ViewModeController getController() { return null; }
        };
        GraphViewManager clipboard = new GraphViewManager(holder);
        graph.getHistory();
        graph.setSelected(graph.firstNode(), true);
        graph.setSelected(graph.nodes().getFirst(), true);
        app.graph.NodeIterator it = graph.nodes();
        it.next();
        graph.setSelected(it.getFirst(), true);
        clipboard.getCutAction().actionPerformed(null);
        assertEquals(1, graph.nodeCount());
        assertFalse(clipboard.isEmpty());
        clipboard.getPasteAction().actionPerformed(null);
        clipboard.getPasteAction().actionPerformed(null);
        assertEquals(5, graph.nodeCount());
        assertEquals(2, graph.edgeCount(), "the edge between the cut nodes comes back with each paste");
        graph.getHistory().undo();
        assertEquals(3, graph.nodeCount(), "a paste is one undo step");
        graph.getHistory().undo();
        graph.getHistory().undo();
        assertEquals(3, graph.nodeCount(), "so is a cut");
        assertEquals(2, graph.edgeCount());
    }

    @Test
    void pasteIntoTheNearestGroupOfAGraphWithoutGroupsPastesAtTheTopLevel() {
        final EditableValue graph = ViewerJobsTest.sample();
        final Coordinate view = view(graph);
        GraphViewManager clipboard = new GraphViewManager(new ViewHolder() {
            public LayoutHost getView() { return view; }
            public void setView(ViewListener l) { }
            public ViewModeController getController() { return null; }
        });
        clipboard.setPolicy(GraphViewManager.POLICY_NEAREST_GROUP);
        graph.setSelected(graph.firstNode(), true);
        clipboard.getCopyAction().actionPerformed(null);
        clipboard.getPasteAction().actionPerformed(null);
        assertEquals(4, graph.nodeCount());
    }

    @Test
    void selectAllSelectsEveryNodeOfTheViewTheActionComesFrom() {
        EditableValue graph = ViewerJobsTest.sample();
        new GraphContext(graph);
        Coordinate view = view(graph);
        new SelectItemsAction().actionPerformed(new java.awt.event.ActionEvent(view.getCanvas(), 0, null));
        for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next())
            assertTrue(graph.isSelected(it.getFirst()));
    }

    @Test
    void theSelectionModifierSelectsEveryElementOfTheKindSelected() {
        EditableValue graph = ViewerJobsTest.sample();
        SelectionModifierAction action = new SelectionModifierAction(view(graph));
        graph.setSelected(graph.firstNode().firstOutEdge(), true);
        action.actionPerformed(null);
        for (ArcIterator it = graph.edges(); it.hasCurrent(); it.next())
            assertTrue(graph.isSelected(it.getNode()), "a selected edge: every edge");
        assertFalse(graph.isSelected(graph.firstNode()));
        graph.clearSelection();
        action.actionPerformed(null);
        for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next())
            assertTrue(graph.isSelected(it.getFirst()), "nothing selected: the nodes");
        assertFalse(graph.isSelected(graph.firstNode().firstOutEdge()));
    }

    @Test
    void groupTreeFollowsTheGroupsAndBothSelections() {
        EditableValue graph = ViewerJobsTest.sample();
        NodeIterator it = graph.nodes();
        Node a = it.getFirst();
        it.next();
        Node b = it.getFirst();
        it.next();
        Node c = it.getFirst();
        GraphContext context = new GraphContext(graph);
        Node group = context.createGroup(graph);
        context.setParent(a, group);
        context.setParent(b, group);
        GraphTreeModel model = new GraphTreeModel(context);
        assertEquals(2, model.getChildCount(graph), "c and the group");
        assertEquals(2, model.getChildCount(group));
        context.setParent(c, group);
        assertEquals(1, model.getChildCount(graph));
        assertEquals(3, model.getChildCount(group), "moving a node into the group reaches the tree");

        GraphTree tree = new GraphTree(context, model);
        graph.setSelected(a, true);
        assertTrue(tree.getSelectionModel().isPathSelected(new TreePath(new Object[] {graph, group, a})));
        tree.setSelectionPath(new TreePath(new Object[] {graph, group, b}));
        assertTrue(graph.isSelected(b) && !graph.isSelected(a), "the tree's selection reaches the graph");
    }
}
