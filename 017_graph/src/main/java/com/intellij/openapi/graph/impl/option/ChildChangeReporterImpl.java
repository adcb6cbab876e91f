/*
 * Exposes a ChildChangeReporterDelegate as a ChildChangeReporter for listening to changes on child
 * items. Each add and remove call, for property change and vetoable listeners, with or without a
 * property name, is forwarded with unchanged arguments. The wrapper keeps no listener list of its
 * own, so every registration lives only on the delegate.
 */
package com.intellij.openapi.graph.impl.option;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.option.ChildChangeReporter;

import graphcore.option.ChildChangeReporterDelegate;

public class ChildChangeReporterImpl extends GraphBase implements ChildChangeReporter
{
  private final ChildChangeReporterDelegate _delegee;

  public ChildChangeReporterImpl (final ChildChangeReporterDelegate delegee)
  {
    super(delegee);
    _delegee = delegee;
  }


  // interface ChildChangeReporter

  public void addChildPropertyChangeListener(java.beans.PropertyChangeListener listener)
  {
    // The listener reaches the delegate as given, with no GraphBase conversion.
    _delegee.addChildPropertyChangeListener(listener);
  }

  public void removeChildPropertyChangeListener(java.beans.PropertyChangeListener listener)
  {
    _delegee.removeChildPropertyChangeListener(listener);
  }

  /**
   * Named variant: the property name is passed along with the listener, so any per-name filtering
   * happens in the delegate.
   */
  public void addChildPropertyChangeListener(java.lang.String propertyName, java.beans.PropertyChangeListener listener)
  {
    _delegee.addChildPropertyChangeListener(propertyName,listener);
  }

  public void removeChildPropertyChangeListener(java.lang.String propertyName, java.beans.PropertyChangeListener listener)
  {
    _delegee.removeChildPropertyChangeListener(propertyName,listener);
  }

  /**
   * Vetoable child listeners are registered on the delegate the same way as property change
   * listeners.
   */
  public void addChildVetoableChangeListener(java.beans.VetoableChangeListener listener)
  {
    _delegee.addChildVetoableChangeListener(listener);
  }

  public void removeChildVetoableChangeListener(java.beans.VetoableChangeListener listener)
  {
    _delegee.removeChildVetoableChangeListener(listener);
  }

  /**
   * Named vetoable variant forwards the property name and listener unchanged.
   */
  public void addChildVetoableChangeListener(java.lang.String propertyName, java.beans.VetoableChangeListener listener)
  {
    _delegee.addChildVetoableChangeListener(propertyName,listener);
  }

  public void removeChildVetoableChangeListener(java.lang.String propertyName, java.beans.VetoableChangeListener listener)
  {
    _delegee.removeChildVetoableChangeListener(propertyName,listener);
  }
}
