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
}
