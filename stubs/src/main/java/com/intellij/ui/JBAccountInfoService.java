// Stand-in for the host platform.
package com.intellij.ui;

/** The user's account. */
public interface JBAccountInfoService {
  enum LoginMode { AUTO, MANUAL }
}
