// Stand-in for the host platform: a node of a directory diff's tree: its source and target elements, how they differ, its
// parent and children.
package com.intellij.openapi.diff.impl.dir;

import com.intellij.ide.diff.DiffElement;
import com.intellij.ide.diff.DiffType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DTree {
  private final DTree myParent;
  private final List<DTree> myChildren = new ArrayList<>();
  private final DiffElement<?> mySource;
  private final DiffElement<?> myTarget;
  private final DiffType myType;

  public DTree(@Nullable DTree parent, @Nullable DiffElement<?> source, @Nullable DiffElement<?> target, @NotNull DiffType type) {
    myParent = parent;
    mySource = source;
    myTarget = target;
    myType = type;
    if (parent != null) parent.myChildren.add(this);
  }

  public @Nullable DTree getParent() {
    return myParent;
  }

  public @NotNull Collection<DTree> getChildren() {
    return myChildren;
  }

  public @Nullable DiffElement<?> getSource() {
    return mySource;
  }

  public @Nullable DiffElement<?> getTarget() {
    return myTarget;
  }

  public @NotNull DiffType getType() {
    return myType;
  }
}
