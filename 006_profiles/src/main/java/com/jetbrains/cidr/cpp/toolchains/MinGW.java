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

  /** The MinGW that comes with the product: bin/mingw of its home. */
  public static @NotNull Path getBundledPath() {
    return Path.of(PathManager.getBinPath(), "mingw");
  }
}
