/*
 * Adapts a library OrthogonalLayout to OrthogonalLayoutModule by passing it to the
 * LayoutModuleImpl constructor and also storing a typed reference.
 */
package com.intellij.openapi.graph.impl.module;

import com.intellij.openapi.graph.module.OrthogonalLayoutModule;

import graphlib.module.OrthogonalLayout;

public class OrthogonalLayoutModuleImpl extends LayoutModuleImpl
    implements OrthogonalLayoutModule {
  private final OrthogonalLayout _delegee;

  public OrthogonalLayoutModuleImpl(final OrthogonalLayout delegee) {
    super(delegee);
    this._delegee = delegee;
  }
}
