// Stand-in for the host platform: goes back in a navigator's history.
package com.intellij.ui.navigation;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;

import javax.swing.JComponent;

public class BackAction extends DumbAwareAction {
  private History myHistory;

  public BackAction(JComponent c, Disposable parentDisposable) {
    super("Back");
  }

  public void setHistory(History history) {
    myHistory = history;
  }

  private History history(AnActionEvent e) {
    History h = e.getData(History.KEY);
    return h != null ? h : myHistory;
  }

  @Override
  public void update(AnActionEvent e) {
    History h = history(e);
    e.getPresentation().setEnabled(h != null && h.canGoBack());
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    History h = history(e);
    if (h != null) h.back();
  }
}
