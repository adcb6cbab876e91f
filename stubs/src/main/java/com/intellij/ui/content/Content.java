// Stand-in for the host platform: the contents (tabs) of tool windows and session layouts.
package com.intellij.ui.content;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolder;
import javax.swing.JComponent;

/** One tab: its component and name. */
public interface Content extends UserDataHolder, Disposable {
  JComponent getComponent();

  String getDisplayName();

  void setDisplayName(String displayName);

  boolean isCloseable();

  void setCloseable(boolean closeable);

  JComponent getPreferredFocusableComponent();

  void setPreferredFocusableComponent(JComponent component);

  com.intellij.openapi.util.Key<ContentManager> MANAGER_KEY = com.intellij.openapi.util.Key.create("Content.MANAGER");
  com.intellij.openapi.util.Key<String> TAB_NAME_KEY = com.intellij.openapi.util.Key.create("Content.TAB_NAME");
  com.intellij.openapi.util.Key<javax.swing.Icon> ICON_KEY = com.intellij.openapi.util.Key.create("Content.ICON");
  com.intellij.openapi.util.Key<Boolean> PINNED_KEY = com.intellij.openapi.util.Key.create("Content.PINNED");
  com.intellij.openapi.util.Key<Boolean> PINNABLE_KEY = com.intellij.openapi.util.Key.create("Content.PINNABLE");
  com.intellij.openapi.util.Key<Disposable> DISPOSER_KEY = com.intellij.openapi.util.Key.create("Content.DISPOSER");
  com.intellij.openapi.util.Key<String> DESCRIPTION_KEY = com.intellij.openapi.util.Key.create("Content.DESCRIPTION");
  com.intellij.openapi.util.Key<com.intellij.openapi.actionSystem.ActionGroup> ACTIONS_KEY = com.intellij.openapi.util.Key.create("Content.ACTIONS");
  com.intellij.openapi.util.Key<String> ID_KEY = com.intellij.openapi.util.Key.create("Content.ID");

  /** The manager the content was added to, or null. */
  default ContentManager getManager() {
    return getUserData(MANAGER_KEY);
  }

  default String getTabName() {
    String name = getUserData(TAB_NAME_KEY);
    return name != null ? name : getDisplayName();
  }

  default void setTabName(String tabName) {
    putUserData(TAB_NAME_KEY, tabName);
  }

  default javax.swing.Icon getIcon() {
    return getUserData(ICON_KEY);
  }

  default void setIcon(javax.swing.Icon icon) {
    putUserData(ICON_KEY, icon);
  }

  default boolean isPinned() {
    return Boolean.TRUE.equals(getUserData(PINNED_KEY));
  }

  default void setPinned(boolean pinned) {
    putUserData(PINNED_KEY, pinned);
  }

  default boolean isPinnable() {
    return Boolean.TRUE.equals(getUserData(PINNABLE_KEY));
  }

  default void setPinnable(boolean pinnable) {
    putUserData(PINNABLE_KEY, pinnable);
  }

  /** What is disposed with the content. */
  default Disposable getDisposer() {
    return getUserData(DISPOSER_KEY);
  }

  default void setDisposer(Disposable disposer) {
    putUserData(DISPOSER_KEY, disposer);
  }

  default String getDescription() {
    return getUserData(DESCRIPTION_KEY);
  }

  default void setDescription(String description) {
    putUserData(DESCRIPTION_KEY, description);
  }

  /** The toolbar of the content. */
  default void setActions(com.intellij.openapi.actionSystem.ActionGroup actions, String place, JComponent contextComponent) {
    putUserData(ACTIONS_KEY, actions);
  }

  default com.intellij.openapi.actionSystem.ActionGroup getActions() {
    return getUserData(ACTIONS_KEY);
  }

  default boolean isValid() {
    return true;
  }

  default boolean isSelected() {
    ContentManager m = getManager();
    return m != null && m.getSelectedContent() == this;
  }
}
