package com.intellij.database.view;

import com.intellij.credentialStore.Credentials;
import com.intellij.database.access.DatabaseCredentials;
import com.intellij.database.csv.CsvFormat;
import com.intellij.database.dataSource.DatabaseConnectionConfig;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.DbElement;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.concurrent.Executor;

/** What the database core asks of the program's UI, its proxy settings and its stores; DatabaseCoreUiServiceImpl is the registered one. */
public abstract class DatabaseCoreUiService {
  public static @NotNull DatabaseCoreUiService getInstance() {
    return ApplicationManager.getApplication().getService(DatabaseCoreUiService.class);
  }

  public abstract @Nullable DbElement findElement(@NotNull Project project, @Nullable DasObject object);

  public abstract @Nullable CsvFormat getCsvFormat(@Nullable Project project, @Nullable VirtualFile file, boolean detect);

  @TestOnly
  public abstract void extractExtensionScripts() throws IOException;

  /** The children of the kind under the explorer's node (in the tree's layout). */
  public abstract @NotNull JBIterable<?> treeChildren(@NotNull Project project, @NotNull Object object, @NotNull ObjectKind kind);

  /** The kind of the code, or null. */
  public @Nullable ObjectKind getKindOrFakeKind(@Nullable String kind) {
    return kind == null ? null : ObjectKind.getKind(kind);
  }

  /** Where the UI's callbacks run. */
  public abstract @NotNull Executor executor();

  /** Asks the credentials of the connection; cancelling throws a ProcessCanceledException. */
  public abstract void askCredentials(@NlsContexts.DialogMessage String message, boolean error, DatabaseConnectionConfig config,
                                      Project project, DatabaseCredentials dc, boolean unsure);

  public abstract @NotNull <E> JComboBox<E> createComboBox(@NotNull ComboBoxModel<E> model);

  /** The JVM properties of the program's proxy for the URI (with the hosts that bypass it). */
  public abstract @NotNull List<Pair<String, String>> getProxyOptions(@NotNull List<String> extraNonProxyHosts, @Nullable URI uri);

  public abstract @NotNull List<Pair<String, String>> getNonProxyOptions(@NotNull List<String> extraNonProxyHosts);

  public abstract void setProxyServerCredentials(@NotNull String host, int port, @Nullable Credentials credentials);

  public abstract @Nullable Credentials getProxyServerCredentials(@NotNull String host, int port);

  public abstract boolean isNonPersistentPasswordStorage();

  public abstract void navigateToSource(@NotNull DbElement element, boolean requestFocus);
}
