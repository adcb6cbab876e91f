package app.layout.organic;

/**
 * Representation of a horizontal line segment.
 */
class ScanlineSegment
{
    //the y coordinate of the segment
    int y;
    //the first x coordinate
    int x1;
    //the second x coordinate
    int x2;

    /**
     * Creates a new instance.
     */
    ScanlineSegment(int y, int x1, int x2)
    {
        this.y = y;
        this.x1 = x1;
        this.x2 = x2;
    }

    public String toString() {
        return "y="+this.y+" x1="+this.x1+" x2="+this.x2;
    }
}
