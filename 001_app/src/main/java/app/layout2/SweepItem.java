package app.layout2;

import app.geom.Bounds;
import app.geom.DoubleRect;
import app.geom.Rect;

/**
 * The layout data of one label as the caller hands it to a layouter and gets it back: the label's
 * box (of the label's size; the layouter moves it), where the label would rather be placed
 * ({@link EventPoint}), and whether it must stay where it is.
 */
public class SweepItem {
    private DoubleRect box;
    private EventPoint eventPoint = EventPoint.ofMode((byte) 0);
    private boolean fixed;

    /**
     * A label of the given size, its upper left corner at (0, 0).
     */
    public SweepItem(double width, double height) {
        box = new DoubleRect(0, height, width, height);
    }

    /**
     * A label with a copy of the given box and the given placement.
     */
    public SweepItem(DoubleRect box, EventPoint eventPoint) {
        this.box = new DoubleRect(box);
        this.eventPoint = eventPoint;
    }

    public DoubleRect getBox() {
        return box;
    }

    /**
     * The enclosing box.
     */
    public Rect getBounds() {
        return box.toRect();
    }

    public double getX() {
        return getBounds().getX();
    }

    public double getY() {
        return getBounds().getY();
    }

    public double getWidth() {
        return box.getWidth();
    }

    public double getHeight() {
        return box.getHeight();
    }

    public Bounds getSize() {
        return box.getBounds();
    }

    /**
     * Moves the label so that the upper left corner of its enclosing box lies at (x, y).
     */
    public void setLocation(double x, double y) {
        Rect r = getBounds();
        box.moveBy(x - r.getX(), y - r.getY());
    }

    /**
     * Takes the box the layouter found for the label.
     */
    public void setValue(DoubleRect box) {
        this.box = new DoubleRect(box);
    }

    public EventPoint getEventPoint() {
        return eventPoint;
    }

    public EventPoint getEvent() {
        return eventPoint;
    }

    public void setEventPoint(EventPoint eventPoint) {
        this.eventPoint = eventPoint;
    }

    public boolean isFixed() {
        return fixed;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    public String toString() {
        Rect r = getBounds();
        return "[" + r.getX() + ", " + r.getY() + ", " + r.getWidth() + " x " + r.getHeight() + "]";
    }
}
