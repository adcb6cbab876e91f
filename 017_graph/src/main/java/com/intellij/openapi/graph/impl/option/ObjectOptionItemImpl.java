/*
 * Serves as the base adapter for option items that hold an arbitrary object; it extends
 * OptionItemImpl and gives it the same delegee. It is the superclass of the icon, image and
 * integer items. Values are unwrapped when set and wrapped when read, and the backup value is
 * wrapped when read as well. resetValue forwards straight to the delegee.
 */
package com.intellij.openapi.graph.impl.option;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.option.ObjectOptionItem;

public class ObjectOptionItemImpl extends OptionItemImpl implements ObjectOptionItem
{
  private final z.k.o _delegee;

  public ObjectOptionItemImpl(final z.k.o _delegee)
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
  public Object getValue()
  {
    return (GraphBase.wrap((Object) this._delegee.g(), Object.class));
  }

  @Override
  public void setValue(final Object _o )
  {
    this._delegee.z(GraphBase.unwrap(_o, Object.class));
  }

  @Override
  public void resetValue()
  {
    this._delegee.z();
  }

  public Object getBackupValue()
  {
    return (GraphBase.wrap((Object) this._delegee.z(), Object.class));
  }
}
