// Stand-in for the host platform: the plain scratch files.
package com.intellij.ide.scratch;

public final class ScratchRootType extends RootType {
  private static final ScratchRootType INSTANCE = new ScratchRootType();

  private ScratchRootType() {
    super("scratches", "Scratches");
  }

  public static ScratchRootType getInstance() {
    return INSTANCE;
  }
}
