// Stand-in for the host platform: the completion auto-popup (the stand-in has no completion popup; it records the request).
package com.intellij.codeInsight;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

public final class AutoPopupController {
  public static final Key<Boolean> AUTO_POPUP_ON_FOCUS_GAINED = Key.create("AUTO_POPUP_ON_FOCUS_GAINED");
  private static final Key<Boolean> SCHEDULED = Key.create("AutoPopupController.scheduled");
  private static final AutoPopupController INSTANCE = new AutoPopupController();

  public static AutoPopupController getInstance(Project project) {
    return INSTANCE;
  }

  public void scheduleAutoPopup(Editor editor) {
    editor.putUserData(SCHEDULED, true);
  }
}
