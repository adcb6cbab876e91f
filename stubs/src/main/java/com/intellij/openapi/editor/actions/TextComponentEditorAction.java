// Stand-in for the host platform: an editor action that works on plain text components too (here: a paste handler).
package com.intellij.openapi.editor.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;

import javax.swing.text.JTextComponent;

public class TextComponentEditorAction extends AnAction {
  private final BasePasteHandler myHandler;

  public TextComponentEditorAction(BasePasteHandler handler) {
    myHandler = handler;
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    if (e.getData(PlatformDataKeys.CONTEXT_COMPONENT) instanceof JTextComponent t) myHandler.paste(t);
  }
}
