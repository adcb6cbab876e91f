/*
 * Adapts a map keyed by a pair of objects, forwarding put, containsKey and get to the delegate.
 * Keys and values are unwrapped on the way in and results of get are wrapped on the way out.
 * Lookups therefore rely on the delegate matching the unwrapped keys.
 */
package com.intellij.openapi.graph.impl.util;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.util.HashMap2D;

import graphlib.util.HashMap2DDelegate;

public class HashMap2DImpl extends GraphBase
 implements HashMap2D
{
  private final HashMap2DDelegate _delegee;

  public HashMap2DImpl(
   final HashMap2DDelegate _delegee)
  {
    super(_delegee);
    this._delegee = _delegee;
  }


  // Implementations for HashMap2D


 public void put(java.lang.Object firstKey, java.lang.Object secondKey, java.lang.Object value)
 {
   // All three arguments are unwrapped, so the delegate stores unwrapped keys and the unwrapped
   // value.
   _delegee.put(
    GraphBase.unwrap(firstKey,(   java.lang.Object.class)),
    GraphBase.unwrap(secondKey,(   java.lang.Object.class)),
    GraphBase.unwrap(value,(   java.lang.Object.class))    );
 }

 public boolean containsKey(java.lang.Object firstKey, java.lang.Object secondKey)
 {
   // The keys are unwrapped in the same way as in put, so a pair stored through put can be found
   // again here.
   return _delegee.containsKey(
    GraphBase.unwrap(firstKey,(   java.lang.Object.class)),
    GraphBase.unwrap(secondKey,(   java.lang.Object.class))    );
 }

 public java.lang.Object get(java.lang.Object firstKey, java.lang.Object secondKey)
 {
   // The stored value is wrapped as Object before return. What comes back for a missing pair
   // depends on the delegate and GraphBase.wrap.
   return GraphBase.wrap((  _delegee.get(
    GraphBase.unwrap(firstKey,(   java.lang.Object.class)),
    GraphBase.unwrap(secondKey,(   java.lang.Object.class))    )),(   java.lang.Object.class));
 }


}
