/*
 * Forwards bean serialization calls to a delegate: registering field-to-attribute mappings,
 * storing a bean into a map, restoring it from a map, and building a property change listener.
 * Each map-based call unwraps all three of its arguments first, so the delegate never sees this
 * layer's converter type.
 */
package com.intellij.openapi.graph.impl.util;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.util.BeanSerializer;
import com.intellij.openapi.graph.util.ObjectStringConverter;

import java.beans.IntrospectionException;

import graphlib.util.BeanSerializerDelegate;
import graphlib.util.ObjectStringConverterDelegate;

public class BeanSerializerImpl extends GraphBase
 implements BeanSerializer
{
  /**
   * Holds the serializer delegate, the same object passed to GraphBase, typed so its methods can
   * be called directly.
   */
  private final BeanSerializerDelegate _delegee;

  public BeanSerializerImpl(
   final BeanSerializerDelegate _delegee)
  {
    super(_delegee);
    this._delegee = _delegee;
  }


  // Implementations for BeanSerializer


 public void addSerializedField(java.lang.String fieldName, java.lang.String attributeName) throws IntrospectionException
 {
   // Both names reach the delegate unchanged, and an IntrospectionException raised there
   // propagates to the caller.
   _delegee.addSerializedField(
    (java.lang.String) fieldName,
    (java.lang.String) attributeName    );
 }

 public void store(java.lang.Object bean, java.util.Map map, ObjectStringConverter converter)
 {
   // The converter is unwrapped with ObjectStringConverterDelegate as the target and then cast to
   // it. If the unwrapped result is a non-null object of another type, the cast throws
   // ClassCastException before the delegate runs.
   _delegee.store(
    GraphBase.unwrap(bean,(   java.lang.Object.class)),
    (java.util.Map) GraphBase.unwrap(map,(    java.util.Map.class)),
    (ObjectStringConverterDelegate) GraphBase.unwrap(converter,(    ObjectStringConverterDelegate.class))    );
 }

 public void restore(java.lang.Object bean, java.util.Map map, ObjectStringConverter converter)
 {
   // Mirrors store with the same argument handling: bean and map are unwrapped as Object and Map,
   // and the converter as ObjectStringConverterDelegate.
   _delegee.restore(
    GraphBase.unwrap(bean,(   java.lang.Object.class)),
    (java.util.Map) GraphBase.unwrap(map,(    java.util.Map.class)),
    (ObjectStringConverterDelegate) GraphBase.unwrap(converter,(    ObjectStringConverterDelegate.class))    );
 }

 public java.beans.PropertyChangeListener createPropertyAdapter(java.lang.Object bean, java.util.Map map, ObjectStringConverter converter)
 {
   // The listener the delegate builds is returned as is, without GraphBase.wrap, unlike the Object
   // results in the other adapters.
   return (java.beans.PropertyChangeListener) _delegee.createPropertyAdapter(
    GraphBase.unwrap(bean,(   java.lang.Object.class)),
    (java.util.Map) GraphBase.unwrap(map,(    java.util.Map.class)),
    (ObjectStringConverterDelegate) GraphBase.unwrap(converter,(    ObjectStringConverterDelegate.class))    );
 }


}
