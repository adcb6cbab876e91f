/*
 * Presents an XGMLInputDelegate as an XGMLInput; with no methods of its own, it relies on
 * IOHandlerModuleImpl's forwarding to the same delegate object.
 */
package com.intellij.openapi.graph.impl.module.io;

import com.intellij.openapi.graph.module.io.XGMLInput;

import graphcore.module.io.XGMLInputDelegate;

public class XGMLInputImpl extends IOHandlerModuleImpl implements XGMLInput
{
  private final XGMLInputDelegate _delegee;

  public XGMLInputImpl (final XGMLInputDelegate delegee)
  {
    super(delegee);
    _delegee = delegee;
  }
}
