package app.config;

import app.graph.CapacityMap;

/**
 * Provides default implementations for all methods specified in {@link CapacityMap}. Setters do
 * nothing, getters return null, false or zero.
 */
public abstract class AbstractFilter implements CapacityMap {

  /**
   * A switch the skip list reads and flips; off by default.
   */
  public static boolean ENABLED;

  /**
   * Silently dropped; subclasses override only the accessors they support.
   */
  public void set( Object key, Object value ) {
    // ignore
  }

  public Object get( Object key ) {
    return null;
  }

  public void set( Object key, boolean value ) {
    // ignore
  }

  public boolean getBool( Object key ) {
    return false;
  }

  public void set( Object key, double value ) {
    // ignore
  }

  public double getDouble( Object key ) {
    return 0d;
  }

  public void set( Object key, int value ) {
    // ignore
  }

  public int getInt( Object key ) {
    return 0;
  }

}
