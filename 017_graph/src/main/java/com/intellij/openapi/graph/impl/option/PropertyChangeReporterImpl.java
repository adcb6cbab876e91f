/*
 * Lets callers register java.beans property change listeners on a wM delegate. Listeners pass
 * straight through without any GraphBase conversion; adding routes to l and removing routes to w.
 */
package com.intellij.openapi.graph.impl.option;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.option.PropertyChangeReporter;

import java.beans.PropertyChangeListener;

import z.k.wM;

public class PropertyChangeReporterImpl extends GraphBase implements PropertyChangeReporter
{
  private final wM _delegee;

  public PropertyChangeReporterImpl(final wM delegee)
  {
    super(delegee);
    _delegee = delegee;
  }


  public void addPropertyChangeListener(PropertyChangeListener l)
  {
    _delegee.l(l);
  }

  public void removePropertyChangeListener(PropertyChangeListener l)
  {
    _delegee.w(l);
  }

  public void addPropertyChangeListener(String propertyName, PropertyChangeListener l)
  {
    // The named forms pass propertyName ahead of the listener to two-argument overloads of the
    // same l and w methods.
    _delegee.l(propertyName, l);
  }

  public void removePropertyChangeListener(String propertyName, PropertyChangeListener l)
  {
    _delegee.w(propertyName, l);
  }
}
