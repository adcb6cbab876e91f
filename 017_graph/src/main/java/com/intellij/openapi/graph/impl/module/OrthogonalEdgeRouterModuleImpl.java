/*
 * Adapts a library OrthogonalEdgeRouter to OrthogonalEdgeRouterModule by handing the same object
 * to the LayoutModuleImpl constructor and keeping a typed reference to it.
 */
package com.intellij.openapi.graph.impl.module;

import com.intellij.openapi.graph.module.OrthogonalEdgeRouterModule;

import graphlib.module.OrthogonalEdgeRouter;

public class OrthogonalEdgeRouterModuleImpl extends LayoutModuleImpl
    implements OrthogonalEdgeRouterModule {
  private final OrthogonalEdgeRouter _delegee;

  public OrthogonalEdgeRouterModuleImpl(final OrthogonalEdgeRouter delegee) {
    super(delegee);
    this._delegee = delegee;
  }
}
