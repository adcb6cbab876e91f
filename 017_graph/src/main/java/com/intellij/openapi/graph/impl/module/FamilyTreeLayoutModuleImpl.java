/*
 * Adapts a library FamilyTreeLayout to FamilyTreeLayoutModule by passing it to the
 * LayoutModuleImpl constructor and also storing a typed reference.
 */
package com.intellij.openapi.graph.impl.module;

import com.intellij.openapi.graph.module.FamilyTreeLayoutModule;

import graphlib.module.FamilyTreeLayout;

public class FamilyTreeLayoutModuleImpl extends LayoutModuleImpl
    implements FamilyTreeLayoutModule {
  private final FamilyTreeLayout _delegee;

  public FamilyTreeLayoutModuleImpl(final FamilyTreeLayout delegee) {
    super(delegee);
    this._delegee = delegee;
  }
}
