/*
 * Binds a cursors delegate to the Cursors interface, passing it to GraphBase and keeping a typed
 * reference, with no forwarding methods of its own.
 */
package com.intellij.openapi.graph.impl.util;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.util.Cursors;

import graphlib.util.CursorsDelegate;

public class CursorsImpl extends GraphBase
 implements Cursors
{
  private final CursorsDelegate _delegee;

  public CursorsImpl(
   final CursorsDelegate _delegee)
  {
    super(_delegee);
    this._delegee = _delegee;
  }


}
