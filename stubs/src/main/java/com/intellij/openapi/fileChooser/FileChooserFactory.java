// Stand-in for the host platform: makes file dialogs (Swing ones; headless: nothing is chosen).
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileWrapper;

import javax.swing.JFileChooser;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.Arrays;

public class FileChooserFactory {
  private static final FileChooserFactory INSTANCE = new FileChooserFactory();

  public static FileChooserFactory getInstance() {
    return INSTANCE;
  }

  public FileSaverDialog createSaveFileDialog(FileSaverDescriptor descriptor, Component parent) {
    return (baseDir, filename) -> {
      // A typed "dialog File=PATH" answers the chooser without a window.
      com.intellij.host.HostDialogs.Answer answer = com.intellij.host.HostDialogs.takeFile();
      if (answer != null) return answer.ok() ? new VirtualFileWrapper(new File(answer.fields().get("File"))) : null;
      if (GraphicsEnvironment.isHeadless()) return null;
      JFileChooser chooser = new JFileChooser(baseDir == null ? null : baseDir.toFile());
      if (descriptor.getTitle() != null) chooser.setDialogTitle(descriptor.getTitle());
      if (filename != null) chooser.setSelectedFile(new File(baseDir == null ? null : baseDir.toFile(), filename));
      if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) return null;
      return new VirtualFileWrapper(chooser.getSelectedFile());
    };
  }

  public FileSaverDialog createSaveFileDialog(FileSaverDescriptor descriptor, Project project) {
    return createSaveFileDialog(descriptor, (Component)null);
  }

  public FileChooserDialog createFileChooser(FileChooserDescriptor descriptor, Project project, Component parent) {
    return (chooserProject, toSelect) -> FileChooser.chooseFiles(descriptor, parent, chooserProject, toSelect.length == 0 ? null : toSelect[0]);
  }

  public PathChooserDialog createPathChooser(FileChooserDescriptor descriptor, Project project, Component parent) {
    return (toSelect, callback) -> {
      VirtualFile[] files = FileChooser.chooseFiles(descriptor, parent, project, toSelect);
      if (files.length > 0) callback.accept(Arrays.asList(files));
    };
  }
}
