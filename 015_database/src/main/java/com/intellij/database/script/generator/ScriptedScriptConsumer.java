package com.intellij.database.script.generator;

import com.intellij.database.extensions.ExtensionScriptsUtil;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.ide.script.IdeScriptEngine;
import com.intellij.ide.script.IdeScriptException;
import com.intellij.openapi.project.Project;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes each object's script to the file a layout script gives it. The layout runs in the IDE's script engine of its file's
 * extension, once for each object, with the object bound as OBJECT (and the project as PROJECT); its value is the tag of the
 * object's file, that file's path under the root (null: the object is not written).
 */
public class ScriptedScriptConsumer implements ScriptConsumer<String> {
  private final IdeScriptEngine myLayout;
  private final String myLayoutText;
  private final Path myRoot;
  private final Function2<? super Path, ? super ScriptingResult, Unit> myWriter;
  private final Map<BasicElement, String> myTags = new HashMap<>();

  private ScriptedScriptConsumer(@NotNull IdeScriptEngine layout, @NotNull String layoutText, @NotNull Path root,
                                 @NotNull Function2<? super Path, ? super ScriptingResult, Unit> writer) {
    myLayout = layout;
    myLayoutText = layoutText;
    myRoot = root;
    myWriter = writer;
  }

  public static @NotNull ScriptedScriptConsumer createScriptedConsumer(@Nullable Project project, @NotNull Path layout, @NotNull Path root,
                                                                       @NotNull Function2<? super Path, ? super ScriptingResult, Unit> writer)
    throws IOException, IdeScriptException {
    IdeScriptEngine engine = ExtensionScriptsUtil.getEngineFor(project, ScriptedScriptConsumer.class.getClassLoader(), layout, null, false);
    if (engine == null) throw new IdeScriptException("No script engine for " + layout.getFileName());
    engine.setBinding("PROJECT", project);
    return new ScriptedScriptConsumer(engine, Files.readString(layout), root, writer);
  }

  /** The tag of the object's file, or null when the layout leaves the object out. */
  @Override
  public synchronized @Nullable String distribute(@NotNull BasicElement element) {
    if (myTags.containsKey(element)) return myTags.get(element);
    myLayout.setBinding("OBJECT", element);
    Object tag;
    try {
      tag = myLayout.eval(myLayoutText);
    }
    catch (RuntimeException e) {
      throw new IllegalStateException("The layout script failed on " + element.getName() + ": " + e.getMessage(), e);
    }
    String result = tag == null ? null : tag.toString();
    myTags.put(element, result);
    return result;
  }

  public @NotNull Path getFile(@NotNull String tag) {
    return myRoot.resolve(tag);
  }

  /** Writes the script of the objects of that tag to their file. */
  @Override
  public void consume(@NotNull String tag, @NotNull ScriptingResult script) {
    myWriter.invoke(getFile(tag), script);
  }
}
