/*
 * Supplies the database-specific parts of data extraction. These are script-backed extractor and
 * aggregator factories, a default factory chosen by the grid's DBMS, an extractor config built
 * from a grid, and a fixed list of built-in SQL and XLSX factories. Script factories are DbScript
 * instances. When one is asked for an extractor or aggregator with a DbExtractorConfig, such as
 * the one createExtractorConfig builds, it locates the named script, prepares it, obtains a script
 * engine and wraps it in a DbScriptDataExtractor. Any other config, or a script that cannot be
 * found, is handed to the inherited Script behaviour.
 */
package com.intellij.database.extractors;

import com.intellij.database.Dbms;
import com.intellij.database.csv.CsvFormatsSettings;
import com.intellij.database.datagrid.CoreGrid;
import com.intellij.database.datagrid.DataGridUtilCore;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.extensions.ExtensionScriptsUtil;
import com.intellij.database.extensions.ExtractorScripts;
import com.intellij.database.psi.DbDataSource;
import com.intellij.grid.scripting.impl.DatabaseExtensionScriptRunnerInIde;
import com.intellij.ide.script.IdeScriptEngine;
import com.intellij.openapi.project.Project;
import com.intellij.util.ObjectUtils;

import java.nio.file.Path;
import java.util.List;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DbExtractorsHelper extends BaseExtractorsHelper {

  /**
   * Single shared instance for callers; this helper declares no state of its own.
   */
  public static final DbExtractorsHelper INSTANCE = new DbExtractorsHelper();

  /**
   * Both script factory methods return the same DbScript type. Whether it acts as an extractor or
   * an aggregator is decided later, by which create method the caller invokes on it.
   */
  public @NotNull DataExtractorFactory createScriptExtractorFactory(@NotNull String scriptFileName,
                                                                    @Nullable BiConsumer<String, Project> installPlugin) {
    return new DbScript(scriptFileName, installPlugin);
  }

  public @NotNull DataAggregatorFactory createScriptAggregatorFactory(@NotNull String scriptFileName,
                                                                      @Nullable BiConsumer<String, Project> installPlugin) {
    return new DbScript(scriptFileName, installPlugin);
  }

  /**
   * Returns the JSON Groovy script factory, looked up by id, only when the grid's DBMS is in the
   * document-oriented group. For every other DBMS it returns null, so the caller has to choose its
   * own default.
   */
  public DataExtractorFactory getDefaultExtractorFactory(@NotNull CoreGrid<GridRow, GridColumn> grid,
                                                         @Nullable BiConsumer<String, Project> installPlugin,
                                                         @Nullable CsvFormatsSettings settings) {
    return DataGridUtilCore.getDbms(grid).in(Dbms.DOCUMENT_ORIENTED)
           ? DataExtractorFactories.findById("JSON-Groovy.json.groovy", installPlugin, settings) : null;
  }

  /**
   * Gathers the project, DBMS, formatter, table and server version from the grid. When the grid
   * has no database system, the version is passed as null instead of failing.
   */
  public @NotNull ExtractorConfig createExtractorConfig(@NotNull CoreGrid<GridRow, GridColumn> grid, @NotNull ObjectFormatter formatter) {
    DbDataSource dataSource = DataGridUtilCore.getDatabaseSystem(grid);
    return new DbExtractorConfig(
      grid.getProject(),
      DataGridUtilCore.getDbms(grid),
      formatter,
      DataGridUtilCore.getDatabaseTable(grid),
      dataSource == null ? null : dataSource.getVersion()
    );
  }

  /**
   * Creates new factory instances on every call and returns them in an unmodifiable List.of list,
   * so callers cannot add or remove factories through it.
   */
  public @NotNull List<DataExtractorFactory> getBuiltInFactories() {
    return List.of(
      new SqlInsertsExtractorFactory(),
      new SqlUpdatesExtractorFactory(),
      new WhereClauseExtractorFactory(),
      new XlsxExtractorFactory()
    );
  }

  private static class DbScript extends Script {

    DbScript(@NotNull String scriptFileName, @Nullable BiConsumer<String, Project> installPlugin) {
      super(scriptFileName, installPlugin);
    }

    @Override
    public @Nullable DataExtractor createExtractor(final @NotNull ExtractorConfig config) {
      // tryCast gives null for any config that is not a DbExtractorConfig. That case is handled
      // like a missing script: the inherited extractor is used instead.
      DbExtractorConfig dbConfig = ObjectUtils.tryCast(config, DbExtractorConfig.class);
      final Path script = ExtractorScripts.findExtractorScript(myScriptFileName);
      if (script == null || dbConfig == null) return super.createExtractor(config);

      ExtensionScriptsUtil.prepareScript(script);
      final IdeScriptEngine engine = ExtensionScriptsUtil.getEngineFor(
        dbConfig.getProject(),
        DatabaseExtensionScriptRunnerInIde.Companion.createClassLoader(DbExtractorsHelper.class.getClassLoader()),
        script,
        myInstallPlugin,
        true
      );
      // Unlike the fallbacks above, failing to get an engine ends in null rather than the
      // inherited extractor.
      if (engine == null) return null;
      return new DbScriptDataExtractor(
        config.getProject(), script, engine, config.getObjectFormatter(), dbConfig.getTable(), dbConfig.getDbms(), false, true
      );
    }

    @Override
    public @Nullable DataExtractor createAggregator(final @NotNull ExtractorConfig config) {
      DbExtractorConfig dbConfig = ObjectUtils.tryCast(config, DbExtractorConfig.class);
      final Path script = ExtractorScripts.findAggregatorScript(myScriptFileName);
      // Mirrors createExtractor, with three differences. It looks the name up among aggregator
      // scripts, and it passes no install-plugin callback and false as the last engine argument.
      // It also passes true as the seventh DbScriptDataExtractor argument, where createExtractor
      // passes false.
      if (script == null || dbConfig == null) return super.createAggregator(config);

      ExtensionScriptsUtil.prepareScript(script);
      final IdeScriptEngine engine = ExtensionScriptsUtil.getEngineFor(
        dbConfig.getProject(),
        DatabaseExtensionScriptRunnerInIde.Companion.createClassLoader(DbExtractorsHelper.class.getClassLoader()),
        script,
        null,
        false
      );
      if (engine == null) return null;
      return new DbScriptDataExtractor(
        config.getProject(), script, engine, config.getObjectFormatter(), dbConfig.getTable(), dbConfig.getDbms(), true, true
      );
    }
  }

}
