/*
 * Presents a GraphMLOutputDelegate as a GraphMLOutput; with no methods of its own, it relies on
 * IOHandlerModuleImpl's URL, mode and handler forwarding to that delegate.
 */
package com.intellij.openapi.graph.impl.module.io;

import com.intellij.openapi.graph.module.io.GraphMLOutput;

import graphcore.module.io.GraphMLOutputDelegate;

public class GraphMLOutputImpl extends IOHandlerModuleImpl implements GraphMLOutput
{
  private final GraphMLOutputDelegate _delegee;

  public GraphMLOutputImpl (final GraphMLOutputDelegate delegee)
  {
    super(delegee);
    _delegee = delegee;
  }
}
