/*
 * Adapter that presents a JpgImageIoOutputDelegate as a JpgImageIoOutput; it adds no methods, so
 * behaviour comes from ImageIoOutputImpl and its superclasses, which share the delegate.
 */
package com.intellij.openapi.graph.impl.module.io;

import com.intellij.openapi.graph.module.io.JpgImageIoOutput;

import graphcore.module.io.JpgImageIoOutputDelegate;

public class JpgImageIoOutputImpl extends ImageIoOutputImpl implements JpgImageIoOutput
{
  private final JpgImageIoOutputDelegate _delegee;

  public JpgImageIoOutputImpl (final JpgImageIoOutputDelegate delegee)
  {
    super(delegee);
    _delegee = delegee;
  }
}
