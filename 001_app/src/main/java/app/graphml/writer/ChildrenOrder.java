package app.graphml.writer;

import app.config.ArraySorter;
import java.util.HashMap;
import java.util.Map;

/**
 * Specifies whether a document structure item is serialized before or after its children.
 */
public final class ChildrenOrder implements Comparable {
    /**
     * Filled by the constructors as the constants below are created, so it must be declared before
     * them to be initialized first.
     */
    private static final Map BY_NAME = new HashMap();
    /**
     * Indicates that the item itself is serialized before its children.
     */
    public static final ChildrenOrder BEFORE_CHILDREN = new ChildrenOrder("BEFORE_CHILDREN", -10);
    /**
     * Indicates the default position.
     */
    public static final ChildrenOrder DEFAULT = new ChildrenOrder("DEFAULT", 0);
    /**
     * Indicates that the item itself is serialized after its children.
     */
    public static final ChildrenOrder AFTER_CHILDREN = new ChildrenOrder("AFTER_CHILDREN", 10);

    private final String name;
    private final int value;

    /**
     * Creates a new instance of this class.
     */
    private ChildrenOrder(String string, int value) {
        this.value = value;
        this.name = string;
        // Each constant registers itself by name, which lets fromName return the identical
        // instance.
        BY_NAME.put(string, this);
    }

    /**
     * Returns the name of this instance.
     */
    public String toString() {
        return name;
    }

    public int compareTo(Object object) {
        // Ordering follows the numeric values, so BEFORE_CHILDREN (-10) sorts before DEFAULT (0)
        // and AFTER_CHILDREN (10); a non-ChildrenOrder argument throws ClassCastException.
        return ArraySorter.compare(value, ((ChildrenOrder) object).value);
    }

    /**
     * Returns the name of this instance.
     * The result equals the name of the static constant this instance was assigned to.
     *
     * @return the name of this enumeration constant
     */
    public String getName() {
        return name;
    }

    /**
     * Parses the specified string for an enumeration constant.
     * The result will be an instance identical to the static constant with the same name.
     *
     * @param name the name of the enumeration constant to retrieve
     * @return the enumeration constant with the specified name
     * @throws NullPointerException     if the specified name is <code>null</code>
     * @throws IllegalArgumentException if the specified name is not the name of an enumeration constant.
     */
    public static ChildrenOrder fromName(String name) {
        if (name == null)
            throw new NullPointerException("String value must not be null");
        // containsKey is checked first so an unknown name throws rather than returning null.
        if (BY_NAME.containsKey(name))
            return (ChildrenOrder) BY_NAME.get(name);
        throw new IllegalArgumentException("Unknown String value for enumeration");
    }

}
