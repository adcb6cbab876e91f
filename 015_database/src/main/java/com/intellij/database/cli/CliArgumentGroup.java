/*
 * Bundles CLI arguments with a display name and a UI type, and has that UI type build the
 * components for the group against a model.
 */
package com.intellij.database.cli;

import com.intellij.database.cli.argument.CliArgument;

import java.util.List;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public final class CliArgumentGroup<T extends CliArgument> {
  private final T[] myArgs;
  private final Supplier<@Nls String> myName;
  private final @NotNull CliArgumentUiType<T> myType;

  public CliArgumentGroup(@NotNull CliArgumentUiType<T> uiType, @Nls @NotNull String name, @NotNull T @NotNull ... args) {
    this(uiType, () -> name, args);
  }

  public CliArgumentGroup(@NotNull CliArgumentUiType<T> uiType, @NotNull Supplier<@Nls String> name, @NotNull T @NotNull ... args) {
    // Keeps the varargs array itself, so getArguments hands back that same array.
    myArgs = args;
    myName = name;
    myType = uiType;
  }

  public @Nls @NotNull String getUiName() {
    // The supplier is queried on every call, so a lazily computed name is never cached here.
    return myName.get();
  }

  public T @NotNull [] getArguments() {
    return myArgs;
  }

  public @NotNull List<CliComponent> createComponents(@NotNull CliModel model) {
    // Passes this group to the UI type, which decides how many components to build and of what
    // kind.
    return myType.createComponents(this, model);
  }
}
