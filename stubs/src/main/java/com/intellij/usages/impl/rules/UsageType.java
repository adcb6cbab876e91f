// Stand-in for the host platform: the group a found usage is shown in.
package com.intellij.usages.impl.rules;

import org.jetbrains.annotations.NotNull;

public final class UsageType {
  private final String myName;

  public UsageType(@NotNull String name) {
    myName = name;
  }

  public UsageType(@NotNull java.util.function.Supplier<String> name) {
    this(name.get());
  }

  @Override
  public String toString() {
    return myName;
  }
}
