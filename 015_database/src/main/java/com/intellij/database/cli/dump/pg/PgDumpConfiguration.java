/*
 * Describes how the IDE runs the pg_dump tool to dump PostgreSQL objects, as a single shared
 * instance built on the common PostgreSQL CLI base. It narrows the inherited search path,
 * validator, parameterizable flags, object selection and info map to pg_dump. The validator adds
 * the dump file argument and rejects an existing directory as output. The object preparer reduces
 * the user's selection so at most one database is dumped, with schema-level scope only when one
 * schema is involved.
 */
package com.intellij.database.cli.dump.pg;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.cli.CliConfiguration;
import com.intellij.database.cli.CliDialogValidator;
import com.intellij.database.cli.DatabaseObjectsPreparer;
import com.intellij.database.cli.PgConfigurationBase;
import com.intellij.database.cli.argument.CliArgument;
import com.intellij.database.cli.argument.CommonPgArguments;
import com.intellij.database.cli.argument.StringCliArgument;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.util.DasUtil;
import com.intellij.openapi.util.Conditions;
import com.intellij.util.containers.ContainerUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PgDumpConfiguration extends PgConfigurationBase {
  /**
   * The constructor is private, so this field holds the only instance.
   */
  public static final PgDumpConfiguration INSTANCE = new PgDumpConfiguration();

  /**
   * Hands the base the dump argument groups, the common file argument, a properties key and the
   * tool name "pg_dump".
   */
  private PgDumpConfiguration() {
    super(PgDumpArgumentGroup.values(), CommonPgArguments.FILE, "PG_DUMP_PROPERTIES", "pg_dump");
  }

  @Override
  public @Nullable String getDefaultSearchPath() {
    // A null base path stays null; otherwise the executable name is joined on, so "/usr/bin"
    // becomes "/usr/bin/pg_dump" where the separator is "/".
    String defaultSearchPath = super.getDefaultSearchPath();
    return defaultSearchPath == null ? null : defaultSearchPath + File.separator + "pg_dump";
  }

  @Override
  protected @NotNull StringCliArgument getPathArgument() {
    return PgDumpCliArguments.PATH;
  }

  @Override
  public @NotNull CliDialogValidator getValidator() {
    // Anonymous subclass keeps the base checks and adds only pg_dump-specific path, file and
    // directory rules.
    return new PgDialogValidator() {
      @Override
      protected @NotNull StringCliArgument getPathArgument() {
        return PgDumpCliArguments.PATH;
      }

      @Override
      protected @NotNull List<CliArgument> getFileArgs() {
        // The dump's own file argument is checked first, ahead of the inherited file arguments.
        return ContainerUtil.concat(Collections.singletonList(PgDumpCliArguments.F_FILE), super.getFileArgs());
      }

      @Override
      protected boolean isDirectoryWrong(@NotNull File file) {
        // An existing directory is rejected on top of the base rule, matching the error text that
        // asks for a directory that does not yet exist.
        return super.isDirectoryWrong(file) || file.isDirectory() && file.exists();
      }

      @Override
      protected @NotNull String getInvalidDirectoryError() {
        return DatabaseBundle.message("dialog.message.path.must.point.to.non.existing.directory");
      }
    };
  }

  @Override
  public @NotNull List<String> getParameterizableArguments() {
    // These three short flags come before the inherited ones in the returned list.
    return ContainerUtil.concat(Arrays.asList("-Z", "-E", "-N"), super.getParameterizableArguments());
  }

  @Override
  public @NotNull CliConfiguration.Operation getOperation() {
    return CliConfiguration.Operation.DUMP;
  }

  @Override
  public @NotNull DatabaseObjectsPreparer getObjectsPreparer() {
    // Each step's filter decides what survives. Conditions.alwaysFalse rejects every element, so a
    // lone data source or a selection spanning more than one database yields nothing. With several
    // schemas, only schema and database elements are kept and the chain stops there. Otherwise
    // parent schemas are appended, and if that leaves several schemas, the schema elements
    // themselves are dropped.
    return super.getObjectsPreparer()
      .mapAppend(o -> (DbElement)DasUtil.getParentOfKind(o, ObjectKind.DATABASE, false))
      .onlyIfSingleElement(o -> o instanceof DbDataSource).filter(Conditions.alwaysFalse()).finish().endIf()
      .onlyIfMoreThanOnce(DasUtil.byKind(ObjectKind.DATABASE)).filter(Conditions.alwaysFalse()).finish().endIf()
      .onlyIfMoreThanOnce(DasUtil.byKind(ObjectKind.SCHEMA))
      .filter(Conditions.or(DasUtil.byKind(ObjectKind.SCHEMA), DasUtil.byKind(ObjectKind.DATABASE))).finish().endIf()
      .mapAppend(o -> (DbElement)DasUtil.getParentOfKind(o, ObjectKind.SCHEMA, false))
      .onlyIfMoreThanOnce(DasUtil.byKind(ObjectKind.SCHEMA)).filter(Conditions.not(DasUtil.byKind(ObjectKind.SCHEMA))).endIf()
      .finish();
  }

  @Override
  public @NotNull Map<String, String> getInfoMap() {
    // Starts from the inherited entries and adds pg_dump options, some keyed by argument constants
    // and some by literal command-line flags.
    Map<String, String> result = super.getInfoMap();
    put(result, "Include blobs in the dump", PgDumpArguments.BLOBS);
    put(result, "Dump in the specified encoding", PgDumpArguments.ENCODING);
    put(result, "Exclude matches schemas", PgDumpArguments.EXCLUDE_SCHEMA);
    put(result, "Dump object identifiers", PgDumpArguments.OIDS);
    put(result, "Compression level(0..9)", PgDumpArguments.COMPRESS);
    put(result, "For upgrade utilities", "--binary-upgrade");
    put(result, "Inserts with columns", PgDumpArguments.INSERTS_WITH_COLUMNS);
    put(result, "Disable dollar quoting", "--disable-dollar-quoting");
    put(result, "Exclude matched tables", PgDumpArguments.EXCLUDE_TABLE);
    put(result, "Exclude matched tables data", PgDumpArguments.EXCLUDE_TABLE_DATA);
    put(result, "Dump as insert commands", "--inserts");
    put(result, "Wait timeout to lock", PgDumpArguments.LOCK_WAIT_TIMEOUT);
    put(result, "No unlogged tables", "--no-unlogged-table-data");
    put(result, "Force quoting", "--quote-all-identifiers");
    put(result, "Serializable transaction", "--serializable-deferrable");
    put(result, "Use specified snapshot", PgDumpArguments.SNAPSHOT);
    put(result, "Multiple connections on pre-9.2", "--no-synchronized-snapshots");
    put(result, "Dump only the data", CommonPgArguments.DATA_ONLY);
    put(result, "Commands to drop database", CommonPgArguments.CLEAN_DATABASE);
    put(result, "Commands to create database", CommonPgArguments.CREATE_DATABASE);
    put(result, "Format of the output", CommonPgArguments.FORMAT);
    put(result, "Dump only matched schemas", CommonPgArguments.SCHEMA);
    put(result, "Dump only data definition", CommonPgArguments.SCHEMA_ONLY);
    put(result, "Dump matched tables", CommonPgArguments.TABLE);
    put(result, "Disable triggers", "--disable-triggers");
    put(result, "Add IF EXISTS", "--if-exists");
    put(result, "Exclude security labels", "--no-security-labels");
    put(result, "Don't select tablespaces", "--no-tablespaces");
    put(result, "Only dump the named section", CommonPgArguments.SECTION);
    return result;
  }

  @Override
  public @NotNull String getPartOfValidationOut() {
    // Reuses the same tool name as the constructor and the search path.
    return "pg_dump";
  }
}
