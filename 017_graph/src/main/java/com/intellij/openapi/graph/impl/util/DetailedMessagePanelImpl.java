/*
 * Adapts a detailed message panel delegate: its exception or throwable, short and long texts,
 * title, details toggle, maximum width and action listeners. show hands a parent component, a type
 * code and a title to the delegate. getJPanel returns the delegate object itself, not a value read
 * from it.
 */
package com.intellij.openapi.graph.impl.util;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.util.DetailedMessagePanel;

import graphlib.util.DetailedMessagePanelDelegate;

public class DetailedMessagePanelImpl extends GraphBase
 implements DetailedMessagePanel
{
  private final DetailedMessagePanelDelegate _delegee;

  public DetailedMessagePanelImpl(
   final DetailedMessagePanelDelegate _delegee)
  {
    super(_delegee);
    this._delegee = _delegee;
  }


  // Implementations for DetailedMessagePanel


 public javax.swing.JPanel getJPanel()
 {
   // The delegate is cast to JPanel and returned directly. This throws ClassCastException unless
   // the delegate object is itself a JPanel.
   return (javax.swing.JPanel) _delegee;
 }

 public java.lang.Exception getException()
 {
   // getException and getThrowable forward to two different delegate methods, and the relation
   // between their results is not set here.
   return (java.lang.Exception) _delegee.getException();
 }

 public java.lang.Throwable getThrowable()
 {
   return (java.lang.Throwable) _delegee.getThrowable();
 }

 public java.lang.String getShortText()
 {
   return (java.lang.String) _delegee.getShortText();
 }

 public java.lang.String getLongText()
 {
   return (java.lang.String) _delegee.getLongText();
 }

 public java.lang.String getTitle()
 {
   return (java.lang.String) _delegee.getTitle();
 }

 public boolean isDetailsShowing()
 {
   return _delegee.isDetailsShowing();
 }

 public void setDetailsShowing(boolean showing)
 {
   // The toggle is stored only by the delegate, so isDetailsShowing reports the delegate's current
   // state.
   _delegee.setDetailsShowing(
    (boolean) showing    );
 }

 public void show(java.awt.Component parent, int type, java.lang.String title)
 {
   // The int type code is passed through unchecked, so its meaning and allowed values are up to
   // the delegate.
   _delegee.show(
    (java.awt.Component) parent,
    (int) type,
    (java.lang.String) title    );
 }

 public void addActionListener(java.awt.event.ActionListener listener)
 {
   _delegee.addActionListener(
    (java.awt.event.ActionListener) listener    );
 }

 public void removeActionListener(java.awt.event.ActionListener listener)
 {
   _delegee.removeActionListener(
    (java.awt.event.ActionListener) listener    );
 }

 public int getMaxWidth()
 {
   // The width limit is read from and written to the delegate, and no range check is made in this
   // class.
   return _delegee.getMaxWidth();
 }

 public void setMaxWidth(int width)
 {
   _delegee.setMaxWidth(
    (int) width    );
 }


}
