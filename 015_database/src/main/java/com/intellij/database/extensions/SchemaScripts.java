/*
 * Runs user extension scripts against the database objects selected in the IDE. Scripts are listed
 * from a plugin's extension resource directory. runScript takes the project and selection from a
 * DataContext, builds a script engine whose bindings expose the project, the selection, the
 * clipboard, a logger and file-saving helpers, and then evaluates the script in a cancellable
 * background task. The private nested classes implement those bindings: clipboard access through
 * CopyPasteManager, output to the engine's stdout and stderr, and file or directory choosers that
 * run on the application thread and then refresh the saved result in the VFS with a notification.
 */
package com.intellij.database.extensions;

import com.intellij.database.ConnDatabaseNotifications;
import com.intellij.database.DatabaseBundle;
import com.intellij.database.datagrid.GridUtil;
import com.intellij.database.model.DasObject;
import com.intellij.database.psi.DbElement;
import com.intellij.database.view.DatabaseContextFun;
import com.intellij.grid.scripting.impl.DatabaseExtensionScriptRunnerInIde;
import com.intellij.ide.extensionResources.ExtensionsRootType;
import com.intellij.ide.script.IdeScriptEngine;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.fileChooser.FileChooserFactory;
import com.intellij.openapi.fileChooser.FileSaverDescriptor;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Consumer;
import com.intellij.util.ExceptionUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.ui.TextTransferable;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SchemaScripts {
  private static final Logger LOG = Logger.getInstance(SchemaScripts.class);

  private SchemaScripts() {
  }

  /**
   * Lists the regular files in the plugin extension directory with the given name.
   */
  public static @NotNull List<Path> getScriptFiles(@NotNull PluginId pluginId,
                                                   @NotNull String dirName) {
    Path dir = getScriptsDirectory(pluginId, dirName);
    // A directory that cannot be found yields an empty list, the same result as an empty
    // directory.
    if (dir == null) return Collections.emptyList();
    // Files.list reads one level only, so files inside subdirectories are not returned. The
    // try-with-resources block closes the directory stream.
    try (Stream<Path> stream = java.nio.file.Files.list(dir)) {
      return stream.filter(ExtensionsRootType.regularFileFilter()).collect(Collectors.toList());
    }
    catch (IOException e) {
      // A listing failure is logged as an error but callers still get an empty list rather than an
      // exception.
      LOG.error(e);
      return Collections.emptyList();
    }
  }

  /**
   * Find plugin extension directory with the given name.
   */
  public static @Nullable Path getScriptsDirectory(@NotNull PluginId pluginId,
                                                   @NotNull String dirName) {
    try {
      return ExtensionsRootType.getInstance().findResourceDirectory(pluginId, dirName, true);
    }
    catch (IOException ex) {
      // Lookup failures are only warned about. The null return is turned into an empty list by
      // getScriptFiles.
      LOG.warn("Unable to find extension scripts directory", ex);
      return null;
    }
  }

  /**
   * True when at least one DasObject remains after groups in the selection are expanded.
   */
  public static boolean areAvailableIn(@NotNull DataContext context) {
    return !getSelection(context).isEmpty();
  }

  public static void runScript(@NotNull DataContext context,
                               @NotNull Path scriptFile) {
    Project project = CommonDataKeys.PROJECT.getData(context);
    // Narrows the wildcard element type to DasObject so the selection can be bound for the script.
    JBIterable<DasObject> selection = getSelection(context).filter(DasObject.class);

    IdeScriptEngine engine = prepareEngine(project, scriptFile, selection);
    // When no engine can be obtained for the script file, nothing is run.
    if (engine == null) return;

    ExtensionScriptsUtil.prepareScript(scriptFile);

    // The third constructor argument makes the background task cancellable from its progress
    // indicator.
    ProgressManager.getInstance().run(new Task.Backgroundable(
      project, DatabaseBundle.message("progress.title.running", scriptFile.getFileName().toString()), true) {
      @Override
      public void run(@NotNull ProgressIndicator indicator) {
        // Re-checked when the task starts, because the project may have closed or selected
        // elements may have become invalid since the action was invoked. In either case the script
        // is skipped.
        if (project != null && project.isDisposed() || selection.find(o -> !((DbElement)o).isValid()) != null) {
          return;
        }

        try {
          ExtensionScriptsUtil.evalScript(project, engine, scriptFile);
        }
        catch (Exception ex) {
          // Script failures are only logged as warnings and are not rethrown to the caller.
          LOG.warn(ex);
        }
      }
    });
  }

  private static @Nullable IdeScriptEngine prepareEngine(@Nullable Project project,
                                @NotNull Path scriptFile,
                                @NotNull JBIterable<DasObject> selection) {
    // The engine's class loader is built from this class's loader. The callback offers a plugin
    // suggestion for the script's extension.
    IdeScriptEngine engine = ExtensionScriptsUtil.getEngineFor(
      project,
      DatabaseExtensionScriptRunnerInIde.Companion.createClassLoader(SchemaScripts.class.getClassLoader()),
      scriptFile, (extension, p) -> GridUtil.suggestPlugin(extension), true);
    if (engine != null) {
      // Bindings are installed before the engine is returned, so the script sees them on its first
      // evaluation. PROJECT may be bound to null when the context has no project.
      ExtensionScriptsUtil.setBindings(engine)
        .bind(SchemaGeneratorBindings.PROJECT, project)
        .bind(SchemaGeneratorBindings.SELECTION, selection)
        .bind(SchemaGeneratorBindings.CLIPBOARD, new ClipboardImpl())
        .bind(SchemaGeneratorBindings.LOG, new ScriptLoggerImpl(engine))
        .bind(SchemaGeneratorBindings.FILES, new FilesImpl(project, scriptFile));
    }
    return engine;
  }

  private static @NotNull JBIterable<? extends DasObject> getSelection(@NotNull DataContext context) {
    // Group nodes are replaced by their members, and any selected item that is not a DasObject is
    // dropped.
    return DatabaseContextFun.getSelectedDbElementsExpandingGroups(context).filter(DasObject.class);
  }

  private static class ClipboardImpl implements Clipboard {
      @Override
    public @NotNull String get() {
      try {
        Transferable contents = CopyPasteManager.getInstance().getContents();
        // An empty clipboard, or content with no string flavor, reads as an empty string.
        return contents != null
               ? (String)contents.getTransferData(DataFlavor.stringFlavor)
               : "";
      }
      catch (UnsupportedFlavorException | IOException e) {
        return "";
      }
    }

    @Override
    public void set(@Nullable String text) {
      // A null argument is stored as an empty string, so get never returns null after a set.
      CopyPasteManager.getInstance().setContents(new TextTransferable(StringUtil.notNullize(text)));
    }
  }

  /**
   * Sends script log output to the engine's own output and error writers.
   */
  private static class ScriptLoggerImpl implements ScriptLogger {
    private final IdeScriptEngine myEngine;

    ScriptLoggerImpl(@NotNull IdeScriptEngine engine) {myEngine = engine;}

      @Override
    public void print(@NotNull String message) {
      try {
        // Write failures are swallowed, so logging never interrupts the script.
        myEngine.getStdOut().append(message);
      }
      catch (IOException ignore) {
      }
    }

      @Override
      public void error(@NotNull String message) {
      error(message, null);
    }

    @Override
    public void error(@NotNull String message, @Nullable Throwable th) {
      try {
        Writer err = myEngine.getStdErr();
        // Each error message ends with a newline. A throwable's stack text is written after it.
        err.append(message).append("\n");
        if (th != null) err.append(ExceptionUtil.getThrowableText(th));
      }
      catch (IOException ignore) {
      }
    }
  }

  /**
   * Keeps the project, which may be null, and the script path, which the completion notification
   * links back to.
   */
  private static final class FilesImpl implements Files {
    private final Project myProject;
    private final Path myScriptFile;

    FilesImpl(@Nullable Project project, @NotNull Path scriptFile) {
      myProject = project;
      myScriptFile = scriptFile;
    }

      @Override
    public void chooseFileAndSave(@NlsContexts.DialogTitle @NotNull String title,
                                  @NlsContexts.Label @NotNull String description,
                                  @NotNull Consumer<File> saveAction) {
      FileSaverDescriptor descriptor = new FileSaverDescriptor(title, description);
      chooseFileAndSaveImpl(descriptor, saveAction);
    }

    @Override
    public void chooseDirectoryAndSave(@NlsContexts.DialogTitle @NotNull String title,
                                  @NlsContexts.Label @NotNull String description,
                                  @NotNull Consumer<File> saveAction) {
      FileChooserDescriptor descriptor = FileChooserDescriptorFactory.createSingleFolderDescriptor()
        .withTitle(title)
        .withDescription(description);
      chooseFileAndSaveImpl(descriptor, saveAction);
    }

    @Override
    public void refresh(@NotNull File file) {
      // The true argument asks the VFS to refresh itself when looking up a file it has not seen
      // yet.
      VirtualFile virtualFile = VfsUtil.findFileByIoFile(file, true);
      // A file that still cannot be found gets neither a refresh nor a notification.
      if (virtualFile == null) return;
      // A synchronous refresh of this file only, not recursive, with its children reloaded.
      VfsUtil.markDirtyAndRefresh(false, false, true, virtualFile);
      ConnDatabaseNotifications.DATABASE_VIEW_GROUP().createNotification(
        DatabaseBundle.message("notification.content.href.generator.generated.to.href.dir",
                               myScriptFile.getFileName().toString(), virtualFile.getPath()),
        NotificationType.INFORMATION
        ).setDisplayId("SchemaScripts.generation.finished").setListener((notification, event) -> {
          // The notification text has links. The one described as "generator" opens the script;
          // any other opens the generated file, and the notification expires if that navigation
          // fails.
          if ("generator".equals(event.getDescription())) {
            ExtensionScriptsUtil.navigateToFile(myProject, myScriptFile);
          }
          else if (!ExtensionScriptsUtil.navigateToFile(myProject, file.toPath())) {
            notification.expire();
          }
        }).notify(myProject);
    }

    private void chooseFileAndSaveImpl(@NotNull FileChooserDescriptor descriptor,
                                       @NotNull Consumer<File> saveAction) {
      // The chooser reports its result through a callback, so a Ref carries the first chosen file
      // back out of the lambda.
      Ref<VirtualFile> fileRef = Ref.create();
      Runnable runnable = () -> FileChooserFactory.getInstance().createPathChooser(descriptor, myProject, null).choose(
        null, files -> fileRef.set(ContainerUtil.getFirstItem(files)));
      try {
        // Blocks the calling thread, typically the script's background task, until the chooser
        // dialog closes on the application thread.
        ApplicationManager.getApplication().invokeAndWait(runnable);
        // Cancelling the dialog leaves the Ref empty, so nothing is saved or refreshed.
        if (!fileRef.isNull()) {
          VirtualFile virtualFile = fileRef.get();
          File file = VfsUtilCore.virtualToIoFile(virtualFile);
          saveAction.consume(file);
          // Refreshing after the save makes the new content visible in the IDE and shows the
          // completion notification.
          refresh(file);
        }
      }
      catch (Throwable e) {
        // Any failure, including one from saveAction, is rethrown so that it propagates to the
        // calling script.
        ExceptionUtil.rethrow(e);
      }
    }
  }
}
