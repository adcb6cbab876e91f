/*
 * Wraps a raw GML writer behind the GMLEncoder interface and forwards section, attribute and level
 * calls one to one. getLevel returns whatever level the delegate reports. No method catches
 * anything, so any IOException from the delegate reaches the caller unchanged.
 */
package com.intellij.openapi.graph.impl.io.gml;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.io.gml.GMLEncoder;

import java.io.IOException;
import java.util.Collection;

import rawgraph.io.gml.RawGMLEncoder;

public class GMLEncoderImpl extends GraphBase implements GMLEncoder
{
  private final RawGMLEncoder _delegee;

  public GMLEncoderImpl(final RawGMLEncoder delegee)
  {
    super(delegee);
    this._delegee = delegee;
  }


  public void beginSection(String name) throws IOException
  {
    _delegee.beginSection(name);
  }

  public void addAttribute(String key, double value) throws IOException
  {
    _delegee.addAttribute(key, value);
  }

  public void addAttribute(String key, int value) throws IOException
  {
    _delegee.addAttribute(key, value);
  }

  public void addAttribute(String key, Number number) throws IOException
  {
    _delegee.addAttribute(key, number);
  }

  public void addAttribute(String key, boolean value) throws IOException
  {
    _delegee.addAttribute(key, value);
  }

  public void addAttribute(String key, String value) throws IOException
  {
    _delegee.addAttribute(key, value);
  }

  public void addAttribute(String key, Object object) throws IOException
  {
    // Only the Object overload unwraps its value, so an API wrapper is passed on as its underlying
    // raw object, while primitive, Number and String values go through unchanged.
    _delegee.addAttribute(key, GraphBase.unwrap(object, Object.class));
  }

  public void addAttributes(String name, String key, Collection collection) throws IOException
  {
    // The collection is passed as is, and its elements are not unwrapped.
    _delegee.addAttributes(name, key, collection);
  }

  public void endSection() throws IOException
  {
    _delegee.endSection();
  }

  public int getLevel()
  {
    return _delegee.getLevel();
  }
}
