package app.overlay;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The named configurations of ports: each name stands for a map of the parts that paint and hit
 * test a port.
 */
public class EdgeConfigRegistry {
   private final Map configurations = new HashMap();

   public Set getConfigNames() {
      return configurations.keySet();
   }

   public Map createMap() {
      return new HashMap();
   }

   public void register(String name, Map parts) {
      configurations.put(name, parts);
   }

   public Map get(String name) {
      return (Map) configurations.get(name);
   }
}
