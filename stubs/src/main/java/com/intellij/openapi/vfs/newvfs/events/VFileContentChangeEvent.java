// Stand-in for the host platform.
package com.intellij.openapi.vfs.newvfs.events;

/** A file was written (or made anew under its name). */
public class VFileContentChangeEvent extends VFileEvent {
  public VFileContentChangeEvent(String path) {
    super(path);
  }
}
