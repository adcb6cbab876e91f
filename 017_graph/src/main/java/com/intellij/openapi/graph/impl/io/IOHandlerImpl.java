/*
 * Base adapter for graph IO handlers: every method forwards to one stored delegate, unwrapping
 * Graph2D and DataProvider arguments through GraphBase first. Reads come in stream, string and URL
 * forms, writes in stream and string forms, and writeSubset also passes a DataProvider. Three
 * capability queries report what the delegate supports. Subclasses pass their own delegate to this
 * constructor and override methods to route through it.
 */
package com.intellij.openapi.graph.impl.io;

import com.intellij.openapi.graph.base.DataProvider;
import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.io.IOHandler;
import com.intellij.openapi.graph.view.Graph2D;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import z.F.lH;
import z.T.o;
import z.w.R;

public abstract class IOHandlerImpl extends GraphBase implements IOHandler {
  private final R _delegee;

  public IOHandlerImpl(final R _delegate) {
    super(_delegate);
    this._delegee = _delegate;
  }


  public void write(Graph2D _graph2D, OutputStream _outputStream) throws IOException {
    _delegee.z((lH) GraphBase.unwrap(_graph2D, lH.class), _outputStream);
  }

  /**
   * Like write, but the DataProvider is also unwrapped and handed to the delegate with the graph
   * and stream.
   */
  public void writeSubset(Graph2D _graph2D, DataProvider _dataProvider, OutputStream _outputStream) throws IOException {
    _delegee.z((lH) GraphBase.unwrap(_graph2D, lH.class), (o) GraphBase.unwrap(_dataProvider, o.class), _outputStream);
  }

  public void read(Graph2D _graph2D, InputStream _inputStream) throws IOException {
    _delegee.z((lH) GraphBase.unwrap(_graph2D, lH.class), _inputStream);
  }

  public String getFileFormatString() {
    return _delegee.g();
  }

  public String getFileNameExtension() {
    return _delegee.z();
  }

  public void write(Graph2D _graph2D, String _string) throws IOException {
    _delegee.z((lH) GraphBase.unwrap(_graph2D, lH.class), _string);
  }

  public void writeSubset(Graph2D _graph2D, DataProvider _dataProvider, String _string) throws IOException {
    _delegee.z((lH) GraphBase.unwrap(_graph2D, lH.class), (o) GraphBase.unwrap(_dataProvider, o.class), _string);
  }

  public void read(Graph2D _graph2D, String _string) throws IOException {
    _delegee.g((lH) GraphBase.unwrap(_graph2D, lH.class), _string);
  }

  /**
   * The URL form exists only for reading; there is no matching URL write.
   */
  public void read(Graph2D _graph2D, URL _uRL) throws IOException {
    _delegee.z((lH) GraphBase.unwrap(_graph2D, lH.class), _uRL);
  }

  public boolean canRead() {
    return _delegee.z();
  }

  public boolean canWrite() {
    return _delegee.g();
  }

  public boolean canWriteSubset() {
    return _delegee.l();
  }
}
