/*
 * Adapts a filtering iterator delegate. Iteration calls forward to it and each returned element is
 * wrapped. The filter itself is unwrapped when set and wrapped when read.
 */
package com.intellij.openapi.graph.impl.util;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.util.Filter;
import com.intellij.openapi.graph.util.FilterIterator;

import graphlib.util.FilterDelegate;
import graphlib.util.FilterIteratorDelegate;

public class FilterIteratorImpl extends GraphBase
 implements FilterIterator
{
  private final FilterIteratorDelegate _delegee;

  public FilterIteratorImpl(
   final FilterIteratorDelegate _delegee)
  {
    super(_delegee);
    this._delegee = _delegee;
  }


  // Implementations for FilterIterator


 public boolean hasNext()
 {
   return _delegee.hasNext();
 }

 public java.lang.Object next()
 {
   // The delegate yields the next element, which is wrapped as Object before being returned.
   return GraphBase.wrap((  _delegee.next()),(   java.lang.Object.class));
 }

 public void remove()
 {
   _delegee.remove();
 }

 public Filter getFilter()
 {
   // The delegate's filter is wrapped with Filter as the target class and cast to Filter.
   return (Filter) GraphBase.wrap(_delegee.getFilter(),(    Filter.class));
 }

 public void setFilter(Filter filter)
 {
   // A Filter from this layer is unwrapped to FilterDelegate and cast, so the delegate holds the
   // inner filter object.
   _delegee.setFilter(
    (FilterDelegate) GraphBase.unwrap(filter,(    FilterDelegate.class))    );
 }


}
