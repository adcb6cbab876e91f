// Stand-in for the host platform: the file chooser dialog (a Swing file chooser here).
package com.intellij.openapi.fileChooser.ex;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.PathChooserDialog;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.Component;
import java.io.File;
import java.util.List;
import java.util.function.Consumer;
import javax.swing.JFileChooser;

/** Chooses files as the descriptor says, starting at the file to select or at the last path chosen (kept under its storage key). */
public class FileChooserDialogImpl implements PathChooserDialog {
  private final FileChooserDescriptor myDescriptor;
  private final Component myParent;

  public FileChooserDialogImpl(FileChooserDescriptor descriptor, Component parent, Project project) {
    myDescriptor = descriptor;
    myParent = parent;
  }

  protected String getRecentPathsStorageKey() {
    return "file.chooser.recent.files";
  }

  @Override
  public void choose(VirtualFile toSelect, Consumer<? super List<VirtualFile>> callback) {
    String recent = PropertiesComponent.getInstance().getValue(getRecentPathsStorageKey());
    String start = toSelect != null ? toSelect.getPath() : recent;
    JFileChooser chooser = new JFileChooser(start == null ? null : new File(start));
    chooser.setDialogTitle(myDescriptor.getTitle());
    chooser.setFileSelectionMode(myDescriptor.isChooseFiles() && myDescriptor.isChooseFolders() ? JFileChooser.FILES_AND_DIRECTORIES
                                 : myDescriptor.isChooseFolders() ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
    if (chooser.showOpenDialog(myParent) != JFileChooser.APPROVE_OPTION) return;
    File file = chooser.getSelectedFile();
    PropertiesComponent.getInstance().setValue(getRecentPathsStorageKey(), file.getPath());
    VirtualFile chosen = VfsUtil.findFileByIoFile(file, true);
    if (chosen != null) callback.accept(List.of(chosen));
  }
}
