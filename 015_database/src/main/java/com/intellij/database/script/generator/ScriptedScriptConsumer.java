package com.intellij.database.script.generator;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.ide.script.IdeScriptException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtilRt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Writes each object's script to the file a layout script gives it. The layout runs in the script engine of its file's
 * extension and defines {@code distribute(object)}, the tag of the object's file (null: the object is not written), and
 * {@code file(tag)}, that file's path under the root.
 */
public class ScriptedScriptConsumer implements ScriptConsumer<String> {
  private final Invocable myLayout;
  private final Path myRoot;
  private final Function2<? super Path, ? super ScriptingResult, Unit> myWriter;

  private ScriptedScriptConsumer(@NotNull Invocable layout, @NotNull Path root, @NotNull Function2<? super Path, ? super ScriptingResult, Unit> writer) {
    myLayout = layout;
    myRoot = root;
    myWriter = writer;
  }

  public static @NotNull ScriptedScriptConsumer createScriptedConsumer(@Nullable Project project, @NotNull Path layout, @NotNull Path root,
                                                                       @NotNull Function2<? super Path, ? super ScriptingResult, Unit> writer)
    throws IOException, IdeScriptException {
    String extension = FileUtilRt.getExtension(layout.getFileName().toString());
    ScriptEngine engine = new ScriptEngineManager(ScriptedScriptConsumer.class.getClassLoader()).getEngineByExtension(extension);
    if (!(engine instanceof Invocable invocable)) throw new IdeScriptException("No script engine for ." + extension + " files");
    engine.put("PROJECT", project);
    try {
      engine.eval(Files.readString(layout));
    }
    catch (ScriptException e) {
      throw new IdeScriptException(e);
    }
    return new ScriptedScriptConsumer(invocable, root, writer);
  }

  /** The tag of the object's file, or null when the layout leaves the object out. */
  @Override
  public @Nullable String distribute(@NotNull BasicElement element) {
    Object tag = call("distribute", element);
    return tag == null ? null : tag.toString();
  }

  public @NotNull Path getFile(@NotNull String tag) {
    return myRoot.resolve(String.valueOf(call("file", tag)));
  }

  /** Writes the object's script to its file, if the layout gives it one. */
  @Override
  public void consume(@NotNull BasicElement element, @NotNull ScriptingResult script) {
    String tag = distribute(element);
    if (tag != null) myWriter.invoke(getFile(tag), script);
  }

  private @Nullable Object call(@NotNull String function, @NotNull Object argument) {
    try {
      return myLayout.invokeFunction(function, argument);
    }
    catch (ScriptException | NoSuchMethodException e) {
      throw new IllegalStateException("The layout script's " + function + " failed: " + e.getMessage(), e);
    }
  }
}
