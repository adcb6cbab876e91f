/*
 * Maps an item to its value in the original-id attribute, and returns the item itself when the
 * attribute is absent or holds no value for it.
 */
package app.layout.group;

import app.config.AbstractFilter;
import app.graph.Attributes;

class OriginalNodeIdMapper extends AbstractFilter {
  private final GroupingContext context;
  private final Attributes originalIdProvider;

  OriginalNodeIdMapper(GroupingContext context, Attributes originalIdProvider) {
    this.context = context;
    this.originalIdProvider = originalIdProvider;
  }

  public Object get(Object item) {
    Object o = originalIdProvider == null ? null : originalIdProvider.get(item);
    return o == null ? item : o;
  }
}
