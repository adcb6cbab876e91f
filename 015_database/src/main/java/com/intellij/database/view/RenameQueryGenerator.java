/*
 * Produces a rename script by renaming a copy of an element inside a separate in-memory model and
 * building an alter task that compares the original model with that copy. The constructor builds
 * the copy and pairs each original ancestor with its copy. The quoted and scripted setters change
 * name flags on the copy before generation. generate applies the new name to the copy and then
 * runs the model's script generator on the alter task. isRenamed and getTargetElement read the
 * copy's state afterwards.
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
import com.intellij.database.model.meta.BasicMetaUtils;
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

public class RenameQueryGenerator {
  private final Project myProject;
  private final BasicModel myModel;
  private final BasicNamedElement myElement;
  private final BasicModModel myTargetModel;
  private final BasicModNamedElement myTargetElement;
  private final ScriptGenerator myScriptGenerator;
  private final List<ElementDelta<?>> myCorrespondence;
  private final RenameHelper myRenameHelper;
  private BasicNamespace myCurrentNamespace;
  private ScriptingOptions myOptions = DefaultScriptingOptions.INSTANCE;

  public RenameQueryGenerator(@NotNull Project project, @NotNull BasicModel model, @NotNull BasicNamedElement element) {
    myProject = project;
    myModel = model;
    myElement = element;
    // The target model has the same DBMS as the source but its own empty memory storage, so edits
    // here never touch the source model.
    myTargetModel = new ModelFactory(new MemoryTextStorage()).createModel(model.getMetaModel().dbms);
    myCorrespondence = new ArrayList<>();
    // The cast assumes the copier returns a modifiable named element for a named input.
    myTargetElement = (BasicModNamedElement)ModelLightCopier.copy(myTargetModel, element, true);
    // Marks every element in the target model as resolved, inside a modify block on its root.
    myTargetModel.modify(BasicModRoot.class, root -> myTargetModel.basicTraverser().forEach(BasicMetaUtils::makeResolved));
    // The copy's name defaults to non-surrogate, scripted and unquoted; setQuoted and setScripted
    // can change the last two.
    myTargetElement.setNameSurrogate(false);
    myTargetElement.setNameScripted(true);
    myTargetElement.setNameQuoted(false);
    // Walks both parent chains in step and stops when either one ends, skipping ROOT; for example
    // column, table, schema, root yields three pairs: column, table and schema.
    for (BasicElement p1 = myElement, p2 = myTargetElement; p1 != null && p2 != null; p1 = p1.getParent(), p2 = p2.getParent()) {
      if (p1.getKind() != ObjectKind.ROOT) myCorrespondence.add(ElementDelta.create(p1, p2));
    }
    myScriptGenerator = ScriptGenerators.INSTANCE.byModel(model);
    // The helper works on the target model only, so renames happen on the copy.
    myRenameHelper = new RenameHelper(myProject, myTargetModel);
  }

  public void setQuoted(boolean quoted) {
    myTargetElement.setNameQuoted(quoted);
  }

  public void setOptions(@NotNull ScriptingOptions o) {
    myOptions = o;
  }

  public @NotNull ScriptingOptions getOptions() {
    return myOptions;
  }

  public @NotNull ScriptingResult generate(@NotNull String newName, @Nullable Version ver) {
    // Each call renames the same copy again, so the script reflects the name from the latest call.
    myTargetModel.modify(BasicModRoot.class, root -> myRenameHelper.rename(myTargetElement, newName));
    return myScriptGenerator.makeScript(myProject, createTask(ver));
  }

  public void setScripted(boolean scripted) {
    myTargetElement.setNameScripted(scripted);
  }

  public static boolean canRename(@NotNull BasicModel model, @NotNull BasicNamedElement element) {
    return canRename(model, element, model.getRoot().getServerVersion());
  }

  public static boolean canRename(@NotNull BasicModel model, @NotNull BasicNamedElement element, @Nullable Version ver) {
    // The rename capability is looked up through the model's generator and checked for the given
    // version; the two-argument overload passes the root's server version.
    return getCapabilities(model, element).getRename().get(ver);
  }

  public boolean isRenamed() {
    // Compares the copy's current name with the original's, so it stays false until generate
    // applies a different name.
    return !myTargetElement.getName().equals(myElement.getName());
  }

  public @NotNull ScriptingResult generate(@NotNull String newName) {
    return generate(newName, myModel.getRoot().getServerVersion());
  }

  public static @NotNull ScriptingCapabilities getCapabilities(@NotNull BasicModel model, @NotNull BasicElement element) {
    return ScriptGenerators.INSTANCE.byModel(model).capabilities(element);
  }

  public @NotNull BasicNamedElement getTargetElement() {
    return myTargetElement;
  }

  public @NotNull ScriptingAlterTask createTask(@Nullable Version ver) {
    ScriptingAlterTaskBuilder builder = new ScriptingAlterTaskBuilder(myModel, myTargetModel);
    // Pairs each original element with its copy so the alter task can match elements across the
    // two models.
    builder.setCorrespondence(myCorrespondence);
    builder.setCurrentNamespace(myCurrentNamespace);
    builder.setOptions(myOptions);
    if (ver != null) builder.setVersion(ver);
    return builder.build();
  }

  public @Nullable BasicElement getCurrentNamespace() {
    return myCurrentNamespace;
  }

  public void setCurrentNamespace(@Nullable BasicNamespace currentNamespace) {
    // Checked only when assertions are enabled; a namespace from another model would otherwise be
    // accepted silently.
    assert currentNamespace == null || myModel.contains(currentNamespace);
    myCurrentNamespace = currentNamespace;
  }
}
