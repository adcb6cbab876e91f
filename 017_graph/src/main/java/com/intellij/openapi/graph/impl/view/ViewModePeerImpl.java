/*
 * Subclasses FL so that a ViewMode object, kept in _peer, receives the mouse callbacks while the
 * superclass behaviour stays reachable through the ViewModePeer contract. Each overridden mouse
 * callback, in both the MouseEvent and the coordinate form, forwards to the same-named method on
 * _peer. Each matching underscore method calls the superclass version directly, so it reaches the
 * inherited handling without passing back through _peer. The other underscore methods map onto
 * inherited methods, unwrapping ViewMode, Graph2DView and HitInfo arguments with GraphBase.unwrap
 * and wrapping Graph2D, HitInfo and ViewMode results with GraphBase.wrap. The only state added is
 * _peer, which an override fills from GraphBase._currentPeer when it finds the field null.
 */
package com.intellij.openapi.graph.impl.view;

import com.intellij.openapi.graph.PeerWrapper;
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
import z.F.zk;

public class ViewModePeerImpl extends FL implements ViewMode.ViewModePeer, PeerWrapper {
  /**
   * Target of every overridden mouse callback, and the value _getPeer returns. It is assigned only
   * after the superclass constructor finishes, so any overridden callback that runs during
   * superclass construction finds it null and takes the GraphBase._currentPeer fallback. Passing
   * null to a constructor leads to the same fallback.
   */
  private ViewMode _peer;

  @Override
  public Object _getPeer() {
    return _peer;
  }

  /**
   * The superclass is built by FL's no-argument constructor, and only the peer reference is
   * recorded here.
   */
  public ViewModePeerImpl(ViewMode _peer) {
    this._peer = _peer;
  }


  /**
   * t goes to the superclass constructor, which completes before _peer is set.
   */
  public ViewModePeerImpl(ViewMode _peer, zk t) {
    super(t);
    this._peer = _peer;
  }


  /**
   * This class keeps no listener list. Registration, removal and the three firing overloads each
   * pass their arguments unchanged to inherited g or z overloads.
   */
  public void _addPropertyChangeListener(PropertyChangeListener listener)
  {
    super.g(listener);
  }

  public void _addPropertyChangeListener(String s, PropertyChangeListener listener)
  {
    super.g(s, listener);
  }

  public void _removePropertyChangeListener(PropertyChangeListener listener)
  {
    super.z(listener);
  }

  public void _removePropertyChangeListener(String s, PropertyChangeListener listener)
  {
    super.z(s, listener);
  }

  public void _firePropertyChange(String s, Object oldValue, Object newValue)
  {
    super.z(s, oldValue, newValue);
  }

  public void _firePropertyChange(String s, boolean oldValue, boolean newValue)
  {
    super.z(s, oldValue, newValue);
  }

  public void _firePropertyChange(String s, int oldValue, int newValue)
  {
    super.z(s, oldValue, newValue);
  }

  public boolean _isEditing()
  {
    return super.l();
  }

  /**
   * Unlike ViewModeImpl, this class can set the editing state as well as read it.
   */
  public void _setEditing(boolean editing)
  {
    super.setEditing(editing);
  }

  public void _cancelEditing()
  {
    super.cancelEditing();
  }

  public void _setActiveView(Graph2DView view)
  {
    // The unwrapped view is cast to FK, so a view whose unwrapped form is another type throws
    // ClassCastException here.
    super.setActiveView((FK) GraphBase.unwrap(view, FK.class));
  }

  public void _activate(boolean on)
  {
    super.activate(on);
  }

  public boolean _isActive()
  {
    return super.W();
  }

  public void _setGridMode(boolean on)
  {
    super.w(on);
  }

  public boolean _isGridMode()
  {
    return super.T();
  }

  public void _setGrabFocusEnabled(boolean on)
  {
    super.g(on);
  }

  public boolean _isGrabFocusEnabled()
  {
    return super.z();
  }

  /**
   * The mode is unwrapped and cast to FL, then handed to the superclass with the events. The
   * four-argument form adds one more event.
   */
  public void _setChild(ViewMode mode, MouseEvent firstEvent, MouseEvent secondEvent)
  {
    super.z((FL)GraphBase.unwrap(mode, FL.class), firstEvent, secondEvent);
  }

  public void _setChild(ViewMode mode, MouseEvent firstEvent, MouseEvent secondEvent, MouseEvent thirdEvent)
  {
    super.z((FL)GraphBase.unwrap(mode, FL.class), firstEvent, secondEvent, thirdEvent);
  }

  /**
   * The child is unwrapped and cast the same way as in _setChild before the inherited call.
   */
  public void _deactivateChild(ViewMode mode)
  {
    super.z((FL)GraphBase.unwrap(mode, FL.class));
  }

  public void _init()
  {
    super.init();
  }

  public void _reactivateParent()
  {
    super.reactivateParent();
  }

  public void _setParent(ViewMode mode)
  {
    super.g((FL)GraphBase.unwrap(mode, FL.class));
  }

  /**
   * Parent and child come back from the superclass and are wrapped as ViewMode for callers.
   */
  public ViewMode _getParent()
  {
    return (ViewMode)GraphBase.wrap(super.g(), ViewMode.class);
  }

  public ViewMode _getChild()
  {
    return (ViewMode)GraphBase.wrap(super.z(), ViewMode.class);
  }

  /**
   * Every override below repeats this check. If _peer is null, the current GraphBase._currentPeer
   * is cast to ViewMode and kept, so later calls skip the lookup. If that value is also null, the
   * next line throws NullPointerException, and if it is not a ViewMode the cast throws
   * ClassCastException.
   */
  @Override
  public void mousePressed(MouseEvent event)
  {
    if (this._peer == null) this._peer = ((ViewMode)GraphBase._currentPeer);
    this._peer.mousePressed(event);
  }

  /**
   * Calls FL's version directly. Calling mousePressed instead would dispatch to the override above
   * and hand the event back to _peer.
   */
  public void _mousePressed(MouseEvent event)
  {
    super.mousePressed(event);
  }

  @Override
  public void mouseReleased(MouseEvent event)
  {
    if (this._peer == null) this._peer = ((ViewMode)GraphBase._currentPeer);
    this._peer.mouseReleased(event);
  }

  public void _mouseReleased(MouseEvent event)
  {
    super.mouseReleased(event);
  }

  @Override
  public void mouseClicked(MouseEvent event)
  {
    if (this._peer == null) this._peer = ((ViewMode)GraphBase._currentPeer);
    this._peer.mouseClicked(event);
  }

  public void _mouseClicked(MouseEvent event)
  {
    super.mouseClicked(event);
  }

  @Override
  public void mouseDragged(MouseEvent event)
  {
    if (this._peer == null) this._peer = ((ViewMode)GraphBase._currentPeer);
    this._peer.mouseDragged(event);
  }

  public void _mouseDragged(MouseEvent event)
  {
    super.mouseDragged(event);
  }

  @Override
  public void mouseMoved(MouseEvent event)
  {
    if (this._peer == null) this._peer = ((ViewMode)GraphBase._currentPeer);
    this._peer.mouseMoved(event);
  }

  public void _mouseMoved(MouseEvent event)
  {
    super.mouseMoved(event);
  }

  /**
   * Enter and exit events follow the same pairing: the override goes to _peer, and the underscore
   * method goes to the superclass.
   */
  @Override
  public void mouseEntered(MouseEvent event)
  {
    if (this._peer == null) this._peer = ((ViewMode)GraphBase._currentPeer);
    this._peer.mouseEntered(event);
  }

  public void _mouseEntered(MouseEvent event)
  {
    super.mouseEntered(event);
  }

  @Override
  public void mouseExited(MouseEvent event)
  {
    if (this._peer == null) this._peer = ((ViewMode)GraphBase._currentPeer);
    this._peer.mouseExited(event);
  }

  public void _mouseExited(MouseEvent event)
  {
    super.mouseExited(event);
  }

  /**
   * The coordinate goes to inherited g(double) and the result comes back unchanged. No rounding or
   * offset is applied in this class.
   */
  public double _getGridX(double x)
  {
    return super.g(x);
  }

  public double _getGridY(double y)
  {
    return super.z(y);
  }

  /**
   * The superclass's graph is wrapped as a Graph2D before it is returned.
   */
  public Graph2D _getGraph2D()
  {
    return (Graph2D)GraphBase.wrap(super.z(), Graph2D.class);
  }

  /**
   * Takes an int and returns the inherited double result, with no conversion in this class.
   */
  public double _translateX(int x)
  {
    return super.z(x);
  }

  public double _translateY(int y)
  {
    return super.g(y);
  }

  public void _setName(String name)
  {
    super.z(name);
  }

  public String _getName()
  {
    return super.z();
  }

  /**
   * Both hit queries and the last-hit getter wrap the inherited result as HitInfo.
   */
  public HitInfo _getHitInfo(MouseEvent event)
  {
    return (HitInfo)GraphBase.wrap(super.z(event), HitInfo.class);
  }

  public HitInfo _getHitInfo(double x, double y)
  {
    return (HitInfo)GraphBase.wrap(super.z(x, y), HitInfo.class);
  }

  public HitInfo _getLastHitInfo()
  {
    return (HitInfo)GraphBase.wrap(super.z(), HitInfo.class);
  }

  /**
   * The hit info is unwrapped and cast to g7, so an argument whose unwrapped form is another type
   * throws ClassCastException here.
   */
  public void _setLastHitInfo(HitInfo hitInfo)
  {
    super.z((g7)GraphBase.unwrap(hitInfo, g7.class));
  }

  /**
   * The coordinate callbacks from here on pair up the same way: the override routes x and y
   * unchanged to _peer after the null fallback, and its underscore method reaches the superclass.
   */
  @Override
  public void mousePressedLeft(double x, double y)
  {
    if (this._peer == null) this._peer = ((ViewMode)GraphBase._currentPeer);
    this._peer.mousePressedLeft(x, y);
  }

  /**
   * Uses super so the press is handled by FL and is not routed back through the override to _peer.
   */
  public void _mousePressedLeft(double x, double y)
  {
    super.mousePressedLeft(x, y);
  }

  @Override
  public void mouseShiftPressedLeft(double x, double y)
  {
    if (this._peer == null) this._peer = ((ViewMode)GraphBase._currentPeer);
    this._peer.mouseShiftPressedLeft(x, y);
  }

  public void _mouseShiftPressedLeft(double x, double y)
  {
    super.mouseShiftPressedLeft(x, y);
  }

  @Override
  public void mouseShiftPressedRight(double x, double y)
  {
    if (this._peer == null) this._peer = ((ViewMode)GraphBase._currentPeer);
    this._peer.mouseShiftPressedRight(x, y);
  }

  public void _mouseShiftPressedRight(double x, double y)
  {
    super.mouseShiftPressedRight(x, y);
  }

  @Override
  public void mouseShiftPressedMiddle(double x, double y)
  {
    if (this._peer == null) this._peer = ((ViewMode)GraphBase._currentPeer);
    this._peer.mouseShiftPressedMiddle(x, y);
  }

  public void _mouseShiftPressedMiddle(double x, double y)
  {
    super.mouseShiftPressedMiddle(x, y);
  }

  @Override
  public void mousePressedMiddle(double x, double y)
  {
    if (this._peer == null) this._peer = ((ViewMode)GraphBase._currentPeer);
    this._peer.mousePressedMiddle(x, y);
  }

  public void _mousePressedMiddle(double x, double y)
  {
    super.mousePressedMiddle(x, y);
  }

  @Override
  public void mousePressedRight(double x, double y)
  {
    if (this._peer == null) this._peer = ((ViewMode)GraphBase._currentPeer);
    this._peer.mousePressedRight(x, y);
  }

  public void _mousePressedRight(double x, double y)
  {
    super.mousePressedRight(x, y);
  }

  /**
   * The button-independent release follows the same routing as the button-specific ones.
   */
  @Override
  public void mouseReleased(double x, double y)
  {
    if (this._peer == null) this._peer = ((ViewMode)GraphBase._currentPeer);
    this._peer.mouseReleased(x, y);
  }

  public void _mouseReleased(double x, double y)
  {
    super.mouseReleased(x, y);
  }

  @Override
  public void mouseReleasedLeft(double x, double y)
  {
    if (this._peer == null) this._peer = ((ViewMode)GraphBase._currentPeer);
    this._peer.mouseReleasedLeft(x, y);
  }

  public void _mouseReleasedLeft(double x, double y)
  {
    super.mouseReleasedLeft(x, y);
  }

  @Override
  public void mouseShiftReleasedLeft(double x, double y)
  {
    if (this._peer == null) this._peer = ((ViewMode)GraphBase._currentPeer);
    this._peer.mouseShiftReleasedLeft(x, y);
  }

  public void _mouseShiftReleasedLeft(double x, double y)
  {
    super.mouseShiftReleasedLeft(x, y);
  }

  @Override
  public void mouseShiftReleasedRight(double x, double y)
  {
    if (this._peer == null) this._peer = ((ViewMode)GraphBase._currentPeer);
    this._peer.mouseShiftReleasedRight(x, y);
  }

  public void _mouseShiftReleasedRight(double x, double y)
  {
    super.mouseShiftReleasedRight(x, y);
  }

  @Override
  public void mouseReleasedMiddle(double x, double y)
  {
    if (this._peer == null) this._peer = ((ViewMode)GraphBase._currentPeer);
    this._peer.mouseReleasedMiddle(x, y);
  }

  public void _mouseReleasedMiddle(double x, double y)
  {
    super.mouseReleasedMiddle(x, y);
  }

  @Override
  public void mouseShiftReleasedMiddle(double x, double y)
  {
    if (this._peer == null) this._peer = ((ViewMode)GraphBase._currentPeer);
    this._peer.mouseShiftReleasedMiddle(x, y);
  }

  public void _mouseShiftReleasedMiddle(double x, double y)
  {
    super.mouseShiftReleasedMiddle(x, y);
  }

  @Override
  public void mouseReleasedRight(double x, double y)
  {
    if (this._peer == null) this._peer = ((ViewMode)GraphBase._currentPeer);
    this._peer.mouseReleasedRight(x, y);
  }

  public void _mouseReleasedRight(double x, double y)
  {
    super.mouseReleasedRight(x, y);
  }

  @Override
  public void mouseDraggedLeft(double x, double y)
  {
    if (this._peer == null) this._peer = ((ViewMode)GraphBase._currentPeer);
    this._peer.mouseDraggedLeft(x, y);
  }

  public void _mouseDraggedLeft(double x, double y)
  {
    super.mouseDraggedLeft(x, y);
  }

  @Override
  public void mouseDraggedMiddle(double x, double y)
  {
    if (this._peer == null) this._peer = ((ViewMode)GraphBase._currentPeer);
    this._peer.mouseDraggedMiddle(x, y);
  }

  public void _mouseDraggedMiddle(double x, double y)
  {
    super.mouseDraggedMiddle(x, y);
  }

  @Override
  public void mouseDraggedRight(double x, double y)
  {
    if (this._peer == null) this._peer = ((ViewMode)GraphBase._currentPeer);
    this._peer.mouseDraggedRight(x, y);
  }

  public void _mouseDraggedRight(double x, double y)
  {
    super.mouseDraggedRight(x, y);
  }

  @Override
  public void mouseClicked(double x, double y)
  {
    if (this._peer == null) this._peer = ((ViewMode)GraphBase._currentPeer);
    this._peer.mouseClicked(x, y);
  }

  public void _mouseClicked(double x, double y)
  {
    super.mouseClicked(x, y);
  }

  @Override
  public void mouseMoved(double x, double y)
  {
    if (this._peer == null) this._peer = ((ViewMode)GraphBase._currentPeer);
    this._peer.mouseMoved(x, y);
  }

  public void _mouseMoved(double x, double y)
  {
    super.mouseMoved(x, y);
  }

  /**
   * Returns the inherited result for the event as is. The mask accessors below read and write the
   * same superclass state.
   */
  public boolean _isModifierPressed(MouseEvent event)
  {
    return super.z(event);
  }

  public int _getModifierMask()
  {
    return super.z();
  }

  public void _setModifierMask(int modifierMask)
  {
    super.z(modifierMask);
  }

  /**
   * The last-event getters return the MouseEvent objects held by the superclass, and nothing is
   * copied here.
   */
  public MouseEvent _getLastPressEvent()
  {
    return super.T();
  }

  public MouseEvent _getLastDragEvent()
  {
    return super.l();
  }

  public MouseEvent _getLastMoveEvent()
  {
    return super.g();
  }

  public MouseEvent _getLastReleaseEvent()
  {
    return super.z();
  }

  public MouseEvent _getLastClickEvent()
  {
    return super.w();
  }
}
