package com.intellij.database.script.generator;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Writes the SQL scripts of a database system: creating, dropping, altering and running objects. */
public interface ScriptGenerator {
  @NotNull ScriptingResult makeScript(@Nullable Project project, @NotNull ScriptingTask task);

  /**
   * The element's source text revised after its rename, or null when it needs none: the generators here write the name only in the
   * statements around a source, never into the source itself.
   */
  default @Nullable com.intellij.database.model.properties.CompositeText reviseSource(@Nullable Project project,
                                                                                    @NotNull com.intellij.database.model.basic.BasicSourceAware element) {
    return null;
  }

  /** What scripts can be written for the kind of the element. */
  @NotNull ScriptingCapabilities capabilities(@NotNull BasicElement element);

  boolean isOptionSupported(@NotNull ScriptingOption<?> option);

  /** The options that matter for the task; null: all the supported ones. */
  default @Nullable java.util.Set<ScriptingOption<?>> availableOptions(@NotNull ScriptingTask task) {
    return null;
  }

  /** Whether an index that backs the key is made by its own statement (else the key's makes it). */
  default boolean isIndexExplicitFor(@NotNull com.intellij.database.model.basic.BasicIndex index, @NotNull com.intellij.database.model.basic.BasicKey key) {
    return false;
  }

  /** Whether the two objects would be scripted the same (an alter of one into the other is empty). */
  boolean isEqual(@NotNull BasicElement a, @NotNull BasicElement b, @NotNull ScriptingOptions options);
}
