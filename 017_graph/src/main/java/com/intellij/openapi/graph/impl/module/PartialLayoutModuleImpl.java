/*
 * Adapts a library PartialLayout to PartialLayoutModule by passing it to the LayoutModuleImpl
 * constructor and keeping a typed reference.
 */
package com.intellij.openapi.graph.impl.module;

import com.intellij.openapi.graph.module.PartialLayoutModule;

import graphlib.module.PartialLayout;

public class PartialLayoutModuleImpl extends LayoutModuleImpl
    implements PartialLayoutModule {
  private final PartialLayout _delegee;

  public PartialLayoutModuleImpl(final PartialLayout delegee) {
    super(delegee);
    this._delegee = delegee;
  }
}
