// Stand-in for the host platform.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.vfs.VirtualFile;

/** What a file chooser lets the user pick: files, folders, one or many; with a title. */
public class FileChooserDescriptor {
  private final boolean chooseFiles;
  private final boolean chooseFolders;
  private final boolean chooseJars;
  private final boolean chooseMultiple;
  private String title = "";
  private String description = "";

  public FileChooserDescriptor(boolean chooseFiles, boolean chooseFolders, boolean chooseJars, boolean chooseJarsAsFiles,
                               boolean chooseJarContents, boolean chooseMultiple) {
    this.chooseFiles = chooseFiles;
    this.chooseFolders = chooseFolders;
    this.chooseJars = chooseJars;
    this.chooseMultiple = chooseMultiple;
  }

  public FileChooserDescriptor withTitle(String title) {
    this.title = title;
    return this;
  }

  public FileChooserDescriptor withDescription(String description) {
    this.description = description;
    return this;
  }

  public String getTitle() {
    return title;
  }

  public String getDescription() {
    return description;
  }

  public boolean isChooseFiles() {
    return chooseFiles;
  }

  public boolean isChooseFolders() {
    return chooseFolders;
  }

  public boolean isChooseMultiple() {
    return chooseMultiple;
  }

  /** Whether the file may be picked under this descriptor. */
  public boolean isFileSelectable(VirtualFile file) {
    if (file == null) return false;
    if (file.isDirectory()) return chooseFolders;
    if (!chooseJars && "jar".equalsIgnoreCase(file.getExtension())) return false;
    return chooseFiles;
  }
}
