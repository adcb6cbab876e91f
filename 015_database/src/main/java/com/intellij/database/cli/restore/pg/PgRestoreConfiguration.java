/*
 * Provides the singleton pg_restore configuration: its dialog groups, option descriptions, search
 * path for the binary, validator, database-object preparer and command builder. FILE_SEARCHER
 * finds the dump path as the first positional lexeme after the command name. MyBuilder uses that
 * search to move the path to the end before handing the command to the base builder. Both share
 * the list from getParameterizableArguments to split the command.
 */
package com.intellij.database.cli.restore.pg;

import com.intellij.database.cli.CliConfiguration;
import com.intellij.database.cli.CliConfigurationBase;
import com.intellij.database.cli.CliDialogValidator;
import com.intellij.database.cli.CliLexeme;
import com.intellij.database.cli.DatabaseObjectsPreparer;
import com.intellij.database.cli.DbCliUtil;
import com.intellij.database.cli.PgConfigurationBase;
import com.intellij.database.cli.argument.CommonPgArguments;
import com.intellij.database.cli.argument.StringCliArgument;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.util.DasUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.TextRange;
import com.intellij.util.containers.ContainerUtil;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PgRestoreConfiguration extends PgConfigurationBase {
  public static final PgRestoreConfiguration INSTANCE = new PgRestoreConfiguration();

  private PgRestoreConfiguration() {
    // The groups come from PgRestoreArgumentsGroup.values(), which hands over a private copy.
    super(PgRestoreArgumentsGroup.values(), ContainerUtil.ar(""), "PG_RESTORE_PROPERTIES", "pg_restore");
  }

  @Override
  public @NotNull Map<String, String> getInfoMap() {
    // Extends the inherited map. Some entries key on literal flags that have no shared argument
    // constant.
    var map = super.getInfoMap();

    put(map, "Restore definition of named index only", PgRestoreArguments.INDEX);
    put(map, "Deprecated (ignored)", PgRestoreArguments.IGNORE_VERSION);
    put(map, "List archive content", PgRestoreArguments.LIST);
    put(map, "Restore matched triggers", PgRestoreArguments.TRIGGER);
    put(map, "Restore only listed elements", PgRestoreArguments.USE_LIST);
    put(map, "Restore the named function only", PgRestoreArguments.FUNCTION);
    put(map, "Disable triggers", PgRestoreArguments.DISABLE_TRIGGERS);
    put(map, "Disable triggers", "--no-data-for-failed-tables");
    put(map, "Exit on error", PgRestoreArguments.EXIT_ON_ERROR);
    put(map, "Use conditional commands", "--if-exists");
    put(map, "Restore only the data", CommonPgArguments.DATA_ONLY);
    put(map, "Clean database before restore", CommonPgArguments.CLEAN_DATABASE);
    put(map, "Create database before restore", CommonPgArguments.CREATE_DATABASE);
    put(map, "Input format", CommonPgArguments.FORMAT);
    put(map, "Restore only matched schemas", CommonPgArguments.SCHEMA);
    put(map, "Restore only data definition", CommonPgArguments.SCHEMA_ONLY);
    put(map, "Restore matched tables", CommonPgArguments.TABLE);
    put(map, "Don't restore security labels", "--no-security-labels");
    put(map, "Restore only matched section", CommonPgArguments.SECTION);

    return map;
  }

  @Override
  public @NotNull String getPartOfValidationOut() {
    return "pg_restore";
  }

  @Override
  public @Nullable String getDefaultSearchPath() {
    var defaultPath = super.getDefaultSearchPath();
    // A missing base path stays null; otherwise the binary name is appended, e.g. "/usr/bin"
    // becomes "/usr/bin/pg_restore" on a system whose separator is "/".
    if (defaultPath == null) return defaultPath;
    return defaultPath + File.separator + "pg_restore";
  }

  @Override
  public @NotNull CliConfiguration.CliParameterSearcher getFileParameterSearcher() {
    return FILE_SEARCHER;
  }

  @Override
  public @NotNull CliDialogValidator getValidator() {
    return new PgRestoreDialogValidator();
  }

  @Override
  public @NotNull List<String> getParameterizableArguments() {
    // Puts -I and -L ahead of the inherited arguments. This list is what FILE_SEARCHER and
    // MyBuilder pass to lexeme filtering, so it shapes how a pg_restore command is split.
    return ContainerUtil.concat(Arrays.asList("-I", "-L"), super.getParameterizableArguments());
  }

  @Override
  public @NotNull CliConfiguration.Operation getOperation() {
    return CliConfiguration.Operation.RESTORE;
  }

  @Override
  public @NotNull DatabaseObjectsPreparer getObjectsPreparer() {
    // Steps apply in order. Each element's parent database is added. A lone data source is
    // filtered to nothing and the result must be non-empty. A selection with more than one
    // database is filtered to nothing. With several schemas, only schemas and databases are kept.
    // Then parent schemas are added, and with several schemas the schema elements themselves are
    // dropped.
    return super.getObjectsPreparer()
      .mapAppend(e -> (DbElement)DasUtil.getParentOfKind(e, ObjectKind.DATABASE, false))
        .onlyIfSingleElement(e -> e instanceof DbDataSource)
          .filter(Conditions.alwaysFalse())
          .requireNotEmpty()
          .finish()
      .endIf()
      .onlyIfMoreThanOnce(DasUtil.byKind(ObjectKind.DATABASE))
        .filter(Conditions.alwaysFalse())
          .finish()
      .endIf()
      .onlyIfMoreThanOnce(DasUtil.byKind(ObjectKind.SCHEMA))
        .filter(Conditions.or(DasUtil.byKind(ObjectKind.SCHEMA), DasUtil.byKind(ObjectKind.DATABASE)))
      .finish()
      .endIf()
      .mapAppend(e -> (DbElement)DasUtil.getParentOfKind(e, ObjectKind.SCHEMA, false))
        .onlyIfMoreThanOnce(DasUtil.byKind(ObjectKind.SCHEMA))
          .filter(Conditions.not(DasUtil.byKind(ObjectKind.SCHEMA)))
        .endIf()
      .finish();
  }

  @Override
  protected @NotNull StringCliArgument getPathArgument() {
    return PgRestoreCliArguments.PATH;
  }

  @Override
  public @NotNull CliConfiguration.CliBuilder getCliBuilder(@NotNull Project project) {
    // A new builder is made per call from this configuration's processor, operation, name and
    // environment variable name.
    return new MyBuilder(getParameterProcessor(), project, getOperation(), getName(), getEnvironmentVarName());
  }

  private static final CliConfiguration.CliParameterSearcher FILE_SEARCHER = new CliConfiguration.CliParameterSearcher() {
    @Override
    public @Nullable String search(@NotNull String sql, @NotNull List<String> parameterizableArguments) {
      // Returns null when no positional lexeme follows the command name; otherwise it returns the
      // text covered by that range.
      var range = searchRange(sql, parameterizableArguments);
      return range == null ? null : range.substring(sql);
    }

    @Override
    public @Nullable TextRange searchRange(@NotNull String sql, @NotNull List<String> parameterizableArguments) {
      List<CliLexeme> lexemeList = DbCliUtil.filteredLexemes(sql, parameterizableArguments);
      // the first parameter lexeme after the command name is the dump file
      return ContainerUtil.subList(lexemeList, 1).stream()
        .filter(o -> o.isParameter())
        .findFirst()
        .map(l -> new TextRange(l.getStart(), l.getEnd()))
        .orElse(null);
    }
  };

  private static class MyBuilder extends CliConfigurationBase.CliBuilderBase {
    MyBuilder(@NotNull CliConfiguration.CliParameterProcessor processor,
              @NotNull Project project,
              @NotNull CliConfiguration.Operation operation,
              @NotNull String name,
              @NotNull String envName) {
      // INSTANCE already exists here, because a builder is only made through getCliBuilder on that
      // instance.
      super(processor, project, operation, name, envName, INSTANCE.getSubstitutor());
    }

    @Override
    protected @NotNull List<String> getArguments(@NotNull List<String> parameterizableArguments, @NotNull String command) {
      // Without a found path, the command is passed through unchanged.
      var path = FILE_SEARCHER.search(command, parameterizableArguments);
      if (path == null) return super.getArguments(parameterizableArguments, command);

      // move the dump file path to the end of the command
      var commandWithoutPath = command.replace(path, "");

      return super.getArguments(parameterizableArguments, commandWithoutPath + " " + path);
    }
  }
}
