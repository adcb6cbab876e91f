// Stand-in for the host platform.
package com.intellij.ide.fileTemplates;

import javax.swing.Icon;

/** A file template a plugin ships: its file name (the text is the resource fileTemplates/j2ee/NAME.ft); the icon is not kept (nothing here shows it). */
public class FileTemplateDescriptor {
  private final String myFileName;

  public FileTemplateDescriptor(String fileName, Icon icon) {
    myFileName = fileName;
  }

  public String getFileName() {
    return myFileName;
  }

  public String getDisplayName() {
    return myFileName;
  }
}
