/*
 * Exposes a delegate's x and y doubles through MutableValue2D, forwarding each getter and setter.
 * No coordinate is stored in this adapter.
 */
package com.intellij.openapi.graph.impl.util;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.util.MutableValue2D;

import graphlib.util.MutableValue2DDelegate;

public class MutableValue2DImpl extends GraphBase
 implements MutableValue2D
{
  private final MutableValue2DDelegate _delegee;

  public MutableValue2DImpl(
   final MutableValue2DDelegate _delegee)
  {
    super(_delegee);
    this._delegee = _delegee;
  }


  // Implementations for MutableValue2D


 public double getX()
 {
   // Both getters read the delegate every time, so values set elsewhere on the delegate show up
   // here.
   return _delegee.getX();
 }

 public double getY()
 {
   return _delegee.getY();
 }

 public void setX(double x)
 {
   _delegee.setX(
    (double) x    );
 }

 public void setY(double y)
 {
   _delegee.setY(
    (double) y    );
 }


}
