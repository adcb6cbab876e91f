// Stand-in for the host platform.
package com.intellij.openapi.actionSystem;

public abstract class ActionPlaces {
  public static final String UNKNOWN = "unknown";
  public static final String EDITOR_TOOLBAR = "EditorToolbar";
  public static final String MAIN_MENU = "MainMenu";
  public static final String TOOLBAR = "Toolbar";
  public static final String POPUP = "popup";

  /** The place of a popup of the given kind. */
  public static String getPopupPlace(String place) {
    return "popup@" + place;
  }
}
