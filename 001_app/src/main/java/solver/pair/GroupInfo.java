/*
 * Immutable holder of a group's source and target orientation, source and target side and a flag,
 * together with the constants used for these values. The two object keys name the graph attributes
 * from which MixedLayouter reads the source and target group data.
 */
package solver.pair;

/**
 * Holds the orientation and side settings of a group.
 */
public class GroupInfo
{
    public final static Object SOURCE_GROUP_KEY = "yext.layout.orthogonal.mixed.Group.SOURCE_GROUP_KEY";

    public final static Object TARGET_GROUP_KEY = "yext.layout.orthogonal.mixed.Group.TARGET_GROUP_KEY";

    public final static boolean ENABLED = true;

    public final static boolean DISABLED = false;

    /**
     * Several constants share values: FIRST, LEFT, UP and KNOWN are all 1, RIGHT and DOWN are both
     * 2, NONE and UNKNOWN are both 0, so only the field they are compared with gives them meaning.
     */
    public final static short NONE = 0;

    public final static short FIRST = 1;

    public final static short LEFT = 1;

    public final static short RIGHT = 2;

    public final static short UP = 1;

    public final static short DOWN = 2;

    public final static short UNKNOWN = 0;

    public final static short KNOWN = 1;

    private short sourceOrientation, targetOrientation;
    private short sourceSide, targetSide;
    private boolean flagged;


    /**
     * The flag comes before targetSide in the parameter list, unlike the field order.
     */
    public GroupInfo( final short sourceOrientation, final short targetOrientation, final short sourceSide,
        final boolean flagged, final short targetSide )
    {
        this.sourceOrientation = sourceOrientation;
        this.targetOrientation = targetOrientation;
        this.sourceSide = sourceSide;
        this.flagged = flagged;
        this.targetSide = targetSide;
    }


    public short getSourceOrientation()
    {
        return sourceOrientation;
    }


    public short getTargetOrientation()
    {
        return targetOrientation;
    }


    public short getSourceSide()
    {
        return sourceSide;
    }


    public boolean isFlagged()
    {
        return flagged;
    }


    public short getTargetSide()
    {
        return targetSide;
    }


    /**
     * True for any target orientation other than DOWN, value 2, including NONE.
     */
    public boolean isNotDefault()
    {
        return targetOrientation != DOWN;
    }


    /**
     * Compares the source orientation with FIRST, value 1.
     */
    public boolean isFirst()
    {
        return sourceOrientation == FIRST;
    }


    /**
     * Tests the source side, not an orientation, against DOWN, value 2.
     */
    public boolean isSecond()
    {
        return sourceSide == DOWN;
    }
}
