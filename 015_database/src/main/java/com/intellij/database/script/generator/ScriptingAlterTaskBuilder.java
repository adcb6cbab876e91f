package com.intellij.database.script.generator;

import com.intellij.database.model.ElementDelta;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModel;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/** Collects the pairs of objects (as they are, as they are to be) an alter script is of. */
public final class ScriptingAlterTaskBuilder extends ScriptingTaskBuilder {
  private final BasicModel myTargetModel;
  private final List<ElementDelta<?>> myCorrespondence = new ArrayList<>();

  public ScriptingAlterTaskBuilder(@NotNull BasicModel model, @NotNull BasicModel targetModel) {
    super(model);
    myTargetModel = targetModel;
  }

  public @NotNull BasicModel getTargetModel() {
    return myTargetModel;
  }

  /** The pairs, to be added to or changed. */
  public @NotNull List<ElementDelta<?>> getCorrespondence() {
    return myCorrespondence;
  }

  public @NotNull ScriptingAlterTaskBuilder setCorrespondence(@NotNull java.util.Collection<? extends ElementDelta<?>> correspondence) {
    myCorrespondence.clear();
    myCorrespondence.addAll(correspondence);
    return this;
  }

  /** The objects as they are, of the pairs that have one. */
  public @NotNull List<BasicElement> getElements() {
    List<BasicElement> result = new ArrayList<>();
    for (ElementDelta<?> d : myCorrespondence) {
      if (d.getSourceElement() != null) result.add(d.getSourceElement());
    }
    return result;
  }

  @Override
  public @NotNull ScriptingAlterTask build() {
    return withConsumer(new ScriptingAlterTask(myModel, myTargetModel, myCorrespondence, myOptions, version(), myCurrentNamespace));
  }
}
