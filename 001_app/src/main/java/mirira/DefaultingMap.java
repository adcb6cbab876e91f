/*
 * Read-through view of the sweep line's backing map that answers null for the key
 * SweepLine.excluded returns and forwards every other lookup.
 */
package mirira;

import app.config.AbstractFilter;

class DefaultingMap extends AbstractFilter
{
  private final SweepLine sweepLine;

  DefaultingMap(SweepLine sweepLine)
  {
    this.sweepLine = sweepLine;
  }

  public Object get(Object key)
  {
    if (key == SweepLine.excluded(sweepLine))
    {
      return null;
    }

    return SweepLine.backing(sweepLine).get(key);
  }
}
