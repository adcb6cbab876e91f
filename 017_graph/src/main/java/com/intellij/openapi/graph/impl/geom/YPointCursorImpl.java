/*
 * Adapts a delegate cursor to YPointCursor, forwarding movement, validity and size to it and
 * wrapping the current element through GraphBase.
 */
package com.intellij.openapi.graph.impl.geom;

import com.intellij.openapi.graph.geom.YPoint;
import com.intellij.openapi.graph.geom.YPointCursor;
import com.intellij.openapi.graph.impl.GraphBase;

import z.z.C;

public class YPointCursorImpl extends GraphBase implements YPointCursor {
  private final C _delegee;

  public YPointCursorImpl(final C _delegate) {
    super(_delegate);
    this._delegee = _delegate;
  }


  public boolean ok() {
    return _delegee.z();
  }

  public void next() {
    _delegee.W();
  }

  public void prev() {
    _delegee.w();
  }

  public void toFirst() {
    _delegee.l();
  }

  public void toLast() {
    _delegee.T();
  }

  public Object current() {
    return GraphBase.wrap((Object) _delegee.z(), Object.class);
  }

  public int size() {
    return _delegee.z();
  }

  /**
   * Typed variant of current: the delegate's element is wrapped with YPoint.class and cast, rather
   * than returned as Object.
   */
  public YPoint point() {
    return (YPoint) GraphBase.wrap(_delegee.z(), YPoint.class);
  }
}
