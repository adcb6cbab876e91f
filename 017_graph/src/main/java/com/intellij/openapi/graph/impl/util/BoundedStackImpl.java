/*
 * Adapts a bounded stack delegate to the BoundedStack interface. Pushed elements are unwrapped and
 * results of top and pop are wrapped as Object, while counting methods forward plain ints and
 * booleans.
 */
package com.intellij.openapi.graph.impl.util;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.util.BoundedStack;

import graphlib.util.BoundedStackDelegate;

public class BoundedStackImpl extends GraphBase
 implements BoundedStack
{
  private final BoundedStackDelegate _delegee;

  public BoundedStackImpl(
   final BoundedStackDelegate _delegee)
  {
    super(_delegee);
    this._delegee = _delegee;
  }


  // Implementations for BoundedStack


 public java.lang.Object top()
 {
   // The top element is read from the delegate and wrapped as Object.
   return GraphBase.wrap((  _delegee.top()),(   java.lang.Object.class));
 }

 public java.lang.Object pop()
 {
   return GraphBase.wrap((  _delegee.pop()),(   java.lang.Object.class));
 }

 public void push(java.lang.Object element)
 {
   // The element is unwrapped before the push, so the delegate stores the unwrapped form.
   _delegee.push(
    GraphBase.unwrap(element,(   java.lang.Object.class))    );
 }

 public void clear()
 {
   _delegee.clear();
 }

 public int size()
 {
   return _delegee.size();
 }

 public int capacity()
 {
   // Capacity, size and isEmpty keep no state here, so they always match the delegate.
   return _delegee.capacity();
 }

 public boolean isEmpty()
 {
   return _delegee.isEmpty();
 }


}
