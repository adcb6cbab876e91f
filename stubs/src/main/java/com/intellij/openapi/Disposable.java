// Stand-in for the host platform.
package com.intellij.openapi;

public interface Disposable {
  void dispose();
}
