/*
 * Abstract base adapter that exposes one option item through the OptionItem API by forwarding each
 * call to the c delegate given at construction. Because it is abstract, only subclasses are
 * instantiated. Values, attributes, GUI factories, item editors and editor listeners are unwrapped
 * on the way in, and values, attributes and added editors are wrapped on the way out. Strings,
 * booleans, Class objects, JComponents, Lists and bean listeners pass through unchanged.
 */
package com.intellij.openapi.graph.impl.option;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.option.Editor;
import com.intellij.openapi.graph.option.GuiFactory;
import com.intellij.openapi.graph.option.ItemEditor;
import com.intellij.openapi.graph.option.OptionItem;

import java.beans.PropertyChangeListener;
import java.beans.VetoableChangeListener;
import java.util.List;

import javax.swing.JComponent;

import z.k.c;
import z.k.gB;
import z.k.lt;
import z.k.wH;

public abstract class OptionItemImpl extends GraphBase implements OptionItem
{
  /**
   * This is the final reference also handed to GraphBase; because it is private, subclasses reach
   * the delegate only through these methods.
   */
  private final c _delegee;

  public OptionItemImpl(final c delegee)
  {
    super(delegee);
    _delegee = delegee;
  }


  public Class getClassType()
  {
    return _delegee.z();
  }

  public String getName()
  {
    return _delegee.w();
  }

  public void setTipText(String text)
  {
    _delegee.l(text);
  }

  public String getTipText()
  {
    return _delegee.g();
  }

  public boolean isEnabled()
  {
    return _delegee.T();
  }

  public void setEnabled(boolean value)
  {
    _delegee.z(value);
  }

  public boolean wantsVisibleName()
  {
    return _delegee.w();
  }

  public String getStringValue()
  {
    return _delegee.l();
  }

  public void setStringValue(String value)
  {
    _delegee.g(value);
  }

  public JComponent getEditor()
  {
    return _delegee.z();
  }

  public JComponent getEditor(GuiFactory factory, String name)
  {
    // The factory is unwrapped to wH, the name passes unchanged, and the component is returned
    // without wrap.
    return _delegee.z((wH) GraphBase.unwrap(factory, wH.class), name);
  }

  public boolean adoptEditorValue()
  {
    return _delegee.g();
  }

  public void resetValue()
  {
    _delegee.z();
  }

  public boolean checkEditorValue()
  {
    return _delegee.l();
  }

  public boolean isValueUndefined()
  {
    return _delegee.z();
  }

  public void setValueUndefined(boolean value)
  {
    _delegee.l(value);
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

  public String getType()
  {
    return _delegee.z();
  }

  public Object getValue()
  {
    // getValue returns a value that has gone through one unwrap on setValue and one wrap here.
    return GraphBase.wrap((Object) _delegee.g(), Object.class);
  }

  public void setValue(Object value)
  {
    _delegee.z(GraphBase.unwrap(value, Object.class));
  }

  public ItemEditor addEditor(ItemEditor newEditor)
  {
    // The editor is unwrapped to gB and the delegate's result is wrapped again, so the returned
    // ItemEditor may differ from the argument.
    return (ItemEditor) GraphBase.wrap(_delegee.z((gB) GraphBase.unwrap(newEditor, gB.class)), ItemEditor.class);
  }

  public void removeEditor(ItemEditor leavingEditor)
  {
    _delegee.z((gB) GraphBase.unwrap(leavingEditor, gB.class));
  }

  public List getEditors()
  {
    // The editors list is returned as the delegate gives it, without wrap.
    return _delegee.z();
  }

  public void addEditorListener(Editor.Listener listener)
  {
    // The listener is unwrapped to lt; adding goes to g and removing goes to z.
    _delegee.g((lt) GraphBase.unwrap(listener, lt.class));
  }

  public void removeEditorListener(Editor.Listener listener)
  {
    _delegee.z((lt) GraphBase.unwrap(listener, lt.class));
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

  /**
   * Vetoable listeners use the same l and w names as property-change listeners, and only the
   * declared listener type picks the overload, so these parameter types must stay as they are for
   * calls to reach the right delegate method.
   */
  public void addVetoableChangeListener(VetoableChangeListener l)
  {
    _delegee.l(l);
  }

  public void removeVetoableChangeListener(VetoableChangeListener l)
  {
    _delegee.w(l);
  }

  public void addVetoableChangeListener(String propertyName, VetoableChangeListener l)
  {
    _delegee.l(propertyName, l);
  }

  public void removeVetoableChangeListener(String propertyName, VetoableChangeListener l)
  {
    _delegee.w(propertyName, l);
  }
}
