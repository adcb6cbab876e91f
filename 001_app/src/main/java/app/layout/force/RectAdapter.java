/*
 * Exposes a grid column through the ForceVector interface by forwarding each getter and setter to
 * the wrapped column, so changes made through it land directly on that column.
 */
package app.layout.force;

import app.layout.graph.GridColumn;

/**
 * Decorator which provides the alternative Rect interface
 * to grid columns.
 */
class RectAdapter implements ForceVector
{
    private final GridColumn column;

    //
    //  Construction
    //

    RectAdapter(GridColumn column)
    {
        this.column = column;
    }

    //
    //  Accessors & Mutators
    //

    public double getX()
    {
        return column.getX();
    }

    public double getY()
    {
        return column.getY();
    }

    public double getWidth()
    {
        return column.getWidth();
    }

    public void setX(double x)
    {
        column.setX(x);
    }

    public double getHeight()
    {
        return column.getHeight();
    }

    public void setY(double y)
    {
        column.setY(y);
    }

    /**
     * The extent is the column width, the same value getWidth returns.
     */
    public double getExtent()
    {
        return column.getWidth();
    }

    public double getRotation()
    {
        return column.getRotation();
    }
}
