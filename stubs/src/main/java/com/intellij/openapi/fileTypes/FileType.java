// Stand-in for the host platform.
package com.intellij.openapi.fileTypes;

/** A kind of file, known by its name. */
public interface FileType {
  String getName();
}
