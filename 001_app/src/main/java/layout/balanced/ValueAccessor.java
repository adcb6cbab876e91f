package layout.balanced;

/**
 * Accessor with a key, a mutable value, and byte flags set or cleared through setFlag.
 */
public interface ValueAccessor {
    //Flags can be set and cleared.
    static byte FLAG_ONE = 1;
    static byte FLAG_TWO = 2;

    Object getValue();

    void setValue(Object value);

    Object getKey();

    void setFlag(byte flag, boolean set);

    boolean hasFlag(byte flag);
}
