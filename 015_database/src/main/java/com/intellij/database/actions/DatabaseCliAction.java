/*
 * Base for context actions that open a command-line tool dialog (dump or restore) for one local
 * data source, chosen from the selected database elements. Each subclass supplies the
 * configuration pack for the source's DBMS and a localized label. On the background thread, update
 * resolves the data source and filters its configurations by the selected elements. It shows the
 * action only when there is a project, the configurations exist, the connection URL yields a host
 * and port, and the filtered pack is not empty. actionPerformed repeats the lookup and opens
 * CliDialog with a title that adds the data source name.
 */
package com.intellij.database.actions;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.cli.CliConfigurationPack;
import com.intellij.database.cli.CliDialog;
import com.intellij.database.cli.dump.DumpConfigurationsHolder;
import com.intellij.database.cli.restore.RestoreConfigurationsHolder;
import com.intellij.database.dataSource.DatabaseDriver;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.url.JdbcUrlParserUtil;
import com.intellij.database.dataSource.url.StatelessJdbcUrlParser;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.RawConnectionConfig;
import com.intellij.database.psi.DbElement;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.DbeTierUtil;
import com.intellij.database.view.DatabaseContextFun;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsActions;
import com.intellij.openapi.util.NlsActions.ActionText;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.JBIterable;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DatabaseCliAction extends DumbAwareAction {
  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // update runs on a background thread rather than the UI thread.
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    LocalDataSource dataSource = getDataSource(e);
    CliConfigurationPack cfg = dataSource == null ? null : getConfigurations(dataSource);
    Collection<DbElement> elements = getSelectedElements(e.getDataContext()).toList();
    CliConfigurationPack scopedCfg = cfg == null ? null : cfg.filtered(elements);
    // scopedCfg is non-null whenever cfg is, so the short-circuit keeps isEmpty from being called
    // on null.
    boolean visible = project != null && cfg != null && isHostAndPortExists(dataSource) && !scopedCfg.isEmpty();
    e.getPresentation().setEnabledAndVisible(visible);

    if (visible) {
      e.getPresentation().setText(getText(scopedCfg, dataSource, true));
    }
    // Called whether or not the action ended up visible.
    DbeTierUtil.adjustPaidTier(e);
  }

  /**
   * Turns the joined configuration names into the label shown for the action or dialog.
   */
  protected abstract @ActionText @NotNull String getText(String configName);

  public abstract @Nullable CliConfigurationPack getConfigurations(@NotNull LocalDataSource dataSource);

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    LocalDataSource dataSource = getDataSource(e);
    if (dataSource == null) return;
    Collection<DbElement> elements = getSelectedElements(e.getDataContext()).toList();
    // update hides the action when the pack is null, so a pack vanishing between update and click
    // throws NullPointerException here.
    CliConfigurationPack cfg = Objects.requireNonNull(getConfigurations(dataSource)).filtered(elements);
    Project project = Objects.requireNonNull(e.getProject());
    String title = getText(cfg, dataSource, false);
    new CliDialog(project, dataSource, elements, cfg, title).show();
  }

  private @NlsContexts.DialogTitle @NotNull String getText(@NotNull CliConfigurationPack configurations,
                                                           @NotNull DasDataSource system,
                                                           boolean isAction) {
    // Example with configurations A and B on source db1: menu text wraps 'A'/'B', while the dialog
    // title wraps A/B and appends " (db1)".
    return getOneConfigurationText(configurations, isAction) + (isAction ? "" : " (" + system.getName() + ")");
  }

  private @NlsActions.ActionText @NotNull String getOneConfigurationText(@NotNull CliConfigurationPack configurations,
                                                                         boolean isAction) {
    // In menu text each name is quoted and mnemonic-escaped, so a character in it is not read as a
    // shortcut marker. Dialog titles use the raw names.
    String names = StringUtil
      .join(configurations.getConfigurations(), x -> isAction ? "'" + StringUtil.escapeMnemonics(x.getName()) + "'" : x.getName(), "/");
    return getText(names);
  }

  private static @NotNull JBIterable<DbElement> getSelectedElements(@NotNull DataContext dataContext) {
    return DatabaseContextFun.getSelectedDbElementsWithParentsForGroups(dataContext);
  }

  /**
   * True only when both driver and URL exist and the driver's JDBC URL parsers extract at least
   * one host/port. A fresh Ref takes the parser's extra output, which is ignored.
   */
  private static boolean isHostAndPortExists(@NotNull LocalDataSource source) {
    DatabaseDriver driver = source.getDatabaseDriver();
    RawConnectionConfig config = source.getConnectionConfig();
    String uri = config == null ? null : config.getUrl();
    if (uri != null && driver != null) {
      List<StatelessJdbcUrlParser> parsers = driver.getJDBCUrlParsers();
      return !JdbcUrlParserUtil.extractHostsPorts(parsers, uri, Ref.create()).isEmpty();
    }
    return false;
  }

  private static @Nullable LocalDataSource getDataSource(@NotNull AnActionEvent e) {
    PsiElement[] elements = e.getData(PlatformCoreDataKeys.PSI_ELEMENT_ARRAY);
    // Maps the selected PSI elements to their local data sources and removes duplicates. single()
    // gives a source only when exactly one remains, so selections spanning two sources disable the
    // action.
    return JBIterable.of(elements)
      .filterMap(x -> x instanceof DbElement ? ((DbElement)x).getDataSource() : null)
      .filterMap(s -> DbImplUtilCore.getMaybeLocalDataSource(s))
      .unique()
      .single();
  }

  public static class Dump extends DatabaseCliAction {
    @Override
    public @Nullable CliConfigurationPack getConfigurations(@NotNull LocalDataSource source) {
      // Dump configurations depend only on the source's DBMS.
      return DumpConfigurationsHolder.of(source.getDbms());
    }

    @Override
    protected @ActionText @NotNull String getText(String configurationName) {
      return DatabaseBundle.message("dump.with", configurationName);
    }
  }

  public static class Restore extends DatabaseCliAction {
    @Override
    public @Nullable CliConfigurationPack getConfigurations(@NotNull LocalDataSource source) {
      // Read-only sources get no restore configurations, which hides the action in update.
      return source.isReadOnly() ? null : RestoreConfigurationsHolder.of(source.getDbms());
    }

    @Override
    protected @ActionText @NotNull String getText(String configurationName) {
      return DatabaseBundle.message("restore.with", configurationName);
    }
  }
}
