/*
 * Adapts a delegate to JPGIOHandler, taking format name and extension from it and passing the
 * quality setting to and from it unchanged.
 */
package com.intellij.openapi.graph.impl.io;

import com.intellij.openapi.graph.io.JPGIOHandler;

import z.w.j;

public class JPGIOHandlerImpl extends ImageOutputHandlerImpl implements JPGIOHandler {
  private final j _delegee;

  public JPGIOHandlerImpl(final j _delegate) {
    super(_delegate);
    this._delegee = _delegate;
  }


  @Override
  public String getFileFormatString() {
    return _delegee.g();
  }

  @Override
  public String getFileNameExtension() {
    return _delegee.z();
  }

  public void setQuality(float _quality) {
    _delegee.z(_quality);
  }

  public float getQuality() {
    return _delegee.z();
  }
}
