package app.overlay;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Holder of a map with weak keys.
 */
class WeakRegistry {

  private WeakHashMap entries = new WeakHashMap();

  private WeakRegistry() {
  }

  /**
   * Returns the entries.
   */
  public Map getEntries() {
    // Returns the live map, not a copy; entries disappear once their keys become unreachable.
    return entries;
  }
}
