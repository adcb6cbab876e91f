package com.jetbrains.cidr.system;

import com.intellij.util.PathMapper;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A mapper that asks its delegate and keeps a cache of the remote machine's files besides (for lookups). */
public class PathMapperWithRemoteFSCacheLookup implements PathMapper {
  private final @NotNull PathMapper myDelegate;
  private final @Nullable Object myFsCache;

  public PathMapperWithRemoteFSCacheLookup(@NotNull PathMapper delegate, @Nullable Object fsCache) {
    myDelegate = delegate;
    myFsCache = fsCache;
  }

  public @NotNull PathMapper getDelegateMapper() {
    return myDelegate;
  }

  public @Nullable Object getFsCache() {
    return myFsCache;
  }

  @Override
  public boolean canReplaceLocal(String localPath) {
    return myDelegate.canReplaceLocal(localPath);
  }

  @Override
  public String convertToLocal(String remotePath) {
    return myDelegate.convertToLocal(remotePath);
  }

  @Override
  public boolean canReplaceRemote(String remotePath) {
    return myDelegate.canReplaceRemote(remotePath);
  }

  @Override
  public String convertToRemote(String localPath) {
    return myDelegate.convertToRemote(localPath);
  }
}
