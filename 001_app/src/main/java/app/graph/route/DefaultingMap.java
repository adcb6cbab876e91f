/*
 * Attribute lookup that returns the key itself whenever the delegate holds no non-null value for
 * it.
 */
package app.graph.route;

import app.config.AbstractFilter;
import app.graph.Attributes;

class DefaultingMap extends AbstractFilter
{
  private final Attributes delegate;

  DefaultingMap(Attributes delegate)
  {
    this.delegate = delegate;
  }

  public Object get(Object key)
  {
    Object result = delegate.get(key);
    return result != null ? result : key;
  }
}
