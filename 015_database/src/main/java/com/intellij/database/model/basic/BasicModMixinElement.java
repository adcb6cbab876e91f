package com.intellij.database.model.basic;

import com.intellij.database.model.families.ModFamily;
import org.jetbrains.annotations.NotNull;

/** A changeable element whose children are mixed in from several families. */
public interface BasicModMixinElement extends BasicModElement {
  /** Removes all children of the element. */
  static void dropChildren(@NotNull BasicModElement e) {
    for (ModFamily<? extends BasicModElement> f : e.getFamilies()) f.clear();
  }
}
