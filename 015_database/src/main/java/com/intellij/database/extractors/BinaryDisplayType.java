// Stand-in for the data grid platform: the ways binary values are shown.
package com.intellij.database.extractors;

import org.jetbrains.annotations.NotNull;

public enum BinaryDisplayType implements DisplayType {
  DETECT, TEXT, HEX, HEX_ASCII, UUID, UUID_SWAP, IMAGE;

  @Override
  public @NotNull String getName() {
    return name();
  }
}
