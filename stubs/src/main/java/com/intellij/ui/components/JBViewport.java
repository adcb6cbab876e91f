// Stand-in for the host platform: a viewport.
package com.intellij.ui.components;

import javax.swing.JViewport;

public class JBViewport extends JViewport {
  public static final String ATTACH_STATUS_TEXT = "ATTACH_STATUS_TEXT";
}
