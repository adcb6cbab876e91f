// Stand-in for the host platform: a notification action that opens a link in the browser.
package com.intellij.notification;

import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.actionSystem.AnActionEvent;

public class BrowseNotificationAction extends NotificationAction {
  private final String myUrl;

  public BrowseNotificationAction(String text, String url) {
    super(text);
    myUrl = url;
  }

  @Override
  public void actionPerformed(AnActionEvent e, Notification notification) {
    BrowserUtil.browse(myUrl);
  }
}
