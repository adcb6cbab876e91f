// Stand-in for the host platform.
package com.intellij.openapi.ui;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import java.io.File;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

/** A text field for a path, whose button picks the path in a file chooser. */
public class TextFieldWithBrowseButton extends ComponentWithBrowseButton<JTextField> {
  public TextFieldWithBrowseButton() {
    this(new com.intellij.ui.components.fields.ExtendableTextField());
  }

  public TextFieldWithBrowseButton(JTextField field) {
    super(field, null);
  }

  public JTextField getTextField() {
    return getChildComponent();
  }

  /** The text field's preferred width, in columns. */
  public void setTextFieldPreferredWidth(int charCount) {
    getChildComponent().setColumns(charCount);
  }

  public String getText() {
    return getTextField().getText();
  }

  public void setText(String text) {
    getTextField().setText(text);
  }

  /** The button runs the listener on this field. */
  public void addBrowseFolderListener(TextBrowseFolderListener listener) {
    listener.myField = this;
    addActionListener(listener);
  }

  /** The button opens a file chooser as the descriptor says, starting at the field's path; the choice goes into the field. */
  public void addBrowseFolderListener(Project project, FileChooserDescriptor descriptor) {
    addActionListener(e -> {
      JFileChooser chooser = new JFileChooser(getText().isEmpty() ? null : new File(getText()));
      chooser.setDialogTitle(descriptor.getTitle());
      chooser.setFileSelectionMode(descriptor.isChooseFiles() && descriptor.isChooseFolders() ? JFileChooser.FILES_AND_DIRECTORIES
                                   : descriptor.isChooseFolders() ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
      chooser.setMultiSelectionEnabled(false);
      if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) setText(chooser.getSelectedFile().getPath());
    });
  }
}
