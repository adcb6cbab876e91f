/*
 * Wraps a delegate as an IntersectionAlgorithm and nests a handler adapter whose one method
 * forwards a pair of objects to its own separate delegate.
 */
package com.intellij.openapi.graph.impl.geom;

import com.intellij.openapi.graph.geom.IntersectionAlgorithm;
import com.intellij.openapi.graph.impl.GraphBase;

import z.z.E;
import z.z.y;

public class IntersectionAlgorithmImpl extends GraphBase implements IntersectionAlgorithm {
  private final y _delegee;

  public IntersectionAlgorithmImpl(final y _delegate) {
    super(_delegate);
    this._delegee = _delegate;
  }

  public static class IntersectionHandlerImpl extends GraphBase implements IntersectionHandler {
    private final E _delegee;

    public IntersectionHandlerImpl(final E _delegate) {
      super(_delegate);
      this._delegee = _delegate;
    }

    /**
     * Both arguments pass through GraphBase.unwrap with Object.class as the target type before
     * reaching the delegate; nothing is returned.
     */
    public void checkIntersection(Object _object, Object _other) {
      _delegee.z(GraphBase.unwrap(_object, Object.class), GraphBase.unwrap(_other, Object.class));
    }
  }
}
