package com.intellij.database.script.generator;

import com.intellij.database.Dbms;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.util.Version;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** What a script is to do: its category, options, the server version it is for and the namespace it runs in. */
public abstract class ScriptingTask {
  private final Dbms myDbms;
  private final ScriptCategory myCategory;
  private final ScriptingOptions myOptions;
  private final Version myVersion;
  private final @Nullable BasicElement myCurrentNamespace;
  private @Nullable ScriptConsumer<?> myConsumer;

  protected ScriptingTask(@NotNull Dbms dbms, @NotNull ScriptCategory category, @NotNull ScriptingOptions options, @NotNull Version version,
                          @Nullable BasicElement currentNamespace) {
    myDbms = dbms;
    myCategory = category;
    myOptions = options;
    myVersion = version;
    myCurrentNamespace = currentNamespace;
  }

  public @NotNull Dbms getDbms() {
    return myDbms;
  }

  public @NotNull ScriptCategory getCategory() {
    return myCategory;
  }

  public @NotNull ScriptingOptions getOptions() {
    return myOptions;
  }

  public @NotNull Version getVersion() {
    return myVersion;
  }

  /** The namespace the script runs in: names in it are written unqualified. */
  public @Nullable BasicElement getCurrentNamespace() {
    return myCurrentNamespace;
  }

  /** Takes each object's script to the file its layout gives it (instead of one script of all), if set. */
  public @Nullable ScriptConsumer<?> getConsumer() {
    return myConsumer;
  }

  void setConsumer(@Nullable ScriptConsumer<?> consumer) {
    myConsumer = consumer;
  }

  /** The task's title in progress and dialogs. */
  public @NotNull String getName() {
    return "Generating " + myCategory.getCode() + " script";
  }

  /** The coroutine context the task's generation runs in (its progress frame). */
  public @NotNull kotlin.coroutines.CoroutineContext getElement() {
    return com.intellij.database.util.AsyncTask.frame(getName()).getElement();
  }
}
