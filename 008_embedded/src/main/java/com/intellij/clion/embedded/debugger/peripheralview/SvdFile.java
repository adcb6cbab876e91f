package com.intellij.clion.embedded.debugger.peripheralview;

import org.jetbrains.annotations.NotNull;

/** A loaded SVD file: its device's peripherals. */
public class SvdFile extends SvdNode<SvdPeripheral> {
  private final String myPath;

  public SvdFile(@NotNull String name, @NotNull String description, @NotNull String path) {
    super(name, description, name);
    myPath = path;
  }

  public @NotNull String getPath() {
    return myPath;
  }
}
