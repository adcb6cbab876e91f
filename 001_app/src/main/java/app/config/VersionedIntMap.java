/*
 * Stores an int per key as a mutable LayoutMapping record in a backing map, and invalidates every
 * record at once by bumping a generation counter whenever the default changes. Reads return the
 * default for a key with no record or with a record stamped by an older generation. Writes update
 * a key's existing record or store a new one through the writer.
 */
package app.config;

import app.graph.Attributes;
import app.graph.CapacityMap;
import app.graph.DataAccessor;
import app.graph.IntMap;
import app.graph.NodeMap;

public final class VersionedIntMap implements IntMap, CapacityMap {

    /**
     * Current generation; a record stamped with any other value counts as unset.
     */
    private int generation;
    private final DataAccessor writer;
    private final Attributes reader;
    private int defaultInt;
    private Integer defaultInteger;

    public VersionedIntMap(NodeMap base, int defaultValue) {
        this(base, base, defaultValue);
    }

    public VersionedIntMap(Attributes reader, DataAccessor writer, int defaultValue) {
        this.reader = reader;
        this.writer = writer;
        setDefault(defaultValue);
    }

    public void setDefault(int newDefault) {
        defaultInt = newDefault;
        defaultInteger = new Integer(newDefault);
        // Changing the default clears all stored values in one step, without visiting the records.
        generation++;
    }

    public Object get(Object obj) {
        LayoutMapping mapping = (LayoutMapping) reader.get(obj);
        if (mapping == null) {
            return defaultInteger;
        }

        if (mapping.generation != generation) {
            return defaultInteger;
        }
        return new Integer(mapping.value);
    }

    public void set(Object obj, Object oobj) {
        set(obj, ((Number) oobj).intValue());
    }

    public boolean getBool(Object obj) {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the stored int widened to double; booleans and double writes are unsupported.
     */
    public double getDouble(Object obj) {
        return getInt(obj);
    }

    public int getInt(Object obj) {
        LayoutMapping mapping = (LayoutMapping) reader.get(obj);
        if (mapping == null) {
            return defaultInt;
        }
        if (mapping.generation != generation) {
            return defaultInt;
        }
        return mapping.value;
    }

    public void set(Object obj, boolean bol) {
        throw new UnsupportedOperationException();
    }

    public void set(Object obj, double doub) {
        throw new UnsupportedOperationException();
    }

    public void set(Object obj, int integ) {
        // An existing record is updated in place, so the writer is used only the first time a key
        // is set. The reader must see what the writer stored, or each set allocates a new record.
        LayoutMapping mapping = (LayoutMapping) reader.get(obj);
        
        if (mapping == null) {
            mapping = new LayoutMapping();
            mapping.value = integ;
            mapping.generation = generation;
            writer.set(obj, mapping);
            return;
        }
        mapping.value = integ;
        mapping.generation = generation;
    }
}
