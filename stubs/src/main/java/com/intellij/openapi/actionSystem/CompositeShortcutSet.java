// Stand-in for the host platform.
package com.intellij.openapi.actionSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The shortcuts of several sets together. */
public final class CompositeShortcutSet implements ShortcutSet {
  private final ShortcutSet[] sets;

  public CompositeShortcutSet(ShortcutSet... sets) {
    this.sets = sets.clone();
  }

  @Override
  public Shortcut[] getShortcuts() {
    List<Shortcut> result = new ArrayList<>();
    for (ShortcutSet set : sets) result.addAll(Arrays.asList(set.getShortcuts()));
    return result.toArray(new Shortcut[0]);
  }
}
