package app.overlay;

import java.awt.Cursor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import javax.swing.JComponent;

/**
 * An input mode of a view: it gets the mouse events of the view's canvas while it is active on
 * the view, keeps the last press, drag, move, release and click, converts view pixels to world
 * coordinates and hit-tests the graph. A mode can hand the input to a child mode and get it back
 * (reactivateParent). While active it listens to the canvas's keys, so a changed modifier key
 * replays the last move or drag and the trigger key (Escape by default) runs triggerAction.
 */
public abstract class InputViewHandler implements MouseListener, MouseMotionListener {
   /** The view this mode is active on, or null. */
   protected Coordinate view;
   protected ViewHolder holder;
   private InputViewHandler parent;
   private InputViewHandler child;
   private boolean active;
   private boolean suspended;
   private boolean grabFocus = true;
   private boolean busy;
   private int triggerKey = KeyEvent.VK_ESCAPE;
   private int modifierMask = InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK | InputEvent.ALT_MASK;
   private boolean modifierHeld;
   private ModifierKeyListener keyHandler;
   /** The component whose keys the mode listens to while active. */
   JComponent keyTarget;

   protected MouseEvent lastMouseEvent;
   MouseEvent pressEvent;
   MouseEvent dragEvent;
   MouseEvent moveEvent;
   MouseEvent releaseEvent;
   MouseEvent clickEvent;

   protected InputViewHandler() {
   }

   protected InputViewHandler(ViewHolder holder) {
      this.holder = holder;
      if (holder != null && holder.getView() instanceof Coordinate)
         view = (Coordinate) holder.getView();
   }

   // --- view and state -------------------------------------------------------------

   public void setActiveView(Coordinate view) {
      this.view = view;
   }

   public Coordinate getView() {
      return view;
   }

   public EditableValue getEditableValue() {
      return view == null ? null : view.getGraph();
   }

   public ViewHolder getHolder() {
      return holder;
   }

   /** Called when the mode is added to (true) or removed from (false) its view. */
   public void activate(boolean b) {
      active = b;
      if (b) {
         if (view != null && keyHandler == null) {
            keyTarget = view.getCanvas();
            keyHandler = new ModifierKeyListener(this);
            keyTarget.addKeyListener(keyHandler);
         }
      } else {
         busy = false;
      }
   }

   public boolean isActive() {
      return active;
   }

   /** Whether the mode takes input now: active on a view and not suspended. */
   public boolean isAccepting() {
      return active && !suspended;
   }

   public void setSuspended(boolean b) {
      suspended = b;
   }

   public boolean isSuspended() {
      return suspended;
   }

   public void setGrabFocus(boolean b) {
      grabFocus = b;
   }

   public boolean isGrabFocus() {
      return grabFocus;
   }

   public int getModifierMask() {
      return modifierMask;
   }

   public void setModifierMask(int mask) {
      modifierMask = mask;
   }

   public void setTriggerKey(int keyCode) {
      triggerKey = keyCode;
   }

   /** Run when the trigger key is released while no button is held: hands the input back to the parent. */
   protected void triggerAction() {
      reactivateParent();
   }

   static boolean isBusy(InputViewHandler mode) {
      return mode.busy;
   }

   static boolean isArmed(InputViewHandler mode) {
      return mode.active;
   }

   static int getTriggerKey(InputViewHandler mode) {
      return mode.triggerKey;
   }

   static void setKeyHandler(InputViewHandler mode, ModifierKeyListener l) {
      mode.keyHandler = l;
   }

   static boolean wasModifierHeld(InputViewHandler mode) {
      return mode.modifierHeld;
   }

   // --- parent and child modes ---------------------------------------------------------

   public InputViewHandler getParent() {
      return parent;
   }

   public void setParent(InputViewHandler parent) {
      this.parent = parent;
   }

   public InputViewHandler getChild() {
      return child;
   }

   /** Hands the view's input to the child mode and replays the given press and drag to it. */
   public void setChild(InputViewHandler mode, MouseEvent press, MouseEvent drag) {
      child = mode;
      mode.setParent(this);
      if (view == null)
         return;
      Coordinate v = view;
      v.removePainter(this);
      mode.setActiveView(v);
      v.addPainter(mode);
      if (press != null)
         mode.mousePressed(press);
      if (drag != null)
         mode.mouseDragged(drag);
   }

   /** Gives the view's input back to the parent mode, if there is one. */
   public void reactivateParent() {
      if (parent == null || view == null)
         return;
      Coordinate v = view;
      v.removePainter(this);
      parent.setActiveView(v);
      parent.child = null;
      v.addPainter(parent);
   }

   // --- coordinates and hits -------------------------------------------------------------

   public double toWorldX(int x) {
      return view.toWorldX(x);
   }

   public double toWorldY(int y) {
      return view.toWorldY(y);
   }

   /** What the graph holds at the world point. */
   public Envelope hitTest(double x, double y) {
      return new Envelope(getEditableValue(), x, y);
   }

   public void setViewCursor(Cursor c) {
      if (view != null)
         view.setViewCursor(c);
   }

   // --- mouse ------------------------------------------------------------------------

   private void record(MouseEvent e) {
      lastMouseEvent = e;
      modifierHeld = (e.getModifiers() & modifierMask) != 0;
   }

   public void mousePressed(MouseEvent e) {
      record(e);
      pressEvent = e;
      busy = true;
      if (grabFocus && view != null)
         view.getCanvas().requestFocus();
   }

   public void mouseDragged(MouseEvent e) {
      record(e);
      dragEvent = e;
   }

   public void mouseReleased(MouseEvent e) {
      record(e);
      releaseEvent = e;
      busy = false;
   }

   public void mouseMoved(MouseEvent e) {
      record(e);
      moveEvent = e;
   }

   public void mouseClicked(MouseEvent e) {
      record(e);
      clickEvent = e;
   }

   public void mouseEntered(MouseEvent e) {
   }

   public void mouseExited(MouseEvent e) {
   }

   public MouseEvent getPressed() {
      return pressEvent;
   }

   public MouseEvent getDragged() {
      return dragEvent;
   }

   public MouseEvent getReleased() {
      return releaseEvent;
   }

   public MouseEvent getClicked() {
      return clickEvent;
   }
}
