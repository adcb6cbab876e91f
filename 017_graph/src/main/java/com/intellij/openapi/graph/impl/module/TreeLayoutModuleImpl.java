/*
 * Adapts a library TreeLayout to TreeLayoutModule by passing it to the LayoutModuleImpl
 * constructor and keeping a typed reference.
 */
package com.intellij.openapi.graph.impl.module;

import com.intellij.openapi.graph.module.TreeLayoutModule;

import graphlib.module.TreeLayout;

public class TreeLayoutModuleImpl extends LayoutModuleImpl
    implements TreeLayoutModule {
  private final TreeLayout _delegee;

  public TreeLayoutModuleImpl(final TreeLayout delegee) {
    super(delegee);
    this._delegee = delegee;
  }
}
