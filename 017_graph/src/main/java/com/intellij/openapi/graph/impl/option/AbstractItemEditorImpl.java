/*
 * Abstract wrapper that exposes an AbstractItemEditorDelegate as an AbstractItemEditor. Every
 * method forwards to the delegate. The edited item is converted through GraphBase.wrap, while
 * flags, value actions and listeners pass through unchanged. The wrapper keeps no editor state
 * besides the delegate reference, so commit, adopt, reset and the auto flags are all decided by
 * the delegate.
 */
package com.intellij.openapi.graph.impl.option;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.option.AbstractItemEditor;
import com.intellij.openapi.graph.option.OptionItem;

import graphcore.option.AbstractItemEditorDelegate;

public abstract class AbstractItemEditorImpl extends GraphBase implements AbstractItemEditor
{
  private final AbstractItemEditorDelegate _delegee;

  public AbstractItemEditorImpl (final AbstractItemEditorDelegate delegee)
  {
    super(delegee);
    _delegee = delegee;
  }


  // interface AbstractItemEditor

  public OptionItem getItem()
  {
    // The cast depends on GraphBase.wrap returning an object of the requested OptionItem class for
    // the delegate's item.
    return (OptionItem) GraphBase.wrap(_delegee.getItem(),OptionItem.class);
  }

  public boolean isAutoCommit()
  {
    return _delegee.isAutoCommit();
  }

  /**
   * The flag lives on the delegate, so isAutoCommit reads back this same value and there is no
   * local copy to keep in sync.
   */
  public void setAutoCommit(boolean autoCommit)
  {
    _delegee.setAutoCommit(autoCommit);
  }

  public boolean isAutoAdopt()
  {
    return _delegee.isAutoAdopt();
  }

  /**
   * Like the auto-commit flag, this is stored only on the delegate and read back by isAutoAdopt.
   */
  public void setAutoAdopt(boolean autoAdopt)
  {
    _delegee.setAutoAdopt(autoAdopt);
  }

  /**
   * commitValue, adoptItemValue and resetValue add no logic here; how the value moves between the
   * editor and its item is decided by the delegate.
   */
  public void commitValue()
  {
    _delegee.commitValue();
  }

  public void adoptItemValue()
  {
    _delegee.adoptItemValue();
  }

  public void resetValue()
  {
    _delegee.resetValue();
  }

  /**
   * Listeners are handed to the delegate as given, without GraphBase conversion, so events reach
   * them from the delegate itself.
   */
  public void addPropertyChangeListener(java.beans.PropertyChangeListener listener)
  {
    _delegee.addPropertyChangeListener(listener);
  }

  public void removePropertyChangeListener(java.beans.PropertyChangeListener listener)
  {
    _delegee.removePropertyChangeListener(listener);
  }

  /**
   * Named variant: the property name and listener pass through unchanged, so any filtering by name
   * happens in the delegate.
   */
  public void addPropertyChangeListener(java.lang.String propertyName, java.beans.PropertyChangeListener listener)
  {
    _delegee.addPropertyChangeListener(propertyName,listener);
  }

  public void removePropertyChangeListener(java.lang.String propertyName, java.beans.PropertyChangeListener listener)
  {
    _delegee.removePropertyChangeListener(propertyName,listener);
  }

  /**
   * Vetoable listeners are forwarded the same way as property change listeners, unconverted and
   * unnamed in this overload.
   */
  public void addVetoableChangeListener(java.beans.VetoableChangeListener listener)
  {
    _delegee.addVetoableChangeListener(listener);
  }

  public void removeVetoableChangeListener(java.beans.VetoableChangeListener listener)
  {
    _delegee.removeVetoableChangeListener(listener);
  }

  /**
   * Named vetoable variant forwards both the property name and the listener unchanged.
   */
  public void addVetoableChangeListener(java.lang.String propertyName, java.beans.VetoableChangeListener listener)
  {
    _delegee.addVetoableChangeListener(propertyName,listener);
  }

  public void removeVetoableChangeListener(java.lang.String propertyName, java.beans.VetoableChangeListener listener)
  {
    _delegee.removeVetoableChangeListener(propertyName,listener);
  }
}
