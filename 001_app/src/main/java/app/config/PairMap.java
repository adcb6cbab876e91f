package app.config;

import java.util.HashMap;

/**
 *  A map that has pairs of Objects as a key. This map is backed by a HashMap.
 *
 */

public class PairMap {
  private HashMap map;
  /**
   * One key object is reused for every query, so lookups allocate nothing.
   */
  private PairKey lookupKey;


  public PairMap() {
    map = new HashMap();
    lookupKey = new PairKey();
  }


  public PairMap(int size) {
    map = new HashMap(size);
    lookupKey = new PairKey();
  }


  public void put(Object a, Object b, Object value) {
    // A new key is stored because the map keeps it. Lookups reuse lookupKey instead.
    map.put(new PairKey(a, b), value);
  }


  public boolean containsKey(Object a, Object b) {
    lookupKey.set(a, b);
    return map.containsKey(lookupKey);
  }


  public Object get(Object a, Object b) {
    lookupKey.set(a, b);
    return map.get(lookupKey);
  }
}
