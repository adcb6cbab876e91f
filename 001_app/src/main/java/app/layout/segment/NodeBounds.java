/*
 * Holds three non-negative lengths, for the first, last and remaining segments, each defaulting to
 * 15. The setters reject negative values with an IllegalArgumentException, and zero is accepted.
 */
package app.layout.segment;

public class NodeBounds
{
    private double firstSegment = 15.0;
    private double lastSegment = 15.0;
    private double segment = 15.0;

    public void setFirstSegment(double segment)
    {
        if (segment < 0) throw new IllegalArgumentException("Minimum first segment length must be non-negative: " + segment);
        this.firstSegment = segment;
    }

    public double getFirstSegment()
    {
        return firstSegment;
    }

    public void setLastSegment(double segment)
    {
        if (segment < 0) throw new IllegalArgumentException("Minimum last segment length must be non-negative: " + segment);
        this.lastSegment = segment;
    }

    public double getLastSegment()
    {
        return lastSegment;
    }

    public void setSegment(double segment)
    {
        if (segment < 0) throw new IllegalArgumentException("Minimum segment length must be non-negative: " + segment);
        this.segment = segment;
    }

    public double getSegment()
    {
        return segment;
    }

    /**
     * Copies through the setters, so the new instance gets the same three values and shares
     * nothing with this one, since all fields are primitives.
     */
    public NodeBounds copy()
    {
        NodeBounds result = new NodeBounds();
        result.setFirstSegment(getFirstSegment());
        result.setLastSegment(getLastSegment());
        result.setSegment(getSegment());
        return result;
    }
}
