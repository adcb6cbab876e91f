package app.layout;

import java.awt.geom.Rectangle2D;
import java.util.Iterator;

import app.config.RouteBuilder;
import app.geom.DoubleInsets;
import app.graph.Attributes;
import app.graph.Node;
import app.graph.group.GraphContext;
import app.layout.force.CompoundLayout;
import app.layout.graph.CellGrid;
import app.layout.graph.NodeEdgeMatching;
import app.layout2.CoreLayouter;
import app.layout2.LayoutGraph;
import app.overlay.EditableValue;

/**
 * The layout of a table node's content (app/layout/TreeLayout): TreeLayout maps
 * the table's rows and columns onto a cell grid and each node inside the table onto the cell of the
 * row and column it stands in; the grid layout (CompoundLayout) then places each cell's nodes in
 * their cell and sizes the rows and columns of the grid to fit them; TreeLayout gives the sizes
 * back to the table's rows and columns, so each node stands in its row and column.
 */
public final class TableLayoutExample {

    private TableLayoutExample() {
    }

    /**
     * The table of TableExample (columns A and B, B holding B1 and B2, rows 1 and 2) with four
     * nodes in it, near the cells A/1, B1/1, B2/2 and A/2; the third is larger than its cell. The
     * rows have no label band: TreeLayout keeps the rows' band beside the columns (in the grid's
     * first column; flipped, the columns' band above the rows), while ClusterShape draws both bands
     * over the first column and row.
     */
    public static Node[] build(EditableValue graph) {
        ClusterShape shape = TableExample.table(graph);
        for (Iterator it = shape.getHierarchy().getGroupNodes().iterator(); it.hasNext(); ) {
            ((GroupNode) it.next()).setInsets(new DoubleInsets(0, 0, 0, 0));
        }
        Node table = graph.firstNode();
        GraphContext context = new GraphContext(graph);
        double[][] boxes = {{30, 55, 30, 20}, {130, 50, 40, 20}, {230, 160, 120, 90}, {40, 170, 30, 30}};
        Node[] nodes = new Node[boxes.length + 1];
        nodes[0] = table;
        for (int i = 0; i < boxes.length; i++) {
            nodes[i + 1] = graph.createNode(boxes[i][0], boxes[i][1], boxes[i][2], boxes[i][3], "n" + (i + 1));
            context.setParent(nodes[i + 1], table);
        }
        return nodes;
    }

    /**
     * Lays the table's content out: TreeLayout's grid, the grid layout with the table node left
     * out (each cell's nodes keep their arrangement), the table node put at the grid's origin, and
     * the grid's sizes back on the table. Gives the cells TreeLayout chose, one line per node.
     */
    public static String layout(EditableValue graph, Node[] nodes) {
        TreeLayout layout = new TreeLayout();
        layout.applyLayout(graph);
        CellGrid grid = CellGrid.of(graph);
        Attributes cells = graph.getAttribute(CellGrid.LAYOUT_KEY);
        StringBuilder s = new StringBuilder("grid: " + grid.getRows().size() + " rows, " + grid.getColumns().size() + " columns\n");
        for (int i = 1; i < nodes.length; i++) {
            NodeEdgeMatching cell = (NodeEdgeMatching) cells.get(nodes[i]);
            s.append("n").append(i).append(": row ").append(cell.getFirstNode().getIndex()).append(", column ").append(cell.getFirstEdge().getIndex()).append('\n');
        }
        RouteBuilder hider = new RouteBuilder(graph);
        hider.removeNode(nodes[0]);
        try {
            new CompoundLayout(new CoreLayouter() {
                public boolean canLayout(LayoutGraph g) {
                    return true;
                }

                public void doLayout(LayoutGraph g) {
                }
            }).doLayout(graph);
        } finally {
            hider.restoreAll();
        }
        graph.setLocation(nodes[0], grid.getColumn(0).getPosition(), grid.getCell(0).getPosition());
        layout.resetLayout(graph);
        return s.toString();
    }

    public static void run() {
        EditableValue graph = new EditableValue();
        Node[] nodes = build(graph);
        System.out.print(layout(graph, nodes));
        ClusterShape shape = (ClusterShape) graph.getRealizer(nodes[0]);
        System.out.println("table " + text(shape.getBounds()));
        for (Iterator it = shape.getHierarchy().getGroupNodes().iterator(); it.hasNext(); ) {
            GroupNode row = (GroupNode) it.next();
            System.out.println("row " + (row.getChildIndex() + 1) + " " + text(row.getBounds()));
        }
        for (Iterator it = shape.getHierarchy().getColumns().iterator(); it.hasNext(); ) {
            NodeGeometryModel column = (NodeGeometryModel) it.next();
            System.out.println("column " + text(column.getBounds()));
        }
        for (int i = 1; i < nodes.length; i++) {
            System.out.println("n" + i + " " + text(graph.getRealizer(nodes[i]).getBounds()));
        }
    }

    static String text(Rectangle2D r) {
        return "[" + r.getX() + ", " + r.getY() + ", " + r.getWidth() + " x " + r.getHeight() + "]";
    }
}
