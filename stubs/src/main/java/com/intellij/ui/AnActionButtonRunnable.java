// Stand-in for the host platform: what a toolbar decorator's button does.
package com.intellij.ui;

public interface AnActionButtonRunnable {
  void run(AnActionButton button);
}
