/*
 * Builds the script that changes the comment of one database object. The constructor copies the
 * object into a separate in-memory model of the same database type and pairs each original with
 * its copy. generate sets the new comment on the copy only. createTask then hands both models, the
 * pairing, the options and the current namespace to the script generator, which writes the script
 * from them.
 */
package com.intellij.database.view;

import com.intellij.database.model.ElementDelta;
import com.intellij.database.model.MemoryTextStorage;
import com.intellij.database.model.ModelFactory;
import com.intellij.database.model.ModelLightCopier;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModModel;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModRoot;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicNamespace;
import com.intellij.database.script.generator.DefaultScriptingOptions;
import com.intellij.database.script.generator.ScriptGenerator;
import com.intellij.database.script.generator.ScriptGenerators;
import com.intellij.database.script.generator.ScriptingAlterTask;
import com.intellij.database.script.generator.ScriptingAlterTaskBuilder;
import com.intellij.database.script.generator.ScriptingCapabilities;
import com.intellij.database.script.generator.ScriptingOptions;
import com.intellij.database.script.generator.ScriptingResult;
import com.intellij.database.util.Version;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

public class CommentQueryGenerator {
  private final Project myProject;
  private final BasicModel myModel;
  private final BasicNamedElement myElement;
  private final BasicModModel myTargetModel;
  private final BasicModNamedElement myTargetElement;
  private final ScriptGenerator myScriptGenerator;
  /**
   * Pairs of original and copied elements from the target upward, root excluded, telling the
   * script generator which copy stands for which original.
   */
  private final List<ElementDelta<?>> myCorrespondence;
  private BasicNamespace myCurrentNamespace;
  private ScriptingOptions myOptions = DefaultScriptingOptions.INSTANCE;

  public CommentQueryGenerator(@NotNull Project project, @NotNull BasicModel model, @NotNull BasicNamedElement element) {
    myProject = project;
    myModel = model;
    myElement = element;
    //noinspection unchecked
    myTargetModel = new ModelFactory(new MemoryTextStorage()).createModel(model.getMetaModel().dbms);
    myCorrespondence = new ArrayList<>();
    myTargetElement = (BasicModNamedElement)ModelLightCopier.copy(myTargetModel, element, true);
    // Walks both parent chains in step and stops as soon as either one runs out, so a chain of
    // column, table, schema and root on both sides yields three pairs.
    for (BasicElement e1 = myElement, e2 = myTargetElement; e1 != null && e2 != null; e1 = e1.getParent(), e2 = e2.getParent()) {
      if (e1.getKind() != ObjectKind.ROOT) myCorrespondence.add(ElementDelta.create(e1, e2));
    }
    // Chosen from the source model, so the script is written for the original database type.
    myScriptGenerator = ScriptGenerators.INSTANCE.byModel(model);
  }

  public void setOptions(ScriptingOptions options) {
    myOptions = options;
  }

  public ScriptingOptions getOptions() {
    return myOptions;
  }

  @NotNull
  public ScriptingResult generate(@Nullable String newComment, @Nullable Version ver) {
    // Only the copy is modified; the source model keeps the old comment to compare against.
    myTargetModel.modify(BasicModRoot.class, root -> myTargetElement.setComment(newComment));
    ScriptingResult result = myScriptGenerator.makeScript(myProject, createTask(ver));

    return result;
  }

  public static boolean canComment(@NotNull BasicModel model, @NotNull BasicNamedElement element) {
    return canComment(model, element, model.getRoot().getServerVersion());
  }

  public static boolean canComment(@NotNull BasicModel model, @NotNull BasicNamedElement element, @Nullable Version ver) {
    // Asks the generator's capabilities whether altering a comment is supported for the given
    // version; a null version is passed to that check as is.
    return getCapabilities(model, element).getAlterComment().get(ver);
  }

  public boolean isRenamed() {
    // Compares the copy's name with the original's; generate changes only the comment, so this
    // becomes true only if the copy's name was changed some other way.
    return !myTargetElement.getName().equals(myElement.getName());
  }

  @NotNull
  public ScriptingResult generate(@Nullable String newComment) {
    // Uses the server version recorded on the source model's root.
    ScriptingResult result = generate(newComment, myModel.getRoot().getServerVersion());

    return result;
  }


  @NotNull
  public static ScriptingCapabilities getCapabilities(@NotNull BasicModel model, @NotNull BasicElement element) {
    ScriptingCapabilities capabilities = ScriptGenerators.INSTANCE.byModel(model).capabilities(element);
    return capabilities;
  }

  @TestOnly
  @NotNull
  public BasicNamedElement getTargetElement() {
    return myTargetElement;
  }

  @NotNull
  public ScriptingAlterTask createTask(@Nullable Version ver) {
    ScriptingAlterTaskBuilder builder = new ScriptingAlterTaskBuilder(myModel, myTargetModel);

    builder.setCorrespondence(myCorrespondence);
    builder.setCurrentNamespace(myCurrentNamespace);
    builder.setOptions(myOptions);
    // With a null version no version is set on the builder.
    if (ver != null) builder.setVersion(ver);
    ScriptingAlterTask task = builder.build();
    return task;
  }

  @Nullable
  public BasicElement getCurrentNamespace() {
    return myCurrentNamespace;
  }

  public void setCurrentNamespace(@Nullable BasicNamespace currentNamespace) {
    // The namespace must belong to the source model, not the copy; this is checked only when
    // assertions are enabled.
    assert currentNamespace == null || myModel.contains(currentNamespace);
    myCurrentNamespace = currentNamespace;
  }
}
