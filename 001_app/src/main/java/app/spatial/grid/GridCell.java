/*
 * Holds one cell's fixed position and size together with the Bundle of nodes filed in it. Grids
 * build cells with x and y at the cell's middle, which is how getMinX and getMinY find the lower
 * edges.
 */
package app.spatial.grid;

import app.graph.Bundle;
import app.graph.Node;

public class GridCell {

    protected final double x;
    protected final double y;
    protected final double width;
    protected final double height;
    protected Bundle nodes;


    public GridCell(double x, double y, double width, double height) {
        nodes = new Bundle();
        this.width = width;
        this.y = y;
        this.x = x;
        this.height = height;
    }

    public void addNode2(Node node) {
        nodes.add(node);
    }

    public void removeNode2(Node node) {
        nodes.remove(node);
    }

    public Bundle getNodes() {
        return nodes;
    }

    public double getCenterX() {
        return x + width / 2.0;
    }

    public double getCenterY() {
        return y + height / 2.0;
    }

    public double getMinX() {
        return x - width / 2.0;
    }

    public double getMinY() {
        return y - height / 2.0;
    }

    public double getY() {
        return y;
    }

    public double getX() {
        return x;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    /**
     * Grids treat a count of zero as an empty cell and skip it.
     */
    public int getNodeCount() {
        return nodes.size();
    }

}
