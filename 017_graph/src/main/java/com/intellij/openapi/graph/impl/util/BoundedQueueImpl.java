/*
 * Adapts a bounded queue delegate, which also offers stack-style pop and append. Stored elements
 * are unwrapped on the way in and results are wrapped on the way out, so callers and the delegate
 * each see their own object forms. Size, capacity, emptiness and toString are forwarded unchanged.
 */
package com.intellij.openapi.graph.impl.util;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.util.BoundedQueue;

import graphlib.util.BoundedQueueDelegate;

public class BoundedQueueImpl extends GraphBase
 implements BoundedQueue
{
  private final BoundedQueueDelegate _delegee;

  public BoundedQueueImpl(
   final BoundedQueueDelegate _delegee)
  {
    super(_delegee);
    this._delegee = _delegee;
  }


  // Implementations for BoundedQueue


 public java.lang.Object top()
 {
   // Reads the front element through the delegate, then wraps it as Object before returning.
   return GraphBase.wrap((  _delegee.top()),(   java.lang.Object.class));
 }

 public java.lang.Object dequeue()
 {
   return GraphBase.wrap((  _delegee.dequeue()),(   java.lang.Object.class));
 }

 public java.lang.Object pop()
 {
   // Both dequeue and pop forward to separate delegate methods. Which end each removes from is
   // decided by the delegate, not here.
   return GraphBase.wrap((  _delegee.pop()),(   java.lang.Object.class));
 }

 public void enqueue(java.lang.Object element)
 {
   _delegee.enqueue(
    GraphBase.unwrap(element,(   java.lang.Object.class))    );
 }

 public void append(java.lang.Object element)
 {
   // Like enqueue, the element is unwrapped first, and the delegate decides where it lands and
   // what happens when the queue is at capacity.
   _delegee.append(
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
   // The bound is reported by the delegate, and no limit is checked or stored in this class.
   return _delegee.capacity();
 }

 public boolean isEmpty()
 {
   return _delegee.isEmpty();
 }

 @Override
 public java.lang.String toString()
 {
   // The text comes from the delegate's own toString, so it describes the delegate's contents.
   return (java.lang.String) _delegee.toString();
 }


}
