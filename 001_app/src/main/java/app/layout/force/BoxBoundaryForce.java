/*
 * Computes a push on a node from where its center lies inside a rectangle whose corners are
 * rounded by radius, writing the result into the caller's Displacement. The box is set through
 * setBounds, the five-argument constructor or the single-field setters, and each of these
 * recomputes the cached center. Outside the box the push is zero. Inside the inner rectangle (the
 * box shrunk by radius on every side) it is a unit vector away from the center. In an edge band it
 * is the remaining distance to the outer edge divided by radius. In a corner it fades to zero at
 * radius from the corner's inner point.
 */
package app.layout.force;

/**
 * Force acting on nodes relative to a rectangular bounding box
 * with rounded corners.
 */
class BoxBoundaryForce implements Force
{
    //
    //  Instance Variables
    //
    private double radius = 50.0;

    /**
     * Size of the bounding box.
     */
    private double width, height;

    private double x, y;

    /**
     * These initializers run while x, y, width and height are still 0, so the center stays at the
     * origin until a setter updates it.
     */
    private double centerX = x + (width / 2.0);
    private double centerY = y + (height / 2.0);

    /**
     * Sets the bounding box.
     */
    public void setBounds(double x, double y, double width, double height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;

        this.centerX = this.x + (this.width / 2.0);
        this.centerY = this.y + (this.height / 2.0);
    }

    //
    //  Bound Accessors/Mutators
    //

    public double getRadius()
    {
        return radius;
    }

    public void setRadius(double radius)
    {
        this.radius = radius;
    }

    public double getHeight()
    {
        return height;
    }

    public void setHeight(double height)
    {
        this.height = height;

        centerY = y + (this.height / 2.0);
    }

    public double getWidth()
    {
        return width;
    }

    public void setWidth(double width)
    {
        this.width = width;

        centerX = x + (this.width / 2.0);
    }

    public double getX()
    {
        return x;
    }

    public void setX(double x)
    {
        this.x = x;

        centerX = x + (this.width / 2.0);
    }

    public double getY()
    {
        return y;
    }

    public void setY(double y)
    {
        this.y = y;

        centerY = y + (this.height / 2.0);
    }

    //
    //  Construction
    //

    public BoxBoundaryForce()
    {
    }

    public BoxBoundaryForce(double x,
        double y,
        double width,
        double height,
        double radius)
    {
        setBounds(x, y, width, height);

        this.radius = radius;
    }

    //
    //  Force Implementation
    //

    public ReadablePosition applyForce(
        LayoutNodeView vertex,
        LayoutContext context,
        Displacement quick)
    {
        ReadablePosition result = vertex.getPosition();

        // A box with no area leaves the displacement exactly as the caller passed it.
        if ((width <= 0.0) || (height <= 0.0))
        {
            return quick;
        }

        // Size of the inner rectangle; the band between it and the outer box is radius wide on
        // every side.
        double rx = width - 2 * radius;
        double ry = height - 2 * radius;

        // Offset of the node from the box center, shifted by the node's own radius on both axes.
        double nx = result.getCoordX() - centerX - vertex.getRadius();
        double ny = result.getCoordY() - centerY - vertex.getRadius();

        double wx = 0.0;
        double wy = 0.0;

        // Beyond the outer box on either axis the push is zero.
        if (Math.abs(nx) > (width / 2.0))
        {
            quick.reset();
            return quick;
        }

        if (Math.abs(ny) > (height / 2.0))
        {
            quick.reset();
            return quick;
        }

        // Inside the inner rectangle only the direction of the offset counts, so the push has unit
        // length wherever the node sits.
        if ((nx <= (rx / 2.0)) && (nx >= (-rx / 2.0)) &&
            (ny <= (ry / 2.0)) && (ny >= (-ry / 2.0)))
        {
            quick.set(nx, ny, 0.0);
            quick.normalize();

            return quick;
        }

        /*
         * Test left and right edges of inner rectangle
         */
        if (nx > (rx / 2.0))
        {
            // wx is the signed distance left to the right edge. Example: with width 200 and radius
            // 50 (so rx 100), nx 80 gives wx 20 and a push of 0.4 along x.
            wx = (width / 2.0) - nx;

            if ((ny <= (ry / 2.0)) && (ny >= (-ry / 2.0)))
            {
                quick.set(wx / radius, 0.0, 0.0);
                return quick;
            }
        }
        else if (nx < (-rx / 2.0))
        {
            wx = (-width / 2.0) - nx;

            if ((ny <= (ry / 2.0)) && (ny >= (-ry / 2.0)))
            {
                quick.set(wx / radius, 0.0, 0.0);
                return quick;
            }
        }

        /*
         * Test top and bottom edges of inner rectangle
         */
        if (ny > (ry / 2.0))
        {
            wy = (height / 2.0) - ny;

            if ((nx <= (rx / 2.0)) && (nx >= (-rx / 2.0)))
            {
                quick.set(0.0, wy / radius, 0.0);
                return quick;
            }
        }
        else if (ny < (-ry / 2.0))
        {
            wy = (-height / 2.0) - ny;

            if ((nx <= (rx / 2.0)) && (nx >= (-rx / 2.0)))
            {
                quick.set(0.0, wy / radius, 0.0);
                return quick;
            }
        }

        /*
         * Handle the corner regions of the box.
         */
        double dx = radius - Math.abs(wx);
        double dy = radius - Math.abs(wy);

        // This point is reached only when both axes fall in the band, so wx and wy are both set.
        // Example: wx 20 and wy 30 with radius 50 give dx 30, dy 20 and a distance of about 36.1.
        // The push then has magnitude about 0.28 in the (wx, wy) direction.
        double distance = Math.sqrt(dx * dx + dy * dy);

        // Past the rounded corner arc the push is zero.
        if (distance > radius)
        {
            quick.reset();
            return quick;
        }

        double value = 1.0 - (distance / radius);

        quick.set(wx, wy, 0.0);
        quick.normalize();
        quick.scale(value);

        return quick;
    }
}
