/*
 * Adapts a filter delegate to the Filter interface, unwrapping each tested element before the
 * delegate decides.
 */
package com.intellij.openapi.graph.impl.util;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.util.Filter;

import graphlib.util.FilterDelegate;

public class FilterImpl extends GraphBase
 implements Filter
{
  private final FilterDelegate _delegee;

  public FilterImpl(
   final FilterDelegate _delegee)
  {
    super(_delegee);
    this._delegee = _delegee;
  }


  // Implementations for Filter


 public boolean accept(java.lang.Object element)
 {
   // The delegate tests the unwrapped form of the element, not the object the caller passed.
   return _delegee.accept(
    GraphBase.unwrap(element,(   java.lang.Object.class))    );
 }


}
