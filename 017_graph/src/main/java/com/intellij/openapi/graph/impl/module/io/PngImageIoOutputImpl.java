/*
 * Adapter that presents a PngImageIoOutputDelegate as a PngImageIoOutput; it adds no methods, so
 * behaviour comes from ImageIoOutputImpl and its superclasses, which share the delegate.
 */
package com.intellij.openapi.graph.impl.module.io;

import com.intellij.openapi.graph.module.io.PngImageIoOutput;

import graphcore.module.io.PngImageIoOutputDelegate;

public class PngImageIoOutputImpl extends ImageIoOutputImpl implements PngImageIoOutput
{
  private final PngImageIoOutputDelegate _delegee;

  public PngImageIoOutputImpl (final PngImageIoOutputDelegate delegee)
  {
    super(delegee);
    _delegee = delegee;
  }
}
