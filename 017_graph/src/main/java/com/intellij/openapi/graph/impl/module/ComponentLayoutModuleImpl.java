/*
 * Adapts a library ComponentLayout to ComponentLayoutModule by passing it to the LayoutModuleImpl
 * constructor and also storing a typed reference.
 */
package com.intellij.openapi.graph.impl.module;

import com.intellij.openapi.graph.module.ComponentLayoutModule;

import graphlib.module.ComponentLayout;

public class ComponentLayoutModuleImpl extends LayoutModuleImpl implements ComponentLayoutModule
{
  private final ComponentLayout _delegee;

  public ComponentLayoutModuleImpl(final ComponentLayout delegee)
  {
    super(delegee);
    this._delegee = delegee;
  }
}
