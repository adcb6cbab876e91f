package app.layout2;

/**
 * The box of a node in a layout: its upper-left corner and its size.
 */
public interface NodeLayout {
    public double getX();

    public double getY();

    public double getWidth();

    public double getHeight();

    public void setLocation(double x, double y);

    public void setSize(double width, double height);

    /**
     * The gap between the two boxes (the length of the shortest line between them), 0 when they
     * touch or overlap.
     */
    default double distanceTo(NodeLayout other) {
        double dx = Math.max(0, Math.max(other.getX() - (getX() + getWidth()), getX() - (other.getX() + other.getWidth())));
        double dy = Math.max(0, Math.max(other.getY() - (getY() + getHeight()), getY() - (other.getY() + other.getHeight())));
        return Math.sqrt(dx * dx + dy * dy);
    }
}
