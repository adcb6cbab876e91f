/*
 * Password option item adapter whose only override, getType, reads the type string through its own
 * S-typed reference to the delegate, which the string-based parent also receives.
 */
package com.intellij.openapi.graph.impl.option;

import com.intellij.openapi.graph.option.PasswordOptionItem;

import z.k.S;

public class PasswordOptionItemImpl extends StringBasedOptionItemImpl implements PasswordOptionItem
{
  private final S _delegee;

  public PasswordOptionItemImpl(final S delegee)
  {
    super(delegee);
    _delegee = delegee;
  }


  @Override
  public String getType()
  {
    return _delegee.z();
  }
}
