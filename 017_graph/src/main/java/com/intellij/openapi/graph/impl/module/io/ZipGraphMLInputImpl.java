/*
 * Presents a ZipGraphMLInputDelegate as a ZipGraphMLInput; with no methods of its own, it relies
 * on IOHandlerModuleImpl's forwarding to the same delegate object.
 */
package com.intellij.openapi.graph.impl.module.io;

import com.intellij.openapi.graph.module.io.ZipGraphMLInput;

import graphcore.module.io.ZipGraphMLInputDelegate;

public class ZipGraphMLInputImpl extends IOHandlerModuleImpl implements ZipGraphMLInput
{
  private final ZipGraphMLInputDelegate _delegee;

  public ZipGraphMLInputImpl (final ZipGraphMLInputDelegate delegee)
  {
    super(delegee);
    _delegee = delegee;
  }
}
