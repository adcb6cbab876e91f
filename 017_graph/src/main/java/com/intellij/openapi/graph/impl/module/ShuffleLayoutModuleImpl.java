/*
 * Adapts a library ShuffleLayout to ShuffleLayoutModule; the constructor passes the object to
 * LayoutModuleImpl, and createOptionHandler reads from it.
 */
package com.intellij.openapi.graph.impl.module;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.module.ShuffleLayoutModule;
import com.intellij.openapi.graph.option.OptionHandler;

import graphlib.module.ShuffleLayout;

public class ShuffleLayoutModuleImpl extends LayoutModuleImpl
    implements ShuffleLayoutModule {
  private final ShuffleLayout _delegee;

  public ShuffleLayoutModuleImpl(final ShuffleLayout delegee) {
    super(delegee);
    this._delegee = delegee;
  }

  /**
   * Fetches the delegee's option handler and returns it through GraphBase.wrap, cast to
   * OptionHandler.
   */
  public OptionHandler createOptionHandler() {
    return (OptionHandler) GraphBase.wrap(this._delegee.getOptionHandler(), OptionHandler.class);
  }
}
