/*
 * Extends the string-based item wrapper with a single row-count getter forwarded to its own typed
 * reference to the same object.
 */
package com.intellij.openapi.graph.impl.option;

import com.intellij.openapi.graph.option.StringOptionItem;

import z.k.q;

public class StringOptionItemImpl extends StringBasedOptionItemImpl implements StringOptionItem
{
  private final q _delegee;

  public StringOptionItemImpl(final q delegee)
  {
    super(delegee);
    _delegee = delegee;
  }


  /**
   * Returns the wrapped object's z() result unchanged.
   */
  public int getRows()
  {
    return _delegee.z();
  }
}
