// Stand-in for the host platform.
package com.intellij.ide.fileTemplates;

import javax.swing.Icon;

/** A file template a plugin ships: its file name (the text is the resource fileTemplates/j2ee/NAME.ft) and icon. */
public class FileTemplateDescriptor {
  private final String myFileName;
  private final Icon myIcon;

  public FileTemplateDescriptor(String fileName, Icon icon) {
    myFileName = fileName;
    myIcon = icon;
  }

  public String getFileName() {
    return myFileName;
  }

  public Icon getIcon() {
    return myIcon;
  }

  public String getDisplayName() {
    return myFileName;
  }
}
