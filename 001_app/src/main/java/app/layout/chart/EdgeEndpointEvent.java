/*
 * Sweep event at an x position, tied to one EdgeSegment. Events sort by x, and at equal x an end
 * event sorts before a start event.
 */
package app.layout.chart;

import app.config.ArraySorter;

class EdgeEndpointEvent extends PositionedLabel
{
    private final EdgeSegment segment;

    EdgeEndpointEvent(byte type, double x, EdgeSegment segment)
    {
        super(type, x);
        this.segment = segment;
    }

    EdgeSegment getSegment()
    {
        return segment;
    }

    @Override
    public int compareTo(Object arg)
    {
        PositionedLabel other = (PositionedLabel) arg;
        int result = ArraySorter.compare(getX(), other.getX());

        if (result != 0)
            return result;

        // type 3 is a start event, type 4 an end event
        switch (getType())
        {
            case 3:
                switch (other.getType())
                {
                    case 3:
                        return 0;

                    case 4:
                        return 1;
                }
                break;

            case 4:
                switch (other.getType())
                {
                    case 3:
                        return -1;

                    case 4:
                        return 0;
                }
                break;
        }

        // Any type other than 3 or 4, on either side, compares equal at the same x.
        return 0;
    }

    @Override
    public String toString()
    {
        // Every type other than 3 prints as End.
        return "x = " + getX() + ", type = "
            + (getType() == 3 ? "Start" : "End");
    }

}
