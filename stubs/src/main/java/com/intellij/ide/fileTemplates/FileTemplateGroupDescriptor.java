// Stand-in for the host platform.
package com.intellij.ide.fileTemplates;

import javax.swing.Icon;
import java.util.List;

/** A titled group of file templates, as the File and Code Templates settings list them. */
public class FileTemplateGroupDescriptor extends FileTemplateDescriptor {
  private final String myTitle;
  private final List<FileTemplateDescriptor> myTemplates;

  public FileTemplateGroupDescriptor(String title, Icon icon, FileTemplateDescriptor[] templates) {
    super(null, icon);
    myTitle = title;
    myTemplates = List.of(templates);
  }

  public String getTitle() {
    return myTitle;
  }

  public FileTemplateDescriptor[] getTemplates() {
    return myTemplates.toArray(new FileTemplateDescriptor[0]);
  }
}
