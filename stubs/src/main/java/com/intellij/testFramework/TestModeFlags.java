// Stand-in for the host platform: values a test sets for the code it runs.
package com.intellij.testFramework;

import com.intellij.openapi.util.Key;

/** Flags only a test of the host sets; the program runs no such test, so none is set. */
public final class TestModeFlags {
  private TestModeFlags() {}

  public static <T> T get(Key<T> key) {
    return null;
  }
}
