// Stand-in for the host platform.
package com.intellij.openapi.actionSystem;

public abstract class ActionPlaces {
  public static final String UNKNOWN = "unknown";
  public static final String DEBUGGER_TOOLBAR = "DebuggerToolbar";
  public static final String EDITOR_TOOLBAR = "EditorToolbar";
  public static final String EDITOR_POPUP = "EditorPopup";
  public static final String MAIN_MENU = "MainMenu";
  public static final String TOOLBAR = "Toolbar";
  public static final String POPUP = "popup";

  /** The place of a popup of the given kind. */
  public static String getPopupPlace(String place) {
    return "popup@" + place;
  }

  public static String getActionGroupPopupPlace(String actionId) {
    return "popup@" + actionId;
  }

  public static boolean isMainMenuOrActionSearch(String place) {
    return MAIN_MENU.equals(place) || "GoToAction".equals(place) || "MainMenu".equals(place);
  }

  public static boolean isPopupPlace(String place) {
    return place != null && (place.startsWith("popup") || place.endsWith("Popup"));
  }
}
