// Stand-in for the host platform: a directory diff's toolbar action that is handed the diff's model.
package com.intellij.ide.diff;

public interface DirDiffModelHolder {
  void setModel(DirDiffModel model);
}
