package com.jetbrains.cidr.cpp.toolchains;

import com.intellij.openapi.application.PathManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.file.Path;

/** The MinGW tool set (Windows): its folder is the tool set's path; the product bundles one in bin/mingw. */
public class MinGW extends CPPToolSet {
  public MinGW(@Nullable String path) {
    super(Kind.MINGW, path);
  }

  /** A file of the MinGW folder. */
  public @NotNull java.io.File getSubFile(@NotNull String relativePath) {
    return new java.io.File(getPath(), relativePath);
  }

  /** Whether it is the 64-bit MinGW-w64 (its folder holds the x86_64-w64-mingw32 target). */
  public boolean isMinGW64() {
    return getSubFile("x86_64-w64-mingw32").isDirectory();
  }

  /** The MinGW that comes with the product: bin/mingw of its home. */
  public static @NotNull Path getBundledPath() {
    return Path.of(PathManager.getBinPath(), "mingw");
  }
}
