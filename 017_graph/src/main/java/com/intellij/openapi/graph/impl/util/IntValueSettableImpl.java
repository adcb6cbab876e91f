/*
 * Exposes a settable int delegate through IntValueSettable, forwarding each write.
 */
package com.intellij.openapi.graph.impl.util;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.util.IntValueSettable;

import graphlib.util.IntValueSettableDelegate;

public class IntValueSettableImpl extends GraphBase
 implements IntValueSettable
{
  private final IntValueSettableDelegate _delegee;

  public IntValueSettableImpl(
   final IntValueSettableDelegate _delegee)
  {
    super(_delegee);
    this._delegee = _delegee;
  }


  // Implementations for IntValueSettable


 public void setValue(int value)
 {
   // The int reaches the delegate unchanged, and this adapter keeps no copy of it.
   _delegee.setValue(
    (int) value    );
 }


}
