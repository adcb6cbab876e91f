// Stand-in for the host platform.
package com.intellij.openapi.ui;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JFileChooser;
import java.io.File;

/** What a path field's browse button does: a file chooser from the initial file; the chosen file's text goes into the field. */
public class TextBrowseFolderListener implements java.awt.event.ActionListener {
  private final FileChooserDescriptor myDescriptor;
  /** The field whose button runs this listener (set as it is added to it). */
  TextFieldWithBrowseButton myField;

  public TextBrowseFolderListener(FileChooserDescriptor descriptor, Project project) {
    myDescriptor = descriptor;
  }

  /** Where the chooser starts: the field's path by default (the field given to {@link #run}). */
  protected VirtualFile getInitialFile() {
    return null;
  }

  protected String chosenFileToResultingText(VirtualFile chosenFile) {
    return chosenFile.getPath();
  }

  @Override
  public void actionPerformed(java.awt.event.ActionEvent e) {
    if (myField != null) run(myField);
  }

  void run(TextFieldWithBrowseButton field) {
    VirtualFile initial = getInitialFile();
    String start = initial != null ? initial.getPath() : field.getText();
    JFileChooser chooser = new JFileChooser(start == null || start.isEmpty() ? null : new File(start));
    chooser.setDialogTitle(myDescriptor.getTitle());
    chooser.setFileSelectionMode(myDescriptor.isChooseFiles() && myDescriptor.isChooseFolders() ? JFileChooser.FILES_AND_DIRECTORIES
                                 : myDescriptor.isChooseFolders() ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
    if (chooser.showOpenDialog(field) != JFileChooser.APPROVE_OPTION) return;
    VirtualFile chosen = VfsUtil.findFileByIoFile(chooser.getSelectedFile(), true);
    field.setText(chosen != null ? chosenFileToResultingText(chosen) : chooser.getSelectedFile().getPath());
  }
}
