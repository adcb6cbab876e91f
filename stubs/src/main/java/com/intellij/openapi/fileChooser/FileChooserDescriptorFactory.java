// Stand-in for the host platform.
package com.intellij.openapi.fileChooser;

/** The usual file chooser descriptors. */
public final class FileChooserDescriptorFactory {
  private FileChooserDescriptorFactory() {}

  public static FileChooserDescriptor singleFile() {
    return new FileChooserDescriptor(true, false, false, false, false, false);
  }

  public static FileChooserDescriptor singleDir() {
    return new FileChooserDescriptor(false, true, false, false, false, false);
  }

  /** A file, or an application bundle (a folder that is an executable on macOS). */
  public static FileChooserDescriptor createSingleFileOrExecutableAppDescriptor() {
    return singleFile();
  }

  /** A file, or an application bundle. */
  public static FileChooserDescriptor singleFileOrAppBundle() {
    return singleFile();
  }

  public static FileChooserDescriptor createSingleFileOrFolderDescriptor() {
    return singleFileOrDir();
  }

  public static FileChooserDescriptor singleFileOrDir() {
    return new FileChooserDescriptor(true, true, false, false, false, false);
  }

  public static FileChooserDescriptor createSingleFileNoJarsDescriptor() {
    return new FileChooserDescriptor(true, false, false, false, false, false);
  }

  public static FileChooserDescriptor createSingleFolderDescriptor() {
    return singleDir();
  }

  public static FileChooserDescriptor createSingleFileDescriptor() {
    return singleFile();
  }

  /** One file with this extension. */
  public static FileChooserDescriptor createSingleFileDescriptor(String extension) {
    return singleFile().withExtensionFilter(extension, extension);
  }

  public static FileChooserDescriptor createSingleFileDescriptor(com.intellij.openapi.fileTypes.FileType fileType) {
    return singleFile().withExtensionFilter(fileType);
  }

  public static FileChooserDescriptor createMultipleFilesNoJarsDescriptor() {
    return new FileChooserDescriptor(true, false, false, false, false, true);
  }
}
