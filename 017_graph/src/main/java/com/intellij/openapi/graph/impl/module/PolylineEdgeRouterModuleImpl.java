/*
 * Adapts a library PolylineEdgeRouter to PolylineEdgeRouterModule by passing the same object to
 * the LayoutModuleImpl constructor and holding a typed reference to it.
 */
package com.intellij.openapi.graph.impl.module;

import com.intellij.openapi.graph.module.PolylineEdgeRouterModule;

import graphlib.module.PolylineEdgeRouter;

public class PolylineEdgeRouterModuleImpl extends LayoutModuleImpl
    implements PolylineEdgeRouterModule {
  private final PolylineEdgeRouter _delegee;

  public PolylineEdgeRouterModuleImpl(final PolylineEdgeRouter delegee) {
    super(delegee);
    this._delegee = delegee;
  }
}
