/*
 * Presents a ZipGraphMLOutputDelegate as a ZipGraphMLOutput; with no methods of its own, it relies
 * on IOHandlerModuleImpl's URL, mode and handler forwarding to that same delegate object.
 */
package com.intellij.openapi.graph.impl.module.io;

import com.intellij.openapi.graph.module.io.ZipGraphMLOutput;

import graphcore.module.io.ZipGraphMLOutputDelegate;

public class ZipGraphMLOutputImpl extends IOHandlerModuleImpl implements ZipGraphMLOutput
{
  private final ZipGraphMLOutputDelegate _delegee;

  public ZipGraphMLOutputImpl (final ZipGraphMLOutputDelegate delegee)
  {
    super(delegee);
    _delegee = delegee;
  }
}
