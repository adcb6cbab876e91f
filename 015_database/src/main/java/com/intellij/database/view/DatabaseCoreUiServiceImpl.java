/*
 * Provides the platform- and UI-backed side of the core database service: model element lookup,
 * CSV format resolution, explorer tree children, credential prompts, combo boxes, proxy system
 * properties and proxy credential storage. Most methods forward to a single platform or plugin
 * helper. treeChildren walks the explorer tree breadth-first to find the children of a given kind.
 * getProxyOptions and getNonProxyOptions build JVM-style key/value pairs and share
 * fillNonProxyOptions for the non-proxy host list.
 */
package com.intellij.database.view;

import com.intellij.credentialStore.Credentials;
import com.intellij.database.DatabaseBundle;
import com.intellij.database.DatabasePluginId;
import com.intellij.database.DbModelRegistry;
import com.intellij.database.access.DatabaseCredentials;
import com.intellij.database.access.DatabaseCredentialsUi;
import com.intellij.database.csv.CsvFormat;
import com.intellij.database.csv.CsvFormatResolver;
import com.intellij.database.dataSource.DatabaseConnectionConfig;
import com.intellij.database.dataSource.DatabaseCredentialsAuthProviderUi;
import com.intellij.database.dataSource.url.ui.PasswordStorageComponent;
import com.intellij.database.explorer.structure.DvFamilyId;
import com.intellij.database.explorer.structure.DvTreeLayoutLayer;
import com.intellij.database.explorer.structure.DvTreeStructureService;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicNode;
import com.intellij.database.model.basic.BasicObjectNode;
import com.intellij.database.model.families.FamilyWithId;
import com.intellij.database.psi.DbElement;
import com.intellij.database.util.sequences.SequenceFun;
import com.intellij.grid.scripting.impl.DataLoaderManager;
import com.intellij.ide.extensionResources.ExtensionsRootType;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.containers.JBTreeTraverser;
import com.intellij.util.net.HttpConfigurable;
import com.intellij.util.net.ProxyCredentialStore;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

/**
 * @see DatabaseCoreUiService
 */
public class DatabaseCoreUiServiceImpl extends DatabaseCoreUiService {
  @Override
  public @Nullable DbElement findElement(@NotNull Project project, @Nullable DasObject object) {
    // The registry is a project-level service, and a null object is passed to it unchanged.
    return project.getService(DbModelRegistry.class).findDbElement(object);
  }

  @Override
  public @Nullable CsvFormat getCsvFormat(@Nullable Project project, @Nullable VirtualFile file, boolean detect) {
    // Without a file there is nothing to resolve, so no format is returned.
    if (file == null) return null;
    // When detect is set, the CONTENT getter is appended after FILE and STATE, so the format can
    // also be found by reading the file contents.
    CsvFormatResolver.FormatGetter[] getters = detect
                                               ? ContainerUtil.ar(CsvFormatResolver.FormatGetter.FILE,
                                                                  CsvFormatResolver.FormatGetter.STATE,
                                                                  CsvFormatResolver.FormatGetter.CONTENT)
                                               : ContainerUtil.ar(CsvFormatResolver.FormatGetter.FILE,
                                                                  CsvFormatResolver.FormatGetter.STATE);
    return CsvFormatResolver.getFormat(project, file, true, null, getters);
  }

  @TestOnly
  @Override
  public void extractExtensionScripts() throws IOException {
    // Refreshes the plugin's bundled extension resources first, then flushes the data loader
    // manager so it comes after the update.
    ExtensionsRootType.getInstance().updatePluginResources(DatabasePluginId.get());
    DataLoaderManager.getInstance().flush();
  }

  @Override
  public @NotNull JBIterable<?> treeChildren(@NotNull Project project, @NotNull Object object, @NotNull ObjectKind kind) {
    // Only explorer nodes have children here; any other object gives an empty sequence.
    if (!(object instanceof BasicNode parent)) return JBIterable.empty();
    DvTreeStructureService structure = project.getService(DvTreeStructureService.class);
    // Children come from the tree structure service. expandAndSkip expands the start node and any
    // HostGroup layer but leaves them out of the results, so nodes under a host group appear as if
    // they sat directly under parent.
    JBTreeTraverser<BasicNode> traverser = JBTreeTraverser.<BasicNode>from(
      n -> SequenceFun.jbi(structure.childrenOf(n))
    ).withRoot(parent).expandAndSkip(
      x -> x == parent || x instanceof DvTreeLayoutLayer.HostGroup
    );
    JBIterable<BasicNode> descendants = traverser.bfsTraversal();
    // Picks the first node in breadth-first order whose family fake kind equals kind. Non-family
    // nodes count as UNKNOWN_OBJECT, so asking for that kind matches the first non-family node.
    BasicNode family = descendants.find(it -> getEffectiveFamilyKind(it) == kind);
    // If a matching family exists, its direct children are returned. Otherwise the result is every
    // object node among the descendants whose meta-object kind equals kind.
    JBIterable<?> iterable = family == null
                             ? descendants.filter(x -> x instanceof BasicObjectNode &&
                                                       ((BasicObjectNode)x).getMetaObject().kind == kind)
                             : SequenceFun.jbi(structure.childrenOf(family));
    return iterable;
  }

  private static ObjectKind getEffectiveFamilyKind(BasicNode family) {
    return family instanceof FamilyWithId ? ((FamilyWithId)family).getFamilyId().getFakeKind() : ObjectKind.UNKNOWN_OBJECT;
  }

  @Override
  public @Nullable ObjectKind getKindOrFakeKind(@Nullable String kind) {
    // Family ids are initialised before the base lookup runs, so the lookup happens after that
    // setup.
    DvFamilyId.Companion.ensureInitialised();
    return super.getKindOrFakeKind(kind);
  }

  @Override
  public @NotNull Executor executor() {
    // Credential work uses the executor owned by the credentials UI.
    return DatabaseCredentialsUi.EXECUTOR;
  }

  @Override
  public void askCredentials(@NlsContexts.DialogMessage String message,
                             boolean error,
                             DatabaseConnectionConfig config,
                             Project project,
                             DatabaseCredentials dc,
                             boolean unsure) {
    // When it is unclear whether the credentials are at fault, the user first chooses between
    // changing them (OK) and aborting (Cancel). Abort throws ProcessCanceledException, so the
    // credentials dialog is never shown.
    if (unsure) {
      int res = Messages.showOkCancelDialog(project, message, DatabaseBundle.message("dialog.title.connecting.to", config.getName()),
                                            DatabaseBundle.message("button.change.credentials"), DatabaseBundle.message("button.abort"),
                                            Messages.getErrorIcon());
      if (res == Messages.CANCEL) {
        throw new ProcessCanceledException();
      }
    }
    DatabaseCredentialsAuthProviderUi.askCredentials(message, error, config, project, dc);
  }

  @Override
  public @NotNull <E> JComboBox<E> createComboBox(@NotNull ComboBoxModel<E> model) {
    // Wraps the model in the platform ComboBox instead of a plain Swing JComboBox.
    return new ComboBox<>(model);
  }

  @Override
  public @NotNull List<Pair<String, String>> getProxyOptions(@NotNull List<String> extraNonProxyHosts, @Nullable URI uri) {
    HttpConfigurable configurable = HttpConfigurable.getInstance();
    // With no proxy settings available the result is empty.
    if (configurable == null) return Collections.emptyList();
    // The JVM properties are copied into a new list so entries can be appended.
    List<Pair<String, String>> options = new ArrayList<>(configurable.getJvmProperties(true, uri));
    // Non-proxy entries are added only when a proxy is configured. If there are no proxy
    // properties, the extra hosts are dropped and the list stays empty.
    if (!options.isEmpty()) {
      options.add(Pair.create("http.useProxy", "true"));
      fillNonProxyOptions(extraNonProxyHosts, options, configurable);
    }
    return options;
  }

  @Override
  public @NotNull List<Pair<String, String>> getNonProxyOptions(@NotNull List<String> extraNonProxyHosts) {
    HttpConfigurable configurable = HttpConfigurable.getInstance();
    List<Pair<String, String>> options = new ArrayList<>();
    fillNonProxyOptions(extraNonProxyHosts, options, configurable);
    return options;
  }

  private static void fillNonProxyOptions(@NotNull List<String> extraNonProxyHosts,
                                          @NotNull List<Pair<String, String>> options,
                                          HttpConfigurable configurable) {
    List<String> hosts = StringUtil.isEmpty(configurable.PROXY_EXCEPTIONS) ? Collections.emptyList()
                                                                           : StringUtil.split(configurable.PROXY_EXCEPTIONS, ",");
    StringBuilder nonProxy = new StringBuilder();
    StringUtil.join(hosts, String::trim, "|", nonProxy);
    // Each extra host already present in the configured list is skipped. A '|' is added only when
    // the builder already holds text, so the result never starts with a separator.
    for (String host : extraNonProxyHosts) {
      if (hosts.contains(host)) continue;
      if (!nonProxy.isEmpty()) nonProxy.append("|");
      nonProxy.append(host);
    }
    // The same list is written for the HTTP, HTTPS and SOCKS properties. If there are no hosts, no
    // keys are added.
    if (!nonProxy.isEmpty()) {
      String nonProxyHosts = nonProxy.toString();
      options.add(Pair.create("http.nonProxyHosts", nonProxyHosts));
      options.add(Pair.create("https.nonProxyHosts", nonProxyHosts));
      options.add(Pair.create("socksNonProxyHosts", nonProxyHosts));
    }
  }

  @Override
  public void setProxyServerCredentials(@NotNull String host, int port, @Nullable Credentials credentials) {
    // Stores the credentials in the platform proxy credential store, keyed by host and port.
    ProxyCredentialStore.getInstance().setCredentials(host, port, credentials, false);
  }

  @Override
  public @Nullable Credentials getProxyServerCredentials(@NotNull String host, int port) {
    return ProxyCredentialStore.getInstance().getCredentials(host, port);
  }

  @Override
  public boolean isNonPersistentPasswordStorage() {
    return PasswordStorageComponent.isNonPersistentStorage();
  }

  @Override
  public void navigateToSource(@NotNull DbElement element, boolean requestFocus) {
    DbNavigationUtils.navigateToSource(element, requestFocus);
  }
}
