/*
 * Wraps a delegate in the public Base64 interface without adding any methods. The delegate is held
 * in the field and passed to GraphBase.
 */
package com.intellij.openapi.graph.impl.io.graphml;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.io.graphml.Base64;

import z.w.g.Y;

public class Base64Impl extends GraphBase implements Base64
{
  private final Y _delegee;

  public Base64Impl(final Y delegee)
  {
    super(delegee);
    _delegee = delegee;
  }
}
