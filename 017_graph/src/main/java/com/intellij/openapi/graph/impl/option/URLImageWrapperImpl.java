/*
 * Wraps an image holder, exposing its image and a no-image flag. Equality and hashing come from
 * the wrapped object. Because hashCode mirrors the same object that equals uses, equal wrappers
 * hash alike.
 */
package com.intellij.openapi.graph.impl.option;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.option.URLImageWrapper;

import java.awt.Image;

import z.k.zK;

public class URLImageWrapperImpl extends GraphBase implements URLImageWrapper
{
  private final zK _delegee;

  public URLImageWrapperImpl(final zK delegee)
  {
    super(delegee);
    _delegee = delegee;
  }


  public Image getImage()
  {
    return _delegee.z();
  }

  public boolean isNoImage()
  {
    return _delegee.g();
  }

  /**
   * The argument goes through GraphBase.unwrap first, and the wrapped object's equals decides the
   * result.
   */
  public boolean equals(Object o)
  {
    return _delegee.equals((Object) GraphBase.unwrap(o, Object.class));
  }

  /**
   * Uses the wrapped object's hash, matching the object that equals compares.
   */
  public int hashCode()
  {
    return _delegee.hashCode();
  }
}
