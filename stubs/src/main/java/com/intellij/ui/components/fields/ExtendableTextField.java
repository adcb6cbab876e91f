// Stand-in for the host platform: a text field that shows extensions (icons with actions) at its ends, as labels in the field.
package com.intellij.ui.components.fields;

import com.intellij.ui.components.JBTextField;

import javax.swing.JLabel;
import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

public class ExtendableTextField extends JBTextField implements ExtendableTextComponent {
  private final List<Extension> extensions = new ArrayList<>();

  @Override
  public void addExtension(Extension extension) {
    if (!extensions.contains(extension)) extensions.add(extension);
    showExtensions();
  }

  @Override
  public void removeExtension(Extension extension) {
    extensions.remove(extension);
    showExtensions();
  }

  public List<Extension> getExtensions() {
    return List.copyOf(extensions);
  }

  public void setExtensions(List<? extends Extension> extensions) {
    this.extensions.clear();
    this.extensions.addAll(extensions);
    showExtensions();
  }

  /** Each extension is an icon label at its end of the field; a click on it runs the extension's action. */
  private void showExtensions() {
    removeAll();
    setLayout(new BorderLayout());
    for (Extension extension : extensions) {
      JLabel label = new JLabel(extension.getIcon(false));
      label.setToolTipText(extension.getTooltip());
      label.addMouseListener(new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent e) {
          Runnable action = extension.getActionOnClick();
          if (action != null) action.run();
        }
      });
      add(label, extension.isIconBeforeText() ? BorderLayout.WEST : BorderLayout.EAST);
    }
    revalidate();
    repaint();
  }
}
