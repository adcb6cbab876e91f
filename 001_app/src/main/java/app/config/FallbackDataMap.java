package app.config;

import app.graph.Attributes;
import app.graph.DataAccessor;
import app.graph.NodeMap;

/**
 * A NodeMap that wraps a NodeMap and transparently falls back to the provided backup default values
 * provider in case the primary map (if present) is unmapped or null.
 */
class FallbackDataMap implements NodeMap {
  
  /** The outer instance of this {@link FallbackData} wrapper */
  private final FallbackData outer;

  /**
   * Create a new fallback data map that delegates to the primary and backup data providers in the given host.
   */
  FallbackDataMap(FallbackData outer) {
    this.outer = outer;
  }

  /* Returns the primary value if present, otherwise the backup default */
  public Object get( Object key ) {
    // Primary attributes may be absent; a null lookup also falls through to the defaults, so null
    // can never override a default.
    Attributes attributes = FallbackData.attributesOf(outer);
    if(attributes != null) {
        Object lookup = attributes.get( key );
        if ( lookup != null )
          return lookup;
    }
    
    return FallbackData.defaultsOf(outer).get( key );
  }

  public int getInt( Object key ) {
    // Typed access is refused because the fallback logic is only defined for object values.
    throw new IllegalStateException( "Only get(Object) may be used" );
  }

  public double getDouble( Object key ) {
    throw new IllegalStateException( "Only get(Object) may be used" );
  }

  public boolean getBool( Object key ) {
    throw new IllegalStateException( "Only get(Object) may be used" );
  }

  /**
   * Stores the given Object value in the backup defaults of the host.
   */
  public void set( Object key, Object value ) {
    (( DataAccessor ) FallbackData.defaultsOf(outer)).set( key, value );
  }

  public void set( Object key, int value ) {
    // Typed writes are rejected so every value goes through set(Object, Object) to the defaults.
    throw new IllegalStateException( "Only set(Object) may be used" );
  }

  public void set( Object key, double value ) {
    throw new IllegalStateException( "Only set(Object) may be used" );
  }

  public void set( Object key, boolean value ) {
    throw new IllegalStateException( "Only set(Object) may be used" );
  }
}
