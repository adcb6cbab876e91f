package app.layout;

import app.layout.graph.CellGrid;

/** The columns of a cell grid, for the columns of tables. */
final class RowPlacer extends PositionArray {
    private final CellGrid grid;

    RowPlacer(CellGrid grid) {
        this.grid = grid;
    }

    Object get(int index) {
        return grid.getColumn(index);
    }

    int size() {
        return grid.getColumns().size();
    }
}
