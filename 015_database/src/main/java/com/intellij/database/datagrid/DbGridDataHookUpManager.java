/*
 * Project service that hands out DataGridSessionClient hook-ups for files and binds each one to a
 * database session. getHookUp asks GridDataHookUpManager for an existing hook-up or has it create
 * one. It does this through a generator that picks a session and builds a client from Parameters,
 * which createClientInner turns into a DataGridSessionClient. Active clients are not tracked here:
 * they are read back from GridDataHookUpManager's hook-ups, and register does nothing.
 */
package com.intellij.database.datagrid;

import com.intellij.database.console.client.SessionClientHolder;
import com.intellij.database.console.session.DatabaseSession;
import com.intellij.database.console.session.DatabaseSessionManager;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbGridDataHookUpManager extends SessionClientHolder<DataGridSessionClient, DbGridDataHookUpManager.Parameters> {
  private final Project myProject;

  public DbGridDataHookUpManager(@NotNull Project project) {
    super(DataGridSessionClient.class);
    myProject = project;
  }

  public static DbGridDataHookUpManager getInstance(@NotNull Project project) {
    return project.getService(DbGridDataHookUpManager.class);
  }

  public @NotNull DataGridSessionClient getHookUp(@NotNull VirtualFile file, @NotNull Disposable parent, @Nls @Nullable String sessionName) {
    return GridDataHookUpManager.getInstance(myProject)
      .getOrCreateHookUp(file, DbGridDataHookUpUtil.generator(myProject, (f, s) -> createClient(new Parameters(myProject, s, f)), (ds, title) -> {
        // Without a session name, the session is chosen by data source and title; with one, only
        // the session of exactly that name is requested.
        return sessionName == null ? DatabaseSessionManager.getSession(myProject, ds, title) : DatabaseSessionManager.getExactSession(myProject, ds, sessionName);
      }), parent);
  }

  /**
   * Keeps only the grid manager's hook-ups that are DataGridSessionClient instances, so hook-ups
   * of other kinds are left out.
   */
  protected @NotNull List<DataGridSessionClient> getActiveClients(@NotNull Project project) {
    return ContainerUtil.filterIsInstance(GridDataHookUpManager.getInstance(myProject).getHookUps(), DataGridSessionClient.class);
  }

  /**
   * Nothing is recorded on registration, since active clients come from the grid manager's
   * hook-ups.
   */
  @Override
  protected void register(@NotNull Project project, @NotNull DataGridSessionClient dataGridSessionClient) {
  }

  @Override
  protected @NotNull DataGridSessionClient createClientInner(@NotNull DbGridDataHookUpManager.Parameters parameters) {
    return new DataGridSessionClient(parameters.project, parameters.session, parameters.file);
  }

  /**
   * Extends the base project and session parameters with the file, so createClientInner can pass
   * all three to DataGridSessionClient.
   */
  static class Parameters extends SessionClientHolder.Parameters {
    final VirtualFile file;

    Parameters(@NotNull Project project, @NotNull DatabaseSession session, @NotNull VirtualFile file) {
      super(project, session);
      this.file = file;
    }
  }
}
