package app.layout;

import app.graph.Node;
import app.overlay.ConnectionEnd;
import app.overlay.Coordinate;
import app.overlay.EdgeDirection;
import app.overlay.EditableValue;
import app.overlay.Envelope;

/**
 * Creates and sizes the columns and rows of table nodes for the drop targets, and finds what a
 * view shows at a point, a node's table node, and an element's counterpart in a copy of its table.
 */
public class LayoutEngine {

    /** A new column of the table's preferred width and insets at the index of the container. */
    public NodeGeometryModel createNode(LineContainer parent, int index) {
        ClusterShape owner = ownerOf(parent);
        ColumnSegment column = new ColumnSegment(owner.getPreferredWidth(), 0, owner.getPreferredInsets());
        column.insertInto(parent, index);
        return column;
    }

    /** A new row of the table's preferred height and insets at the index of the container. */
    public GroupNode createGroup(BpmnContainer parent, int index) {
        ClusterShape owner = ownerOf(parent);
        RowSegment row = new RowSegment(owner.getLineHeight(), 0, owner.getInsets());
        row.insertInto(parent, index);
        return row;
    }

    private static ClusterShape ownerOf(Object container) {
        return container instanceof HierarchyModel ? ((HierarchyModel) container).getGraph() : ((TableSegment) container).getOwner();
    }

    /**
     * Sets the column's width, never below its minimum or its nested columns; the table fits
     * around it either way, so the neighbours keep their widths.
     */
    public void resizeNode(NodeGeometryModel column, double width, boolean adjustNeighbours) {
        ((TableSegment) column).setSize(width);
    }

    public void placeGroup(GroupNode row, double height, boolean adjustNeighbours) {
        row.setHeight(height);
    }

    public static Envelope hitTest(Coordinate view, double x, double y) {
        return new Envelope(view.getGraph(), x, y);
    }

    /** With firstHit, only the topmost item at the point is found. */
    public static Envelope hitTest(Coordinate view, double x, double y, boolean firstHit) {
        EditableValue graph = view.getGraph();
        return new Envelope(graph, new EdgeDirection().iterateReverse(graph, 3), x, y, firstHit);
    }

    public static ConnectionEnd findRealizer(EditableValue graph, Node node) {
        return graph.getRealizer(node);
    }

    /**
     * The table, column or row of the given table node that a copy of it holds where the element
     * stands in its own table; null when there is none.
     */
    public static <T> T findCounterpart(T element, ClusterShape shape) {
        if (element instanceof HierarchyModel) {
            return (T) shape.getHierarchy();
        }
        Object lock = ((TableSegment) element).lock;
        for (Object s : shape.table().allSegments()) {
            if (((TableSegment) s).lock == lock) {
                return (T) s;
            }
        }
        return null;
    }
}
