package com.intellij.database.script.generator;

import com.intellij.database.model.ElementDelta;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.util.Version;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** A script that makes objects of a model like their counterparts in another (the target): the pairs say which is which. */
public final class ScriptingAlterTask extends ScriptingTask {
  private final BasicModel myModel;
  private final BasicModel myTargetModel;
  private final List<ElementDelta<?>> myCorrespondence;

  public ScriptingAlterTask(@NotNull BasicModel model, @NotNull BasicModel targetModel, @NotNull List<ElementDelta<?>> correspondence,
                            @NotNull ScriptingOptions options, @NotNull Version version, @Nullable BasicElement currentNamespace) {
    super(model.getMetaModel().dbms, ScriptCategory.ALTER, options, version, currentNamespace);
    myModel = model;
    myTargetModel = targetModel;
    myCorrespondence = List.copyOf(correspondence);
  }

  public @NotNull BasicModel getModel() {
    return myModel;
  }

  public @NotNull BasicModel getTargetModel() {
    return myTargetModel;
  }

  public @NotNull List<ElementDelta<?>> getCorrespondence() {
    return myCorrespondence;
  }
}
