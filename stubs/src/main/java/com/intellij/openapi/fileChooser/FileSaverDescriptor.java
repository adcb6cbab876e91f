// Stand-in for the host platform: what a save-file dialog asks (title, description, extensions).
package com.intellij.openapi.fileChooser;

import java.util.List;

public class FileSaverDescriptor extends FileChooserDescriptor {
  private final List<String> myExtensions;

  public FileSaverDescriptor(String title, String description, String... extensions) {
    super(true, false, false, false, false, false);
    withTitle(title);
    withDescription(description);
    myExtensions = List.of(extensions);
  }

  public List<String> getFileExtensions() {
    return myExtensions;
  }
}
