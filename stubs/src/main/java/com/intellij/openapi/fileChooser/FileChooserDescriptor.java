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

  /** A copy of the descriptor, to change apart from it. */
  public FileChooserDescriptor(FileChooserDescriptor descriptor) {
    this(descriptor.chooseFiles, descriptor.chooseFolders, descriptor.chooseJars, false, false, descriptor.chooseMultiple);
    title = descriptor.title;
    description = descriptor.description;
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

  private boolean hideIgnored = true;
  private java.util.function.Predicate<VirtualFile> fileFilter;

  public void setTitle(String title) {
    this.title = title;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setHideIgnored(boolean hideIgnored) {
    this.hideIgnored = hideIgnored;
  }

  public FileChooserDescriptor withHideIgnored(boolean hideIgnored) {
    this.hideIgnored = hideIgnored;
    return this;
  }

  /** Only files of the type (and folders) are selectable. */
  public FileChooserDescriptor withExtensionFilter(com.intellij.openapi.fileTypes.FileType fileType) {
    String ext = fileType.getDefaultExtension();
    return withFileFilter(f -> f.isDirectory() || ext.isEmpty() || ext.equalsIgnoreCase(f.getExtension()));
  }

  public FileChooserDescriptor withExtensionFilter(String label, String... extensions) {
    java.util.Set<String> set = new java.util.HashSet<>();
    for (String e : extensions) set.add(e.toLowerCase(java.util.Locale.ROOT));
    return withFileFilter(f -> f.isDirectory() || f.getExtension() != null && set.contains(f.getExtension().toLowerCase(java.util.Locale.ROOT)));
  }

  public FileChooserDescriptor withFileFilter(java.util.function.Predicate<? super VirtualFile> filter) {
    this.fileFilter = filter::test;
    return this;
  }

  public boolean isFileVisible(VirtualFile file, boolean showHiddenFiles) {
    return fileFilter == null || fileFilter.test(file);
  }
}
