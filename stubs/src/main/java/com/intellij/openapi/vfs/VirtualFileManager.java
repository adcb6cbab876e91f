// Stand-in for the host platform: finds virtual files by URL.
package com.intellij.openapi.vfs;

import com.intellij.util.messages.Topic;

public class VirtualFileManager {
  private static final VirtualFileManager INSTANCE = new VirtualFileManager();
  /** The changes of files on disk the host's file watcher finds in the open projects' folders (on the application's bus). */
  public static final Topic<com.intellij.openapi.vfs.newvfs.BulkFileListener> VFS_CHANGES =
    new Topic<>("NewVirtualFileSystem changes", com.intellij.openapi.vfs.newvfs.BulkFileListener.class);

  public static VirtualFileManager getInstance() {
    return INSTANCE;
  }

  public static String constructUrl(String protocol, String path) {
    return protocol + "://" + path;
  }

  public static String extractPath(String url) {
    int i = url.indexOf("://");
    return i < 0 ? url : url.substring(i + 3);
  }

  public static String extractProtocol(String url) {
    int i = url.indexOf("://");
    return i < 0 ? null : url.substring(0, i);
  }

  public VirtualFile findFileByUrl(String url) {
    String protocol = extractProtocol(url);
    if (protocol != null && !protocol.equals(LocalFileSystem.PROTOCOL)) return null;
    return LocalFileSystem.getInstance().findFileByPath(extractPath(url));
  }

  public VirtualFile refreshAndFindFileByUrl(String url) {
    return findFileByUrl(url);
  }

  public VirtualFileSystem getFileSystem(String protocol) {
    return LocalFileSystem.PROTOCOL.equals(protocol) ? LocalFileSystem.getInstance() : null;
  }

  public void asyncRefresh(Runnable postAction) {
    if (postAction != null) postAction.run();
  }

  public VirtualFile refreshAndFindFileByNioPath(java.nio.file.Path path) {
    return LocalFileSystem.getInstance().refreshAndFindFileByNioFile(path);
  }

  public VirtualFile findFileByNioPath(java.nio.file.Path path) {
    return LocalFileSystem.getInstance().findFileByNioFile(path);
  }

  /** Refreshes the files (the host reads them from disk when asked: nothing to do). */
  public void refreshWithoutFileWatcher(boolean asynchronous) {
  }

  public long syncRefresh() {
    return 0;
  }
}
