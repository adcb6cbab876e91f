/*
 * Adapts a delegate node parser to NodeParser by forwarding begin, end and child-completion
 * events. getItem returns whatever the delegate produced, wrapped as a plain Object.
 */
package com.intellij.openapi.graph.impl.io.gml;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.io.gml.ItemParser;
import com.intellij.openapi.graph.io.gml.NodeParser;

import z.w.z.P;
import z.w.z.x;

public class NodeParserImpl extends ItemParserImpl implements NodeParser
{
  private final P _delegee;

  public NodeParserImpl(P delegee) {
    super(delegee);
    _delegee = delegee;
  }

  public void begin()
  {
    _delegee.z();
  }

  public void childFinished(ItemParser _itemParser)
  {
    // The child parser is unwrapped before being passed on, and the cast fails if it is not of the
    // delegate's parser type.
    _delegee.z((x) GraphBase.unwrap(_itemParser, x.class));
  }

  public void end()
  {
    _delegee.g();
  }

    public Object getItem() {
        return GraphBase.wrap((Object) _delegee.z(), Object.class);
    }
}
