/*
 * Exposes a delegate node-graphics parser through NodeGraphicsParser. Scope, begin and end events
 * are passed straight through, and the delegate's result is wrapped as a NodeRealizer.
 */
package com.intellij.openapi.graph.impl.io.gml;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.io.gml.NodeGraphicsParser;
import com.intellij.openapi.graph.view.NodeRealizer;

import z.w.z.n;

public class NodeGraphicsParserImpl extends ItemParserImpl implements NodeGraphicsParser
{
  private final n _delegee;

  public NodeGraphicsParserImpl(final n delegee)
  {
    super(delegee);
    _delegee = delegee;
  }

  /**
   * The scope name reaches the delegate unchanged, with no unwrapping.
   */
  public void beginScope(String _s)
  {
    _delegee.z(_s);
  }

  public void begin()
  {
    _delegee.z();
  }

  public void end()
  {
    _delegee.g();
  }

  /**
   * The delegate's result is wrapped to the public type and cast to NodeRealizer, so the wrapper
   * must implement that interface.
   */
  public NodeRealizer getNodeRealizer()
  {
    return (NodeRealizer) GraphBase.wrap(_delegee.z(), NodeRealizer.class);
  }

    public Object getItem() {
        return GraphBase.wrap((Object) _delegee.z(), Object.class);
    }
}
