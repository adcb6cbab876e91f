/*
 * Adapter that presents a BmpImageIoOutputDelegate as a BmpImageIoOutput; it adds no methods, so
 * behaviour comes from ImageIoOutputImpl and its superclasses, which hold the same delegate.
 */
package com.intellij.openapi.graph.impl.module.io;

import com.intellij.openapi.graph.module.io.BmpImageIoOutput;

import graphcore.module.io.BmpImageIoOutputDelegate;

public class BmpImageIoOutputImpl extends ImageIoOutputImpl implements BmpImageIoOutput
{
  private final BmpImageIoOutputDelegate _delegee;

  public BmpImageIoOutputImpl (final BmpImageIoOutputDelegate delegee)
  {
    super(delegee);
    _delegee = delegee;
  }
}
