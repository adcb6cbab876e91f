// Stand-in for the host platform: the panel above an editor (toolbars, banners).
package com.intellij.openapi.editor.impl;

import javax.swing.JPanel;
import java.awt.BorderLayout;

public class EditorHeaderComponent extends JPanel {
  public EditorHeaderComponent() {
    super(new BorderLayout());
  }
}
