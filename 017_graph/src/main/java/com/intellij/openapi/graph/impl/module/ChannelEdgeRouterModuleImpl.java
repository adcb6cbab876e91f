/*
 * Adapts a library ChannelEdgeRouter to ChannelEdgeRouterModule by passing the same object to the
 * LayoutModuleImpl constructor and holding a typed reference to it.
 */
package com.intellij.openapi.graph.impl.module;

import com.intellij.openapi.graph.module.ChannelEdgeRouterModule;

import graphlib.module.ChannelEdgeRouter;

public class ChannelEdgeRouterModuleImpl extends LayoutModuleImpl
    implements ChannelEdgeRouterModule {
  private final ChannelEdgeRouter _delegee;

  public ChannelEdgeRouterModuleImpl(final ChannelEdgeRouter delegee) {
    super(delegee);
    this._delegee = delegee;
  }
}
