// Stand-in for the host platform.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ActionCallback;

import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.KeyboardFocusManager;

/** Moves the keyboard focus; "when focus settles down" is after the pending UI events. */
public class IdeFocusManager {
  private static final IdeFocusManager INSTANCE = new IdeFocusManager();

  public static IdeFocusManager getInstance(Project project) {
    return INSTANCE;
  }

  public static IdeFocusManager getGlobalInstance() {
    return INSTANCE;
  }

  public static IdeFocusManager findInstance() {
    return INSTANCE;
  }

  public static IdeFocusManager findInstanceByComponent(Component component) {
    return INSTANCE;
  }

  /** A component focused that no shown window holds (the host shows a grid or a tool window's content without a frame). */
  private Component myHostFocusOwner;

  public ActionCallback requestFocus(Component c, boolean forced) {
    if (c == null) return ActionCallback.REJECTED;
    c.requestFocus();
    if (!c.isShowing()) {
      // no window can give it the keyboard focus: it is the host's focus owner, and its focus listeners are told so
      myHostFocusOwner = c;
      java.awt.event.FocusEvent event = new java.awt.event.FocusEvent(c, java.awt.event.FocusEvent.FOCUS_GAINED);
      for (java.awt.event.FocusListener listener : c.getFocusListeners()) listener.focusGained(event);
    }
    return ActionCallback.DONE;
  }

  public ActionCallback requestFocusInProject(Component c, Project project) {
    return requestFocus(c, false);
  }

  public void doWhenFocusSettlesDown(Runnable runnable) {
    SwingUtilities.invokeLater(runnable);
  }

  public void doWhenFocusSettlesDown(Runnable runnable, com.intellij.openapi.application.ModalityState modality) {
    doWhenFocusSettlesDown(runnable);
  }

  public Component getFocusOwner() {
    Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
    return owner != null ? owner : myHostFocusOwner;
  }
}
