package app.overlay;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * An input handler that forwards mouse events to registered floating components,
 * updates the cursor and tooltip for them and passes unconsumed events on to an
 * optional next handler.
 */
final class FloatingMouseDispatcher extends InputViewHandler implements MouseWheelListener {
  /**
   * Holds FloatingEntry objects in registration order; findTarget scans them in this order, so an
   * earlier entry wins where entries overlap.
   */
  private final List floatingComponents = new ArrayList();
  private InputViewHandler nextListener; 
  private CaptureSession activeSession;
  private Cursor currentCursor; 
   
  private InteractiveTarget hoverTarget; 
  private InteractiveTarget pressedTarget; 
  /**
   * Counts presses still held; pressedTarget stays fixed until it falls back to zero, so a second
   * button pressed mid-drag keeps the first target.
   */
  private int pressDepth; 

  /**
   * True while redispatch runs, so events raised by the cloned dispatch are not handled again as
   * if they came from the canvas.
   */
  private boolean dispatching; 
  
  /**
   * Creates a new listener.
   */
  public FloatingMouseDispatcher() {
    this(null);
  }
  
  /**
   * Creates a new mouse event listener. 
   * @param nextListener the listener after this. This listener 
   *                     receives the mouse events that have not been consumed.
   */
  public FloatingMouseDispatcher(final InputViewHandler nextListener) {
    this.nextListener = nextListener;
    if (this.nextListener != null) {
      // Neither this handler nor the next one takes focus on press, so focus stays with whatever
      // the forwarded event gives it to.
      this.nextListener.setGrabFocus(false);
    }
    setGrabFocus(false);
  }

  /**
   * Registers the component as floating component with the specified transform.
   */
  public void addFloating(final JComponent component, final AffineTransform layout) {
    floatingComponents.add(new FloatingEntry(component, layout));
  }

  /**
   * Unregisters the specified component that was registered via {@link #addFloating addFloating}.
   */
  public void removeFloating(final JComponent component) {
    // Looks the entry up through a client property, which the FloatingEntry is expected to set; an
    // unregistered component yields null, remove finds nothing and the property is left unchanged.
    final FloatingEntry entry = (FloatingEntry)component.getClientProperty("FloatingJComponent.Instance");
    if (floatingComponents.remove(entry)) {
      component.putClientProperty("FloatingJComponent.Instance", null);
    }
  }
  
  public void activate(boolean state) {
    super.activate(state);
    if (state) {
      activeSession = CaptureSession.install(view.getCanvas());
    } else {
      // Clears all press and hover state on deactivation, so a press left open cannot pin a target
      // on the next activation.
      hoverTarget = pressedTarget = null;
      currentCursor = null;
      pressDepth = 0;
      if (activeSession != null) {
        activeSession.uninstall(view.getCanvas());
        activeSession = null;
      }
    }
  }

  public void mouseMoved(final MouseEvent e) {
    updateHoverTarget(e);
    if (hoverTarget != null) {
      hoverTarget.handleMouse(e);
    }
    updateCursor();
    // Passes the event on only if no floating component consumed it, so the canvas does not also
    // react to input a floating component handled.
    if (nextListener != null && !e.isConsumed()) {
      nextListener.mouseMoved(e);
    }
  }

  public void mouseReleased(final MouseEvent e) {
    updateHoverTarget(e);
    // A release with no recorded press, for example one that began before activation, is not
    // forwarded to any target.
    if (pressDepth > 0){
    	if (pressedTarget != null) {
    		pressedTarget.handleMouse(e);
    	}
    	pressDepth--;
    	if (pressDepth == 0) {
    		pressedTarget = null;
    	}
    }
    updateCursor();
    if (nextListener != null && !e.isConsumed()) {
      nextListener.mouseReleased(e);
    }
  }

  public void mouseDragged(final MouseEvent e) {
    updateHoverTarget(e);
    if (pressedTarget != null) {
      pressedTarget.handleMouse(e);
    }
    updateCursor();
    if (nextListener != null && !e.isConsumed()) {
      nextListener.mouseDragged(e);
    }
  }

  public void mousePressed(final MouseEvent e) {
    updateHoverTarget(e);
    if (hoverTarget != null) {
      // Only the first press picks the target; later presses with buttons still down go to the
      // same one, so its press and release stay paired.
      if (pressDepth == 0) {
        pressedTarget = hoverTarget;
      }
      pressDepth++;
      pressedTarget.handleMouse(e);
    }
    updateCursor();
    if (nextListener != null && !e.isConsumed()) {
      nextListener.mousePressed(e);
    }
  }

  public void mouseClicked(final MouseEvent e) {
    updateHoverTarget(e);
    // A click is delivered where the press went, even if the pointer has since moved off that
    // component.
    if (pressedTarget != null) {
        pressedTarget.handleMouse(e);
    } else if (hoverTarget != null) {
        hoverTarget.handleMouse(e);
    }
    updateCursor();
    if (nextListener != null && !e.isConsumed()) {
      nextListener.mouseClicked(e);
    }
  }

  public void mouseEntered(final MouseEvent e) {
    updateHoverTarget(e);
    updateCursor();
    if (nextListener != null) {
      nextListener.mouseEntered(e);
    }
  }

  public void mouseExited(final MouseEvent e) {
    // Skips exits raised while redispatching, which would otherwise clear the hover target during
    // its own forward.
    if (!dispatching) {
      if (hoverTarget != null ) {
        hoverTarget.handleMouse(e);
        view.setToolTipText(null);
        hoverTarget = null;
      }
      updateCursor();
      if (nextListener != null) {
        nextListener.mouseExited(e);
      }
    }
  }

  private void updateCursor() {
    Cursor cursor;
    if (pressedTarget != null) {
      cursor = pressedTarget.getCursor2();
    } else if (hoverTarget != null) {
      cursor = hoverTarget.getCursor2();
    } else {
      cursor = null;
    }
    // Sets the view cursor only on change, by reference, to avoid redundant cursor updates on
    // every move.
    if (cursor != currentCursor) {
      view.setViewCursor(cursor);
      currentCursor = cursor;
    }
  }
  
  private InteractiveTarget findTarget(final MouseEvent e, final InteractiveTarget prev) {
    if (!floatingComponents.isEmpty()) {
      for(int i = 0; i < floatingComponents.size(); i++) {
        final FloatingEntry entry = (FloatingEntry)floatingComponents.get(i);
        final JComponent json = entry.componentAt(toWorldX(e.getX()), toWorldY(e.getY()));
        if (json != null) {
          // Returning the same target for the same component keeps updateHoverTarget from sending
          // exit and enter on every move within it.
          if (prev instanceof FloatingTarget && prev.getComponent() == json) {
            return prev; // reuse the existing target for the same component
          } else {
            return new FloatingTarget(this, entry, json);
          }
        }
      }
    }
    return null;
  }

  /**
   * Determines the deepest component at coordinates (x,y) in the given parent.
   * @param parent    the parent's root component to use
   * @param x         the mouse coordinate's x 
   * @param y         the mouse coordinate's y 
   * @return          the deepest contained component at (x,y)
   */
  final static JComponent deepestComponentAt(final JComponent parent, final int x, final int y) {
    // Walks down from the parent, making the coordinates local to each child; with a child at
    // (10,5), point (30,20) becomes (20,15).
    Component parentSearch = parent;
    int localX = x;
    int localY = y;
    for (;;) {
      final Component parentOld = parentSearch;
      parentSearch = parentSearch.getComponentAt(localX, localY);
      // getComponentAt returns the component itself when no child holds the point, which ends the
      // descent at the deepest one.
      if (parentOld == parentSearch) {
        // A deepest hit that is not a JComponent gives null instead of a heavyweight child.
        return parentOld instanceof JComponent ? (JComponent)parentOld : null;
      } else if (parentSearch == null) {
        return null;
      } else {
        //transform coordinates for next search
        localX -= parentSearch.getX();
        localY -= parentSearch.getY();
      }
    }
  }
 
  /**
   * Updates the hover target according to the given mouse event.
   */
  private void updateHoverTarget(final MouseEvent e) {
    final InteractiveTarget target = findTarget(e, hoverTarget);
    if (target != hoverTarget) {
      //we entered a new component -> send exit to previous and send enter to new
      if (hoverTarget != null) {
        hoverTarget.handleMouse(e, MouseEvent.MOUSE_EXITED);
      }
      // Clears the tooltip whenever the hover target changes; an entered component sets its own
      // again through redispatch.
      view.setToolTipText(null);
      hoverTarget = target;
      if (hoverTarget != null) {
        hoverTarget.handleMouse(e, MouseEvent.MOUSE_ENTERED);
      } 
    }
  }

  public void mouseWheelMoved(final MouseWheelEvent e) {
    if (!dispatching && hoverTarget != null) {
      hoverTarget.handleMouse(e);
    }
  }

  public void setActiveView(final Coordinate node) {
    super.setActiveView(node);
    if (nextListener != null) {
      nextListener.setActiveView(node);
    }
  }

  /*
   * This method clones the given mouse event to use target as
   * event source and dispatches the clone to target. For moved and entered
   * events on a JComponent the tooltip is grabbed from the component and displayed.
   * If the clone gets consumed we consume the original mouse event too.
   */
  protected void redispatch(final Component target, final MouseEvent orig, final int x, final int y, final int type) {
    // Saves and restores the previous flag, not false, so nested redispatch calls leave the outer
    // one still marked as dispatching.
    final boolean d = dispatching;
    dispatching = true;
    try {
      final MouseEvent e;
      if (orig instanceof MouseWheelEvent) {
        MouseWheelEvent mwe = (MouseWheelEvent)orig;
        e = new MouseWheelEvent(target,
                                type,
                                orig.getWhen(),
                                orig.getModifiers(),
                                x, y,
                                orig.getClickCount(),
                                orig.isPopupTrigger(),
                                mwe.getScrollType(),
                                mwe.getScrollAmount(),
                                mwe.getWheelRotation());
      }
      else {
        e = new MouseEvent(target,
                           type, 
                           orig.getWhen(), 
                           orig.getModifiers(),
                           x, y, 
                           orig.getClickCount(),
                           orig.isPopupTrigger());
      }
      target.dispatchEvent(e);
      if ((type == MouseEvent.MOUSE_MOVED || type == MouseEvent.MOUSE_ENTERED) && target instanceof JComponent) {
        // grab the tooltip from the target component
        String toolTip = ((JComponent)target).getToolTipText(e);
        view.setToolTipText(toolTip);
      }
      // Carries consumption back to the original event so the check before nextListener sees it.
      if (e.isConsumed() && !orig.isConsumed()) {
        orig.consume();
      }
    } finally {
      dispatching = d;
    }
  }

  static Class classRef;
  
  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    }
    catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
  
  
}
