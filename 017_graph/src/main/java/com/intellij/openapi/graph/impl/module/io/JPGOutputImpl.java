/*
 * Presents a JPGOutputDelegate as a JPGOutput; with no methods of its own, it inherits from
 * ImageOutputModuleImpl, which is built on that same delegate.
 */
package com.intellij.openapi.graph.impl.module.io;

import com.intellij.openapi.graph.module.io.JPGOutput;

import graphcore.module.io.JPGOutputDelegate;

public class JPGOutputImpl extends ImageOutputModuleImpl implements JPGOutput
{
  private final JPGOutputDelegate _delegee;

  public JPGOutputImpl (final JPGOutputDelegate delegee)
  {
    super(delegee);
    _delegee = delegee;
  }
}
