/*
 * Files each node in every cell its layout box overlaps, so one node may sit in many cells.
 * addNode and removeNode find those cells through queryCells, which grows the grid to cover the
 * box. Removal therefore needs the same box as the addition.
 */
package app.spatial.grid;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.graph.Node;
import app.layout2.NodeLayout;

public class QueryGrid extends AbstractGrid {

    public QueryGrid(double width, double height) {
        super(width, height);
    }

    public void addNode(Node node, NodeLayout proxy) {
        boolean aborted = AbstractGrid.aborted;
        for (Iterator iterator = queryCells(proxy.getX(), proxy.getY(), proxy.getWidth(),
                proxy.getHeight()).iterator(); iterator.hasNext(); ) {
            GridCell cell = (GridCell) iterator.next();
            cell.addNode2(node);
            if (aborted) {
                break;
            }
        }
    }

    public void removeNode(Node node, NodeLayout proxy) {
        boolean aborted = AbstractGrid.aborted;
        for (Iterator iterator = queryCells(proxy.getX(), proxy.getY(), proxy.getWidth(),
                proxy.getHeight()).iterator(); iterator.hasNext(); ) {
            GridCell cell = (GridCell) iterator.next();
            cell.removeNode2(node);
            if (aborted) {
                break;
            }
        }
    }

    /**
     * Example with 10 × 10 cells on an empty grid: queryCells(0, 0, 25, 8) centres the first cell
     * at (0, 0), giving origin (-5, -5). It then spans columns 0 to 3 and rows 0 to 1 and returns
     * 8 cells.
     */
    public List queryCells(double x, double y, double width, double height) {
        boolean aborted = AbstractGrid.aborted;
        // An empty grid gets its first cell here, centred on the corner, before indices are taken.
        getCell(x, y);
        int minX = columnIndex(x);
        int minY = rowIndex(y);
        int maxX = columnIndex(x + width);
        int maxY = rowIndex(y + height);
        List result = new ArrayList();
        for (int row = minY; row <= maxY; row++) {
            for (int col = minX; col <= maxX; col++) {
                result.add(cellAt(col, row));
                if (aborted) {
                    break;
                }
            }
            if (aborted) {
                break;
            }
        }
        return result;
    }

}
