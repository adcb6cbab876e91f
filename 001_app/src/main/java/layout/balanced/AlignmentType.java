package layout.balanced;

import app.geom.SweepHandler;

/**
 * Base class for elements that carry one of the kind constants below.
 */
abstract class AlignmentType implements SweepHandler
{
    /**
     * Kind values range from 0 to 3, one per side.
     */
    static final byte TOP = 0;
    static final byte LEFT = 1;
    static final byte BOTTOM = 2;
    static final byte RIGHT = 3;

    private final byte kind;

    AlignmentType(final byte kind)
    {
	this.kind = kind;
    }

    /**
     * Returns the kind given at construction.
     */
    public byte getKind()
    {
	return this.kind;
    }

    public abstract Object getGraph();
}
