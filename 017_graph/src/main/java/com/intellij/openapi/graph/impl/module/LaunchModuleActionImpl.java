/*
 * Adapts a library ModuleLaunchAction to LaunchModuleAction. The object is passed to GraphBase and
 * stored, and both methods act on that same object.
 */
package com.intellij.openapi.graph.impl.module;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.module.LaunchModuleAction;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import graphlib.module.ModuleLaunchAction;

public class LaunchModuleActionImpl extends GraphBase implements LaunchModuleAction
{
  private final ModuleLaunchAction _delegee;

  public LaunchModuleActionImpl(final ModuleLaunchAction delegee)
  {
    super(delegee);
    this._delegee = delegee;
  }

  /**
   * Returns the delegee itself as the Swing action, so this adapter and its caller share one
   * action object.
   */
  public AbstractAction getAbstractAction()
  {
    return this._delegee;
  }

  /**
   * Forwards the event unchanged to the library action.
   */
  public void actionPerformed(final ActionEvent _actionEvent)
  {
    this._delegee.actionPerformed(_actionEvent);
  }
}
