/*
 * Binds a generics delegate to the Generics interface, passing it to GraphBase and keeping a typed
 * reference, with no forwarding methods.
 */
package com.intellij.openapi.graph.impl.util;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.util.Generics;

import graphlib.util.GenericsDelegate;

public class GenericsImpl extends GraphBase
 implements Generics
{
  private final GenericsDelegate _delegee;

  public GenericsImpl(
   final GenericsDelegate _delegee)
  {
    super(_delegee);
    this._delegee = _delegee;
  }


}
