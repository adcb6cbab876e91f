/*
 * Holds one object per key in entries kept by a backing attribute store, and ignores any entry
 * whose version differs from the map's current version. Changing the default raises the version,
 * which invalidates all earlier writes at once. The primitive setters box their value and store
 * it, while the primitive getters throw.
 */
package app.config;

import app.graph.Attributes;
import app.graph.CapacityMap;
import app.graph.DataAccessor;
import app.graph.IntMap;
import app.graph.NodeMap;

public final class ObjectDataMap
  implements IntMap, CapacityMap
{
  private int version;
  private final Attributes map;
  private final DataAccessor entryFactory;
  private Object defaultValue;

  public ObjectDataMap(NodeMap m, Object defaultValue)
  {
    this(m, m, defaultValue);
  }

  public ObjectDataMap(Attributes map, DataAccessor factory, Object defaultValue)
  {
    this.map = map;
    this.entryFactory = factory;
    setDefaultValue(defaultValue);
  }

  public void setDefaultValue(Object defaultValue)
  {
    this.defaultValue = defaultValue;
    ++this.version;
  }

  public Object get(Object key)
  {
    ObjectEntry entry = (ObjectEntry)this.map.get(key);
    if (entry == null) {
      return this.defaultValue;
    }
    // When a stale entry is read, its value is cleared so the old object is no longer referenced.
    // Its version stays old, so reads keep returning the default until set restamps the entry.
    if (entry.version != this.version) {
      entry.value = null;
      return this.defaultValue;
    }
    return entry.value;
  }

  public void set(Object key, Object value)
  {
    ObjectEntry entry = (ObjectEntry)this.map.get(key);
    // The first write for a key creates and registers the entry; later writes reuse it.
    if (entry == null)
    {
      entry = new ObjectEntry();
      entry.value = value;
      entry.version = this.version;

      this.entryFactory.set(key, entry);
    }
    else
    {
      entry.value = value;
      entry.version = this.version;
    }
  }

  public boolean getBool(Object key) {
    throw new UnsupportedOperationException();
  }

  public double getDouble(Object key) {
    throw new UnsupportedOperationException();
  }

  public int getInt(Object key) {
    throw new UnsupportedOperationException();
  }

  public void setBool(Object key, boolean value) {
    set(key, value ? Boolean.TRUE : Boolean.FALSE);
  }

  public void setDouble(Object key, double value) {
    set(key, new Double(value));
  }

  public void setInt(Object key, int value) {
    set(key, new Integer(value));
  }
}
