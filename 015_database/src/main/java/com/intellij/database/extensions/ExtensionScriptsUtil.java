package com.intellij.database.extensions;

import com.intellij.ide.script.IdeScriptEngine;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.file.Path;
import java.util.function.BiConsumer;

/** Runs the database's extension scripts (extractors, aggregators, schema scripts) in the engine of their language. */
public final class ExtensionScriptsUtil {
  private ExtensionScriptsUtil() {
  }

  /** Saves the script's document, if it is open in an editor, so that the engine reads what the user sees. */
  public static void prepareScript(@NotNull Path script) {
    VirtualFile file = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(script);
    if (file == null) return;
    FileDocumentManager manager = FileDocumentManager.getInstance();
    com.intellij.openapi.editor.Document document = manager.getCachedDocument(file);
    if (document != null) manager.saveDocument(document);
  }

  /**
   * The engine of the script's language (by its file's extension) with the classes the loader sees; null when none runs it, after
   * the plugin that would is suggested (the plugin installer, if any, gets the language's extension).
   */
  public static @Nullable IdeScriptEngine getEngineFor(@Nullable Project project, @NotNull ClassLoader loader, @NotNull Path script,
                                                       @Nullable BiConsumer<String, Project> installPlugin, boolean suggestPlugin) {
    String extension = FileUtilRt.getExtension(script.getFileName().toString());
    IdeScriptEngine engine = IdeScriptEngine.forExtension(extension, loader);
    if (engine == null && suggestPlugin && installPlugin != null) installPlugin.accept(extension, project);
    return engine;
  }

  /** The engine's bindings, set one after the other ({@code setBindings(engine).bind(PROJECT, project)...}). */
  public static @NotNull Binding.Binder setBindings(@NotNull IdeScriptEngine engine) {
    return new Binding.Binder(engine);
  }

  /** Runs the script's file in the engine; what the script throws is thrown. */
  public static void evalScript(@Nullable Project project, @NotNull IdeScriptEngine engine, @NotNull Path script) throws Exception {
    engine.eval(java.nio.file.Files.readString(script));
  }

  /** Opens the file in an editor of the project; false when there is no such file (or no project). */
  public static boolean navigateToFile(@Nullable Project project, @NotNull Path file) {
    VirtualFile virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(file);
    if (project == null || virtualFile == null) return false;
    com.intellij.openapi.fileEditor.FileEditorManager.getInstance(project).openFile(virtualFile, true);
    return true;
  }
}
