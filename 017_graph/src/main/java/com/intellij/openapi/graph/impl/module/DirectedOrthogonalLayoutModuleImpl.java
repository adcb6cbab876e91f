/*
 * Adapts a library DirectedOrthogonalLayout to DirectedOrthogonalLayoutModule by handing the same
 * object to the LayoutModuleImpl constructor and keeping a typed reference to it.
 */
package com.intellij.openapi.graph.impl.module;

import com.intellij.openapi.graph.module.DirectedOrthogonalLayoutModule;

import graphlib.module.DirectedOrthogonalLayout;

public class DirectedOrthogonalLayoutModuleImpl extends LayoutModuleImpl
    implements DirectedOrthogonalLayoutModule {
  private final DirectedOrthogonalLayout _delegee;

  public DirectedOrthogonalLayoutModuleImpl(
      final DirectedOrthogonalLayout delegee) {
    super(delegee);
    this._delegee = delegee;
  }
}
