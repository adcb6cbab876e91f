package com.intellij.database.script;

import com.intellij.database.Dbms;
import com.intellij.database.model.basic.BasicSourceAware;
import com.intellij.database.model.properties.CompositeText;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbSrcMigrationUtils {
  /**
   * The element's source text as one compact definition, the form the schema editor edits: the text itself when all its
   * fragments are compact definitions already, else a compact definition made of its whole text; null without a text.
   */
  public static @Nullable CompositeText getOrCreateCompactDefinition(@NotNull Project project, @NotNull Dbms dbms,
                                                                     @NotNull BasicSourceAware element) {
    CompositeText text = element.getSourceText();
    if (text == null) return null;
    if (text.getFragments().stream().allMatch(f -> f.getKind() == CompositeText.Kind.COMPACT_DEFINITION)) return text;
    return new SimpleCompositeText(text.getText(), CompositeText.Kind.COMPACT_DEFINITION);
  }
}
