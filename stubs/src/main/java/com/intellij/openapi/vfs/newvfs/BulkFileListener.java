// Stand-in for the host platform.
package com.intellij.openapi.vfs.newvfs;

import com.intellij.openapi.vfs.newvfs.events.VFileEvent;

import java.util.List;

/** Told of the changes the file watcher found on disk, after they happened (on VirtualFileManager.VFS_CHANGES). */
public interface BulkFileListener {
  default void after(List<? extends VFileEvent> events) {}
}
