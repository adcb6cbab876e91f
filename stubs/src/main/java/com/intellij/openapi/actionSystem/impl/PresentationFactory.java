// Stand-in for the host platform.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.Presentation;

import java.util.Map;
import java.util.WeakHashMap;

/** One presentation per action, made from the action's template presentation on first use. */
public class PresentationFactory {
  private final Map<AnAction, Presentation> presentations = new WeakHashMap<>();

  public synchronized Presentation getPresentation(AnAction action) {
    return presentations.computeIfAbsent(action, a -> a.getTemplatePresentation().clone());
  }

  /** Called after each update of an action's presentation (here: nothing more to do). */
  public void postProcessPresentation(AnAction action, Presentation presentation) {
  }
}
