/*
 * Adapts a library SeriesParallelLayout to SeriesParallelLayoutModule by handing the same object
 * to the LayoutModuleImpl constructor and keeping a typed reference to it.
 */
package com.intellij.openapi.graph.impl.module;

import com.intellij.openapi.graph.module.SeriesParallelLayoutModule;

import graphlib.module.SeriesParallelLayout;

public class SeriesParallelLayoutModuleImpl extends LayoutModuleImpl
    implements SeriesParallelLayoutModule {
  private final SeriesParallelLayout _delegee;

  public SeriesParallelLayoutModuleImpl(final SeriesParallelLayout delegee) {
    super(delegee);
    this._delegee = delegee;
  }
}
