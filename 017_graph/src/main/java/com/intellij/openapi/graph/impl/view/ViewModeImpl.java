/*
 * Adapts an existing FL instance, held in myDelegate, to the ViewModePeer contract. Most
 * underscore methods pass their arguments to one delegate method and return its result unchanged.
 * Graph2DView, ViewMode and HitInfo arguments are first converted with GraphBase.unwrap and cast
 * to the delegate's own types, and parent and child results are converted back with
 * GraphBase.wrap. Property-change firing, _setEditing, _deactivateChild, grid and translation
 * arithmetic, graph access, the hit lookups and _isModifierPressed are not forwarded and throw
 * IllegalStateException instead. The delegate is the only state, so every answer reflects the
 * delegate's state at the moment of the call.
 */
package com.intellij.openapi.graph.impl.view;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.graph.view.HitInfo;
import com.intellij.openapi.graph.view.ViewMode;

import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;

import z.F.FK;
import z.F.FL;
import z.F.g7;

public class ViewModeImpl implements ViewMode.ViewModePeer {
  /**
   * Assigned only in the constructor. A null delegate makes every forwarding method throw
   * NullPointerException, while the methods that throw IllegalStateException are unaffected.
   */
  private FL myDelegate;

  public ViewModeImpl(FL delegate) {
    myDelegate = delegate;
  }

  /**
   * Coordinate-based callbacks pass clickX and clickY through exactly as given, and this class
   * does no grid or view conversion of its own.
   */
  public void _mousePressedLeft(double clickX, double clickY) {
    myDelegate.mousePressedLeft(clickX, clickY);
  }

  public void _cancelEditing() {
    myDelegate.cancelEditing();
  }

  public void _mouseShiftPressedLeft(double clickX, double clickY) {
    myDelegate.mouseShiftPressedLeft(clickX, clickY);
  }

  public void _mouseDraggedLeft(double clickX, double clickY) {
    myDelegate.mouseDraggedLeft(clickX, clickY);
  }

  public void _mouseReleasedLeft(double clickX, double clickY) {
    myDelegate.mouseReleasedLeft(clickX, clickY);
  }

  public void _mouseShiftReleasedLeft(double clickX, double clickY) {
    myDelegate.mouseShiftReleasedLeft(clickX, clickY);
  }

  public void _mouseReleasedRight(double clickX, double clickY) {
    myDelegate.mouseReleasedRight(clickX, clickY);
  }

  /**
   * No listener list is kept here. Both add overloads hand their arguments to the delegate's g
   * overloads, and the remove overloads below pass the same arguments to its z overloads.
   */
  public void _addPropertyChangeListener(PropertyChangeListener listener) {
    myDelegate.g(listener);
  }

  public void _addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    myDelegate.g(propertyName, listener);
  }

  public void _removePropertyChangeListener(PropertyChangeListener listener) {
    myDelegate.z(listener);
  }

  public void _removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    myDelegate.z(propertyName, listener);
  }

  /**
   * Editing state can only be read through this class, because _setEditing throws.
   */
  public boolean _isEditing() {
    return myDelegate.l();
  }

  /**
   * Activation and the grid and focus flags are not cached here, so each getter reads the delegate
   * again rather than echoing the last setter call.
   */
  public void _activate(boolean on) {
    myDelegate.activate(on);
  }

  public boolean _isActive() {
    return myDelegate.W();
  }

  public void _setGridMode(boolean on) {
    myDelegate.w(on);
  }

  public boolean _isGridMode() {
    return myDelegate.T();
  }

  public void _setGrabFocusEnabled(boolean on) {
    myDelegate.g(on);
  }

  public boolean _isGrabFocusEnabled() {
    return myDelegate.z();
  }

  public void _init() {
    myDelegate.init();
  }

  public void _reactivateParent() {
    myDelegate.reactivateParent();
  }

  public void _mousePressed(MouseEvent event) {
    myDelegate.mousePressed(event);
  }

  public void _mouseReleased(MouseEvent event) {
    myDelegate.mouseReleased(event);
  }

  public void _mouseClicked(MouseEvent e) {
    myDelegate.mouseClicked(e);
  }

  public void _mouseDragged(MouseEvent event) {
    myDelegate.mouseDragged(event);
  }

  public void _mouseMoved(MouseEvent event) {
    myDelegate.mouseMoved(event);
  }

  public void _mouseEntered(MouseEvent e) {
    myDelegate.mouseEntered(e);
  }

  public void _mouseExited(MouseEvent e) {
    myDelegate.mouseExited(e);
  }

  public void _setName(String name) {
    myDelegate.z(name);
  }

  public String _getName() {
    return myDelegate.z();
  }

  public void _mouseShiftPressedRight(double clickX, double clickY) {
    myDelegate.mouseShiftPressedRight(clickX, clickY);
  }

  public void _mouseShiftPressedMiddle(double clickX, double clickY) {
    myDelegate.mouseShiftPressedMiddle(clickX, clickY);
  }

  public void _mousePressedMiddle(double clickX, double clickY) {
    myDelegate.mousePressedMiddle(clickX, clickY);
  }

  public void _mousePressedRight(double clickX, double clickY) {
    myDelegate.mousePressedRight(clickX, clickY);
  }

  public void _mouseReleased(double clickX, double clickY) {
    myDelegate.mouseReleased(clickX, clickY);
  }

  public void _mouseShiftReleasedRight(double clickX, double clickY) {
    myDelegate.mouseShiftReleasedRight(clickX, clickY);
  }

  public void _mouseReleasedMiddle(double clickX, double clickY) {
    myDelegate.mouseReleasedMiddle(clickX, clickY);
  }

  public void _mouseShiftReleasedMiddle(double clickX, double clickY) {
    myDelegate.mouseShiftReleasedMiddle(clickX, clickY);
  }

  public void _mouseDraggedMiddle(double clickX, double clickY) {
    myDelegate.mouseDraggedMiddle(clickX, clickY);
  }

  public void _mouseDraggedRight(double clickX, double clickY) {
    myDelegate.mouseDraggedRight(clickX, clickY);
  }

  public void _mouseClicked(double clickX, double clickY) {
    myDelegate.mouseClicked(clickX, clickY);
  }

  public void _mouseMoved(double clickX, double clickY) {
    myDelegate.mouseMoved(clickX, clickY);
  }

  /**
   * The mask lives only in the delegate: _setModifierMask writes it there and this getter reads it
   * back.
   */
  public int _getModifierMask() {
    return myDelegate.z();
  }

  public void _setModifierMask(int modifierMask) {
    myDelegate.z(modifierMask);
  }

  /**
   * The last-event getters return whatever MouseEvent objects the delegate holds. Nothing is
   * copied here, so callers share those instances.
   */
  public MouseEvent _getLastPressEvent() {
    return myDelegate.T();
  }

  public MouseEvent _getLastDragEvent() {
    return myDelegate.l();
  }

  public MouseEvent _getLastMoveEvent() {
    return myDelegate.g();
  }

  public MouseEvent _getLastReleaseEvent() {
    return myDelegate.z();
  }

  public MouseEvent _getLastClickEvent() {
    return myDelegate.w();
  }

  /**
   * Each firing overload throws IllegalStateException with the same message, so any code that
   * fires a change through this class fails at once instead of notifying listeners.
   */
  public void _firePropertyChange(String propertyName, Object oldValue, Object newValue) {
    throw new IllegalStateException("Must not be invoked");
  }

  public void _firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
    throw new IllegalStateException("Must not be invoked");
  }

  public void _firePropertyChange(String propertyName, int oldValue, int newValue) {
    throw new IllegalStateException("Must not be invoked");
  }

  public void _setEditing(boolean editing) {
    throw new IllegalStateException("Must not be invoked");
  }

  /**
   * The unwrapped view is cast to FK before the call. If unwrap yields another type, the cast
   * throws ClassCastException before the delegate is touched.
   */
  public void _setActiveView(Graph2DView view) {
    myDelegate.setActiveView((FK)GraphBase.unwrap(view, Graph2DView.class));
  }

  /**
   * The mode is unwrapped and cast to FL, then passed on together with the events. The
   * four-argument form differs only in passing a third event.
   */
  public void _setChild(ViewMode mode, MouseEvent firstEvent, MouseEvent secondEvent) {
    myDelegate.z((FL)GraphBase.unwrap(mode, ViewMode.class), firstEvent, secondEvent);
  }

  public void _setChild(ViewMode mode, MouseEvent firstEvent, MouseEvent secondEvent, MouseEvent thirdEvent) {
    myDelegate.z((FL)GraphBase.unwrap(mode, ViewMode.class), firstEvent, secondEvent, thirdEvent);
  }

  /**
   * A child can be attached through _setChild here but not detached through this method, which
   * throws.
   */
  public void _deactivateChild(ViewMode child) {
    throw new IllegalStateException("Must not be invoked");
  }

  public void _setParent(ViewMode mode) {
    myDelegate.g((FL)GraphBase.unwrap(mode, ViewMode.class));
  }

  /**
   * The grid, translation, graph and hit-query methods from here on throw IllegalStateException
   * rather than reach the delegate.
   */
  public double _getGridX(double clickX) {
    throw new IllegalStateException("Must not be invoked");
  }

  public double _getGridY(double clickY) {
    throw new IllegalStateException("Must not be invoked");
  }

  public Graph2D _getGraph2D() {
    throw new IllegalStateException("Must not be invoked");
  }

  public double _translateX(int x) {
    throw new IllegalStateException("Must not be invoked");
  }

  public double _translateY(int y) {
    throw new IllegalStateException("Must not be invoked");
  }

  public HitInfo _getHitInfo(MouseEvent e) {
    throw new IllegalStateException("Must not be invoked");
  }

  public HitInfo _getHitInfo(double x, double y) {
    throw new IllegalStateException("Must not be invoked");
  }

  public HitInfo _getLastHitInfo() {
    throw new IllegalStateException("Must not be invoked");
  }

  /**
   * The hit info is unwrapped and cast to g7 before being forwarded, while reading it back through
   * _getLastHitInfo throws.
   */
  public void _setLastHitInfo(HitInfo lastHitInfo) {
    myDelegate.z((g7)GraphBase.unwrap(lastHitInfo, HitInfo.class));
  }

  public boolean _isModifierPressed(MouseEvent event) {
    throw new IllegalStateException("Must not be invoked");
  }

  /**
   * Parent and child are read from the delegate and wrapped as ViewMode, mirroring the unwrap done
   * in _setParent and _setChild.
   */
  public ViewMode _getParent() {
    return (ViewMode)GraphBase.wrap(myDelegate.g(), ViewMode.class);
  }

  public ViewMode _getChild() {
    return (ViewMode)GraphBase.wrap(myDelegate.z(), ViewMode.class);
  }
}
