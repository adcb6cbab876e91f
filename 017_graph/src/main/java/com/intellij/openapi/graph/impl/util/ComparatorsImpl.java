/*
 * Binds a comparators delegate to the Comparators interface and adds a nested adapter for partial
 * orders. Neither class implements any method of its own here.
 */
package com.intellij.openapi.graph.impl.util;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.util.Comparators;

import graphlib.util.ComparatorsDelegate;
import graphlib.util.PartialOrderDelegate;

public class ComparatorsImpl extends GraphBase
 implements Comparators
{
  private final ComparatorsDelegate _delegee;

  public ComparatorsImpl(
   final ComparatorsDelegate _delegee)
  {
    // The delegate goes to GraphBase and is also kept in a typed field.
    super(_delegee);
    this._delegee = _delegee;
  }


  /**
   * Holds a partial order delegate, handing it to GraphBase in the same way as the outer class.
   */
  public static class PartialOrderImpl extends GraphBase
   implements Comparators.PartialOrder
  {
    private final PartialOrderDelegate _delegee;

    public PartialOrderImpl(
     final PartialOrderDelegate _delegee)
    {
      super(_delegee);
      this._delegee = _delegee;
    }


  }
}
