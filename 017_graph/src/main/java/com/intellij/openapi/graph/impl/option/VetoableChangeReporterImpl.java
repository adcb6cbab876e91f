/*
 * Forwards vetoable change listener registration to a wrapped object, both for all properties and
 * per property name. Listeners pass through unwrapped and unconverted, so adding and removing must
 * use the same listener instance.
 */
package com.intellij.openapi.graph.impl.option;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.option.VetoableChangeReporter;

import java.beans.VetoableChangeListener;

import z.k.wn;

public class VetoableChangeReporterImpl extends GraphBase implements VetoableChangeReporter
{
  private final wn _delegee;

  public VetoableChangeReporterImpl(final wn delegee)
  {
    super(delegee);
    _delegee = delegee;
  }


  /**
   * Adding always maps to l and removing to w. The per-property overloads use the same letters
   * with the name prepended.
   */
  public void addVetoableChangeListener(VetoableChangeListener listener)
  {
    _delegee.l(listener);
  }

  public void removeVetoableChangeListener(VetoableChangeListener listener)
  {
    _delegee.w(listener);
  }

  /**
   * The property name is forwarded as given, with no check for null or empty here.
   */
  public void addVetoableChangeListener(String propertyName,VetoableChangeListener listener)
  {
    _delegee.l(propertyName, listener);
  }

  public void removeVetoableChangeListener(String propertyName,VetoableChangeListener listener)
  {
    _delegee.w(propertyName, listener);
  }
}
