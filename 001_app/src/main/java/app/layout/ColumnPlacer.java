package app.layout;

import app.layout.graph.CellGrid;

/** The rows of a cell grid, for the rows of tables. */
final class ColumnPlacer extends PositionArray {
    private final CellGrid grid;

    ColumnPlacer(CellGrid grid) {
        this.grid = grid;
    }

    Object get(int index) {
        return grid.getCell(index);
    }

    int size() {
        return grid.getRows().size();
    }
}
