package layout.balanced;

import layout.ports.placement.IntProperty;

/**
 * A layer constraint: a kind byte (1 equality, -1 less-or-equal, 0 same layer, 2 group start, -2
 * group end), the other node (value), an offset (index) and a range (weight). Only the offset can
 * change after construction.
 */
public class ChangeRecord implements IntProperty {

    private Object value;
    private int    index;
    private byte   kind;

    private int weight = 0;

    /**
     * Kind codes run from -2 to 2, but the constructor does not check the kind against them.
     */
    private static final byte KIND_NONE		= 0;
    private static final byte KIND_MINUS_ONE	= -1;
    private static final byte KIND_ONE		= 1;
    private static final byte KIND_TWO		= 2;
    private static final byte KIND_MINUS_TWO	= -2;

    public int getWeight() {
        return weight;
    }

    public byte getKind() {
        return kind;
    }

    /**
     * This form leaves the weight at 0.
     */
    public ChangeRecord(final byte kind, final Object value, final int index) {
	this(kind, value, index, 0);
    }

    public ChangeRecord(final byte kind, final Object value, final int index, final int weight) {
        super();
        this.value = value;
        this.index = index;
        this.kind = kind;
        this.weight = weight;
    }

    public Object getValue() {
        return value;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
