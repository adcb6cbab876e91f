package app.algorithm;

import app.config.AbstractFilter;
import app.graph.Attributes;
import app.graph.CapacityMap;

/**
 * Stores elements only if rules are matched.
 */
class FilteredConsumer extends AbstractFilter {
  // Data table
  CapacityMap delegate;

  // Rules
  Attributes predicate;

  /**
   * Constructor.
   */
  FilteredConsumer(CapacityMap a, Attributes s) {
    delegate = a;
    // The predicate must be non-null, because set consults it on every write and silently drops
    // rejected values.
    predicate = s;
  }

  /**
   * Store the value if it matches our predicates.
   */
  public void set(Object element, Object value) {
    // Take only if the predicate matches
    if (predicate.getBool(element))
      delegate.set(element, value);
  }
}
