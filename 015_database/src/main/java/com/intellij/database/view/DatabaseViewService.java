package com.intellij.database.view;

import com.intellij.database.model.basic.BasicNode;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

/** The project's database explorer as its actions see it. */
public interface DatabaseViewService {
  /** Rebuilds the explorer's tree, then selects the nodes (when given) and focuses the tree when asked. */
  void refreshTree(boolean focus, @Nullable Collection<? extends BasicNode> nodesToSelect);
}
