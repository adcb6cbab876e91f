package com.intellij.clion.embedded.debugger.peripheralview;

import org.jetbrains.annotations.Nullable;

/** The access of a register or field, as the SVD file's access element names it. */
public enum SvdAccess {
  READ_ONLY("read-only", true, false),
  WRITE_ONLY("write-only", false, true),
  READ_WRITE("read-write", true, true),
  WRITE_ONCE("writeOnce", false, true),
  READ_WRITE_ONCE("read-writeOnce", true, true);

  private final String mySvdName;
  private final boolean myReadable;
  private final boolean myWritable;

  SvdAccess(String svdName, boolean readable, boolean writable) {
    mySvdName = svdName;
    myReadable = readable;
    myWritable = writable;
  }

  public boolean isReadable() {
    return myReadable;
  }

  public boolean isWritable() {
    return myWritable;
  }

  public static @Nullable SvdAccess fromSvdName(@Nullable String name) {
    for (SvdAccess access : values()) {
      if (access.mySvdName.equals(name)) return access;
    }
    return null;
  }
}
