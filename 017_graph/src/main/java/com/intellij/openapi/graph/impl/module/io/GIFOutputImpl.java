/*
 * Presents a GIFOutputDelegate as a GIFOutput; with no methods of its own, it inherits from
 * ImageOutputModuleImpl, which is built on the same delegate.
 */
package com.intellij.openapi.graph.impl.module.io;

import com.intellij.openapi.graph.module.io.GIFOutput;

import graphcore.module.io.GIFOutputDelegate;

public class GIFOutputImpl extends ImageOutputModuleImpl implements GIFOutput
{
  private final GIFOutputDelegate _delegee;

  public GIFOutputImpl (final GIFOutputDelegate delegee)
  {
    super(delegee);
    _delegee = delegee;
  }
}
