/*
 * Adapts a library GRIP object to GRIPModule: the constructor passes it to LayoutModuleImpl, and
 * both declared methods forward straight to it.
 */
package com.intellij.openapi.graph.impl.module;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.module.GRIPModule;
import com.intellij.openapi.graph.option.OptionHandler;

import graphlib.module.GRIP;

public class GRIPModuleImpl extends LayoutModuleImpl implements GRIPModule
{
  private final GRIP _delegee;

  public GRIPModuleImpl(final GRIP delegee)
  {
    super(delegee);
    this._delegee = delegee;
  }

  /**
   * Fetches the delegee's option handler and returns it through GraphBase.wrap, cast to
   * OptionHandler.
   */
  public OptionHandler createOptionHandler()
  {
    return (OptionHandler) GraphBase.wrap(this._delegee.getOptionHandler(), OptionHandler.class);
  }

  public void mainrun()
  {
    this._delegee.mainrun();
  }

}
