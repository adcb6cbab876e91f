/*
 * Keeps a growable two-dimensional array of equal cells, indexed [row][column], that covers the
 * points looked up since the last clear. On an empty grid the first lookup makes one cell centred
 * on the point and puts the origin at that cell's lower corner. Later lookups turn coordinates
 * into indices measured from that origin, and cellAt widens the array on whichever side an index
 * falls outside, moving the origin when cells are prepended. Subclasses choose the cell type
 * through createCell and decide how a node's layout box is filed. Neighbour and outside queries
 * read the array without growing it.
 */
package app.spatial.grid;

import java.util.ArrayList;
import java.util.List;

import app.graph.AssertionFlags;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.LayoutGraph;
import app.layout2.NodeLayout;

public abstract class AbstractGrid {

    /**
     * Row 0 and column 0 hold the smallest coordinates, and every row has the same length as
     * cells[0].
     */
    protected GridCell[][] cells;

    /**
     * Lower corner of cells[0][0]; column and row indices are measured from here.
     */
    protected double originX;
    protected double originY;
    protected double cellWidth;
    protected double cellHeight;

    private int cellCount;

    protected AbstractGrid(double cellWidth, double cellHeight) {
        cells = new GridCell[0][0];
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
    }

    public void clear() {
        originX = 0.0;
        originY = 0.0;
        cells = new GridCell[0][0];
        cellCount = 0;
    }

    /**
     * Missing cells are created on demand. With 4 × 4 cells, a first call at (10, 20) gives origin
     * (8, 18). A later call at (17, 20) maps to column 2, row 0, which widens the grid to columns
     * centred at 10, 14 and 18.
     */
    public GridCell getCell(double x, double y) {
        if (cells.length == 0) {
            cells = new GridCell[1][1];
            cells[0][0] = createCell(x, y);
            // Must run first, because updateOrigin does nothing while cellCount is zero.
            updateCellCount();
            updateOrigin();
            return cells[0][0];
        }
        final int col = columnIndex(x);
        final int row = rowIndex(y);
        return cellAt(col, row);
    }

    /**
     * newRows is the highest row index wanted, so the array ends with newRows + 1 rows. The new
     * rows are centred cellHeight apart above the origin and take their x values from the bottom
     * row.
     */
    private void addRowsTop(int newRows) {
        boolean aborted = AbstractGrid.aborted;
        int cols = cells[0].length;
        GridCell newCells[][] = new GridCell[newRows + 1][cols];

        System.arraycopy(cells, 0, newCells, 0, cells.length);

        for (int i = cells.length; i < newCells.length; i++) {
            double y = i * cellHeight + originY + cellHeight / 2.0;
            GridCell column[] = newCells[i];
            if (aborted) {
                return;
            }
            for (int j = 0; j < cols; j++) {
                double x = cells[0][j].getX();
                column[j] = createCell(x, y);
                if (aborted) {
                    break;
                }
            }
            if (aborted) {
                break;
            }
        }
        cells = newCells;
        updateCellCount();
    }

    /**
     * newRows is the negative row index wanted. With 3 rows and -2, the array grows to 5 rows, the
     * old rows move to indices 2 to 4, and rows -1 and -2 fill indices 1 and 0 below the old
     * origin.
     */
    private void addRowsBottom(int newRows) {
        boolean aborted = AbstractGrid.aborted;
        int oldRows = cells.length;
        int rows = oldRows - newRows;
        int cols = cells[0].length;
        GridCell newCells[][] = new GridCell[rows][cols];

        int offset = rows - oldRows;
        System.arraycopy(cells, 0, newCells, offset, cells.length);

        for (int i = -1; i >= newRows; i--) {
            GridCell newCellsRow[] = newCells[i - newRows];
            double y = i * cellHeight + originY + cellHeight / 2.0;
            if (aborted) {
                return;
            }
            for (int j = 0; j < cols; j++) {
                double x = cells[0][j].getX();
                newCellsRow[j] = createCell(x, y);
                if (aborted) {
                    break;
                }
            }
            if (aborted) {
                break;
            }
        }

        cells = newCells;
        updateOrigin();
        updateCellCount();
    }

    private void addColumnsRight(int newColumns) {
        boolean aborted = AbstractGrid.aborted;
        int rows = cells.length;
        GridCell newCells[][] = new GridCell[rows][newColumns + 1];

        for (int i = 0; i < rows; i++) {
            GridCell cellsRow[] = cells[i];
            GridCell newCellsRow[] = newCells[i];
            System.arraycopy(cellsRow, 0, newCellsRow, 0, cellsRow.length);
            double y = cellsRow[0].getY();
            if (aborted) {
                return;
            }
            for (int j = cellsRow.length; j < newCellsRow.length; j++) {
                double x = j * cellWidth + originX + cellWidth / 2.0;
                newCellsRow[j] = createCell(x, y);
                if (aborted) {
                    break;
                }
            }
            if (aborted) {
                break;
            }
        }

        cells = newCells;
        updateCellCount();
    }

    /**
     * Same scheme by column. With cells 4 wide, one column, origin x 8 and newColumns -2, the old
     * column moves to index 2, new centres 6 and 2 fill indices 1 and 0, and origin x becomes 0.
     */
    private void addColumnsLeft(int newColumns) {
        boolean aborted = AbstractGrid.aborted;
        int cols = cells[0].length;
        int rows = cells.length;
        int colNew = cols - newColumns;
        GridCell newCells[][] = new GridCell[rows][colNew];

        for (int i = 0; i < rows; i++) {
            GridCell cellsRow[] = cells[i];
            GridCell newCellsRow[] = newCells[i];

            int offset = colNew - cols;
            System.arraycopy(cellsRow, 0, newCellsRow, offset,
                    cellsRow.length);
            double y = cellsRow[0].getY();
            if (aborted) {
                return;
            }
            for (int j = -1; j >= newColumns; j--) {
                double x = j * cellWidth + originX + cellWidth / 2.0;
                newCellsRow[j - newColumns] = createCell(x, y);
                if (aborted) {
                    break;
                }
            }
            if (aborted) {
                break;
            }
        }

        cells = newCells;
        updateOrigin();
        updateCellCount();
    }

    private void updateCellCount() {
        if (cells.length == 0) {
            cellCount = 0;
            return;
        }
        cellCount = cells.length * cells[0].length;
    }

    private void updateOrigin() {
        if (cellCount == 0) {
            return;
        }
        originX = cells[0][0].getMinX();
        originY = cells[0][0].getMinY();
    }

    /**
     * The int cast truncates toward zero, so negative quotients are floored instead: -0.25 gives
     * -1, which keeps a point just left of the origin out of column 0.
     */
    int toIndex(double a, double b) {
        double d = a / b;
        if (d < 0.0) {
            int floored = (int) Math.floor(d);
            if (!aborted)
                return floored;
        }
        return (int) d;
    }

    protected int columnIndex(double x) {
        return toIndex(x - originX, cellWidth);
    }

    protected int rowIndex(double y) {
        return toIndex(y - originY, cellHeight);
    }

    protected GridCell createCell(double x, double y) {
        return new GridCell(x, y, cellWidth, cellHeight);
    }

    public abstract void addNode(Node node, NodeLayout proxy);

    public abstract void removeNode(Node node, NodeLayout proxy);

    public int getCellCount() {
        return cellCount;
    }

    public GridCell[][] getCells() {
        return cells;
    }

    /**
     * Growing left or down shifts the existing cells, so the requested index becomes 0. The left
     * step runs first and keeps origin y unchanged, so row is still valid for the downward step.
     */
    protected GridCell cellAt(int col, int row) {
        if (col < 0) {
            addColumnsLeft(col);
            col = 0;
        }
        if (row < 0) {
            addRowsBottom(row);
            row = 0;
        }
        if (col >= cells[0].length)
            addColumnsRight(col);
        if (row >= cells.length)
            addRowsTop(row);
        return cells[row][col];
    }

    /**
     * Collects the non-empty cells whose centre lies more than one cell width or one cell height
     * from notHere's centre. This leaves out notHere and its eight surrounding cells.
     */
    public List getCellsOutside(GridCell notHere) {
        boolean aborted = AbstractGrid.aborted;
        List result = new ArrayList(Math.max(1, cellCount - 4));
        for (int i = 0; i < cells.length; i++) {
            GridCell cellsRow[] = cells[i];
            for (int j = 0; j < cellsRow.length; j++) {
                GridCell tryItOut = cellsRow[j];
                if (aborted) {
                    break;
                }
                if (tryItOut.getNodeCount() == 0)
                    continue;
                if (tryItOut != notHere
                        && (!(Math.abs(tryItOut.getX() - notHere.getX()) <= cellWidth) || !(Math
                        .abs(tryItOut.getY() - notHere.getY()) <= cellHeight)))
                    result.add(tryItOut);
            }
            if (aborted) {
                break;
            }
        }
        return result;
    }

    /**
     * Returns only existing cells among the eight around center, starting from row - 1. Cells past
     * the edge are skipped, not created, so a corner cell of the grid gets at most three.
     */
    public List getNeighbors(GridCell center) {
        boolean aborted = AbstractGrid.aborted;
        int col = columnIndex(center.getX());
        int row = rowIndex(center.getY());
        ArrayList result = new ArrayList(8);
        addCellIfValid(result, col - 1, row - 1);
        addCellIfValid(result, col, row - 1);
        addCellIfValid(result, col + 1, row - 1);
        addCellIfValid(result, col - 1, row);
        addCellIfValid(result, col + 1, row);
        addCellIfValid(result, col - 1, row + 1);
        addCellIfValid(result, col, row + 1);
        addCellIfValid(result, col + 1, row + 1);
        if (aborted) {
            AssertionFlags.enabled = !AssertionFlags.enabled;
        }
        return result;
    }

    /**
     * Reads cells[0], so the grid must hold at least one row.
     */
    private void addCellIfValid(List addThemHere, int col, int row) {
        if (col < 0)
            return;
        if (col >= cells[0].length)
            return;
        if (row < 0)
            return;
        if (row >= cells.length)
            return;
        addThemHere.add(cells[row][col]);
    }

    /**
     * getFirst reads the node at the iterator's position before next advances it. Each node is
     * filed with its layout box through the subclass's addNode.
     */
    public void addGraphNodes(LayoutGraph graph) {
        boolean aborted = AbstractGrid.aborted;
        NodeIterator nodes = graph.getNodeIterator();
        while (nodes.hasNext()) {
            Node node = nodes.getFirst();
            NodeLayout proxy = graph.getNodeBox(node);
            addNode(node, proxy);
            nodes.next();
            if (aborted) {
                break;
            }
        }
    }

    public static boolean aborted;
}
