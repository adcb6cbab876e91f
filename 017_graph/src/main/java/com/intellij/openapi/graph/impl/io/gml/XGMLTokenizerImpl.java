/*
 * Runs XGML parsing through a delegate tokenizer. setCallback unwraps a public callback and stores
 * it in the delegate, and getCallback wraps it back. parse reads either a character Reader or a
 * SAX InputSource.
 */
package com.intellij.openapi.graph.impl.io.gml;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.io.gml.GMLTokenizer;
import com.intellij.openapi.graph.io.gml.XGMLTokenizer;

import java.io.IOException;
import java.io.Reader;

import org.xml.sax.InputSource;

import z.w.z.j;
import z.w.z.y;

public class XGMLTokenizerImpl extends GraphBase implements XGMLTokenizer
{
  private final y _delegee;

  public XGMLTokenizerImpl(final y delegee)
  {
    super(delegee);
    _delegee = delegee;
  }

  /**
   * Read or parse failures surface as IOException from the delegate.
   */
  public void parse(Reader _reader) throws IOException
  {
    _delegee.z(_reader);
  }

  public void parse(InputSource _inputSource) throws IOException
  {
    _delegee.z(_inputSource);
  }

  public GMLTokenizer.Callback getCallback()
  {
    return (GMLTokenizer.Callback) GraphBase.wrap(_delegee.z(), GMLTokenizer.Callback.class);
  }

  /**
   * The callback is unwrapped so that the delegate holds its own callback type.
   */
  public void setCallback(GMLTokenizer.Callback _callback)
  {
    _delegee.z((j) GraphBase.unwrap(_callback, j.class));
  }
}
