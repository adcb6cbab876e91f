/*
 * Adapts a string converter delegate to the AbstractStringConverter interface, with each method
 * handing its work to the delegate given at construction. Values coming back from the delegate
 * pass through GraphBase.wrap, and values going to it pass through GraphBase.unwrap.
 */
package com.intellij.openapi.graph.impl.util;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.util.AbstractStringConverter;

import graphlib.util.StringConverterDelegate;

public abstract class AbstractStringConverterImpl extends GraphBase
 implements AbstractStringConverter
{
  /**
   * Typed reference to the same object handed to GraphBase, kept so the methods can call converter
   * methods without casting.
   */
  private final StringConverterDelegate _delegee;

  public AbstractStringConverterImpl(
   final StringConverterDelegate _delegee)
  {
    super(_delegee);
    this._delegee = _delegee;
  }


  // Implementations for AbstractStringConverter


 public Object convertToObject(java.lang.String text, java.lang.Class type) throws IllegalArgumentException
 {
   // The delegate's result goes through GraphBase.wrap with Object as the target class, and the
   // caller gets that wrapped value. An IllegalArgumentException from the delegate passes through,
   // since nothing here catches it.
   return GraphBase.wrap((  _delegee.convertToObject(
    (java.lang.String) text,
    (java.lang.Class) type    )),(   java.lang.Object.class));
 }

 public java.lang.String convertToString(java.lang.Object value, java.lang.Class type) throws IllegalArgumentException
 {
   // The value is unwrapped before conversion, so the delegate gets the object GraphBase.unwrap
   // yields rather than the caller's object.
   return (java.lang.String) _delegee.convertToString(
    GraphBase.unwrap(value,(   java.lang.Object.class)),
    
    (java.lang.Class) type    );
 }


}
