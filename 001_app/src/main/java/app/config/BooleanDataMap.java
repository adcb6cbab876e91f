/*
 * Stores one boolean per key in entries held by a backing attribute store, and treats an entry as
 * unset unless its version matches the map's current version. Changing the default raises that
 * version, so every earlier write reads back as the new default without any entry being visited.
 * Entries are read through the attribute store and new ones are registered through the separate
 * accessor. Only boolean and object access are supported; numeric access throws.
 */
package app.config;

import app.graph.Attributes;
import app.graph.CapacityMap;
import app.graph.DataAccessor;
import app.graph.IntMap;
import app.graph.NodeMap;

public final class BooleanDataMap
  implements IntMap, CapacityMap
{
  /**
   * Raised by each setDefaultValue call, including the one made by the constructor; entries
   * stamped with an older value count as unset.
   */
  private int version;
  private final Attributes map;
  private final DataAccessor entryFactory;
  private boolean defaultValue;
  /**
   * Cached box of defaultValue, so get returns a shared Boolean instead of boxing on each call.
   */
  private Boolean defaultBoxed;

  public BooleanDataMap(NodeMap m, boolean defaultValue)
  {
    // The node map acts as both the reader and the writer of entries.
    this(m, m, defaultValue);
  }

  public BooleanDataMap(Attributes map, DataAccessor factory, boolean defaultValue)
  {
    this.map = map;
    this.entryFactory = factory;
    setDefaultValue(defaultValue);
  }

  public void setDefaultValue(boolean defaultValue)
  {
    this.defaultValue = defaultValue;
    this.defaultBoxed = (defaultValue ? Boolean.TRUE : Boolean.FALSE);

    ++this.version;
  }

  public Object get(Object key)
  {
    BooleanEntry entry = (BooleanEntry)this.map.get(key);
    if (entry == null) {
      return this.defaultBoxed;
    }
    // A stale entry, e.g. one written at version 1 and read after setDefaultValue raised the
    // version to 2, yields the default.
    if (entry.version != this.version) {
      return this.defaultBoxed;
    }
    return entry.value ? Boolean.TRUE : Boolean.FALSE;
  }

  public void set(Object key, Object value) {
    // A non-Boolean value throws ClassCastException and null throws NullPointerException.
    setBool(key, ((Boolean)value).booleanValue());
  }

  public boolean getBool(Object key) {
    BooleanEntry entry = (BooleanEntry)this.map.get(key);
    if (entry == null) {
      return this.defaultValue;
    }
    if (entry.version != this.version) {
      return this.defaultValue;
    }
    return entry.value;
  }

  public double getDouble(Object key) {
    throw new UnsupportedOperationException();
  }

  public int getInt(Object key) {
    throw new UnsupportedOperationException();
  }

  public void setBool(Object key, boolean value) {
    BooleanEntry entry = (BooleanEntry)this.map.get(key);
    // The first write for a key creates the entry and hands it to the accessor; later writes reuse
    // the entry and restamp its version.
    if (entry == null)
    {
      entry = new BooleanEntry();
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

  public void setDouble(Object key, double value) {
    throw new UnsupportedOperationException();
  }

  public void setInt(Object key, int value) {
    throw new UnsupportedOperationException();
  }
}
