/*
 * Adapts a delegate cursor to YLineSegmentCursor: movement, validity and size calls each forward
 * to the delegate, and current elements are wrapped through GraphBase.
 */
package com.intellij.openapi.graph.impl.geom;

import com.intellij.openapi.graph.geom.LineSegment;
import com.intellij.openapi.graph.geom.YLineSegmentCursor;
import com.intellij.openapi.graph.impl.GraphBase;

import z.z.D;

public class YLineSegmentCursorImpl extends GraphBase implements YLineSegmentCursor {
  private final D _delegee;

  public YLineSegmentCursorImpl(final D _delegate) {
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

  /**
   * The delegate's current element is wrapped with Object.class, so callers get a plain Object;
   * lineSegment wraps with LineSegment.class and casts instead.
   */
  public Object current() {
    return GraphBase.wrap((Object) _delegee.z(), Object.class);
  }

  public int size() {
    return _delegee.z();
  }

  public LineSegment lineSegment() {
    return (LineSegment) GraphBase.wrap(_delegee.z(), LineSegment.class);
  }
}
