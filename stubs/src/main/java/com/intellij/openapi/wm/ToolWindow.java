// Stand-in for the host platform.
package com.intellij.openapi.wm;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;
import com.intellij.ui.content.ContentManager;

import javax.swing.Icon;
import javax.swing.JComponent;
import java.util.List;
import java.util.function.Supplier;

/** A tool window: its id, title, icon and tabs (the content manager). */
public interface ToolWindow {
  String getId();

  Project getProject();

  ContentManager getContentManager();

  JComponent getComponent();

  String getTitle();

  void setTitle(String title);

  String getStripeTitle();

  void setStripeTitle(String title);

  void setStripeTitleProvider(Supplier<String> title);

  void setStripeShortTitleProvider(Supplier<String> title);

  Icon getIcon();

  void setIcon(Icon icon);

  boolean isVisible();

  void show(Runnable runnable);

  default void show() {
    show(null);
  }

  void hide(Runnable runnable);

  default void hide() {
    hide(null);
  }

  void activate(Runnable runnable);

  default void activate(Runnable runnable, boolean autoFocusContents) {
    activate(runnable);
  }

  boolean isAvailable();

  void setAvailable(boolean available);

  void setToHideOnEmptyContent(boolean hideOnEmpty);

  void setTitleActions(List<? extends AnAction> actions);

  void setAdditionalGearActions(ActionGroup group);

  List<AnAction> getTitleActions();

  default ToolWindowType getType() {
    return ToolWindowType.DOCKED;
  }

  default void setType(ToolWindowType type, Runnable runnable) {
    if (runnable != null) runnable.run();
  }

  default void setShowStripeButton(boolean show) {
  }

  default boolean isShowStripeButton() {
    return true;
  }

  default boolean isDisposed() {
    return getProject().isDisposed();
  }

  default boolean isActive() {
    return isVisible();
  }
}
