/*
 * Narrows GMLEncoderImpl to a raw XGML encoder. The same delegate goes to the superclass and is
 * kept here with its XGML type, and the overridden section, attribute and level methods forward to
 * it just as the inherited ones do. addAttributes is not overridden, so it reaches the delegate
 * through the superclass field.
 */
package com.intellij.openapi.graph.impl.io.gml;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.io.gml.XGMLEncoder;

import java.io.IOException;

import rawgraph.io.gml.RawXGMLEncoder;

public class XGMLEncoderImpl extends GMLEncoderImpl implements XGMLEncoder
{
  private final RawXGMLEncoder _delegee;

  public XGMLEncoderImpl(final RawXGMLEncoder delegee)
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
    // As in the superclass, only the Object overload unwraps its value before forwarding.
    _delegee.addAttribute(key, GraphBase.unwrap(object, Object.class));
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
