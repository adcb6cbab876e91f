/*
 * Adapts a delegate to PlaneObject; the bounding box is fetched from the delegate and wrapped as a
 * YRectangle through GraphBase before it is returned.
 */
package com.intellij.openapi.graph.impl.geom;

import com.intellij.openapi.graph.geom.PlaneObject;
import com.intellij.openapi.graph.geom.YRectangle;
import com.intellij.openapi.graph.impl.GraphBase;

import z.z.f;

public class PlaneObjectImpl extends GraphBase implements PlaneObject {
  private final f _delegee;

  public PlaneObjectImpl(final f _delegate) {
    super(_delegate);
    this._delegee = _delegate;
  }


  public YRectangle getBoundingBox() {
    return (YRectangle) GraphBase.wrap(_delegee.z(), YRectangle.class);
  }
}
