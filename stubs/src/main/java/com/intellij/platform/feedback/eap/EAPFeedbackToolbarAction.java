// Stand-in for the host platform.
package com.intellij.platform.feedback.eap;

import com.intellij.icons.AllIcons;
import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.DumbAware;

import javax.swing.Icon;

/**
 * The main toolbar's feedback button of early-access builds: shown only there, with the icon getActionIcon gives; a
 * click opens the feedback page the setting idea.eap.feedback.url names.
 */
public class EAPFeedbackToolbarAction extends AnAction implements DumbAware {
  public EAPFeedbackToolbarAction() {
    super("Share Feedback");
  }

  public Icon getActionIcon() {
    return AllIcons.General.Information;
  }

  @Override
  public ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(AnActionEvent e) {
    e.getPresentation().setEnabledAndVisible(ApplicationManager.getApplication().isEAP());
    e.getPresentation().setIcon(getActionIcon());
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    String url = System.getProperty("idea.eap.feedback.url");
    if (url == null) Logger.getInstance(EAPFeedbackToolbarAction.class).warn("no feedback page set (idea.eap.feedback.url)");
    else BrowserUtil.browse(url, e.getProject());
  }
}
