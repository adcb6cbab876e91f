/*
 * Adapts a delegate to XGMLIOHandler by extending GMLIOHandlerImpl and overriding naming, stream
 * write and both read forms to call this class's own typed delegate.
 */
package com.intellij.openapi.graph.impl.io;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.io.XGMLIOHandler;
import com.intellij.openapi.graph.view.Graph2D;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import z.F.lH;
import z.w.i;

public class XGMLIOHandlerImpl extends GMLIOHandlerImpl implements XGMLIOHandler {
  private final i _delegee;

  public XGMLIOHandlerImpl(final i _delegate) {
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
   * Dispatched through the field typed i rather than GMLIOHandlerImpl's field; the same object was
   * passed to both constructors, so only the static type differs. The Graph2D is unwrapped first.
   */
  @Override
  public void write(Graph2D _graph2D, OutputStream _outputStream) throws IOException {
    _delegee.z((lH) GraphBase.unwrap(_graph2D, lH.class), _outputStream);
  }

  @Override
  public void read(Graph2D _graph2D, InputStream _inputStream) throws IOException {
    _delegee.z((lH) GraphBase.unwrap(_graph2D, lH.class), _inputStream);
  }

  @Override
  public void read(Graph2D _graph2D, String _string) throws IOException {
    _delegee.g((lH) GraphBase.unwrap(_graph2D, lH.class), _string);
  }
}
