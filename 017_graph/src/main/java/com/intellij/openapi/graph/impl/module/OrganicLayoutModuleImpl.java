/*
 * Adapts a library OrganicLayout to OrganicLayoutModule by passing it to the LayoutModuleImpl
 * constructor and keeping a typed reference.
 */
package com.intellij.openapi.graph.impl.module;

import com.intellij.openapi.graph.module.OrganicLayoutModule;

import graphlib.module.OrganicLayout;

public class OrganicLayoutModuleImpl extends LayoutModuleImpl
    implements OrganicLayoutModule {
  private final OrganicLayout _delegee;

  public OrganicLayoutModuleImpl(final OrganicLayout delegee) {
    super(delegee);
    this._delegee = delegee;
  }
}
