/*
 * Filter that is true exactly for keys the IntMap maps to a non-null value.
 */
package app.graph.route;

import app.config.AbstractFilter;
import app.graph.IntMap;

class PresenceFilter extends AbstractFilter
{
  private final IntMap dummyLabelInfo;

  PresenceFilter(IntMap dummyLabelInfo)
  {
    this.dummyLabelInfo = dummyLabelInfo;
  }

  public boolean getBool(Object key)
  {
    return dummyLabelInfo.get(key) != null;
  }
}
