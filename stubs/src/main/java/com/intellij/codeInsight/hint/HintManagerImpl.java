// Stand-in for the host platform.
package com.intellij.codeInsight.hint;

import com.intellij.openapi.editor.Editor;
import com.intellij.ui.HintHint;
import com.intellij.ui.LightweightHint;

import java.awt.Point;

public class HintManagerImpl extends HintManager {
  public static HintHint createHintHint(Editor editor, Point point, LightweightHint hint, short constraint, boolean createInEditorComponent) {
    return new HintHint(createInEditorComponent ? editor.getContentComponent() : editor.getComponent(), point);
  }
}
