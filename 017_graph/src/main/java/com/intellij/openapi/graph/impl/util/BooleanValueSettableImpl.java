/*
 * Exposes a settable boolean delegate through the BooleanValueSettable interface, forwarding each
 * write.
 */
package com.intellij.openapi.graph.impl.util;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.util.BooleanValueSettable;

import graphlib.util.BooleanValueSettableDelegate;

public class BooleanValueSettableImpl extends GraphBase
 implements BooleanValueSettable
{
  private final BooleanValueSettableDelegate _delegee;

  public BooleanValueSettableImpl(
   final BooleanValueSettableDelegate _delegee)
  {
    super(_delegee);
    this._delegee = _delegee;
  }


  // Implementations for BooleanValueSettable


 public void setValue(boolean value)
 {
   // The value is handed straight to the delegate, and nothing is kept here, so later reads go to
   // the delegate.
   _delegee.setValue(
    (boolean) value    );
 }


}
