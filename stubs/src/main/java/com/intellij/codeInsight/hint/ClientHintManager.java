// Stand-in for the host platform.
package com.intellij.codeInsight.hint;

import com.intellij.openapi.editor.Editor;
import com.intellij.ui.HintHint;
import com.intellij.ui.LightweightHint;

import javax.swing.JRootPane;
import java.awt.Point;

/** Shows editor hints in the layered pane of the editor's window; an editor in no window shows none. */
public class ClientHintManager {
  private static final ClientHintManager INSTANCE = new ClientHintManager();

  public static ClientHintManager getCurrentInstance() {
    return INSTANCE;
  }

  public void showEditorHint(LightweightHint hint, Editor editor, HintHint hintInfo, Point point, int flags, int timeout,
                             boolean reviveOnEditorChange, Object position) {
    JRootPane root = editor.getComponent().getRootPane();
    if (root == null) return;
    hint.show(root.getLayeredPane(), point);
  }
}
