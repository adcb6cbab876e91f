// Stand-in for the host platform: components shown inside an editor's text.
package com.intellij.openapi.editor.impl;

import javax.swing.JPanel;

public final class EditorEmbeddedComponentManager {
  private EditorEmbeddedComponentManager() {}

  /** The panel that stretches an embedded component to the editor's width. */
  public static class FullEditorWidthRenderer extends JPanel {
  }
}
