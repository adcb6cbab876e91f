/*
 * Wraps a CellGrid built from the graph for use by the force layout. Each grid column is adapted
 * as a node box and each row as an edge box, and both are stored by the column's or row's own
 * index. Every node is mapped once, at construction, to the column and row cell it belongs to. The
 * other methods read these structures to report the grid's overall bounds, a node's padded
 * rectangle inside its cell, and whether the grid lanes are contiguous and contain their nodes.
 */
package app.layout.force;

import app.config.IntMaps;
import app.geom.Distance;
import app.geom.Rect;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.EdgeList;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.PathIterator;
import app.layout2.LayoutGraph;
import app.layout.graph.CellGrid;
import app.layout.graph.GridCell;
import app.layout.graph.GridColumn;
import app.layout.graph.NodeEdgeMatching;
import app.layout2.routing.GroupingTree;

class GraphLayoutModel {
    private final Attributes attributes;
    /**
     * Maps each node of the graph to its NodeSideKey. The map is filled once in the constructor
     * and never refreshed afterwards.
     */
    private final IntMap boxByNode;
    /**
     * One adapter per grid row, stored at that row's index. getBounds reads these for the vertical
     * range.
     */
    private final ForceVector[] edgeBoxes;
    private final CellGrid layout;
    private final LayoutGraph graph;
    /**
     * One adapter per grid column, stored at that column's index. getBounds reads these for the
     * horizontal range.
     */
    private final ForceVector[] nodeBoxes;
    private final GroupingTree nodeFilter;

    /**
     * The order matters: the grid, filter and layout attributes must be set before boxByNode is
     * filled, because computeBox reads all three.
     */
    GraphLayoutModel(LayoutGraph graph, GroupingTree nodeFilter) {
        int trace = ForceLayoutSettings.trace;
        this.graph = graph;
        this.layout = CellGrid.create(graph);
        this.nodeFilter = nodeFilter;
        this.attributes = graph.getAttributes(CellGrid.LAYOUT_KEY);
        EdgeList columns = this.layout.getColumns();
        this.nodeBoxes = new ForceVector[columns.size()];
        PathIterator columnCursor = columns.cursor();
        while (columnCursor.hasCurrent()) {
            GridColumn column = (GridColumn) columnCursor.getCurrent();
            if (trace != 0) {
                break;
            }
            // The arrays are sized from the list sizes and filled by getIndex, so column and row
            // indices must run from 0 to size−1 with no duplicates.
            this.nodeBoxes[column.getIndex()] = new RectAdapter(column);
            columnCursor.next();
        }
        EdgeList rows = this.layout.getRows();
        this.edgeBoxes = new ForceVector[rows.size()];
        PathIterator rowCursor = rows.cursor();
        while (rowCursor.hasCurrent()) {
            GridCell row = (GridCell) rowCursor.getCurrent();
            this.edgeBoxes[row.getIndex()] = new PointAdapter(row);
            rowCursor.next();
            if (trace != 0) {
                break;
            }
        }
        this.boxByNode = IntMaps.newMap();
        NodeIterator nodes = graph.getNodeCursor();
        while (nodes.hasCurrent()) {
            Node node = nodes.getFirst();
            this.boxByNode.set(node, computeBox(node));
            nodes.next();
            if (trace != 0) {
                break;
            }
        }
    }

    public ForceVector[] getNodeBoxes() {
        return this.nodeBoxes;
    }

    public ForceVector[] getEdgeBoxes() {
        return this.edgeBoxes;
    }

    /**
     * The x range comes from the column boxes and the y range from the row boxes. In each, a box
     * spans from getX to getX plus getExtent.
     */
    public Rect getBounds() {
        int trace = ForceLayoutSettings.trace;
        if (this.layout == null) {
            return null;
        }
        double minX = Double.MAX_VALUE;
        double maxX = -1.7976931348623157E308d;
        int i = 0;
        double max;
        while (true) {
            if (i < this.nodeBoxes.length) {
                ForceVector box = this.nodeBoxes[i];
                minX = Math.min(minX, box.getX());
                max = Math.max(maxX, box.getX() + box.getExtent());
                if (trace != 0) {
                    break;
                }
                maxX = max;
                i++;
                if (trace == 0) {
                    continue;
                }
            }
            max = Double.MAX_VALUE;
            break;
        }
        double minY = max;
        double maxY = -1.7976931348623157E308d;
        int j = 0;
        while (j < this.edgeBoxes.length) {
            ForceVector box = this.edgeBoxes[j];
            // Row boxes are one-dimensional lanes, so their getX is the vertical start.
            minY = Math.min(minY, box.getX());
            maxY = Math.max(maxY, box.getX() + box.getExtent());
            j++;
            if (trace != 0) {
                break;
            }
        }
        return new Rect(minX, minY, maxX - minX, maxY - minY);
    }

    /**
     * Intervals are half-open: a point at exactly start plus extent belongs to the next column.
     */
    private static boolean containsX(GridColumn column, Distance point) {
        return point.x >= column.getStart() && point.x < column.getStart() + column.getExtent();
    }

    /**
     * Uses the same half-open rule as containsX, applied to y.
     */
    private static boolean containsY(GridCell row, Distance point) {
        return point.y >= row.getStart() && point.y < row.getStart() + row.getExtent();
    }

    /**
     * Picks the first column and the first row whose half-open span contains the point.
     */
    private static NodeSideKey findBox(Distance point, CellGrid grid) {
        int trace = ForceLayoutSettings.trace;
        // A point outside every column falls back to column 0, and the same holds for rows with
        // row 0.
        GridColumn column = grid.getColumn(0);
        PathIterator columnCursor = grid.getColumns().cursor();
        while (columnCursor.hasCurrent()) {
            GridColumn candidate = (GridColumn) columnCursor.getCurrent();
            if (containsX(candidate, point)) {
                column = candidate;
                if (trace == 0) {
                    break;
                }
            }
            columnCursor.next();
            if (trace != 0) {
                break;
            }
        }
        GridCell row = grid.getRow(0);
        PathIterator rowCursor = grid.getRows().cursor();
        while (rowCursor.hasCurrent()) {
            GridCell candidate = (GridCell) rowCursor.getCurrent();
            if (containsY(candidate, point)) {
                row = candidate;
                if (trace == 0) {
                    break;
                }
            }
            rowCursor.next();
            if (trace != 0) {
                break;
            }
        }
        return new NodeSideKey(column, row);
    }

    public NodeSideKey getBox(Node node) {
        return (NodeSideKey) this.boxByNode.get(node);
    }

    private NodeSideKey computeBox(Node node) {
        // a group takes the cell of its first child when that child has one
        if (this.nodeFilter.isGroupNode(node)) {
            Bundle children = this.nodeFilter.getChildren(node);
            if (!children.isEmpty() && this.attributes.get(children.getFirst()) != null) {
                NodeEdgeMatching matching = (NodeEdgeMatching) this.attributes.get(children.getFirst());
                return new NodeSideKey(matching);
            }
        }
        // A node that is not a group, or a group whose first child has no matching, uses its own
        // matching when it has one.
        NodeEdgeMatching matching = (NodeEdgeMatching) this.attributes.get(node);
        if (matching != null) {
            return new NodeSideKey(matching);
        }
        // Nodes with no matching are placed by looking up their centre in the grid.
        return findBox(this.graph.getCenter(node), this.layout);
    }

    /**
     * Returns the cell's area inside its padding, or null when the node has no matching or there
     * are no layout attributes. Width and height are never negative.
     */
    public Rect getBoundsOf(Node node) {
        int trace = ForceLayoutSettings.trace;
        if (this.attributes != null && this.attributes.get(node) != null) {
            NodeEdgeMatching matching = (NodeEdgeMatching) this.attributes.get(node);
            GridColumn column = matching.getFirstEdge();
            GridCell row = matching.getFirstNode();
            double width = Math.max(0.0d, column.getExtent() - column.getStartPad() - column.getEndPad());
            double height = Math.max(0.0d, row.getExtent() - row.getStartPad() - row.getEndPad());
            double x;
            // When the padding fills the whole column, x goes to the point where the pads split
            // the extent. Start 0, extent 10 and pads 6 and 6 give width 0, ratio 0.5 and x = 5.
            if (width == 0.0d) {
                double ratio = column.getStartPad() / (column.getStartPad() + column.getEndPad());
                x = column.getStart() + column.getExtent() * ratio;
                if (trace != 0) {
                    x = column.getStart() + column.getStartPad();
                }
            } else {
                x = column.getStart() + column.getStartPad();
            }
            double y;
            if (height == 0.0d) {
                double ratio = row.getStartPad() / (row.getStartPad() + row.getEndPad());
                y = row.getStart() + row.getExtent() * ratio;
                if (trace != 0) {
                    y = row.getStart() + row.getStartPad();
                }
            } else {
                y = row.getStart() + row.getStartPad();
            }
            return new Rect(x, y, width, height);
        }
        return null;
    }

    /**
     * Checks the row boxes in three stages. With padding, every box's extent plus 1e-6 must reach
     * its height. Every box must then start exactly where the previous one ends. Finally, each
     * node that has a matching must fit vertically inside its row.
     */
    public boolean isEdgeLayoutValid(boolean includePadding) {
        int trace = ForceLayoutSettings.trace;
        if (this.layout == null) {
            return true;
        }
        int first;
        sizes: {
            if (includePadding) {
                int i = 0;
                do {
                    if (i >= this.edgeBoxes.length) {
                        break;
                    }
                    ForceVector box = this.edgeBoxes[i];
                    double extent = box.getExtent() + 1.0E-6d;
                    double height = box.getHeight();
                    first = extent < height ? -1 : extent == height ? 0 : 1;
                    if (trace != 0) {
                        break sizes;
                    }
                    if (first < 0) {
                        return false;
                    }
                    i++;
                } while (trace == 0);
            }
            first = 1;
        }
        // the boxes must follow each other without gaps or overlaps
        int i = first;
        while (i < this.edgeBoxes.length) {
            double x = this.edgeBoxes[i].getX();
            double previousX = this.edgeBoxes[i - 1].getX();
            if (trace != 0) {
                break;
            }
            double previousExtent = this.edgeBoxes[i - 1].getExtent();
            // All checks allow a tolerance of 1e-6. A previous box at 0 with extent 10 means the
            // next must start between 10 − 1e-6 and 10 + 1e-6.
            if (x + 1.0E-6d < previousX || Math.abs(x - previousX - previousExtent) > 1.0E-6d) {
                return false;
            }
            i++;
        }
        // Nodes without a matching are skipped. A node fails when its top lies above the row's
        // start, or its bottom lies below the row's end, each shifted inward by a pad only when
        // includePadding is true.
        Attributes matchings = this.graph.getAttributes(CellGrid.LAYOUT_KEY);
        NodeIterator nodes = this.graph.getNodeCursor();
        while (nodes.hasCurrent()) {
            Node node = nodes.getFirst();
            NodeEdgeMatching matching = (NodeEdgeMatching) matchings.get(node);
            if (matching != null) {
                GridCell row = matching.getFirstNode();
                double nodeY = this.graph.getNodeY(node);
                double start = row.getStart();
                double startPad = includePadding ? row.getStartPad() : 0.0d;
                double endPad = includePadding ? row.getEndPad() : 0.0d;
                if (start + startPad > nodeY + 1.0E-6d || start + row.getExtent() - endPad + 1.0E-6d < nodeY + this.graph.getNodeHeight(node)) {
                    return false;
                }
            }
            nodes.next();
            if (trace != 0) {
                break;
            }
        }
        return true;
    }

    /**
     * Applies the same three-stage check as isEdgeLayoutValid, but to the column boxes and to the
     * nodes' x positions and widths.
     */
    public boolean isNodeLayoutValid(boolean includePadding) {
        int trace = ForceLayoutSettings.trace;
        if (this.layout == null) {
            return true;
        }
        int first;
        sizes: {
            if (includePadding) {
                int i = 0;
                do {
                    if (i >= this.nodeBoxes.length) {
                        break;
                    }
                    ForceVector box = this.nodeBoxes[i];
                    double extent = box.getExtent() + 1.0E-6d;
                    double height = box.getHeight();
                    first = extent < height ? -1 : extent == height ? 0 : 1;
                    if (trace != 0) {
                        break sizes;
                    }
                    if (first < 0) {
                        return false;
                    }
                    i++;
                } while (trace == 0);
            }
            first = 1;
        }
        // the boxes must follow each other without gaps or overlaps
        int i = first;
        while (i < this.nodeBoxes.length) {
            double x = this.nodeBoxes[i].getX();
            double previousX = this.nodeBoxes[i - 1].getX();
            if (trace != 0) {
                break;
            }
            double previousExtent = this.nodeBoxes[i - 1].getExtent();
            if (x + 1.0E-6d < previousX || Math.abs(x - previousX - previousExtent) > 1.0E-6d) {
                return false;
            }
            i++;
        }
        Attributes matchings = this.graph.getAttributes(CellGrid.LAYOUT_KEY);
        NodeIterator nodes = this.graph.getNodeCursor();
        while (nodes.hasCurrent()) {
            Node node = nodes.getFirst();
            NodeEdgeMatching matching = (NodeEdgeMatching) matchings.get(node);
            if (matching != null) {
                GridColumn column = matching.getFirstEdge();
                double nodeX = this.graph.getNodeX(node);
                double start = column.getStart();
                double startPad = includePadding ? column.getStartPad() : 0.0d;
                double endPad = includePadding ? column.getEndPad() : 0.0d;
                // The node's horizontal span [x, x+width] must lie inside the column, narrowed by
                // the pads when includePadding is true.
                if (start + startPad > nodeX + 1.0E-6d || start + column.getExtent() - endPad + 1.0E-6d < nodeX + this.graph.getNodeWidth(node)) {
                    return false;
                }
            }
            nodes.next();
            if (trace != 0) {
                break;
            }
        }
        return true;
    }

    /**
     * Both axes are checked with padding, which is the strictest form of each check.
     */
    public boolean isValid() {
        return isNodeLayoutValid(true) && isEdgeLayoutValid(true);
    }
}
