package com.jetbrains.cidr.cpp.toolchains;

import org.jetbrains.annotations.Nullable;

import java.io.File;

/** The Visual Studio tool set: its installation folder is the tool set's path. */
public class MSVC extends CPPToolSet {
  public MSVC(@Nullable String path) {
    super(Kind.MSVC, path);
  }

  /** The Visual Studio installation, or null when the path is not set. */
  public @Nullable File getHome() {
    String path = getPath();
    return path == null || path.isEmpty() ? null : new File(path);
  }
}
