/*
 * Presents one section of options through the OptionSection API by forwarding to a le delegate
 * that is itself a Vector. Items leave through item(i), wrapped as OptionItem, while getVector
 * hands out the raw delegate. Attribute values and GUI factories are unwrapped on entry, and
 * strings, ints and components pass unchanged.
 */
package com.intellij.openapi.graph.impl.option;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.option.GuiFactory;
import com.intellij.openapi.graph.option.OptionItem;
import com.intellij.openapi.graph.option.OptionSection;

import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.JComponent;

import z.k.le;
import z.k.wH;

public class OptionSectionImpl extends GraphBase implements OptionSection
{
  private final le _delegee;

  public OptionSectionImpl(final le delegee)
  {
    super(delegee);
    _delegee = delegee;
  }


  public Vector getVector()
  {
    // This returns the delegate itself, neither copied nor wrapped. Its elements have not gone
    // through GraphBase.wrap, unlike those returned by item(i), and changes made through the
    // vector act on this section's own delegate.
    return _delegee;
  }

  public Object getAttribute(String key)
  {
    return GraphBase.wrap((Object) _delegee.z(key), Object.class);
  }

  public void removeAttribute(String key)
  {
    _delegee.z(key);
  }

  public void setAttribute(String key, Object value)
  {
    _delegee.z(key, GraphBase.unwrap(value, Object.class));
  }

  public String getName()
  {
    return _delegee.z();
  }

  public JComponent getEditor(int i)
  {
    return _delegee.z(i);
  }

  public JComponent getEditor(int i, GuiFactory f, String background)
  {
    // f is unwrapped to wH, while the background string and the index go through as given.
    return _delegee.z(i, (wH) GraphBase.unwrap(f, wH.class), background);
  }

  public int itemCount()
  {
    return _delegee.z();
  }

  public OptionItem item(int i)
  {
    // i is forwarded without a check against itemCount().
    return (OptionItem) GraphBase.wrap(_delegee.z(i), OptionItem.class);
  }

  public void addPropertyChangeListener(PropertyChangeListener l)
  {
    _delegee.l(l);
  }

  public void removePropertyChangeListener(PropertyChangeListener l)
  {
    _delegee.w(l);
  }

  public void addPropertyChangeListener(String propertyName, PropertyChangeListener l)
  {
    _delegee.l(propertyName, l);
  }

  public void removePropertyChangeListener(String propertyName, PropertyChangeListener l)
  {
    _delegee.w(propertyName, l);
  }
}
