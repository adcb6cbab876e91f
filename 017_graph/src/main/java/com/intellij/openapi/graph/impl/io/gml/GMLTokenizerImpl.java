/*
 * Adapts a raw GML tokenizer and three raw callback kinds to the public GMLTokenizer API. parse
 * hands the Reader to the delegate. The callback given to setCallback is unwrapped and kept on the
 * delegate rather than in this object, so getCallback wraps whatever raw callback the delegate
 * holds at that moment. Each nested class wraps one raw callback and forwards beginScope, endScope
 * and both attribute overloads without conversion.
 */
package com.intellij.openapi.graph.impl.io.gml;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.io.gml.GMLTokenizer;

import java.io.IOException;
import java.io.Reader;

import rawgraph.io.gml.RawDebugCallback;
import rawgraph.io.gml.RawEncoderCallback;
import rawgraph.io.gml.RawCallback;
import rawgraph.io.gml.RawGMLTokenizer;

public class GMLTokenizerImpl extends GraphBase implements GMLTokenizer
{
  private final RawGMLTokenizer _delegee;

  public GMLTokenizerImpl(final RawGMLTokenizer delegee)
  {
    super(delegee);
    this._delegee = delegee;
  }


  public void parse(Reader reader) throws IOException
  {
    // Any IOException from the delegate while reading propagates unchanged to the caller.
    _delegee.parse(reader);
  }

  public GMLTokenizer.Callback getCallback()
  {
    return (GMLTokenizer.Callback) GraphBase.wrap(_delegee.getCallback(), GMLTokenizer.Callback.class);
  }

  public void setCallback(GMLTokenizer.Callback callback)
  {
    // The unwrapped value is cast to RawCallback, so a callback that does not unwrap to that raw
    // type fails here with ClassCastException.
    _delegee.setCallback((RawCallback) GraphBase.unwrap(callback, RawCallback.class));
  }
  /**
   * Adapter for a RawEncoderCallback; the delegate is passed to the superclass and also kept typed
   * here for forwarding.
   */
  public static class EncoderCallbackImpl extends GraphBase implements GMLTokenizer.EncoderCallback
  {
    private final RawEncoderCallback _delegee;

    public EncoderCallbackImpl(final RawEncoderCallback delegee)
    {
      super(delegee);
      this._delegee = delegee;
    }


    public void beginScope(String name)
    {
      _delegee.beginScope(name);
    }

    public void endScope(String name)
    {
      _delegee.endScope(name);
    }

    public void attribute(String key, String value)
    {
      _delegee.attribute(key, value);
    }

    public void attribute(String key, Number number)
    {
      _delegee.attribute(key, number);
    }
  }
  /**
   * Has the same forwarding shape as EncoderCallbackImpl, but over a RawDebugCallback.
   */
  public static class DebugCallbackImpl extends GraphBase implements GMLTokenizer.DebugCallback
  {
    private final RawDebugCallback _delegee;

    public DebugCallbackImpl(final RawDebugCallback delegee)
    {
      super(delegee);
      this._delegee = delegee;
    }


    public void beginScope(String name)
    {
      _delegee.beginScope(name);
    }

    public void endScope(String name)
    {
      _delegee.endScope(name);
    }

    public void attribute(String key, String value)
    {
      _delegee.attribute(key, value);
    }

    public void attribute(String key, Number number)
    {
      _delegee.attribute(key, number);
    }
  }
  /**
   * Wraps a RawCallback, the raw type that setCallback stores on the tokenizer.
   */
  public static class CallbackImpl extends GraphBase implements GMLTokenizer.Callback
  {
    private final RawCallback _delegee;

    public CallbackImpl(final RawCallback delegee)
    {
      super(delegee);
      this._delegee = delegee;
    }


    public void beginScope(String name)
    {
      _delegee.beginScope(name);
    }

    public void endScope(String name)
    {
      _delegee.endScope(name);
    }

    public void attribute(String key, String value)
    {
      _delegee.attribute(key, value);
    }

    public void attribute(String key, Number number)
    {
      _delegee.attribute(key, number);
    }
  }
}
