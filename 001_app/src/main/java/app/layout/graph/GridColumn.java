package app.layout.graph;

/**
 * A column of a CellGrid: its index, its position (start) and size (extent) along the x axis, the
 * minimum size it must keep, the padding at its start and end, and flags for a fixed size and for a
 * dummy column added by a layouter. GridCell, the row, has the same properties along the y axis.
 * The cross position and size (y and height of a column) describe the band the column spans.
 */
public class GridColumn implements Comparable {
    private final int index;
    private double position;
    private double size;
    private double minimum;
    private double maximum;
    private double startPad;
    private double endPad;
    private double crossPosition;
    private double crossSize;
    private boolean fixed;
    private boolean dummy;
    private boolean flag;

    GridColumn(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    // --- position and size along the column's axis

    public double getPosition() {
        return position;
    }

    public void setPosition(double position) {
        this.position = position;
    }

    public double getStart() {
        return position;
    }

    public void setStart(double start) {
        this.position = start;
    }

    public double getCoordinate() {
        return position;
    }

    public double getEnd() {
        return position + size;
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public double getExtent() {
        return size;
    }

    // --- minimum size: the size is never computed below it

    public double getMinimum() {
        return minimum;
    }

    public void setMinimum(double minimum) {
        this.minimum = minimum;
    }

    /** The largest size a layout may give the column (set for a layout's run). */
    public double getMaximum() {
        return maximum;
    }

    public void setMaximum(double maximum) {
        this.maximum = maximum;
    }

    public double getMinSize() {
        return minimum;
    }

    public double getMinWidth() {
        return minimum;
    }

    // --- padding inside the column, at its start and at its end

    public double getStartPad() {
        return startPad;
    }

    public void setStartPad(double startPad) {
        this.startPad = startPad;
    }

    public double getEndPad() {
        return endPad;
    }

    public void setEndPad(double endPad) {
        this.endPad = endPad;
    }

    public double getLeftMargin() {
        return startPad;
    }

    public double getRightMargin() {
        return endPad;
    }

    public double getLeft() {
        return startPad;
    }

    public double getRight() {
        return endPad;
    }

    // --- flags

    public boolean isFixed() {
        return fixed;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    public boolean isDummy() {
        return dummy;
    }

    public void setDummy(boolean dummy) {
        this.dummy = dummy;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    // --- as a rectangle: a column is x / width, its band y / height

    public double getX() {
        return position;
    }

    public void setX(double x) {
        this.position = x;
    }

    public double getWidth() {
        return size;
    }

    public void setWidth(double width) {
        this.size = width;
    }

    public double getY() {
        return crossPosition;
    }

    public void setY(double y) {
        this.crossPosition = y;
    }

    public double getHeight() {
        return crossSize;
    }

    public void setHeight(double height) {
        this.crossSize = height;
    }

    public double getCenterX() {
        return getX() + getWidth() / 2.0;
    }

    public double getCenterY() {
        return getY() + getHeight() / 2.0;
    }

    /**
     * Grid lines are parallel to the axes.
     */
    public double getRotation() {
        return 0.0;
    }

    /**
     * By index; rows and columns are compared among their own kind.
     */
    public int compareTo(Object o) {
        return Integer.compare(index, ((GridColumn) o).index);
    }

    public String toString() {
        return getClass().getSimpleName() + " " + index + " [" + position + ", " + getEnd() + "]";
    }
}
