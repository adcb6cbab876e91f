/*
 * Adapts a wrapped option item so its value can be handled both as an object and as a string.
 * Object values and converters are passed through GraphBase.unwrap on the way in. A returned
 * converter goes through GraphBase.wrap on the way out.
 */
package com.intellij.openapi.graph.impl.option;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.option.StringBasedOptionItem;
import com.intellij.openapi.graph.util.ObjectStringConverter;

import z.W.gk;
import z.k.Z;

public class StringBasedOptionItemImpl extends ObjectOptionItemImpl implements StringBasedOptionItem
{
  private final Z _delegee;

  public StringBasedOptionItemImpl(final Z delegee)
  {
    super(delegee);
    _delegee = delegee;
  }


  public String getType()
  {
    return _delegee.z();
  }

  /**
   * Overrides the object setter so that the incoming value is unwrapped first. The string form is
   * set separately through setStringValue.
   */
  public void setValue(Object value)
  {
    _delegee.z((Object) GraphBase.unwrap(value, Object.class));
  }

  public String getStringValue()
  {
    return _delegee.l();
  }

  public void setStringValue(String value)
  {
    _delegee.g(value);
  }

  /**
   * The result is wrapped as an ObjectStringConverter, and setConverter reverses this by
   * unwrapping to gk.
   */
  public ObjectStringConverter getConverter()
  {
    return (ObjectStringConverter) GraphBase.wrap(_delegee.z(), ( Class ) ObjectStringConverter.class);
  }

  public void setConverter(ObjectStringConverter c)
  {
    _delegee.z((gk) GraphBase.unwrap(c, gk.class));
  }
}
