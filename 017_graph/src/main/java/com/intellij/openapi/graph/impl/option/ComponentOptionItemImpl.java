/*
 * Option item that holds a Swing component, wrapping a ComponentOptionItemDelegate. Values pass
 * through GraphBase.unwrap when set and GraphBase.wrap when read. Editor adoption, reset and the
 * editor component itself are forwarded directly.
 */
package com.intellij.openapi.graph.impl.option;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.option.ComponentOptionItem;

import graphcore.option.ComponentOptionItemDelegate;

public class ComponentOptionItemImpl extends OptionItemImpl implements ComponentOptionItem
{
  private final ComponentOptionItemDelegate _delegee;

  public ComponentOptionItemImpl (final ComponentOptionItemDelegate delegee)
  {
    super(delegee);
    _delegee = delegee;
  }


  // interface ComponentOptionItem

  @Override
  public java.lang.String getType()
  {
    return _delegee.getType();
  }

  @Override
  public java.lang.Object getValue()
  {
    // The stored value goes through GraphBase.wrap as an Object, the reverse of the unwrap in
    // setValue.
    return (java.lang.Object) GraphBase.wrap(_delegee.getValue(),java.lang.Object.class);
  }

  @Override
  public void setValue(java.lang.Object val)
  {
    // The value is unwrapped before it is stored, so getValue wraps it again on the way out.
    _delegee.setValue((java.lang.Object) GraphBase.unwrap(val,java.lang.Object.class));
  }

  @Override
  public boolean adoptEditorValue()
  {
    return _delegee.adoptEditorValue();
  }

  @Override
  public void resetValue()
  {
    _delegee.resetValue();
  }

  @Override
  public javax.swing.JComponent getEditor()
  {
    // The delegate's JComponent is returned directly, without GraphBase conversion.
    return _delegee.getEditor();
  }
}
