/*
 * Runs the wrapped layouter with grid bounds temporarily rewritten, then puts the old bounds back.
 * Before the core layout, each cell's minimum takes its maximum and its maximum takes its size,
 * while each column's minimum takes its size. Afterwards both kinds read their saved values from
 * two maps shared by cells and columns. Without a grid the core layout runs unchanged.
 */
package app.layout2.routing;

import java.util.Iterator;

import app.config.IntMaps;
import app.graph.NodeMap;
import app.layout.graph.CellGrid;
import app.layout.graph.GridCell;
import app.layout.graph.GridColumn;
import app.layout2.CoreLayouter;
import app.layout2.DelegatingLayouter;
import app.layout2.LayoutGraph;

/**
 * Layouter that temporarily changes the bounds of the grid cells and columns while
 * delegating the layout.
 */
class GridLayouter extends DelegatingLayouter {
    GridLayouter(CoreLayouter layouter) {
        super(layouter);
    }

    /**
     * Accepts any graph, because the grid steps are skipped when CellGrid.grid returns null.
     */
    public boolean canLayout(LayoutGraph graph) {
        return true;
    }

    public void doLayout(LayoutGraph graph) {
        CellGrid grid = null;
        NodeMap savedMin = null;
        NodeMap savedMax = null;
        Iterator cells = null;
        Iterator columns = null;

        grid = CellGrid.grid(graph);

        if (grid != null) {
            // Cells and columns share these maps, keyed by the objects themselves.
            savedMin = IntMaps.newIndexedMap();
            savedMax = IntMaps.newIndexedMap();

            // Saves the current values and assigns the bounds used during the layout.
            cells = grid.cells().iterator();

            do {
                if (!cells.hasNext()) {
                    columns = grid.columns().iterator();

                    break;
                }

                GridCell cell = (GridCell) cells.next();

                savedMin.set(cell, cell.getMinimum());
                savedMax.set(cell, cell.getMaximum());
                // Example: a cell with minimum 10, maximum 40 and size 25 has minimum 40 and
                // maximum 25 during the layout.
                cell.setMinimum(cell.getMaximum());
                cell.setMaximum(cell.getSize());
            } while (!GroupingTree.LOOP_FLAG);

            do {
                if (!columns.hasNext()) {
                    break;
                }

                GridColumn column = (GridColumn) columns.next();

                savedMin.set(column, column.getMinimum());
                savedMax.set(column, column.getMaximum());
                column.setMaximum(column.getMaximum());
                // The maximum is written back unchanged, so a column with minimum 10 and size 25
                // gets minimum 25.
                column.setMinimum(column.getSize());
            } while (!GroupingTree.LOOP_FLAG);
        }

        layoutCore(graph);

        if (grid != null) {
            cells = grid.cells().iterator();

            do {
                if (!cells.hasNext()) {
                    columns = grid.columns().iterator();

                    break;
                }

                GridCell cell = (GridCell) cells.next();

                // Restores the saved bounds, for example minimum 10 and maximum 40 again.
                cell.setMinimum(savedMin.getDouble(cell));
                cell.setMaximum(savedMax.getDouble(cell));
            } while (!GroupingTree.LOOP_FLAG);

            do {
                if (!columns.hasNext()) {
                    break;
                }

                GridColumn column = (GridColumn) columns.next();

                column.setMaximum(savedMax.getDouble(column));
                column.setMinimum(savedMin.getDouble(column));
            } while (!GroupingTree.LOOP_FLAG);
        }
    }
}
