package layout.balanced;

/**
 * Holds a kind byte, a value, an index and a weight. None of these can change after construction.
 */
class ChangeRecord {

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
}
