/*
 * Map view over the registry's cache that returns the cached value for a key, or the key itself
 * when the cache holds nothing for it.
 */
package app.layout.force;

import app.config.AbstractFilter;

class DefaultingMap extends AbstractFilter {

   private final LayoutRegistry registry;

   DefaultingMap(LayoutRegistry registry) {
      super();
      this.registry = registry;
   }

   @Override
   public Object get(Object arg0) {

      Object result = LayoutRegistry.getCache(registry).get(arg0);
      // A null cache entry and an absent key are treated alike; both fall back to the key.
      if (result == null) {
         return arg0;
      } else {
         return result;
      }
   }
}
