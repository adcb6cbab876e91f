// Stand-in for the host platform.
package com.intellij.openapi.application.ex;

import com.intellij.openapi.application.Application;

public interface ApplicationEx extends Application {
  /** Ends the program: disposes the application (saving its state) and exits with status 0. */
  void exit(boolean force, boolean exitConfirmed);
}
