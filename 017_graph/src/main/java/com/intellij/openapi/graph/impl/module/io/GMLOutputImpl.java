/*
 * Presents a GMLOutputDelegate as a GMLOutput; with no methods of its own, it relies on
 * IOHandlerModuleImpl's URL, mode and handler forwarding to that delegate.
 */
package com.intellij.openapi.graph.impl.module.io;

import com.intellij.openapi.graph.module.io.GMLOutput;

import graphcore.module.io.GMLOutputDelegate;

public class GMLOutputImpl extends IOHandlerModuleImpl implements GMLOutput
{
  private final GMLOutputDelegate _delegee;

  public GMLOutputImpl (final GMLOutputDelegate delegee)
  {
    super(delegee);
    _delegee = delegee;
  }
}
