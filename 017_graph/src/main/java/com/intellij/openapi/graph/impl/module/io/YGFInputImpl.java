/*
 * Presents a YGFInputDelegate as a YGFInput; with no methods of its own, it relies on
 * IOHandlerModuleImpl's forwarding to the same delegate.
 */
package com.intellij.openapi.graph.impl.module.io;

import com.intellij.openapi.graph.module.io.YGFInput;

import graphcore.module.io.YGFInputDelegate;

public class YGFInputImpl extends IOHandlerModuleImpl implements YGFInput
{
  private final YGFInputDelegate _delegee;

  public YGFInputImpl (final YGFInputDelegate delegee)
  {
    super(delegee);
    _delegee = delegee;
  }
}
