/*
 * Fixed set of value types, each with a name and a sort position, kept as singletons through the
 * private constructor so they can be compared with ==. Each constructor call registers its
 * instance in a name table that fromString and values read.
 */
package graphml.io;

import app.config.ArraySorter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class ValueBinder implements Comparable
{
    /**
     * Field map
     */
    private static final Map VALUES_BY_NAME = new HashMap();

    /**
     * Field INT
     */
    public static final ValueBinder INT = new ValueBinder("INT", 1);

    /**
     * Field LONG
     */
    public static final ValueBinder LONG = new ValueBinder("LONG", 2);

    /**
     * Field FLOAT
     */
    public static final ValueBinder FLOAT = new ValueBinder("FLOAT", 3);

    /**
     * Field DOUBLE
     */
    public static final ValueBinder DOUBLE = new ValueBinder("DOUBLE", 4);

    /**
     * Field STRING
     */
    public static final ValueBinder STRING = new ValueBinder("STRING", 5);

    /**
     * Field BOOLEAN
     */
    public static final ValueBinder BOOLEAN = new ValueBinder("BOOLEAN", 6);

    /**
     * Field COMPLEX
     */
    public static final ValueBinder COMPLEX = new ValueBinder("COMPLEX", 0);

    /**
     * Field name
     */
    private final String name;

    /**
     * Field ordinal
     */
    private final int ordinal;

    /**
     * Constructor ValueBinder
     */
    private ValueBinder(String name, int ordinal)
    {
        this.ordinal = ordinal;
        this.name = name;
        // This relies on VALUES_BY_NAME being declared before the constants, so the map exists
        // when each constant is built; moving it below them would throw NullPointerException
        // during class initialization.
        VALUES_BY_NAME.put(name, this);
    }

    /**
     * Method toString
     *
     * @return
     */
    public String toString()
    {
        return name;
    }

    /**
     * Method values
     *
     * @return
     */
    public static Collection values()
    {
        // Returns the HashMap's live values view, in no defined order; sort it, for example with
        // compareTo, when order matters.
        return VALUES_BY_NAME.values();
    }

    /**
     * Method getName
     *
     * @return
     */
    public String getName()
    {
        return name;
    }

    /**
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(Object o)
    {
        // Compares the ordinals with ArraySorter.compare, not declaration order: COMPLEX has 0,
        // INT 1 up to BOOLEAN 6. An argument that is not a ValueBinder throws ClassCastException.
        return ArraySorter.compare(ordinal, ((ValueBinder) o).ordinal);
    }

    /**
     * Method fromString
     *
     * @param name
     * @return
     */
    public static ValueBinder fromString(String name)
    {
        if (name == null)
        {
            throw new NullPointerException("String value must not be null");
        }

        // Lookup is exact and case-sensitive: INT is found, while int is not and throws below.
        if (VALUES_BY_NAME.containsKey(name))
        {
            return (ValueBinder) VALUES_BY_NAME.get(name);
        }

        throw new IllegalArgumentException("Unknown String value " + name
                + " for enumeration");
    }
}
