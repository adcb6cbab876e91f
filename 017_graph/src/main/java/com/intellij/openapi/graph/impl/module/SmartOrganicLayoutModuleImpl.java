/*
 * Adapts a library SmartOrganicLayout to SmartOrganicLayoutModule by passing the same object to
 * the LayoutModuleImpl constructor and keeping a typed reference to it.
 */
package com.intellij.openapi.graph.impl.module;

import com.intellij.openapi.graph.module.SmartOrganicLayoutModule;

import graphlib.module.SmartOrganicLayout;

public class SmartOrganicLayoutModuleImpl extends LayoutModuleImpl
    implements SmartOrganicLayoutModule {
  private final SmartOrganicLayout _delegee;

  public SmartOrganicLayoutModuleImpl(final SmartOrganicLayout delegee) {
    super(delegee);
    this._delegee = delegee;
  }
}
