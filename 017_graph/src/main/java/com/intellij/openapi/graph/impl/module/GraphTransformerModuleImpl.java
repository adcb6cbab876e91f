/*
 * Adapts a library GraphTransformer to GraphTransformerModule: the constructor passes the object
 * to LayoutModuleImpl, and the two declared methods forward to it.
 */
package com.intellij.openapi.graph.impl.module;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.module.GraphTransformerModule;
import com.intellij.openapi.graph.option.OptionHandler;

import graphlib.module.GraphTransformer;

public class GraphTransformerModuleImpl extends LayoutModuleImpl
    implements GraphTransformerModule
{
  private final GraphTransformer _delegee;

  public GraphTransformerModuleImpl(final GraphTransformer delegee)
  {
    super(delegee);
    this._delegee = delegee;
  }

  /**
   * Fetches the delegee's option handler and passes it through GraphBase.wrap; the result is cast
   * to OptionHandler, so wrap must yield that type.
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
