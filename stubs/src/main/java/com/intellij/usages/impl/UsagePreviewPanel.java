// Stand-in for the host platform: a read-only preview of the files of usages.
package com.intellij.usages.impl;

import com.intellij.openapi.project.Project;
import com.intellij.usageView.UsageInfo;
import com.intellij.usages.UsageViewPresentation;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import java.awt.BorderLayout;
import java.util.List;

public class UsagePreviewPanel extends JPanel {
  private final JTextArea text = new JTextArea();

  public UsagePreviewPanel(Project project, UsageViewPresentation presentation, boolean isEditor) {
    super(new BorderLayout());
    text.setEditable(false);
    add(new JScrollPane(text), BorderLayout.CENTER);
  }

  /** Shows the text of the first usage's file, with its range selected. */
  public void updateLayout(Project project, List<? extends UsageInfo> infos) {
    if (infos == null || infos.isEmpty()) {
      text.setText("");
      return;
    }
    UsageInfo info = infos.get(0);
    text.setText(info.getFile().getText());
    text.select(info.getStartOffset(), info.getEndOffset());
  }
}
