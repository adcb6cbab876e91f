// Stand-in for the host platform: copies what the data context selects.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.DataContext;

public interface CopyProvider {
  void performCopy(DataContext dataContext);

  boolean isCopyEnabled(DataContext dataContext);

  boolean isCopyVisible(DataContext dataContext);

  default ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.EDT;
  }
}
