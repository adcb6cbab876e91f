// Stand-in for the host platform.
package com.intellij.openapi.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/** A component with a "..." button at its right. */
public class ComponentWithBrowseButton<Comp extends JComponent> extends JPanel implements com.intellij.openapi.Disposable {
  private final Comp component;
  private final JButton button = new JButton("...");

  public ComponentWithBrowseButton(Comp component, ActionListener browseActionListener) {
    super(new BorderLayout());
    this.component = component;
    add(component, BorderLayout.CENTER);
    add(button, BorderLayout.EAST);
    if (browseActionListener != null) button.addActionListener(browseActionListener);
  }

  public final Comp getChildComponent() {
    return component;
  }

  public JButton getButton() {
    return button;
  }

  public void addActionListener(ActionListener listener) {
    button.addActionListener(listener);
  }

  public void removeActionListener(ActionListener listener) {
    button.removeActionListener(listener);
  }

  /** Lets go of what the button did: its listeners are removed. */
  public void dispose() {
    for (ActionListener listener : button.getActionListeners()) button.removeActionListener(listener);
  }

  /** The button opens a file chooser as the descriptor says; the accessor reads and writes the component's path. */
  public void addBrowseFolderListener(com.intellij.openapi.project.Project project, com.intellij.openapi.fileChooser.FileChooserDescriptor descriptor,
                                      TextComponentAccessor<? super Comp> accessor) {
    addActionListener(e -> {
      String current = accessor.getText(component);
      javax.swing.JFileChooser chooser = new javax.swing.JFileChooser(current == null || current.isEmpty() ? null : new java.io.File(current));
      chooser.setDialogTitle(descriptor.getTitle());
      chooser.setFileSelectionMode(descriptor.isChooseFiles() && descriptor.isChooseFolders() ? javax.swing.JFileChooser.FILES_AND_DIRECTORIES
                                   : descriptor.isChooseFolders() ? javax.swing.JFileChooser.DIRECTORIES_ONLY : javax.swing.JFileChooser.FILES_ONLY);
      if (chooser.showOpenDialog(this) == javax.swing.JFileChooser.APPROVE_OPTION) accessor.setText(component, chooser.getSelectedFile().getPath());
    });
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    component.setEnabled(enabled);
    button.setEnabled(enabled);
  }
}
