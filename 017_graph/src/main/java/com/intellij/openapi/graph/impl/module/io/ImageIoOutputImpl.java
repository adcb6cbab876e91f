/*
 * Presents an ImageIoOutputDelegate as an ImageIoOutput, and is the shared superclass of
 * BmpImageIoOutputImpl, GifImageIoOutputImpl, JpgImageIoOutputImpl and PngImageIoOutputImpl.
 */
package com.intellij.openapi.graph.impl.module.io;

import com.intellij.openapi.graph.module.io.ImageIoOutput;

import graphcore.module.io.ImageIoOutputDelegate;

public class ImageIoOutputImpl extends ImageOutputModuleImpl implements ImageIoOutput
{
  private final ImageIoOutputDelegate _delegee;

  public ImageIoOutputImpl (final ImageIoOutputDelegate delegee)
  {
    super(delegee);
    _delegee = delegee;
  }
}
