/*
 * Builds a DROP script for a chosen set of elements in one database model. Callers set the items,
 * optionally a current namespace and scripting options, and then call generate, which packs that
 * state into a DROP_COMPLETE task for the script generator. The static helpers check drop
 * capability before any instance exists. fillNamespacesToRemove reads the same item set to report
 * which databases or schemas the drop covers.
 */
package com.intellij.database.view;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.model.basic.BasicNamespace;
import com.intellij.database.script.generator.DefaultScriptingOptions;
import com.intellij.database.script.generator.ScriptCategory;
import com.intellij.database.script.generator.ScriptGenerators;
import com.intellij.database.script.generator.ScriptingCapabilities;
import com.intellij.database.script.generator.ScriptingOptions;
import com.intellij.database.script.generator.ScriptingResult;
import com.intellij.database.script.generator.ScriptingSingleModelTask;
import com.intellij.database.script.generator.ScriptingSingleModelTaskBuilder;
import com.intellij.database.util.BasicPaths;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.Version;
import com.intellij.openapi.project.Project;
import com.intellij.util.containers.JBIterable;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DropQueryGenerator {
  private final Project myProject;
  private final BasicModel myModel;
  /**
   * Starts with the default scripting options until setOptions replaces them.
   */
  private ScriptingOptions myOptions = DefaultScriptingOptions.INSTANCE;
  /**
   * Starts empty, so generating before setItems produces a task with no elements.
   */
  private Set<BasicElement> myItems = Collections.emptySet();
  private BasicNamespace myCurrentNamespace;

  public static boolean canDeleteAnything(@NotNull BasicModel model, @NotNull Iterable<BasicElement> elements) {
    // True if at least one element is droppable; an empty iterable gives false.
    return !JBIterable.from(elements).filter(element -> canDelete(model, element)).isEmpty();
  }

  private static boolean canDelete(@NotNull BasicModel model, @NotNull BasicElement element) {
    ScriptingCapabilities capabilities = ScriptGenerators.INSTANCE.byModel(model).capabilities(element);
    // Drop support is checked against the server version stored on the model's root, not against a
    // caller-supplied version.
    return capabilities.getDrop().get(model.getRoot().getServerVersion());
  }

  public DropQueryGenerator(@NotNull Project project, @NotNull BasicModel model) {
    myProject = project;
    myModel = model;
  }

  public void setItems(@NotNull Iterable<BasicElement> items) {
    // Keeps only elements this model contains, so foreign elements are dropped silently, and
    // collecting into a set removes duplicates.
    myItems = JBIterable.from(items).filter(element -> myModel.contains(element)).toSet();
  }

  public @NotNull Set<BasicElement> getItems() {
    return myItems;
  }

  public void setCurrentNamespace(@Nullable BasicNamespace currentNamespace) {
    myCurrentNamespace = currentNamespace;
  }

  public void setOptions(@NotNull ScriptingOptions o) {
    myOptions = o;
  }

  public @NotNull ScriptingOptions getOptions() {
    return myOptions;
  }

  public @NotNull ScriptingResult generate() {
    // Uses the model root's server version, which may be null; the overload then leaves the
    // builder's version unchanged.
    return generate(myModel.getRoot().getServerVersion());
  }

  public @NotNull ScriptingResult generate(@Nullable Version version) {
    return ScriptGenerators.INSTANCE.makeScript(myProject, createTask(version));
  }

  public @NotNull ScriptingSingleModelTask createTask(@Nullable Version version) {
    ScriptingSingleModelTaskBuilder task = new ScriptingSingleModelTaskBuilder(myModel, ScriptCategory.DROP_COMPLETE);
    task.getElements().addAll(myItems);
    task.setCurrentNamespace(myCurrentNamespace);
    task.setOptions(myOptions);
    // A null version skips setVersion, so the builder keeps whatever version it chose itself.
    if (version != null) task.setVersion(version);
    return task.build();
  }

  /**
   * Appends to the caller's list without clearing it, one path per item whose kind is DATABASE or
   * SCHEMA; other kinds add nothing.
   */
  public void fillNamespacesToRemove(List<ObjectPath> toRemove) {
    for (BasicElement namespace : myItems) {
      ObjectKind kind = namespace.getKind();
      if (kind == ObjectKind.DATABASE || kind == ObjectKind.SCHEMA) {
        toRemove.add(BasicPaths.of(namespace));
      }
    }
  }
}
