/*
 * Wraps an icon holder, exposing its icon and a no-icon flag. Equality and hashing are defined by
 * the wrapped object. Because hashCode mirrors the same object that equals compares against, equal
 * wrappers produce equal hash codes.
 */
package com.intellij.openapi.graph.impl.option;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.option.URLIconWrapper;

import javax.swing.Icon;

import z.k.zn;

public class URLIconWrapperImpl extends GraphBase implements URLIconWrapper
{
  private final zn _delegee;

  public URLIconWrapperImpl(final zn delegee)
  {
    super(delegee);
    _delegee = delegee;
  }


  public Icon getIcon()
  {
    return _delegee.z();
  }

  public boolean isNoIcon()
  {
    return _delegee.g();
  }

  /**
   * The other object is unwrapped before the comparison, so the result depends on the wrapped
   * object's own equals.
   */
  public boolean equals(Object o)
  {
    return _delegee.equals((Object) GraphBase.unwrap(o, Object.class));
  }

  /**
   * Uses the wrapped object's hash so that it stays consistent with equals.
   */
  public int hashCode()
  {
    return _delegee.hashCode();
  }
}
