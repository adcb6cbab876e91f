/*
 * Adapts a library OrganicEdgeRouter to OrganicEdgeRouterModule by passing the same object to the
 * LayoutModuleImpl constructor and keeping a typed reference to it.
 */
package com.intellij.openapi.graph.impl.module;

import com.intellij.openapi.graph.module.OrganicEdgeRouterModule;

import graphlib.module.OrganicEdgeRouter;

public class OrganicEdgeRouterModuleImpl extends LayoutModuleImpl
    implements OrganicEdgeRouterModule {
  private final OrganicEdgeRouter _delegee;

  public OrganicEdgeRouterModuleImpl(final OrganicEdgeRouter delegee) {
    super(delegee);
    this._delegee = delegee;
  }
}
