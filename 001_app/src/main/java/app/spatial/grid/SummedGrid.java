/*
 * Grid of SummedCells that files each node at the centre of its layout box, so a cell's sums
 * describe where node centres fall within it. Removal finds the cell and subtracts using those
 * same coordinates.
 */
package app.spatial.grid;

import app.graph.Node;
import app.layout2.NodeLayout;

public class SummedGrid extends AbstractGrid {

    public SummedGrid(double width, double height) {
        super(width, height);
    }

    protected GridCell createCell(double x, double y) {
        return new SummedCell(x, y, cellWidth, cellHeight);
    }

    public void addNode(Node node, NodeLayout layout) {
        addNode(node, layout.getX() + layout.getWidth() / 2.0,
                layout.getY() + layout.getHeight() / 2.0);
    }

    public void removeNode(Node node, NodeLayout layout) {
        removeNode(node, layout.getX() + layout.getWidth() / 2.0,
                layout.getY() + layout.getHeight() / 2.0);
    }

    public void addNode(Node node, double x, double y) {
        getSummedCell(x, y).addNode3(node, x, y);
    }

    public void removeNode(Node node, double x, double y) {
        getSummedCell(x, y).removeNode3(node, x, y);
    }

    /**
     * The cast holds because createCell here builds only SummedCells.
     */
    public SummedCell getSummedCell(double x, double y) {
        GridCell c = getCell(x, y);
        return (SummedCell) c;
    }

}
