package com.intellij.database.remote.jdbc;

import org.jetbrains.annotations.NotNull;

/**
 * A large value (text or bytes) of a cell as the grid holds it: its length on the server and the part of it that was read; it is
 * truncated while less than the whole was read and it was not loaded in full.
 */
public abstract class LobInfo {
  public final long length;
  private boolean myFullyReloaded;

  protected LobInfo(long length) {
    this.length = length;
  }

  public long getLength() {
    return length;
  }

  /** The length of the part that was read. */
  protected abstract long getLoadedLength();

  public boolean isTruncated() {
    return !myFullyReloaded && getLoadedLength() < length;
  }

  public void setFullyReloaded(boolean fullyReloaded) {
    myFullyReloaded = fullyReloaded;
  }

  public static class ClobInfo extends LobInfo {
    public final String data;

    public ClobInfo(long length, @NotNull String data) {
      super(length);
      this.data = data;
    }

    public @NotNull String getData() {
      return data;
    }

    @Override
    protected long getLoadedLength() {
      return data.length();
    }

    @Override
    public String toString() {
      return data;
    }
  }

  public static class BlobInfo extends LobInfo {
    public final byte[] data;

    public BlobInfo(long length, byte @NotNull [] data) {
      super(length);
      this.data = data;
    }

    public byte @NotNull [] getData() {
      return data;
    }

    @Override
    protected long getLoadedLength() {
      return data.length;
    }
  }
}
