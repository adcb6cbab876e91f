/*
 * Adapts a delegate to ZipGraphMLIOHandler on top of GraphMLIOHandlerImpl, overriding naming and
 * stream read and write to call its own typed delegate.
 */
package com.intellij.openapi.graph.impl.io;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.io.ZipGraphMLIOHandler;
import com.intellij.openapi.graph.view.Graph2D;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import z.F.lH;
import z.w.O;

public class ZipGraphMLIOHandlerImpl extends GraphMLIOHandlerImpl implements ZipGraphMLIOHandler {
  private final O _delegee;

  public ZipGraphMLIOHandlerImpl(final O _delegate) {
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

  /**
   * Only the InputStream and OutputStream forms are overridden here, each unwrapping the Graph2D
   * to lH first; the other read and write overloads are inherited.
   */
  @Override
  public void read(Graph2D _graph2D, InputStream _inputStream) throws IOException {
    _delegee.z((lH) GraphBase.unwrap(_graph2D, lH.class), _inputStream);
  }

  @Override
  public void write(Graph2D _graph2D, OutputStream _outputStream) throws IOException {
    _delegee.z((lH) GraphBase.unwrap(_graph2D, lH.class), _outputStream);
  }
}
