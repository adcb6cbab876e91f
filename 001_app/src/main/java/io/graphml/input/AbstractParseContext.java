package io.graphml.input;

import java.util.HashMap;

import app.config.IntMaps;
import app.graph.DataAccessor;

/**
 * Base class for deserializers that store parsed values in a key/value map.
 * 
 */
public abstract class AbstractParseContext extends AbstractPropertyDeserializer {
  
  /**
   * Each instance starts with its own HashMap-backed accessor, so values stay separate until
   * setValueMap replaces the map.
   */
  private DataAccessor map = IntMaps.wrapIndexedMap(new HashMap());
  
  protected AbstractParseContext() {
  }

  protected AbstractParseContext(HandlerKey parseCtx) {
  	super(parseCtx);
  }
  
  public DataAccessor getValueMap(){
  	return map;
  }

  /**
   * Specifies an alternative source for key/value mapping.
   * 
   * @param map - Other provider of key/value pairs.
   */
  public void setValueMap(DataAccessor map) {
    // Rejecting null keeps getValueMap non-null, which assignValue relies on.
    if (map == null) {
      throw new IllegalArgumentException("value must not be null");
    }else{
    	this.map = map;
    }
  }

  protected void assignValue(DeserializationContext context, Object key, Object value) {
  	getValueMap().set(key, value);
  }
}
