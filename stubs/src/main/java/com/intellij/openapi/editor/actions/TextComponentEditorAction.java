// Stand-in for the host platform: an editor action that works in editor text fields too (here: a paste handler).
package com.intellij.openapi.editor.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;

public class TextComponentEditorAction extends AnAction {
  private final BasePasteHandler myHandler;

  public TextComponentEditorAction(BasePasteHandler handler) {
    myHandler = handler;
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    if (editor != null) myHandler.paste(editor, e.getDataContext());
  }
}
