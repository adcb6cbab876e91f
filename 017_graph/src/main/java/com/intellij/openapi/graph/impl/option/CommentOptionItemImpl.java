/*
 * Comment option item over a CommentOptionItemDelegate, extending StringBasedOptionItemImpl. Type,
 * reset, value assignment and the visible-name query are rerouted to this typed delegate. Values
 * are unwrapped on the way in.
 */
package com.intellij.openapi.graph.impl.option;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.option.CommentOptionItem;

import graphcore.option.CommentOptionItemDelegate;

public class CommentOptionItemImpl extends StringBasedOptionItemImpl implements CommentOptionItem
{
  private final CommentOptionItemDelegate _delegee;

  public CommentOptionItemImpl (final CommentOptionItemDelegate delegee)
  {
    super(delegee);
    _delegee = delegee;
  }


  // interface CommentOptionItem

  @Override
  public java.lang.String getType()
  {
    return _delegee.getType();
  }

  @Override
  public void resetValue()
  {
    // Reset is overridden only to call this typed delegate; whatever it restores is decided there.
    _delegee.resetValue();
  }

  @Override
  public void setValue(java.lang.Object value)
  {
    // The value goes through GraphBase.unwrap before being stored on the delegate.
    _delegee.setValue((java.lang.Object) GraphBase.unwrap(value,java.lang.Object.class));
  }

  @Override
  public boolean wantsVisibleName()
  {
    // The delegate alone decides whether the item's name is shown.
    return _delegee.wantsVisibleName();
  }
}
