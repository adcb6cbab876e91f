/*
 * Presents a GraphMLInputDelegate as a GraphMLInput; with no methods of its own, it relies on
 * IOHandlerModuleImpl's forwarding to the same delegate object.
 */
package com.intellij.openapi.graph.impl.module.io;

import com.intellij.openapi.graph.module.io.GraphMLInput;

import graphcore.module.io.GraphMLInputDelegate;

public class GraphMLInputImpl extends IOHandlerModuleImpl implements GraphMLInput
{
  private final GraphMLInputDelegate _delegee;

  public GraphMLInputImpl (final GraphMLInputDelegate delegee)
  {
    super(delegee);
    _delegee = delegee;
  }
}
