/*
 * Holds the mutable edge-routing settings. The style is one of three byte constants and defaults
 * to orthogonal. The separation ratio defaults to 0.5, the minimum node distance to 15 and the
 * minimum bus distance to 10. Both distance setters throw IllegalArgumentException for negative
 * values and keep the old value; setRoutingStyle rejects any value other than 0, 1 or 2.
 */
package app.layout.tree;

public class RoutingSettings
{
    public static final byte STYLE_DIRECT = 0;
    public static final byte STYLE_ORTHOGONAL = 1;
    public static final byte STYLE_POLYLINE = 2;
    private byte             routingStyle = STYLE_ORTHOGONAL;
    private double           separationRatio = 0.5;
    private double           minNodeDistance = 15.0;
    private double           minBusDistance = 10.0;

    public double getMinNodeDistance()
    {
        return this.minNodeDistance;
    }

    /**
     * Zero is accepted; only values below zero are rejected.
     */
    public void setMinNodeDistance( double minNodeDistance )
    {
        try
        {
            if ( minNodeDistance < 0.0 )
            {
                throw new IllegalArgumentException(
                        "Negative minimum node distance: " + minNodeDistance );
            }
            this.minNodeDistance = minNodeDistance;
        }
        catch ( IllegalArgumentException illegalArgumentException )
        {
            throw illegalArgumentException;
        }
    }

    public double getMinBusDistance()
    {
        return this.minBusDistance;
    }

    /**
     * Same rule as the node distance: zero is allowed, and a negative value throws before anything
     * is stored.
     */
    public void setMinBusDistance( double value )
    {
        try
        {
            if ( value < 0.0 )
            {
                throw new IllegalArgumentException( "Negative minimum bus distance: " + value );
            }
            this.minBusDistance = value;
        }
        catch ( IllegalArgumentException illegalArgumentException )
        {
            throw illegalArgumentException;
        }
    }

    public double getSeparationRatio()
    {
        return this.separationRatio;
    }

    /**
     * No range check is made; any double is stored as given.
     */
    public void setSeparationRatio( double value )
    {
        this.separationRatio = value;
    }

    public byte getRoutingStyle()
    {
        return this.routingStyle;
    }

    public void setRoutingStyle( byte value )
    {
        try
        {
            // With LayoutFlags.debugFlag at zero, the values 0, 1 and 2 are stored and the method
            // returns. Any other value throws, leaving the previous style in place; for example,
            // setRoutingStyle(3) leaves the style unchanged.
            switch ( value )
            {
            case 0:
            case 1:
            case 2:
            {
                this.routingStyle = value;
                if ( LayoutFlags.debugFlag == 0 )
                {
                    return;
                }
            }
            default:
            {
                throw new IllegalArgumentException( "Unknown edge routing style: " + value );
            }
            }
        }
        catch ( IllegalArgumentException illegalArgumentException )
        {
            throw illegalArgumentException;
        }
    }
}
