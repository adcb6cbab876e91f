/*
 * Exposes a delegate's int value through the IntValue interface, reading it on every call.
 */
package com.intellij.openapi.graph.impl.util;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.util.IntValue;

import graphlib.util.IntValueDelegate;

public class IntValueImpl extends GraphBase
 implements IntValue
{
  private final IntValueDelegate _delegee;

  public IntValueImpl(
   final IntValueDelegate _delegee)
  {
    super(_delegee);
    this._delegee = _delegee;
  }


  // Implementations for IntValue


 public int getValue()
 {
   // Returns the delegate's current int, with no copy kept here.
   return _delegee.getValue();
 }


}
