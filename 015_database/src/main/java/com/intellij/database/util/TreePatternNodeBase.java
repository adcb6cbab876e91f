package com.intellij.database.util;

/** The naming a node of a scope pattern stands for: the naming itself, the entry's naming; none for a group. */
public abstract class TreePatternNodeBase {
  public final TreePatternNode.BaseNaming naming;

  protected TreePatternNodeBase(TreePatternNode.BaseNaming naming) {
    this.naming = naming != null ? naming : this instanceof TreePatternNode.BaseNaming self ? self : null;
  }
}
