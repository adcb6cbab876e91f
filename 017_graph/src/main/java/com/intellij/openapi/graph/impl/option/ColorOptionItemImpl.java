/*
 * Color option item over a ColorOptionItemDelegate that overrides type and value handling to use
 * this typed delegate. It adds four read-only flags that are queried from the delegate. Values are
 * unwrapped before they are stored.
 */
package com.intellij.openapi.graph.impl.option;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.option.ColorOptionItem;

import graphcore.option.ColorOptionItemDelegate;

public class ColorOptionItemImpl extends ObjectOptionItemImpl implements ColorOptionItem
{
  private final ColorOptionItemDelegate _delegee;

  public ColorOptionItemImpl (final ColorOptionItemDelegate delegee)
  {
    super(delegee);
    _delegee = delegee;
  }


  // interface ColorOptionItem

  @Override
  public java.lang.String getType()
  {
    return _delegee.getType();
  }

  @Override
  public void setValue(java.lang.Object value)
  {
    // The value goes through GraphBase.unwrap before the delegate receives it; checking that it is
    // a color is left to the delegate.
    _delegee.setValue((java.lang.Object) GraphBase.unwrap(value,java.lang.Object.class));
  }

  /**
   * These four flags are read-only here and come straight from the delegate, and there are no
   * matching setters in this wrapper.
   */
  public boolean isShowNoColor()
  {
    return _delegee.isShowNoColor();
  }

  public boolean isShowSomeColors()
  {
    return _delegee.isShowSomeColors();
  }

  public boolean isShowMostRecentlyUsedColors()
  {
    return _delegee.isShowMostRecentlyUsedColors();
  }

  public boolean isShowMoreColors()
  {
    return _delegee.isShowMoreColors();
  }
}
