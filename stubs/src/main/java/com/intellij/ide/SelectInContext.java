// Stand-in for the host platform: what "select in" starts from.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public interface SelectInContext {
  DataKey<SelectInContext> DATA_KEY = DataKey.create("SelectInContext");

  Project getProject();

  VirtualFile getVirtualFile();

  Object getSelectorInFile();
}
