// Stand-in for the host platform.
package com.intellij.ide;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.awt.Desktop;
import java.net.URI;

public final class BrowserUtil {
  private static final Logger LOG = Logger.getInstance(BrowserUtil.class);

  private BrowserUtil() {}

  public static void browse(String url) {
    browse(url, null);
  }

  /** Opens the URL in the desktop's browser, where there is one. */
  public static void browse(String url, Project project) {
    try {
      if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) Desktop.getDesktop().browse(new URI(url));
      else LOG.warn("no browser to open " + url);
    }
    catch (Exception e) {
      LOG.warn("cannot open " + url, e);
    }
  }
}
