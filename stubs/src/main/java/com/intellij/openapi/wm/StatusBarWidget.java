// Stand-in for the host platform.
package com.intellij.openapi.wm;

import com.intellij.openapi.Disposable;

/** One widget of the status bar. */
public interface StatusBarWidget extends Disposable {
  String ID();

  default void install(StatusBar statusBar) {}

  @Override
  default void dispose() {}
}
