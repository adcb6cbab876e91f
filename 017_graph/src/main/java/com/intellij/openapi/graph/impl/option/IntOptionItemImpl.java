/*
 * Adapts an integer option item to IntOptionItem. It overrides getType and setValue so that both
 * reach this subclass's delegee, and every other member comes from ObjectOptionItemImpl, which
 * holds the same delegee.
 */
package com.intellij.openapi.graph.impl.option;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.option.IntOptionItem;

public class IntOptionItemImpl extends ObjectOptionItemImpl implements IntOptionItem
{
  private final z.k.h _delegee;

  public IntOptionItemImpl(final z.k.h _delegee)
  {
    super(_delegee);
    this._delegee = _delegee;
  }


  @Override
  public String getType()
  {
    return (this._delegee.z());
  }

  @Override
  public void setValue(final Object _o )
  {
    this._delegee.z(GraphBase.unwrap(_o, Object.class));
  }
}
