package com.intellij.database.script.generator;

import com.intellij.database.model.basic.BasicElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Takes the script of each place of a task's objects (see {@link ScriptingTask#getConsumer()}), e.g. to write each to its own file.
 *
 * @param <T> what the consumer tells the objects' places apart by (a layout's tag)
 */
public interface ScriptConsumer<T> {
  /** The place of the object's script, or null when the object's script is left out. */
  @Nullable T distribute(@NotNull BasicElement element);

  /** Takes the script of the objects of that place. */
  void consume(@NotNull T place, @NotNull ScriptingResult script);
}
