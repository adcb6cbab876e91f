/*
 * Adapts an editor for one option item to ItemEditor by forwarding each call to a delegee. It
 * exposes commit, adopt and reset actions, the editing component and the item being edited. It
 * also exposes flags for auto-commit, auto-adopt, enabled and an undefined value. Only the edited
 * item and the value pass through GraphBase.wrap or unwrap; the flags and the component are
 * forwarded unchanged.
 */
package com.intellij.openapi.graph.impl.option;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.option.ItemEditor;
import com.intellij.openapi.graph.option.OptionItem;

import javax.swing.JComponent;

public class ItemEditorImpl extends GraphBase implements ItemEditor
{
  private final z.k.gB _delegee;

  public ItemEditorImpl(final z.k.gB _delegee)
  {
    super(_delegee);
    this._delegee = _delegee;
  }


  public void commitValue()
  {
    this._delegee.g();
  }

  public void adoptItemValue()
  {
    this._delegee.l();
  }

  public void resetValue()
  {
    this._delegee.z();
  }

  public JComponent getComponent()
  {
    return (this._delegee.z());
  }

  /**
   * The edited item comes back wrapped as OptionItem, the same type that
   * ItemEditorFactory.createEditor accepts.
   */
  public OptionItem getItem()
  {
    return ((OptionItem) GraphBase.wrap(this._delegee.z(), OptionItem.class));
  }

  public boolean isAutoCommit()
  {
    return (this._delegee.g());
  }

  public void setAutoCommit(final boolean _b )
  {
    this._delegee.w(_b);
  }

  public boolean isAutoAdopt()
  {
    return (this._delegee.z());
  }

  public void setAutoAdopt(final boolean _b )
  {
    this._delegee.l(_b);
  }

  /**
   * The value is wrapped on the way out and unwrapped in setValue, so callers deal only with the
   * interface-side objects.
   */
  public Object getValue()
  {
    return (GraphBase.wrap((Object) this._delegee.g(), Object.class));
  }

  public void setValue(final Object _o )
  {
    this._delegee.z(GraphBase.unwrap(_o, Object.class));
  }

  public boolean isEnabled()
  {
    return (this._delegee.w());
  }

  public void setEnabled(final boolean _b )
  {
    this._delegee.z(_b);
  }

  public boolean isValueUndefined()
  {
    return (this._delegee.l());
  }

  public void setValueUndefined(final boolean _b )
  {
    this._delegee.g(_b);
  }
}
