/*
 * Exposes a smoothing path calculator through SmoothBendsPathCalculator by forwarding to a
 * SmoothBendsPathCalculatorDelegate. The calculator has an inner path calculator that is set and
 * read through unwrap and wrap. calculatePath hands the delegate the unwrapped realizer and
 * selected bends together with the caller's output objects.
 */
package com.intellij.openapi.graph.impl.view;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.view.BendList;
import com.intellij.openapi.graph.view.EdgeRealizer;
import com.intellij.openapi.graph.view.GenericEdgeRealizer;
import com.intellij.openapi.graph.view.SmoothBendsPathCalculator;

import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

import graphlib.view.BendListDelegate;
import graphlib.view.EdgeRealizerDelegate;
import graphlib.view.PathCalculatorDelegate;
import graphlib.view.SmoothBendsPathCalculatorDelegate;

public class SmoothBendsPathCalculatorImpl extends GraphBase implements SmoothBendsPathCalculator {
  private final SmoothBendsPathCalculatorDelegate _delegee;

  public SmoothBendsPathCalculatorImpl(final SmoothBendsPathCalculatorDelegate delegee) {
    super(delegee);
    _delegee = delegee;
  }


  public GenericEdgeRealizer.PathCalculator getInnerCalculator() {
    // The inner calculator is wrapped into GenericEdgeRealizer.PathCalculator each time it is
    // read.
    return (GenericEdgeRealizer.PathCalculator) GraphBase.wrap(_delegee.getInnerCalculator(), GenericEdgeRealizer.PathCalculator.class);
  }

  public void setInnerCalculator(final GenericEdgeRealizer.PathCalculator calculator) {
    // The given calculator is unwrapped to a PathCalculatorDelegate, so the delegate holds the
    // delegate form, not this wrapper.
    _delegee.setInnerCalculator((PathCalculatorDelegate) GraphBase.unwrap(calculator, PathCalculatorDelegate.class));
  }

  /**
   * outPath, outSrcP and outTgtP are Java2D objects passed as given, so the delegate writes its
   * results into the caller's instances. The byte result is the delegate's code, returned
   * unchanged.
   */
  public byte calculatePath(final EdgeRealizer er, final BendList selectedBends, final GeneralPath outPath, final Point2D outSrcP, final Point2D outTgtP) {
    return _delegee.calculatePath(
        (EdgeRealizerDelegate) GraphBase.unwrap(er, EdgeRealizerDelegate.class),
        (BendListDelegate) GraphBase.unwrap(selectedBends, BendListDelegate.class),
        outPath,
        outSrcP,
        outTgtP
    );
  }
}
