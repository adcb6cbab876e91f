/*
 * Adapts a library EdgeGroupConstraint to EdgeGroupConstraintModule by passing the same object to
 * the LayoutModuleImpl constructor and holding a typed reference to it.
 */
package com.intellij.openapi.graph.impl.module;

import com.intellij.openapi.graph.module.EdgeGroupConstraintModule;

import graphlib.module.EdgeGroupConstraint;

public class EdgeGroupConstraintModuleImpl extends LayoutModuleImpl
    implements EdgeGroupConstraintModule {
  private final EdgeGroupConstraint _delegee;

  public EdgeGroupConstraintModuleImpl(final EdgeGroupConstraint delegee) {
    super(delegee);
    this._delegee = delegee;
  }
}
