package app.layout;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import app.geom.DoubleInsets;
import app.overlay.CanvasLabel;
import app.overlay.Coordinate;
import app.overlay.EditableValue;

/**
 * The table node: a table node with columns, a nested pair of columns and rows,
 * each column labelled inside its header band; the columns and rows are printed with their boxes,
 * and the node is painted. With a display, a column is dropped into the table through
 * GraphDropTarget on a view.
 */
public final class TableExample {

    private TableExample() {
    }

    /** Columns A and B, B holding B1 and B2, and rows 1 and 2, in a table node of the graph. */
    public static ClusterShape table(EditableValue graph) {
        ClusterShape shape = new ClusterShape();
        shape.setFrame(20, 20, 10, 10);
        shape.setFillColor(Color.white);
        shape.setLineColor(Color.black);
        graph.createNode(shape);
        HierarchyModel table = shape.getHierarchy();
        table.setInsets(new DoubleInsets(0, 0, 0, 0));
        LayoutEngine engine = new LayoutEngine();
        label(shape, engine.createNode(table, 0), "A");
        NodeGeometryModel b = engine.createNode(table, 1);
        label(shape, b, "B");
        label(shape, engine.createNode(b, 0), "B1");
        label(shape, engine.createNode(b, 1), "B2");
        engine.createGroup(table, 0);
        engine.createGroup(table, 1);
        return shape;
    }

    private static void label(ClusterShape shape, NodeGeometryModel column, String text) {
        CanvasLabel label = shape.createLabel();
        label.setText(text);
        shape.bindLabel(label, column, true, 0);
        shape.addLabel(label);
    }

    public static void run() {
        EditableValue graph = new EditableValue();
        ClusterShape shape = table(graph);
        print(shape);
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 400, 300);
        shape.paint(g);
        g.dispose();
        int dark = 0;
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 300; y++) {
                dark += (image.getRGB(x, y) & 0xff) < 128 ? 1 : 0;
            }
        }
        System.out.println("painted " + dark + " dark pixels");
        Coordinate view = view(graph);
        NodeGeometryModel b1 = shape.getHierarchy().getLineAt(1).getLineAt(0);
        javax.swing.JTextArea editor = select(view, shape, b1.getBounds().getX() + 5, b1.getBounds().getY() + 5);
        System.out.println("a press in the header of B1 edits its label: " + (editor == null ? "no editor" : "\"" + editor.getText() + "\""));
        if (!GraphicsEnvironment.isHeadless()) {
            drop(graph, shape);
        }
    }

    static Coordinate view(EditableValue graph) {
        Coordinate view = new Coordinate(graph);
        view.setSize(400, 300);
        view.getCanvas().setSize(400, 300);
        view.setOffset(0, 0);
        return view;
    }

    /**
     * Presses the mouse at the world point on the table node through InteractiveSelector, as the
     * view's editing mode hands it on; gives the label editor it opens, or null.
     */
    public static javax.swing.JTextArea select(Coordinate view, ClusterShape shape, double x, double y) {
        InteractiveSelector selector = new InteractiveSelector();
        java.awt.event.MouseEvent press = new java.awt.event.MouseEvent(view.getCanvas(), java.awt.event.MouseEvent.MOUSE_PRESSED,
                0, java.awt.event.MouseEvent.BUTTON1_DOWN_MASK, view.toViewX(x), view.toViewY(y), 1, false, java.awt.event.MouseEvent.BUTTON1);
        app.overlay.Mouse2DEvent event = new app.overlay.Mouse2DEvent(view, x, y, press);
        app.overlay.Geometry editor = selector.getHandle(shape, view, x, y, LayoutEngine.hitTest(view, x, y));
        if (editor != null && editor.propagate(event)) {
            editor.dispatch(event);
        }
        return view.getCanvas().getEditor();
    }

    /**
     * Drags a new column over the right half of column A's header band and drops it there through
     * GraphDropTarget: it goes in after A, as wide as the drop target's preview. Then a new row
     * over the lower half of row 1's header band through DropController: it goes in after row 1.
     */
    static void drop(EditableValue graph, ClusterShape shape) {
        Coordinate view = view(graph);
        Rectangle2D a = shape.getHierarchy().getLineAt(0).getBounds();
        drop(view, new GraphDropTarget(view), a.getX() + a.getWidth() * 0.75, a.getY() + 5);
        ClusterShape dropped = (ClusterShape) graph.getRealizer(graph.firstNode());
        Rectangle2D row = dropped.getHierarchy().getTailAt(0).getBounds();
        drop(view, new DropController(view), row.getX() + 5, row.getY() + row.getHeight() * 0.75);
        System.out.println("after a column dropped on the right half of A's header and a row on the lower half of row 1's:");
        print((ClusterShape) graph.getRealizer(graph.firstNode()));
    }

    private static void drop(Coordinate view, java.awt.dnd.DropTargetListener target, double x, double y) {
        DropTarget dnd = new DropTarget(view.getCanvas(), DnDConstants.ACTION_COPY, target);
        Point p = new Point(view.toViewX(x), view.toViewY(y));
        DropTargetDragEvent drag = new DropTargetDragEvent(dnd.getDropTargetContext(), p, DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY);
        target.dragEnter(drag);
        target.dragOver(drag);
        target.drop(new DropTargetDropEvent(dnd.getDropTargetContext(), p, DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY));
        view.getCanvas().setDropTarget(null);
    }

    static void print(ClusterShape shape) {
        System.out.println("table node " + box(shape.getBounds()));
        print(shape.getHierarchy().getLines(), "  ");
        for (Object row : shape.getHierarchy().getGroupNodes()) {
            System.out.println("  row " + box(((GroupNode) row).getBounds()));
        }
    }

    private static void print(java.util.List columns, String indent) {
        for (Object o : columns) {
            NodeGeometryModel column = (NodeGeometryModel) o;
            String label = "";
            for (Object l : VerticalLabelModel.findLabels(column)) {
                label += " label " + ((CanvasLabel) l).getText() + " at " + box(((CanvasLabel) l).getBounds().toRect());
            }
            System.out.println(indent + "column " + box(column.getBounds()) + label);
            print(column.getLines(), indent + "  ");
        }
    }

    private static String box(Object r) {
        if (r instanceof Rectangle2D) {
            Rectangle2D b = (Rectangle2D) r;
            return "(" + b.getX() + ", " + b.getY() + ", " + b.getWidth() + " x " + b.getHeight() + ")";
        }
        app.geom.Rect b = (app.geom.Rect) r;
        return "(" + b.x + ", " + b.y + ", " + b.width + " x " + b.height + ")";
    }
}
