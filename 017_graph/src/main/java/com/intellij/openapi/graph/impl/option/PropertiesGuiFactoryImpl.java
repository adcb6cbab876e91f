/*
 * Adds key-based string lookup to the GUI factory adapter. The same g2 delegate also goes to
 * AbstractGuiFactoryImpl, and getString returns the delegate's string for the key unchanged.
 */
package com.intellij.openapi.graph.impl.option;

import com.intellij.openapi.graph.option.PropertiesGuiFactory;

import z.k.g2;

public class PropertiesGuiFactoryImpl extends AbstractGuiFactoryImpl implements PropertiesGuiFactory
{
  private final g2 _delegee;

  public PropertiesGuiFactoryImpl(final g2 delegee)
  {
    super(delegee);
    _delegee = delegee;
  }


  public String getString(String key)
  {
    return _delegee.z(key);
  }
}
