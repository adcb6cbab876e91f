/*
 * Wraps a delegate exception as BadVersionException; the delegate is itself an IOException, so
 * getIOException returns it directly without wrapping.
 */
package com.intellij.openapi.graph.impl.io;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.io.BadVersionException;

import java.io.IOException;

import z.w.k;

public class BadVersionExceptionImpl extends GraphBase implements BadVersionException {
  private final k _delegee;

  public BadVersionExceptionImpl(final k _delegate) {
    super(_delegate);
    this._delegee = _delegate;
  }


  public IOException getIOException() {
    return _delegee;
  }
}
