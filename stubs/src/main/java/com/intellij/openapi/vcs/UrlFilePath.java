// Stand-in for the host platform: the path of a file given by its URL.
package com.intellij.openapi.vcs;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UrlFilePath implements FilePath {
  private final String myUrl;

  public UrlFilePath(@NotNull VirtualFile file) {
    myUrl = file.getUrl();
  }

  @Override
  public @NotNull String getPath() {
    return VirtualFileManager.extractPath(myUrl);
  }

  @Override
  public @NotNull String getName() {
    String path = getPath();
    return path.substring(path.lastIndexOf('/') + 1);
  }

  @Override
  public @Nullable VirtualFile getVirtualFile() {
    return VirtualFileManager.getInstance().findFileByUrl(myUrl);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof UrlFilePath other && myUrl.equals(other.myUrl);
  }

  @Override
  public int hashCode() {
    return myUrl.hashCode();
  }

  @Override
  public String toString() {
    return myUrl;
  }
}
