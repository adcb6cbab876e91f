package com.intellij.database.script.generator;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.util.Version;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** A script of objects of one model: creating, dropping or running them. */
public final class ScriptingSingleModelTask extends ScriptingTask {
  private final BasicModel myModel;
  private final List<BasicElement> myElements;

  public ScriptingSingleModelTask(@NotNull BasicModel model, @NotNull ScriptCategory category, @NotNull List<? extends BasicElement> elements,
                                  @NotNull ScriptingOptions options, @NotNull Version version, @Nullable BasicElement currentNamespace) {
    super(model.getMetaModel().dbms, category, options, version, currentNamespace);
    myModel = model;
    myElements = List.copyOf(elements);
  }

  public @NotNull BasicModel getModel() {
    return myModel;
  }

  public @NotNull List<BasicElement> getElements() {
    return myElements;
  }
}
