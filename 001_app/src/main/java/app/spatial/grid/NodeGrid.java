/*
 * Grid of WeightedCells in which each node is filed at the centre of its layout box, together with
 * a weight from the WeightFunction. Both the target cell and the subtracted sums come from the
 * coordinates and weight passed in. A removal must therefore use the same box and weight as the
 * matching addition.
 */
package app.spatial.grid;

import app.graph.Node;
import app.layout2.NodeLayout;

public class NodeGrid extends AbstractGrid {

    private WeightFunction weightFunction;

    public NodeGrid(double width, double height, WeightFunction f) {
        super(width, height);
        weightFunction = f;
    }

    protected GridCell createCell(double x, double y) {
        return new WeightedCell(x, y, cellWidth, cellHeight);
    }

    public void addNode(Node node, NodeLayout layout) {
        addNode(node, layout.getX() + layout.getWidth() / 2.0,
                layout.getY() + layout.getHeight() / 2.0);
    }

    public void removeNode(Node node, NodeLayout layout) {
        removeNode(node, layout.getX() + layout.getWidth() / 2.0,
                layout.getY() + layout.getHeight() / 2.0);
    }

    public void addNode(Node node, double x, double y, double z) {
        getWeightedCell(x, y).addNode4(node, x, y, z);
    }

    public void removeNode(Node node, double x, double y) {
        removeNode(node, x, y, weightFunction.getWeight(node));
    }

    /**
     * The cast holds because createCell here builds only WeightedCells.
     */
    public WeightedCell getWeightedCell(double x, double y) {
        GridCell c = getCell(x, y);
        return (WeightedCell) c;
    }

    public void addNode(Node node, double x, double y) {
        addNode(node, x, y, weightFunction.getWeight(node));
    }

    public void removeNode(Node node, double x, double y, double z) {
        getWeightedCell(x, y).removeNode4(node, x, y, z);
    }

}
