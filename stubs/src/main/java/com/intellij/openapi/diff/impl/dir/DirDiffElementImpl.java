// Stand-in for the host platform: a directory diff's row over a node of its tree.
package com.intellij.openapi.diff.impl.dir;

import com.intellij.ide.diff.DiffElement;
import com.intellij.ide.diff.DirDiffElement;
import com.intellij.ide.diff.DirDiffOperation;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DirDiffElementImpl implements DirDiffElement {
  private final DTree myNode;
  private final DirDiffOperation myOperation;

  public DirDiffElementImpl(@NotNull DTree node, @NotNull DirDiffOperation operation) {
    myNode = node;
    myOperation = operation;
  }

  public @NotNull DTree getNode() {
    return myNode;
  }

  @Override
  public @Nullable DiffElement<?> getSource() {
    return myNode.getSource();
  }

  @Override
  public @Nullable DiffElement<?> getTarget() {
    return myNode.getTarget();
  }

  @Override
  public DirDiffOperation getOperation() {
    return myOperation;
  }
}
