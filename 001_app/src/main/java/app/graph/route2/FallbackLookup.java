package app.graph.route2;

import app.config.AbstractFilter;

/**
 * Combination of two data providers.
 * Lookups are answered by the primary map if it has a value for the key,
 * otherwise by the fallback map.
 */
class FallbackLookup extends AbstractFilter {
  private final PartitionContext context;

  FallbackLookup(PartitionContext context) {
    this.context = context;
  }

  public Object get(Object key) {
    // The primary map is optional; a missing map or a null value falls through. The fallback map
    // is used without a null check.
    return PartitionContext.getPrimaryMap(context) != null && PartitionContext.getPrimaryMap(context).get(key) != null ? PartitionContext.getPrimaryMap(context).get(key) : PartitionContext.getFallbackMap(context).get(key);
  }

}
