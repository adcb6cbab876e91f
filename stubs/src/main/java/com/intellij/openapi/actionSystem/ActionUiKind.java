// Stand-in for the host platform: the kind of place an action is run from (the main menu, the action search, a popup, none).
package com.intellij.openapi.actionSystem;

public interface ActionUiKind {
  /** A popup menu; the main menu is one. */
  interface Popup extends ActionUiKind {
    boolean isMainMenu();
  }

  ActionUiKind NONE = new ActionUiKind() {};
  Popup MAIN_MENU = () -> true;
  Popup SEARCH_POPUP = () -> false;
}
