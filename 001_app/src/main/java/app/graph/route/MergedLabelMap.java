/*
 * Attribute lookup that prefers the label map and falls back to the original attributes, if any; a
 * key the label map maps to null also falls through.
 */
package app.graph.route;

import app.config.AbstractFilter;
import app.graph.Attributes;
import app.graph.CapacityMap;

class MergedLabelMap extends AbstractFilter
{
  private final CapacityMap edgeLabelMap;
  private final Attributes originalAttributes;

  MergedLabelMap(CapacityMap labelMap, Attributes originalAttributes)
  {
    this.edgeLabelMap = labelMap;
    this.originalAttributes = originalAttributes;
  }

  public Object get(Object key)
  {
    Object result = edgeLabelMap.get(key);
    if(result != null) {
      return result;
    } else if(originalAttributes != null) {
      return originalAttributes.get(key);
    } else {
      return null;
    }
  }
}
