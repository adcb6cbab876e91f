/*
 * Resolves the database routine to run from the file open in the current editor, not from a
 * selection. The path goes editor, then document, then virtual file, then the routine stored at
 * that file's path, then its unwrapped basic model routine. The resulting action data keeps the
 * virtual file, so the console bound to that file is the request owner. Before a routine runs in a
 * session, that console is reattached to the session.
 */
package com.intellij.database.editor;

import com.intellij.database.console.JdbcConsole;
import com.intellij.database.console.JdbcConsoleProvider;
import com.intellij.database.console.session.DatabaseSession;
import com.intellij.database.dataSource.srcStorage.DbSrcUtilsCore;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.model.basic.BasicRoutine;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbRoutine;
import com.intellij.database.run.actions.PerformRoutineActionBase;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsActions;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Consumer;
import com.intellij.util.ObjectUtils;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PerformRoutineFromFileActionBase extends PerformRoutineActionBase {
  protected PerformRoutineFromFileActionBase(@NotNull Supplier<@NlsActions.ActionText String> procedureText,
                                             @NotNull Supplier<@NlsActions.ActionText String> functionText) {
    super(procedureText, functionText);
  }

  @Override
  protected @Nullable ActionData getActionData(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    if (project == null) return null;
    // Each lookup is chained through doIfNotNull. A missing editor, a document with no backing
    // file, or a path with no routine therefore yields null, and the action gets no data.
    Document document = ObjectUtils.doIfNotNull(e.getData(CommonDataKeys.EDITOR), Editor::getDocument);
    VirtualFile virtualFile = ObjectUtils.doIfNotNull(document, FileDocumentManager.getInstance()::getFile);
    DbRoutine routine = ObjectUtils.doIfNotNull(virtualFile, vFile -> {
      return (DbRoutine)DbSrcUtilsCore.findDbElement(project, vFile.getPath(), DbRoutine.class);
    });
    // The found element is unwrapped to its model object. tryCast gives null when that object is
    // not a BasicRoutine, which also leaves the action without data.
    BasicRoutine basicRoutine = ObjectUtils.doIfNotNull(routine, (it) -> {
      return ObjectUtils.tryCast(DbImplUtilCore.unwrap(it), BasicRoutine.class);
    });

    // A non-null basicRoutine implies routine was found, so getDataSource is only called on a
    // resolved routine.
    return basicRoutine == null ? null : new PerformFromFileActionData(routine.getDataSource(), basicRoutine, virtualFile);
  }

  private static class PerformFromFileActionData extends ActionData {
    private final VirtualFile myVirtualFile;

    PerformFromFileActionData(@NotNull DbDataSource dataSource, @NotNull BasicRoutine routine, @NotNull VirtualFile virtualFile) {
      super(dataSource, routine);
      myVirtualFile = virtualFile;
    }

    @Override
    public DataRequest.OwnerEx owner() {
      // The owner is looked up by the data source's project and the stored file, so results go to
      // the console tied to that file.
      return JdbcConsoleProvider.getValidConsole(dataSource.getProject(), myVirtualFile);
    }

    @Override
    public @NotNull Consumer<? super DatabaseSession> runInSession(@NotNull Consumer<OwnerInfo> runWithOwner) {
      return session -> {
        // When no console can be reattached to the given session, the consumer returns early and
        // runWithOwner is never called, so nothing runs.
        JdbcConsole attachedConsole = JdbcConsoleProvider.reattachConsole(dataSource.getProject(), session, myVirtualFile);
        if (attachedConsole == null) {
          return;
        }
        runWithOwner.consume(new OwnerInfo(attachedConsole, false));
      };
    }
  }
}
