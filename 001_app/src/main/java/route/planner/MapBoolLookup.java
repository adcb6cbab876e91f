package route.planner;

import app.config.AbstractFilter;
import java.util.HashMap;

/**
 * Reports true for every key that has a value in the map.
 */
class MapBoolLookup extends AbstractFilter {

  private final HashMap map;
  private final LabelPlacerBase flags;

  MapBoolLookup(final LabelPlacerBase flags, final HashMap map) {
    this.flags = flags;
    this.map = map;
  }

  public boolean getBool(final Object key) {
    // A key mapped to null reports false, the same as an absent key.
    return map.get(key) != null;
  }

}
