/*
 * Exposes a delegate's boolean value through the BooleanValue interface.
 */
package com.intellij.openapi.graph.impl.util;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.util.BooleanValue;

import graphlib.util.BooleanValueDelegate;

public class BooleanValueImpl extends GraphBase
 implements BooleanValue
{
  private final BooleanValueDelegate _delegee;

  public BooleanValueImpl(
   final BooleanValueDelegate _delegee)
  {
    super(_delegee);
    this._delegee = _delegee;
  }


  // Implementations for BooleanValue


 public boolean getValue()
 {
   // No caching: each call reads the delegate again, so the result follows any change made there.
   return _delegee.getValue();
 }


}
