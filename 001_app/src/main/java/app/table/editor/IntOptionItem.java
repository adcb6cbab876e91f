/*
 * Integer-valued option that accepts only Integer or null values and can carry a min/max range.
 * The bounded constructor stores the range in fields and also publishes it as the min and max
 * attributes, which IntRangeEditor reads back. The other key constants name attributes that an
 * editor may consult for sign, comma and grouping behavior.
 */
package app.table.editor;

public class IntOptionItem extends BaseOption {
    public static final String MAX_VALUE_KEY;
    public static final String MIN_VALUE_KEY;
    public static final String UNSIGNED_KEY;
    /**
     * These are the same strings as MIN_VALUE_KEY and MAX_VALUE_KEY, so either constant names the
     * same attribute.
     */
    public static final String MINIMUM_ATTRIBUTE = "IntOptionItem.minValue";
    public static final String MAXIMUM_ATTRIBUTE = "IntOptionItem.maxValue";
    /** Whether a comma is taken in the text of the editor. */
    public static final String COMMA_SUPPORTED_KEY = "IntOptionItem.commaSupported";
    /** Whether the editor groups digits. */
    public static final String GROUPING_USED_ATTRIBUTE = "IntOptionItem.groupingUsed";
    protected boolean bounded;
    protected int maximum;
    protected int minimum;

    public IntOptionItem(String name, Integer value) {
        super(name, value);
        // The item class reported is the primitive int type, not Integer.
        setItemClass(Integer.TYPE);
        // While unbounded, minimum and maximum stay 0 and carry no meaning.
        this.bounded = false;
    }

    public IntOptionItem(String name, int value) {
        this(name, new Integer(value));
    }

    static {
        MIN_VALUE_KEY = "IntOptionItem.minValue";
        MAX_VALUE_KEY = "IntOptionItem.maxValue";
        UNSIGNED_KEY = "IntOptionItem.unsigned";
    }

    public IntOptionItem(String name, int value, int minimum, int maximum) {
        this(name, new Integer(value));
        this.minimum = minimum;
        this.maximum = maximum;
        this.bounded = true;
        // The range is mirrored into attributes so that editors working only from attributes see
        // the same bounds.
        setAttribute(MIN_VALUE_KEY, new Integer(this.minimum));
        setAttribute(MAX_VALUE_KEY, new Integer(this.maximum));
    }

    public String getTypeName() {
        return "Int";
    }

    public void setValue(Object value) {
        // null is accepted here, but getIntValue then throws NullPointerException.
        if (value instanceof Integer || value == null) {
            super.setValue(value);
            if (Flags.debugLevel == 0) {
                return;
            }
        }
        // Any other type, such as a Long, is rejected.
        throw new IllegalArgumentException("argument type mismatch");
    }

    int getIntValue() {
        return ((Integer) this.value).intValue();
    }

    boolean isBounded() {
        return this.bounded;
    }

    int getMinimum() {
        return this.minimum;
    }

    int getMaximum() {
        return this.maximum;
    }
}
