/*
 * Creates GML tokenizer callbacks over a Graph2D. Each factory method unwraps the graph and, where
 * one is given, an existing callback. It then calls a different delegate method and wraps the
 * result as a GMLTokenizer.Callback.
 */
package com.intellij.openapi.graph.impl.io.gml;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.io.gml.GMLTokenizer;
import com.intellij.openapi.graph.io.gml.ParserFactory;
import com.intellij.openapi.graph.view.Graph2D;

import z.F.lH;
import z.w.z.d;
import z.w.z.j;

public class ParserFactoryImpl extends GraphBase implements ParserFactory
{
  private final d _delegee;

  public ParserFactoryImpl(final d delegee)
  {
    super(delegee);
    _delegee = delegee;
  }

  /**
   * This is the only factory method that takes just the graph. The other three also forward a
   * callback.
   */
  public GMLTokenizer.Callback createGMLParser(Graph2D _graph2D)
  {
    return (GMLTokenizer.Callback) GraphBase.wrap(_delegee.z((lH) GraphBase.unwrap(_graph2D, lH.class)), GMLTokenizer.Callback.class);
  }

  /**
   * The graph and the callback must unwrap to the delegate's types, or the casts throw
   * ClassCastException. The same holds for the node and edge variants below.
   */
  public GMLTokenizer.Callback createGraphParser(Graph2D _graph2D, GMLTokenizer.Callback _callback)
  {
    return (GMLTokenizer.Callback) GraphBase.wrap(_delegee.g((lH) GraphBase.unwrap(_graph2D, lH.class), (j) GraphBase.unwrap(_callback, j.class)), GMLTokenizer.Callback.class);
  }

  public GMLTokenizer.Callback createNodeParser(Graph2D _graph2D, GMLTokenizer.Callback _callback)
  {
    return (GMLTokenizer.Callback) GraphBase.wrap(_delegee.z((lH) GraphBase.unwrap(_graph2D, lH.class), (j) GraphBase.unwrap(_callback, j.class)), GMLTokenizer.Callback.class);
  }

  public GMLTokenizer.Callback createEdgeParser(Graph2D _graph2D, GMLTokenizer.Callback _callback)
  {
    return (GMLTokenizer.Callback) GraphBase.wrap(_delegee.l((lH) GraphBase.unwrap(_graph2D, lH.class), (j) GraphBase.unwrap(_callback, j.class)), GMLTokenizer.Callback.class);
  }
}
