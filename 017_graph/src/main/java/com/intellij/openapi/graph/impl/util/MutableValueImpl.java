/*
 * Exposes a delegate's single double through MutableValue, forwarding reads and writes.
 */
package com.intellij.openapi.graph.impl.util;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.util.MutableValue;

import graphlib.util.MutableValueDelegate;

public class MutableValueImpl extends GraphBase
 implements MutableValue
{
  private final MutableValueDelegate _delegee;

  public MutableValueImpl(
   final MutableValueDelegate _delegee)
  {
    super(_delegee);
    this._delegee = _delegee;
  }


  // Implementations for MutableValue


 public double getValue()
 {
   return _delegee.getValue();
 }

 public void setValue(double value)
 {
   // The double goes straight to the delegate, and the next getValue reads it back from there.
   _delegee.setValue(
    (double) value    );
 }


}
