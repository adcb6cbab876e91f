/*
 * Presents an XGMLOutputDelegate as an XGMLOutput; with no methods of its own, it relies on
 * IOHandlerModuleImpl's URL, mode and handler forwarding to that delegate.
 */
package com.intellij.openapi.graph.impl.module.io;

import com.intellij.openapi.graph.module.io.XGMLOutput;

import graphcore.module.io.XGMLOutputDelegate;

public class XGMLOutputImpl extends IOHandlerModuleImpl implements XGMLOutput
{
  private final XGMLOutputDelegate _delegee;

  public XGMLOutputImpl (final XGMLOutputDelegate delegee)
  {
    super(delegee);
    _delegee = delegee;
  }
}
