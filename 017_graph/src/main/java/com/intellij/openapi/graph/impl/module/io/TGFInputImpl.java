/*
 * Presents a TGFInputDelegate as a TGFInput; with no methods of its own, it relies on
 * IOHandlerModuleImpl's forwarding to the same delegate.
 */
package com.intellij.openapi.graph.impl.module.io;

import com.intellij.openapi.graph.module.io.TGFInput;

import graphcore.module.io.TGFInputDelegate;

public class TGFInputImpl extends IOHandlerModuleImpl implements TGFInput
{
  private final TGFInputDelegate _delegee;

  public TGFInputImpl (final TGFInputDelegate delegee)
  {
    super(delegee);
    _delegee = delegee;
  }
}
