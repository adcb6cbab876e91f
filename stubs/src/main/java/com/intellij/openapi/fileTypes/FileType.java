// Stand-in for the host platform.
package com.intellij.openapi.fileTypes;

/** A kind of file, known by its name. */
public interface FileType {
  String getName();

  default String getDescription() {
    return getName();
  }

  default String getDefaultExtension() {
    return "";
  }

  default javax.swing.Icon getIcon() {
    return null;
  }

  default boolean isBinary() {
    return false;
  }

  default boolean isReadOnly() {
    return false;
  }
}
