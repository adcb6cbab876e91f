package com.intellij.database.script.generator;

import com.intellij.database.model.basic.BasicElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Takes the script of each object of a task (see {@link ScriptingTask#getConsumer()}), e.g. to write it to its own file.
 *
 * @param <T> what the consumer tells the objects' places apart by (a layout's tag)
 */
public interface ScriptConsumer<T> {
  /** The place of the object's script, or null when the object's script is left out. */
  @Nullable T distribute(@NotNull BasicElement element);

  void consume(@NotNull BasicElement element, @NotNull ScriptingResult script);
}
