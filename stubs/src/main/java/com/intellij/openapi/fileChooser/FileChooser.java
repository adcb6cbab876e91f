// Stand-in for the host platform: chooses files with Swing's file chooser (none without a display), or as a typed "dialog File=PATH" answers.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JFileChooser;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class FileChooser {
  private FileChooser() {}

  public static VirtualFile[] chooseFiles(FileChooserDescriptor descriptor, Component parent, Project project, VirtualFile toSelect) {
    // A typed "dialog File=PATH" answers the chooser without a window.
    com.intellij.host.HostDialogs.Answer answer = com.intellij.host.HostDialogs.takeFile();
    if (answer != null) {
      VirtualFile file = answer.ok() ? LocalFileSystem.getInstance().findFileByIoFile(new File(answer.fields().get("File"))) : null;
      return file == null ? VirtualFile.EMPTY_ARRAY : new VirtualFile[]{file};
    }
    if (GraphicsEnvironment.isHeadless()) return VirtualFile.EMPTY_ARRAY;
    JFileChooser chooser = new JFileChooser(toSelect == null ? null : new File(toSelect.getPath()));
    chooser.setMultiSelectionEnabled(descriptor.isChooseMultiple());
    chooser.setFileSelectionMode(descriptor.isChooseFolders() ? descriptor.isChooseFiles() ? JFileChooser.FILES_AND_DIRECTORIES
                                                                                         : JFileChooser.DIRECTORIES_ONLY
                                                              : JFileChooser.FILES_ONLY);
    if (descriptor.getTitle() != null) chooser.setDialogTitle(descriptor.getTitle());
    if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) return VirtualFile.EMPTY_ARRAY;
    File[] files = descriptor.isChooseMultiple() ? chooser.getSelectedFiles() : new File[]{chooser.getSelectedFile()};
    List<VirtualFile> result = new ArrayList<>();
    for (File f : files) {
      VirtualFile vf = LocalFileSystem.getInstance().findFileByIoFile(f);
      if (vf != null) result.add(vf);
    }
    return result.toArray(VirtualFile.EMPTY_ARRAY);
  }

  public static VirtualFile[] chooseFiles(FileChooserDescriptor descriptor, Project project, VirtualFile toSelect) {
    return chooseFiles(descriptor, null, project, toSelect);
  }

  public static VirtualFile chooseFile(FileChooserDescriptor descriptor, Project project, VirtualFile toSelect) {
    VirtualFile[] files = chooseFiles(descriptor, null, project, toSelect);
    return files.length == 0 ? null : files[0];
  }

  public static VirtualFile chooseFile(FileChooserDescriptor descriptor, Component parent, Project project, VirtualFile toSelect) {
    VirtualFile[] files = chooseFiles(descriptor, parent, project, toSelect);
    return files.length == 0 ? null : files[0];
  }

  /** Hands the chosen file on, when one is chosen. */
  public static void chooseFile(FileChooserDescriptor descriptor, Project project, Component parent, VirtualFile toSelect,
                                Consumer<? super VirtualFile> callback) {
    VirtualFile file = chooseFile(descriptor, parent, project, toSelect);
    if (file != null) callback.accept(file);
  }

  public static void chooseFile(FileChooserDescriptor descriptor, Project project, VirtualFile toSelect, Consumer<? super VirtualFile> callback) {
    chooseFile(descriptor, project, null, toSelect, callback);
  }

  public static void chooseFiles(FileChooserDescriptor descriptor, Project project, VirtualFile toSelect,
                                 Consumer<? super List<VirtualFile>> callback) {
    chooseFiles(descriptor, project, null, toSelect, callback);
  }

  public static void chooseFiles(FileChooserDescriptor descriptor, Project project, Component parent, VirtualFile toSelect,
                                 Consumer<? super List<VirtualFile>> callback) {
    VirtualFile[] files = chooseFiles(descriptor, parent, project, toSelect);
    if (files.length > 0) callback.accept(List.of(files));
  }
}
