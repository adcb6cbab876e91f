/*
 * Adapts a library PortConstraint to PortConstraintModule by passing it to the LayoutModuleImpl
 * constructor and also storing a typed reference.
 */
package com.intellij.openapi.graph.impl.module;

import com.intellij.openapi.graph.module.PortConstraintModule;

import graphlib.module.PortConstraint;

public class PortConstraintModuleImpl extends LayoutModuleImpl
    implements PortConstraintModule {
  private final PortConstraint _delegee;

  public PortConstraintModuleImpl(final PortConstraint delegee) {
    super(delegee);
    this._delegee = delegee;
  }
}
