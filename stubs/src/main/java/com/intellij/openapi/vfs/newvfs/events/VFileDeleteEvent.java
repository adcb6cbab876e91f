// Stand-in for the host platform.
package com.intellij.openapi.vfs.newvfs.events;

/** A file was deleted. */
public class VFileDeleteEvent extends VFileEvent {
  public VFileDeleteEvent(String path) {
    super(path);
  }
}
