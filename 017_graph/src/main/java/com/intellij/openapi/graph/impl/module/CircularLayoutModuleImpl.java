/*
 * Adapts a library CircularLayout to CircularLayoutModule by passing it to the LayoutModuleImpl
 * constructor and also storing a typed reference.
 */
package com.intellij.openapi.graph.impl.module;

import com.intellij.openapi.graph.module.CircularLayoutModule;

import graphlib.module.CircularLayout;

public class CircularLayoutModuleImpl extends LayoutModuleImpl
    implements CircularLayoutModule {
  private final CircularLayout _delegee;

  public CircularLayoutModuleImpl(final CircularLayout delegee) {
    super(delegee);
    this._delegee = delegee;
  }
}
