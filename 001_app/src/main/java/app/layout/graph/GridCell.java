package app.layout.graph;

/**
 * A row of a CellGrid: the properties of GridColumn along the y axis. As a rectangle a row is y /
 * height, its band x / width.
 */
public class GridCell extends GridColumn {

    GridCell(int index) {
        super(index);
    }

    public double getY() {
        return getPosition();
    }

    public void setY(double y) {
        setPosition(y);
    }

    public double getHeight() {
        return getSize();
    }

    public void setHeight(double height) {
        setSize(height);
    }

    public double getX() {
        return super.getY();
    }

    public void setX(double x) {
        super.setY(x);
    }

    public double getWidth() {
        return super.getHeight();
    }

    public void setWidth(double width) {
        super.setHeight(width);
    }

    public double getTop() {
        return getStartPad();
    }

    public double getBottom() {
        return getEndPad();
    }
}
