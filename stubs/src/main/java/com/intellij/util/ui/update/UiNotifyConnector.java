// Stand-in for the host platform.
package com.intellij.util.ui.update;

import com.intellij.openapi.Disposable;

import java.awt.Component;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

/** Tells an Activatable when a component becomes shown or hidden. */
public class UiNotifyConnector implements Disposable, HierarchyListener {
  private final Component myComponent;
  private final Activatable myTarget;
  private boolean myShown;

  protected UiNotifyConnector(Component component, Activatable target) {
    myComponent = component;
    myTarget = target;
    component.addHierarchyListener(this);
    if (component.isShowing()) showNotify();
    else WAITING.put(this, Boolean.TRUE);
  }

  /** The connectors whose component was not shown yet: a dialog the host answers without a window tells those under it. */
  private static final java.util.Map<UiNotifyConnector, Boolean> WAITING = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

  /** Tells the connectors of the components under the container that they are shown (and those that this installs). */
  public static void notifyShown(java.awt.Container container) {
    for (boolean told = true; told; ) {
      told = false;
      java.util.List<UiNotifyConnector> waiting;
      synchronized (WAITING) {
        waiting = new java.util.ArrayList<>(WAITING.keySet());
      }
      for (UiNotifyConnector c : waiting) {
        if (c.myShown || !javax.swing.SwingUtilities.isDescendingFrom(c.myComponent, container)) continue;
        WAITING.remove(c);
        c.showNotify();
        told = true;
      }
    }
  }

  public static UiNotifyConnector installOn(Component component, Activatable target) {
    return new UiNotifyConnector(component, target);
  }

  public static UiNotifyConnector installOn(Component component, Activatable target, boolean updateImmediately) {
    return new UiNotifyConnector(component, target);
  }

  /** Runs the runnable once, the first time the component is shown. */
  public static void doWhenFirstShown(Component component, Runnable runnable) {
    new Once(component, new Activatable() {
      @Override
      public void showNotify() {
        runnable.run();
      }
    });
  }

  /** Runs the runnable once, the first time the component is shown, unless the parent is disposed before. */
  public static void doWhenFirstShown(Component component, Runnable runnable, Disposable parent) {
    Once once = new Once(component, new Activatable() {
      @Override
      public void showNotify() {
        runnable.run();
      }
    });
    com.intellij.openapi.util.Disposer.register(parent, once);
  }

  @Override
  public void hierarchyChanged(HierarchyEvent e) {
    if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) == 0) return;
    if (myComponent.isShowing()) showNotify();
    else hideNotify();
  }

  protected void showNotify() {
    if (myShown) return;
    myShown = true;
    myTarget.showNotify();
  }

  protected void hideNotify() {
    if (!myShown) return;
    myShown = false;
    myTarget.hideNotify();
  }

  @Override
  public void dispose() {
    myComponent.removeHierarchyListener(this);
    WAITING.remove(this);
  }

  /** Tells the target only the first time the component is shown, then stops listening. */
  public static final class Once extends UiNotifyConnector {
    public Once(Component component, Activatable target) {
      super(component, target);
    }

    @Override
    protected void showNotify() {
      super.showNotify();
      dispose();
    }

    @Override
    protected void hideNotify() {
    }
  }
}
