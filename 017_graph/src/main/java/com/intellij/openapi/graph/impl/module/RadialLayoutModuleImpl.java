/*
 * Adapts a library RadialLayout to RadialLayoutModule by passing it to the LayoutModuleImpl
 * constructor and keeping a typed reference.
 */
package com.intellij.openapi.graph.impl.module;

import com.intellij.openapi.graph.module.RadialLayoutModule;

import graphlib.module.RadialLayout;

public class RadialLayoutModuleImpl extends LayoutModuleImpl
    implements RadialLayoutModule {
  private final RadialLayout _delegee;

  public RadialLayoutModuleImpl(final RadialLayout delegee) {
    super(delegee);
    this._delegee = delegee;
  }
}
