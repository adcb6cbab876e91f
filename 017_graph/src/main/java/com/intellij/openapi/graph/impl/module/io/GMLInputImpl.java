/*
 * Presents a GMLInputDelegate as a GMLInput; with no methods of its own, it relies on
 * IOHandlerModuleImpl's forwarding to the same delegate.
 */
package com.intellij.openapi.graph.impl.module.io;

import com.intellij.openapi.graph.module.io.GMLInput;

import graphcore.module.io.GMLInputDelegate;

public class GMLInputImpl extends IOHandlerModuleImpl implements GMLInput
{
  private final GMLInputDelegate _delegee;

  public GMLInputImpl (final GMLInputDelegate delegee)
  {
    super(delegee);
    _delegee = delegee;
  }
}
