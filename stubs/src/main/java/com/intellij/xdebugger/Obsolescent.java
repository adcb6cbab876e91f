// Stand-in for the host platform: a receiver that may no longer want an answer (its view went away).
package com.intellij.xdebugger;

public interface Obsolescent {
  default boolean isObsolete() {
    return false;
  }
}
