/*
 * Adapts a library CompactOrthogonalLayout to CompactOrthogonalLayoutModule by handing the same
 * object to the LayoutModuleImpl constructor and keeping a typed reference to it.
 */
package com.intellij.openapi.graph.impl.module;

import com.intellij.openapi.graph.module.CompactOrthogonalLayoutModule;

import graphlib.module.CompactOrthogonalLayout;

public class CompactOrthogonalLayoutModuleImpl extends LayoutModuleImpl
    implements CompactOrthogonalLayoutModule {
  private final CompactOrthogonalLayout _delegee;

  public CompactOrthogonalLayoutModuleImpl(
      final CompactOrthogonalLayout delegee) {
    super(delegee);
    this._delegee = delegee;
  }
}
