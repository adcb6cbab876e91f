/*
 * Adapts a delegate line parser to the public LineParser interface. Each call is forwarded to the
 * delegate, and parsers and results are converted between public and delegate types with
 * GraphBase.unwrap and GraphBase.wrap.
 */
package com.intellij.openapi.graph.impl.io.gml;

import com.intellij.openapi.graph.base.YList;
import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.io.gml.ItemParser;
import com.intellij.openapi.graph.io.gml.LineParser;

import z.w.z.a;
import z.w.z.x;

public class LineParserImpl extends ItemParserImpl implements LineParser
{
  private final a _delegee;

  public LineParserImpl(final a delegee)
  {
    super(delegee);
    _delegee = delegee;
  }

  public void begin()
  {
    _delegee.z();
  }

  /**
   * The finished child must unwrap to the type the delegate expects, or the cast throws
   * ClassCastException.
   */
  public void childFinished(ItemParser _itemParser)
  {
    _delegee.z((x) GraphBase.unwrap(_itemParser, x.class));
  }

  public YList getPointList()
  {
    return (YList) GraphBase.wrap(_delegee.z(), YList.class);
  }

    public Object getItem() {
        return GraphBase.wrap((Object) _delegee.z(), Object.class);
    }
}
