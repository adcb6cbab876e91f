/*
 * Presents a YGFOutputDelegate as a YGFOutput; with no methods of its own, it relies on
 * IOHandlerModuleImpl's URL, mode and handler forwarding to that delegate.
 */
package com.intellij.openapi.graph.impl.module.io;

import com.intellij.openapi.graph.module.io.YGFOutput;

import graphcore.module.io.YGFOutputDelegate;

public class YGFOutputImpl extends IOHandlerModuleImpl implements YGFOutput
{
  private final YGFOutputDelegate _delegee;

  public YGFOutputImpl (final YGFOutputDelegate delegee)
  {
    super(delegee);
    _delegee = delegee;
  }
}
