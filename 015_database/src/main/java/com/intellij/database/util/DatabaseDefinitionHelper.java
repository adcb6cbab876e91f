package com.intellij.database.util;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicSourceAware;
import com.intellij.database.model.properties.CompositeText;
import com.intellij.database.psi.DbElement;
import com.intellij.database.script.generator.ScriptCategory;
import com.intellij.database.script.generator.ScriptGenerators;
import com.intellij.database.script.generator.ScriptingResult;
import com.intellij.database.script.generator.ScriptingSingleModelTaskBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** The definition (DDL) of a database object: the source text its model holds, or the one the script generator makes. */
public class DatabaseDefinitionHelper {
  /** Whether the object is defined by a source text of its own (a view, a routine, a trigger). */
  public static boolean isRawDefinitionAvailable(@NotNull DbElement element) {
    return element.getDelegate() instanceof BasicSourceAware;
  }

  /** Appends the source text the model holds for the object, if any. */
  public static void loadDefinition(@NotNull DbElement element, @NotNull StringBuilder sb) {
    CompositeText text = element.getDelegate() instanceof BasicSourceAware source ? source.getSourceText() : null;
    if (text != null) sb.append(text.getText());
  }

  /** Appends the definition the server gives of the object (on the provider's connection), if its server gives one. */
  public static void loadDefinition(@NotNull com.intellij.database.access.ConnectionProvider provider, @NotNull DbElement element,
                                    @NotNull StringBuilder sb) {
    com.intellij.database.dataSource.LocalDataSource dataSource = DbImplUtilCore.getMaybeLocalDataSource(element.getDataSource());
    com.intellij.database.dialects.DefinitionProvider definitions =
      dataSource == null ? null : com.intellij.database.dialects.AbstractDefinitionProvider.find(dataSource);
    if (definitions != null) definitions.load(List.of(element), provider.getConnection(), sb);
  }

  /** Appends the statements that create the object, as its DBMS's script generator writes them. */
  public static @NotNull StringBuilder generateDefinition(@NotNull DbElement element, @NotNull StringBuilder sb) {
    BasicElement object = element.getDelegate() instanceof BasicElement e ? e : null;
    if (object == null) return sb;
    ScriptingSingleModelTaskBuilder builder = new ScriptingSingleModelTaskBuilder(object.getModel(), ScriptCategory.CREATE_COMPLETE)
      .setElements(List.of(object));
    ScriptingResult result = ScriptGenerators.makeScript(element.getProject(), builder.build());
    return sb.append(result.getScriptText());
  }
}
