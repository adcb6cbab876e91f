/*
 * Exposes a single double held by a delegate through DefaultMutableValue, with reads and writes
 * both forwarded.
 */
package com.intellij.openapi.graph.impl.util;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.util.DefaultMutableValue;

import graphlib.util.DefaultMutableValueDelegate;

public class DefaultMutableValueImpl extends GraphBase
 implements DefaultMutableValue
{
  private final DefaultMutableValueDelegate _delegee;

  public DefaultMutableValueImpl(
   final DefaultMutableValueDelegate _delegee)
  {
    super(_delegee);
    this._delegee = _delegee;
  }


  // Implementations for DefaultMutableValue


 public double getValue()
 {
   // Nothing is cached, so getValue returns whatever the last setValue, here or on the delegate,
   // left there.
   return _delegee.getValue();
 }

 public void setValue(double value)
 {
   _delegee.setValue(
    (double) value    );
 }


}
