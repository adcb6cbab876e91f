/*
 * Adapts a delegate to GIFIOHandler on top of ImageOutputHandlerImpl, overriding the format
 * string, file extension and default view creation to call this class's own typed delegate.
 */
package com.intellij.openapi.graph.impl.io;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.io.GIFIOHandler;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.graph.view.Graph2DView;

import z.F.lH;
import z.w.d;

public class GIFIOHandlerImpl extends ImageOutputHandlerImpl implements GIFIOHandler {
  private final d _delegee;

  public GIFIOHandlerImpl(final d _delegate) {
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
   * The Graph2D is unwrapped to the delegate's graph type, and the view the delegate returns is
   * wrapped back as a Graph2DView.
   */
  @Override
  public Graph2DView createDefaultGraph2DView(Graph2D _graph2D) {
    return (Graph2DView) GraphBase.wrap(_delegee.z((lH) GraphBase.unwrap(_graph2D, lH.class)), Graph2DView.class);
  }
}
