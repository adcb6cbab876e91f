// Stand-in for the host platform: the prefix that starts a command in Search Everywhere's field.
package com.intellij.ide;

import org.jetbrains.annotations.NotNull;

public interface SearchTopHitProvider {
  static @NotNull String getTopHitAccelerator() {
    return "/";
  }
}
