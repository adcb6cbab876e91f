/*
 * Exposes a delegate's x and y doubles through DefaultMutableValue2D, forwarding each read and
 * write separately. No values are stored in this class.
 */
package com.intellij.openapi.graph.impl.util;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.util.DefaultMutableValue2D;

import graphlib.util.DefaultMutableValue2DDelegate;

public class DefaultMutableValue2DImpl extends GraphBase
 implements DefaultMutableValue2D
{
  private final DefaultMutableValue2DDelegate _delegee;

  public DefaultMutableValue2DImpl(
   final DefaultMutableValue2DDelegate _delegee)
  {
    super(_delegee);
    this._delegee = _delegee;
  }


  // Implementations for DefaultMutableValue2D


 public double getX()
 {
   // Reads go to the delegate each time, so a value set through another reference to the delegate
   // shows here.
   return _delegee.getX();
 }

 public void setX(double x)
 {
   // The x and y setters are independent, so setting one coordinate leaves the other as the
   // delegate holds it.
   _delegee.setX(
    (double) x    );
 }

 public double getY()
 {
   return _delegee.getY();
 }

 public void setY(double y)
 {
   _delegee.setY(
    (double) y    );
 }


}
