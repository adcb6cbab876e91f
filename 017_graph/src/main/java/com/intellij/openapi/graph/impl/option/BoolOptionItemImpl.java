/*
 * Boolean option item over a BoolOptionItemDelegate that overrides ObjectOptionItemImpl's type,
 * value and string-value methods to call this typed delegate. Object values are unwrapped before
 * reaching it, and strings pass through.
 */
package com.intellij.openapi.graph.impl.option;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.option.BoolOptionItem;

import graphcore.option.BoolOptionItemDelegate;

public class BoolOptionItemImpl extends ObjectOptionItemImpl implements BoolOptionItem
{
  private final BoolOptionItemDelegate _delegee;

  public BoolOptionItemImpl (final BoolOptionItemDelegate delegee)
  {
    super(delegee);
    _delegee = delegee;
  }


  // interface BoolOptionItem

  @Override
  public java.lang.String getType()
  {
    return _delegee.getType();
  }

  @Override
  public void setValue(java.lang.Object value)
  {
    // The incoming value goes through GraphBase.unwrap before the delegate receives it; any type
    // checking is left to the delegate.
    _delegee.setValue((java.lang.Object) GraphBase.unwrap(value,java.lang.Object.class));
  }

  @Override
  public java.lang.String getStringValue()
  {
    return _delegee.getStringValue();
  }

  @Override
  public void setStringValue(java.lang.String stringValue)
  {
    // The text is forwarded unchanged, so parsing it into a boolean value is left to the delegate.
    _delegee.setStringValue(stringValue);
  }
}
