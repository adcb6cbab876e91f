/*
 * Adapts a library IncrementalHierarchicLayout to IncrementalHierarchicLayoutModule by handing the
 * same object to the LayoutModuleImpl constructor and keeping a typed reference to it.
 */
package com.intellij.openapi.graph.impl.module;

import com.intellij.openapi.graph.module.IncrementalHierarchicLayoutModule;

import graphlib.module.IncrementalHierarchicLayout;

public class IncrementalHierarchicLayoutModuleImpl extends LayoutModuleImpl
    implements IncrementalHierarchicLayoutModule {
  private final IncrementalHierarchicLayout _delegee;

  public IncrementalHierarchicLayoutModuleImpl(
      final IncrementalHierarchicLayout delegee) {
    super(delegee);
    this._delegee = delegee;
  }
}
