/*
 * Adapts a library BusRouter to BusRouterModule by passing it to the LayoutModuleImpl constructor
 * and keeping a typed reference.
 */
package com.intellij.openapi.graph.impl.module;

import com.intellij.openapi.graph.module.BusRouterModule;

import graphlib.module.BusRouter;

public class BusRouterModuleImpl extends LayoutModuleImpl implements BusRouterModule
{
  private final BusRouter _delegee;

  public BusRouterModuleImpl(final BusRouter delegee)
  {
    super(delegee);
    this._delegee = delegee;
  }
}
