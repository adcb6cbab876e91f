/*
 * Abstract layer between IOHandlerModuleImpl and the image outputs GIFOutputImpl, JPGOutputImpl
 * and ImageIoOutputImpl; it passes the delegate up the constructor chain and keeps a typed
 * reference.
 */
package com.intellij.openapi.graph.impl.module.io;

import com.intellij.openapi.graph.module.io.ImageOutputModule;

import graphcore.module.io.ImageOutputModuleDelegate;

public abstract class ImageOutputModuleImpl extends IOHandlerModuleImpl implements ImageOutputModule
{
  private final ImageOutputModuleDelegate _delegee;

  public ImageOutputModuleImpl (final ImageOutputModuleDelegate delegee)
  {
    super(delegee);
    _delegee = delegee;
  }
}
