package app.algorithm;

import app.graph.Attributes;
import app.graph.CapacityMap;

/**
 * A map seen through a filter: values are written only for the keys the filter accepts (its
 * boolean value is true); reads go to the map for every key.
 */
class ConstrainedCapacityMap implements CapacityMap {
   private final CapacityMap map;
   private final Attributes filter;

   ConstrainedCapacityMap(CapacityMap map, Attributes filter) {
      this.map = map;
      this.filter = filter;
   }

   public void set(Object key, Object value) {
      if (filter.getBool(key))
         map.set(key, value);
   }

   public void setBool(Object key, boolean value) {
      set(key, (Object) Boolean.valueOf(value));
   }

   public void setDouble(Object key, double value) {
      set(key, (Object) Double.valueOf(value));
   }

   public void setInt(Object key, int value) {
      set(key, (Object) Integer.valueOf(value));
   }

   public Object get(Object key) {
      return map.get(key);
   }

   public boolean getBool(Object key) {
      return map.getBool(key);
   }

   public double getDouble(Object key) {
      return map.getDouble(key);
   }

   public int getInt(Object key) {
      return map.getInt(key);
   }
}
