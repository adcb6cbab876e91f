// Stand-in for the host platform: the message dialogs (through Messages).
package com.intellij.openapi.ui.messages;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;

import javax.swing.Icon;

public class MessagesService {
  private static final MessagesService INSTANCE = new MessagesService();

  public static MessagesService getInstance() {
    return INSTANCE;
  }

  /** A message with more information under it; the index of the option chosen. */
  public int showMoreInfoMessageDialog(Project project, String message, String title, String moreInfo, String[] options,
                                       int defaultOptionIndex, int focusedOptionIndex, Icon icon) {
    String text = moreInfo == null || moreInfo.isEmpty() ? message : message + "\n\n" + moreInfo;
    return Messages.showDialog(project, text, title, options, defaultOptionIndex, icon);
  }

  public int showMessageDialog(Project project, String message, String title, String[] options, int defaultOptionIndex, Icon icon) {
    return Messages.showDialog(project, message, title, options, defaultOptionIndex, icon);
  }
}
