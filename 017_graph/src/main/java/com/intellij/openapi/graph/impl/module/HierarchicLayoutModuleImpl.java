/*
 * Adapts a library HierarchicLayout to HierarchicLayoutModule by passing it to the
 * LayoutModuleImpl constructor and also storing a typed reference.
 */
package com.intellij.openapi.graph.impl.module;

import com.intellij.openapi.graph.module.HierarchicLayoutModule;

import graphlib.module.HierarchicLayout;

public class HierarchicLayoutModuleImpl extends LayoutModuleImpl
    implements HierarchicLayoutModule {
  private final HierarchicLayout _delegee;

  public HierarchicLayoutModuleImpl(final HierarchicLayout delegee) {
    super(delegee);
    this._delegee = delegee;
  }
}
