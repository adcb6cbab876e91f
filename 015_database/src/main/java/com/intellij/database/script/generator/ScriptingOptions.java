package com.intellij.database.script.generator;

import org.jetbrains.annotations.NotNull;

/** The values of the options of a script generation. */
public interface ScriptingOptions {
  <T> T get(@NotNull ScriptingOption<T> option);
}
