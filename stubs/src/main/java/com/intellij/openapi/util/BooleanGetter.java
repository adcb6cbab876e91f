// Stand-in for the host platform: a boolean asked for later.
package com.intellij.openapi.util;

public interface BooleanGetter {
  BooleanGetter TRUE = () -> true;
  BooleanGetter FALSE = () -> false;

  boolean get();
}
