/*
 * Groups option items and attaches string-keyed attributes and property-change listeners to them
 * by forwarding to one delegee. Items are unwrapped to the delegee's item type before they are
 * added, removed or checked with contains. Attribute values are unwrapped when set and wrapped
 * when read. Listeners can be registered for all properties or for a single property name, and
 * each form has a matching remove.
 */
package com.intellij.openapi.graph.impl.option;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.option.OptionGroup;
import com.intellij.openapi.graph.option.OptionItem;

import java.beans.PropertyChangeListener;
import java.util.Iterator;

public class OptionGroupImpl extends GraphBase implements OptionGroup
{
  private final z.k.R _delegee;

  public OptionGroupImpl(final z.k.R _delegee)
  {
    super(_delegee);
    this._delegee = _delegee;
  }


  /**
   * The result returned is what the delegee's add produces, wrapped as OptionItem; the unwrapped
   * argument is cast, so a foreign type throws ClassCastException.
   */
  public OptionItem addItem(final OptionItem _optionItem )
  {
    return ((OptionItem) GraphBase.wrap(this._delegee.z((z.k.c) GraphBase.unwrap(_optionItem, z.k.c.class)), OptionItem.class));
  }

  public void removeItem(final OptionItem _optionItem )
  {
    this._delegee.z((z.k.c) GraphBase.unwrap(_optionItem, z.k.c.class));
  }

  public boolean containsItem(final OptionItem _optionItem )
  {
    return (this._delegee.z((z.k.c) GraphBase.unwrap(_optionItem, z.k.c.class)));
  }

  /**
   * The iterator comes straight from the delegee, and its elements are not passed through
   * GraphBase.wrap here.
   */
  public Iterator items()
  {
    return (this._delegee.z());
  }

  public Object getAttribute(final String _s )
  {
    return (GraphBase.wrap((Object) this._delegee.z(_s), Object.class));
  }

  public void removeAttribute(final String _s )
  {
    this._delegee.z(_s);
  }

  public void setAttribute(final String _s, final Object _o )
  {
    this._delegee.z(_s, GraphBase.unwrap(_o, Object.class));
  }

  public void addPropertyChangeListener(final PropertyChangeListener _propertyChangeListener )
  {
    this._delegee.l(_propertyChangeListener);
  }

  public void removePropertyChangeListener(final PropertyChangeListener _propertyChangeListener )
  {
    this._delegee.w(_propertyChangeListener);
  }

  /**
   * The name-keyed forms pass the property name along with the listener, and removing a listener
   * takes the same name and listener pair.
   */
  public void addPropertyChangeListener(final String _s, final PropertyChangeListener _propertyChangeListener )
  {
    this._delegee.l(_s, _propertyChangeListener);
  }

  public void removePropertyChangeListener(final String _s, final PropertyChangeListener _propertyChangeListener )
  {
    this._delegee.w(_s, _propertyChangeListener);
  }
}
