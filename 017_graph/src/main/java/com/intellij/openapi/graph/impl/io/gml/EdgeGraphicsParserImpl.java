/*
 * Adapts a raw edge-graphics parser to the public EdgeGraphicsParser interface by forwarding every
 * call to one wrapped delegate. API objects are converted to raw ones with GraphBase.unwrap on the
 * way in, and raw results are converted back to API types with GraphBase.wrap on the way out.
 */
package com.intellij.openapi.graph.impl.io.gml;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.io.gml.EdgeGraphicsParser;
import com.intellij.openapi.graph.io.gml.ItemParser;
import com.intellij.openapi.graph.view.EdgeRealizer;

import rawgraph.io.gml.RawEdgeGraphicsParser;
import rawgraph.io.gml.RawItemParser;

public class EdgeGraphicsParserImpl extends ItemParserImpl implements EdgeGraphicsParser
{
  /**
   * This is the same object handed to the superclass, kept here with its edge-specific type so
   * getEdgeRealizer can reach it without a cast.
   */
  private final RawEdgeGraphicsParser _delegee;

  public EdgeGraphicsParserImpl(final RawEdgeGraphicsParser delegee)
  {
    super(delegee);
    this._delegee = delegee;
  }


  public void attribute(String key, String value)
  {
    _delegee.attribute(key, value);
  }

  public void beginScope(String name)
  {
    _delegee.beginScope(name);
  }

  public void begin()
  {
    _delegee.begin();
  }

  public void childFinished(ItemParser itemParser)
  {
    _delegee.childFinished((RawItemParser) GraphBase.unwrap(itemParser, RawItemParser.class));
  }

  public void end()
  {
    _delegee.end();
  }

  public EdgeRealizer getEdgeRealizer()
  {
    return (EdgeRealizer) GraphBase.wrap(_delegee.getEdgeRealizer(), EdgeRealizer.class);
  }

  public Object getItem()
  {
    return (Object) GraphBase.wrap(_delegee.getItem(), Object.class);
  }
}
