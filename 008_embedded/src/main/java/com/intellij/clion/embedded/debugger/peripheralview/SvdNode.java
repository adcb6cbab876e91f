package com.intellij.clion.embedded.debugger.peripheralview;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/** A node of the peripheral tree: the root, a loaded SVD file, a peripheral, a register or a field. */
public abstract class SvdNode<C extends SvdNode<?>> {
  private final String myName;
  private final String myDescription;
  private final String myId;
  private final List<C> myChildren = new ArrayList<>();

  protected SvdNode(@NotNull String name, @NotNull String description, @NotNull String id) {
    myName = name;
    myDescription = description;
    myId = id;
  }

  public @NotNull String getName() {
    return myName;
  }

  public @NotNull String getDescription() {
    return myDescription;
  }

  /** The node's path of names from its file: the key of its saved state. */
  public @NotNull String getId() {
    return myId;
  }

  public @NotNull List<C> getChildren() {
    return myChildren;
  }

  /** Sets the display format from its saved letter; only values have one. */
  public void setFormatFromSign(char sign) {
  }

  @Override
  public String toString() {
    return myName;
  }
}
