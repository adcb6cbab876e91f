/*
 * Maps an object to the content of its descriptor in the owner's descriptor attributes, or to null
 * when it has no descriptor.
 */
package app.layout.chart;

import app.config.AbstractFilter;

class ValueMapper extends AbstractFilter {
  private final SelectionState owner;

  ValueMapper(final SelectionState owner) {
      this.owner = owner;
  }

  public Object get(final Object obj) {
      final ListUtil inedgelist = (ListUtil) SelectionState.getDescriptors(owner).get(obj);
      if (inedgelist != null) {
          return inedgelist.getContent();
      }
      return null;
  }
}
