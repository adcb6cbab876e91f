/*
 * Adapts a library RandomLayout to RandomLayoutModule. The constructor passes the object to
 * LayoutModuleImpl, and init, dispose and mainrun each forward directly to it with no added logic.
 */
package com.intellij.openapi.graph.impl.module;

import com.intellij.openapi.graph.module.RandomLayoutModule;

import graphlib.module.RandomLayout;

public class RandomLayoutModuleImpl extends LayoutModuleImpl implements RandomLayoutModule
{
  private final RandomLayout _delegee;

  public RandomLayoutModuleImpl(final RandomLayout delegee)
  {
    super(delegee);
    this._delegee = delegee;
  }

  public void init()
  {
    this._delegee.init();
  }

  public void dispose()
  {
    this._delegee.dispose();
  }

  public void mainrun()
  {
    this._delegee.mainrun();
  }
}
