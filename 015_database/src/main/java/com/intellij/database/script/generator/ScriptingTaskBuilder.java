package com.intellij.database.script.generator;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.util.Version;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Collects what a script task is to do, then makes it. */
public abstract class ScriptingTaskBuilder {
  protected final BasicModel myModel;
  protected ScriptingOptions myOptions = DefaultScriptingOptions.INSTANCE;
  protected @Nullable Version myVersion;
  protected @Nullable BasicElement myCurrentNamespace;
  protected @Nullable ScriptConsumer<?> myConsumer;

  protected ScriptingTaskBuilder(@NotNull BasicModel model) {
    myModel = model;
  }

  public @NotNull BasicModel getModel() {
    return myModel;
  }

  public @NotNull ScriptingOptions getOptions() {
    return myOptions;
  }

  public @NotNull ScriptingTaskBuilder setOptions(@NotNull ScriptingOptions options) {
    myOptions = options;
    return this;
  }

  /** The code style the script is written in. */
  public @NotNull ScriptingTaskBuilder setCodeStyle(@Nullable CodeStyleSettings style) {
    DelegateScriptingOptions options = new DelegateScriptingOptions(myOptions);
    options.set(ScriptingOptionStatic.CODE_STYLE, style);
    myOptions = options;
    return this;
  }

  /** The server version the script is for (the model's, when not set). */
  public @NotNull ScriptingTaskBuilder setVersion(@NotNull Version version) {
    myVersion = version;
    return this;
  }

  public @Nullable BasicElement getCurrentNamespace() {
    return myCurrentNamespace;
  }

  public @NotNull ScriptingTaskBuilder setCurrentNamespace(@Nullable BasicElement namespace) {
    myCurrentNamespace = namespace;
    return this;
  }

  public @Nullable ScriptConsumer<?> getConsumer() {
    return myConsumer;
  }

  /** Where each object's script goes (see {@link ScriptingTask#getConsumer()}). */
  public void setConsumer(@Nullable ScriptConsumer<?> consumer) {
    myConsumer = consumer;
  }

  protected <T extends ScriptingTask> @NotNull T withConsumer(@NotNull T task) {
    task.setConsumer(myConsumer);
    return task;
  }

  protected @NotNull Version version() {
    return myVersion != null ? myVersion : myModel.getRoot().getServerVersion();
  }

  public abstract @NotNull ScriptingTask build();
}
