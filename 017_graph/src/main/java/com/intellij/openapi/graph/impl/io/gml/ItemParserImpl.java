/*
 * Adapts a raw GML item parser to the ItemParser interface, forwarding every call to one delegate.
 * The delegate receives scope and attribute events, child parsers registered by name with addChild
 * and reported through childFinished, and the begin and end calls. The typed getters and
 * getAttributes read values from the delegate, and getItem returns its item wrapped for the API.
 */
package com.intellij.openapi.graph.impl.io.gml;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.io.gml.ItemParser;

import java.util.Map;

import rawgraph.io.gml.RawItemParser;

public class ItemParserImpl extends GraphBase implements ItemParser
{
  /**
   * Subclasses such as EdgeGraphicsParserImpl pass their own delegate to this constructor, so this
   * field and theirs refer to the same object.
   */
  private final RawItemParser _delegee;

  public ItemParserImpl(final RawItemParser delegee)
  {
    super(delegee);
    this._delegee = delegee;
  }


  public void addChild(String name, ItemParser itemParser)
  {
    _delegee.addChild(name, (RawItemParser) GraphBase.unwrap(itemParser, RawItemParser.class));
  }

  public void beginScope(String name)
  {
    _delegee.beginScope(name);
  }

  public void endScope(String name)
  {
    _delegee.endScope(name);
  }

  public void attribute(String key, String value)
  {
    _delegee.attribute(key, value);
  }

  public void attribute(String key, Number number)
  {
    _delegee.attribute(key, number);
  }

  public void addAttribute(String key, Object object)
  {
    // Only this value is unwrapped, while the attribute overloads for String and Number pass their
    // values through unchanged.
    _delegee.addAttribute(key, GraphBase.unwrap(object, Object.class));
  }

  public boolean getBoolean(String key)
  {
    return _delegee.getBoolean(key);
  }

  public String getString(String key)
  {
    return _delegee.getString(key);
  }

  public double getDouble(String key)
  {
    return _delegee.getDouble(key);
  }

  public double getDouble(String key, double defaultValue)
  {
    return _delegee.getDouble(key, defaultValue);
  }

  public int getInt(String key)
  {
    return _delegee.getInt(key);
  }

  public int getInt(String key, int defaultValue)
  {
    return _delegee.getInt(key, defaultValue);
  }

  public void begin()
  {
    _delegee.begin();
  }

  public void end()
  {
    _delegee.end();
  }

  public Object getItem()
  {
    return (Object) GraphBase.wrap(_delegee.getItem(), Object.class);
  }

  public void childFinished(ItemParser itemParser)
  {
    _delegee.childFinished((RawItemParser) GraphBase.unwrap(itemParser, RawItemParser.class));
  }

  public int getLevel()
  {
    return _delegee.getLevel();
  }

  public Map getAttributes()
  {
    // The delegate's map goes through GraphBase.wrap, with Map as the target type, before it is
    // returned.
    return (Map) GraphBase.wrap(_delegee.getAttributes(), Map.class);
  }
}
