package layout.orthogonal.flow;

import app.config.AbstractFilter;
import app.graph.CapacityMap;

/**
 * Attribute filter that is true only for keys whose attached value is a
 * non-empty String.
 */
class NonEmptyMap extends AbstractFilter {

  private final CapacityMap map;

  NonEmptyMap(CapacityMap map) {
    this.map = map;
  }

  /**
   * Missing keys, null values, non-String values and empty strings all give false.
   */
  public boolean getBool(Object key) {
    Object value = map.get(key);
    return value instanceof String && ((String) value).length() > 0;
  }
}
