/*
 * Presents a TGFOutputDelegate as a TGFOutput; with no methods of its own, it relies on
 * IOHandlerModuleImpl's URL, mode and handler forwarding to that delegate.
 */
package com.intellij.openapi.graph.impl.module.io;

import com.intellij.openapi.graph.module.io.TGFOutput;

import graphcore.module.io.TGFOutputDelegate;

public class TGFOutputImpl extends IOHandlerModuleImpl implements TGFOutput
{
  private final TGFOutputDelegate _delegee;

  public TGFOutputImpl (final TGFOutputDelegate delegee)
  {
    super(delegee);
    _delegee = delegee;
  }
}
