/*
 * Adapts a library ModuleEventData to the ModuleEvent type. The getters read from the data on each
 * call, so they see whatever it holds then; only the module is wrapped, as YModule.
 */
package com.intellij.openapi.graph.impl.module;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.module.ModuleEvent;
import com.intellij.openapi.graph.module.YModule;

import graphlib.module.ModuleEventData;

public class ModuleEventImpl extends ModuleEvent
{
  private final ModuleEventData _delegee;

  public ModuleEventImpl(final ModuleEventData delegee)
  {
    // Java requires the superclass call first, so the event source is read from the data before
    // the field is set; a null data object fails here.
    super(delegee.getSource());
    this._delegee = delegee;
  }

  public YModule getModule()
  {
    // The library module is passed through GraphBase.wrap and cast to YModule.
    return (YModule) GraphBase.wrap(this._delegee.getModule(), YModule.class);
  }

  public short getEventType()
  {
    return this._delegee.getEventType();
  }

  public Throwable getThrowable()
  {
    return this._delegee.getThrowable();
  }
}
