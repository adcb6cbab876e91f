/*
 * Adapts a library Labeling object to LabelingModule; unlike the layout adapters, its superclass
 * is YModuleImpl.
 */
package com.intellij.openapi.graph.impl.module;

import com.intellij.openapi.graph.module.LabelingModule;

import graphlib.module.Labeling;

public class LabelingModuleImpl extends YModuleImpl implements LabelingModule
{
  private final Labeling _delegee;

  public LabelingModuleImpl(final Labeling delegee)
  {
    super(delegee);
    this._delegee = delegee;
  }
}
