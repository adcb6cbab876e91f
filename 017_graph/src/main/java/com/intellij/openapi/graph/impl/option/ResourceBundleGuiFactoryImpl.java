/*
 * Exposes a wrapped GUI factory through ResourceBundleGuiFactory by forwarding bundle registration
 * and string lookup. Construction it shares with AbstractGuiFactoryImpl, which receives the same
 * object.
 */
package com.intellij.openapi.graph.impl.option;

import com.intellij.openapi.graph.option.ResourceBundleGuiFactory;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import z.k.go;

public class ResourceBundleGuiFactoryImpl extends AbstractGuiFactoryImpl implements ResourceBundleGuiFactory
{
  private final go _delegee;

  public ResourceBundleGuiFactoryImpl(final go delegee)
  {
    super(delegee);
    _delegee = delegee;
  }


  /**
   * Any MissingResourceException raised by the wrapped call propagates unchanged, because nothing
   * here catches it.
   */
  public void addBundle(String name) throws MissingResourceException
  {
    _delegee.z(name);
  }

  public void addBundle(ResourceBundle bundle)
  {
    _delegee.z(bundle);
  }

  /**
   * Returns the wrapped lookup's result for the key without a fallback.
   */
  public String getString(String key)
  {
    return _delegee.z(key);
  }
}
