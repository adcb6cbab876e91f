package app.layout.graph;

import java.util.ArrayList;
import java.util.Collection;

import app.graph.Attributes;
import app.graph.EdgeList;
import app.graph.Graph;

/**
 * The partition grid of a graph: rows (GridCell) and columns (GridColumn), each numbered from 0,
 * with a position, a size, a minimum size and padding. A node is placed in the cells given by the
 * NodeEdgeMatching under {@link #LAYOUT_KEY}; the grid itself is found on the graph under
 * {@link #GRID_KEY}.
 */
public class CellGrid {
    /** graph attribute whose value (for any key) is the grid */
    public static final Object GRID_KEY = "app.layout.graph.CellGrid.GRID_KEY";
    /** node attribute: the NodeEdgeMatching (the cells) of each node */
    public static final Object LAYOUT_KEY = "app.layout.graph.CellGrid.LAYOUT_KEY";
    public static final Object MATCHING_KEY = LAYOUT_KEY;
    /** node attribute: nodes with equal values belong together */
    public static final Object EQUIVALENCE_KEY = "app.layout.graph.CellGrid.EQUIVALENCE_KEY";

    private final EdgeList rows = new EdgeList();
    private final EdgeList columns = new EdgeList();
    private final ArrayList rowByIndex = new ArrayList();
    private final ArrayList columnByIndex = new ArrayList();

    public CellGrid() {
    }

    public CellGrid(int rowCount, int columnCount) {
        for (int i = 0; i < rowCount; i++) {
            addRow();
        }
        for (int i = 0; i < columnCount; i++) {
            addColumn();
        }
    }

    /**
     * The grid stored on the graph, or null.
     */
    public static CellGrid of(Graph graph) {
        Attributes attributes = graph.getAttribute(GRID_KEY);
        return attributes == null ? null : (CellGrid) attributes.get(null);
    }

    public static CellGrid grid(Graph graph) {
        return of(graph);
    }

    public static CellGrid create(Graph graph) {
        return of(graph);
    }

    /**
     * Stores this grid on the graph, where {@link #of} finds it.
     */
    public void register(Graph graph) {
        graph.setAttribute(GRID_KEY, app.config.ConstraintWrapper.constant(this));
    }

    public GridCell addRow() {
        GridCell row = new GridCell(rows.size());
        rows.add(row);
        rowByIndex.add(row);
        return row;
    }

    public GridColumn addColumn() {
        GridColumn column = new GridColumn(columns.size());
        columns.add(column);
        columnByIndex.add(column);
        return column;
    }

    // --- rows

    public GridCell getRow(int index) {
        return (GridCell) rowByIndex.get(index);
    }

    public GridCell getCell(int index) {
        return getRow(index);
    }

    public GridCell row(int index) {
        return getRow(index);
    }

    public GridCell cellAt(int index) {
        return getRow(index);
    }

    public GridCell getLastCell() {
        return (GridCell) rows.last();
    }

    public EdgeList getRows() {
        return rows;
    }

    public EdgeList rows() {
        return rows;
    }

    public EdgeList getCells() {
        return rows;
    }

    public EdgeList cells() {
        return rows;
    }

    // --- columns

    public GridColumn getColumn(int index) {
        return (GridColumn) columnByIndex.get(index);
    }

    public GridColumn column(int index) {
        return getColumn(index);
    }

    public GridColumn getLastColumn() {
        return (GridColumn) columns.last();
    }

    public EdgeList getColumns() {
        return columns;
    }

    public EdgeList columns() {
        return columns;
    }

    // --- cells of a node

    /**
     * The single cell at the row and column.
     */
    public NodeEdgeMatching span(GridCell row, GridColumn column) {
        return new NodeEdgeMatching(row, column);
    }

    /**
     * All cells of the given rows and columns.
     */
    public NodeEdgeMatching span(Collection rows, Collection columns) {
        return new NodeEdgeMatching(rows, columns);
    }

    /**
     * All cells of the rows fromRow to toRow and the columns fromColumn to toColumn, both ends
     * included.
     */
    public NodeEdgeMatching span(int fromRow, int fromColumn, int toRow, int toColumn) {
        return span(rowByIndex.subList(fromRow, toRow + 1), columnByIndex.subList(fromColumn, toColumn + 1));
    }
}
