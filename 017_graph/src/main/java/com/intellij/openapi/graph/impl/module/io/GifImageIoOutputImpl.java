/*
 * Adapter that presents a GifImageIoOutputDelegate as a GifImageIoOutput; it adds no methods, so
 * behaviour comes from ImageIoOutputImpl and its superclasses, which share the delegate.
 */
package com.intellij.openapi.graph.impl.module.io;

import com.intellij.openapi.graph.module.io.GifImageIoOutput;

import graphcore.module.io.GifImageIoOutputDelegate;

public class GifImageIoOutputImpl extends ImageIoOutputImpl implements GifImageIoOutput
{
  private final GifImageIoOutputDelegate _delegee;

  public GifImageIoOutputImpl (final GifImageIoOutputDelegate delegee)
  {
    super(delegee);
    _delegee = delegee;
  }
}
