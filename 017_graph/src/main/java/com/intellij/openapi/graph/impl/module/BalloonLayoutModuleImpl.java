/*
 * Adapts a library BalloonLayout to BalloonLayoutModule by giving it to the LayoutModuleImpl
 * constructor and keeping a typed reference.
 */
package com.intellij.openapi.graph.impl.module;

import com.intellij.openapi.graph.module.BalloonLayoutModule;

import graphlib.module.BalloonLayout;

public class BalloonLayoutModuleImpl extends LayoutModuleImpl implements BalloonLayoutModule
{
  private final BalloonLayout _delegee;

  public BalloonLayoutModuleImpl(final BalloonLayout delegee)
  {
    super(delegee);
    this._delegee = delegee;
  }
}
