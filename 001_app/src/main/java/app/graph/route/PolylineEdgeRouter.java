/*
 * Registers one rectangle per column and cell pair of the graph's cell grid with the controller,
 * each carrying the grid's matching for that pair and its indices. Columns and cells are sorted
 * with NodeDistanceComparator, then packed so each one starts where the previous one ended, and
 * the new start and size are written back to it. storeLabelState later copies the matching and
 * indices from an edge's entries onto its EdgeData. Nothing is registered when the graph has no
 * grid.
 */
package app.graph.route;

import app.geom.Rect;
import app.graph.EdgeList;
import app.layout.graph.CellGrid;
import app.layout.graph.GridCell;
import app.layout.graph.GridColumn;
import app.layout.graph.NodeEdgeMatching;
import java.util.Iterator;
import java.util.List;

class PolylineEdgeRouter extends AbstractLabelPlacer {

    public void placeLabels(LayoutContext context, LabelStrategy strategy) {
        boolean flagSet = LayoutStage.flag;
        super.placeLabels(context, strategy);
        CellGrid grid = CellGrid.of(context.getGraph());
        if (grid != null) {
            EdgeList columns = grid.getColumns();
            EdgeList cells = grid.getCells();
            // Sorting first fixes the order in which the packing below assigns positions.
            columns.sort(new NodeDistanceComparator(this));
            cells.sort(new NodeDistanceComparator(this));
            GridColumn prevColumn = null;
            int cellIndex = 0;
            int columnIndex = 0;
            for (Object item : columns) {
                GridColumn column = (GridColumn) item;
                // each column starts where the previous one ended
                double columnStart = prevColumn != null
                        ? prevColumn.getStart() + prevColumn.getSize()
                        : column.getStart();
                // The extent, not the stored size, becomes the column's width and then its new
                // size.
                double columnExtent = column.getExtent();
                GridCell prevCell = null;
                Iterator cellIterator = cells.iterator();
                while (cellIterator.hasNext()) {
                    GridCell cell = (GridCell) cellIterator.next();
                    if (flagSet) {
                        break;
                    }
                    // Cells are packed the same way; e.g. a first cell at 10 with extent 30 puts
                    // the next cell at 40, because its size was just set to 30.
                    double cellStart = prevCell != null
                            ? prevCell.getStart() + prevCell.getSize()
                            : cell.getStart();
                    double cellExtent = cell.getExtent();
                    NodeEdgeMatching matching = grid.span(cell, column);
                    getController().register(new Rect(columnStart, cellStart, columnExtent, cellExtent),
                            new RoutePortInfo(matching, columnIndex, cellIndex, null));
                    // Writing back start and size is what lets the next cell read its start from
                    // this one.
                    cell.setStart(cellStart);
                    cell.setSize(cellExtent);
                    prevCell = cell;
                    cellIndex++;
                    if (flagSet) {
                        break;
                    }
                }
                column.setStart(columnStart);
                column.setSize(columnExtent);
                prevColumn = column;
                columnIndex++;
                // The cell index restarts at 0 for every column.
                cellIndex = 0;
                if (flagSet) {
                    return;
                }
            }
        }
    }

    /**
     * Copies the matching, end index and start index from each RoutePortInfo payload among the
     * controller's entries for this edge.
     */
    public void storeLabelState(EdgeData data) {
        boolean flagSet = LayoutStage.flag;
        for (WeightedEntry entry : (List<WeightedEntry>) getController().getNodes(data)) {
            if (!(entry.getPayload() instanceof RoutePortInfo)) {
                continue;
            }
            RoutePortInfo info = (RoutePortInfo) entry.getPayload();
            data.putAttribute(PropertyKeys.ROUTE, RoutePortInfo.getRoute(info));
            data.putAttribute(PropertyKeys.END_INDEX, new Integer(RoutePortInfo.getEndIndex(info)));
            data.putAttribute(PropertyKeys.START_INDEX, new Integer(RoutePortInfo.getStartIndex(info)));
            if (flagSet) {
                break;
            }
        }
    }

    /**
     * Removes the three attributes that storeLabelState writes.
     */
    public void clearLabelState(EdgeData data) {
        data.removeAttribute(PropertyKeys.ROUTE);
        data.removeAttribute(PropertyKeys.END_INDEX);
        data.removeAttribute(PropertyKeys.START_INDEX);
    }
}
