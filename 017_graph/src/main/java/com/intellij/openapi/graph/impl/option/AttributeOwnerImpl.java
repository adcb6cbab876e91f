/*
 * Exposes an AttributeOwnerDelegate as an AttributeOwner keyed by strings. Values are converted at
 * the boundary in both directions: GraphBase.unwrap on the way in and GraphBase.wrap on the way
 * out, with Object as the target type.
 */
package com.intellij.openapi.graph.impl.option;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.option.AttributeOwner;

import graphcore.option.AttributeOwnerDelegate;

public class AttributeOwnerImpl extends GraphBase implements AttributeOwner
{
  private final AttributeOwnerDelegate _delegee;

  public AttributeOwnerImpl (final AttributeOwnerDelegate delegee)
  {
    super(delegee);
    _delegee = delegee;
  }


  // interface AttributeOwner

  public java.lang.Object getAttribute(java.lang.String key)
  {
    // The stored value goes through GraphBase.wrap before it is returned, mirroring the unwrap
    // applied in setAttribute.
    return (java.lang.Object) GraphBase.wrap(_delegee.getAttribute(key),java.lang.Object.class);
  }

  public void removeAttribute(java.lang.String key)
  {
    _delegee.removeAttribute(key);
  }

  public void setAttribute(java.lang.String key, java.lang.Object value)
  {
    // The value is unwrapped before it is stored, so the delegate holds the form that getAttribute
    // later wraps again.
    _delegee.setAttribute(key,(java.lang.Object) GraphBase.unwrap(value,java.lang.Object.class));
  }
}
