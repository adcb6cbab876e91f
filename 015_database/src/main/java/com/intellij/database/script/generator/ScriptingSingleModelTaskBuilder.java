package com.intellij.database.script.generator;

import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.model.basic.BasicSchema;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Collects the objects of one model a script is of. */
public final class ScriptingSingleModelTaskBuilder extends ScriptingTaskBuilder {
  private final ScriptCategory myCategory;
  private final List<BasicElement> myElements = new ArrayList<>();

  public ScriptingSingleModelTaskBuilder(@NotNull BasicModel model, @NotNull ScriptCategory category) {
    super(model);
    myCategory = category;
  }

  /** The objects, to be added to or changed. */
  public @NotNull List<BasicElement> getElements() {
    return myElements;
  }

  public @NotNull ScriptingSingleModelTaskBuilder setElements(@NotNull Collection<? extends BasicElement> elements) {
    myElements.clear();
    myElements.addAll(elements);
    return this;
  }

  public @NotNull ScriptingSingleModelTaskBuilder addElements(@NotNull Iterable<? extends BasicElement> elements) {
    for (BasicElement e : elements) myElements.add(e);
    return this;
  }

  /** The schema the script runs in (the database's when there is no schema). */
  public @NotNull ScriptingSingleModelTaskBuilder setCurrentSchema(@Nullable BasicSchema schema) {
    if (schema != null) myCurrentNamespace = schema;
    return this;
  }

  public @NotNull ScriptingSingleModelTaskBuilder setCurrentDatabase(@Nullable BasicDatabase database) {
    if (database != null && myCurrentNamespace == null) myCurrentNamespace = database;
    return this;
  }

  @Override
  public @NotNull ScriptingSingleModelTask build() {
    return withConsumer(new ScriptingSingleModelTask(myModel, myCategory, myElements, myOptions, version(), myCurrentNamespace));
  }
}
