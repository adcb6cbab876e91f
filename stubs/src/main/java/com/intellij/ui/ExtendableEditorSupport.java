// Stand-in for the host platform: shows extensions at the end of an editor field.
package com.intellij.ui;

import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.ui.components.fields.ExpandableSupport;
import com.intellij.ui.components.fields.ExtendableTextComponent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.Color;
import java.awt.FlowLayout;

public final class ExtendableEditorSupport {
  private ExtendableEditorSupport() {}

  /** Adds the extensions' labels beside the editor's text; gives the first extension's label (null when none is given). */
  public static javax.swing.JLabel setupExtension(EditorEx editor, Color background, ExtendableTextComponent.Extension... extensions) {
    JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 0));
    panel.setOpaque(false);
    javax.swing.JLabel first = null;
    for (ExtendableTextComponent.Extension e : extensions) {
      javax.swing.JLabel label = ExpandableSupport.createLabel(e);
      if (first == null) first = label;
      panel.add(label);
    }
    editor.getComponent().add(panel, java.awt.BorderLayout.EAST);
    return first;
  }
}
