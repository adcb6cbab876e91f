/*
 * Wraps an AbstractGuiFactoryDelegate as an AbstractGuiFactory and forwards button and help-action
 * creation to it with the identifier unchanged.
 */
package com.intellij.openapi.graph.impl.option;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.option.AbstractGuiFactory;

import graphcore.option.AbstractGuiFactoryDelegate;

public abstract class AbstractGuiFactoryImpl extends GraphBase implements AbstractGuiFactory
{
  private final AbstractGuiFactoryDelegate _delegee;

  public AbstractGuiFactoryImpl (final AbstractGuiFactoryDelegate delegee)
  {
    super(delegee);
    _delegee = delegee;
  }


  // interface AbstractGuiFactory

  public javax.swing.JButton createButton(java.lang.String resId)
  {
    // Swing objects come back from the delegate directly, with no GraphBase.wrap conversion as
    // used for graph types elsewhere in this package.
    return _delegee.createButton(resId);
  }

  public javax.swing.Action createHelpAction(java.lang.String helpId)
  {
    return _delegee.createHelpAction(helpId);
  }
}
