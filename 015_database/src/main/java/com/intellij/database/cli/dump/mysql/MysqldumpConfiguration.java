/*
 * Configures the mysqldump command-line tool for the database CLI framework as one shared
 * instance. It supplies the executable name and search path, placeholder substitution, and
 * autocompletion tweaks. sanitizeArguments rewrites the user's command text so that the databases
 * and tables options agree with the selected database objects, while getObjectsPreparer maps the
 * selected elements up to their schema and database parents. The remaining overrides report the
 * dump operation, a dialog validator, the options that take a parameter, and a
 * description-to-option map.
 */
package com.intellij.database.cli.dump.mysql;

import com.intellij.database.cli.CliConfiguration;
import com.intellij.database.cli.CliConfigurationBase;
import com.intellij.database.cli.CliDialogValidator;
import com.intellij.database.cli.CliLexeme;
import com.intellij.database.cli.DatabaseObjectsPreparer;
import com.intellij.database.cli.DbCliUtil;
import com.intellij.database.cli.MysqlConfigurationBase;
import com.intellij.database.cli.argument.StringCliArgument;
import com.intellij.database.cli.restore.mysql.MysqlCliArguments;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbNamespaceImpl;
import com.intellij.database.psi.DbTable;
import com.intellij.database.util.DasUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MysqldumpConfiguration extends MysqlConfigurationBase {
  public static final MysqldumpConfiguration INSTANCE = new MysqldumpConfiguration();

  private MysqldumpConfiguration() {
    // The argument passed after the groups is the option that the info map below describes as
    // directing output to the named file.
    super(MysqldumpArgumentsGroup.values(), MysqldumpArguments.RESULT_FILE, "MYSQL_PROPERTIES", "mysqldump");
  }

  @Override
  public @Nullable String getDefaultSearchPath() {
    String path = super.getDefaultSearchPath();
    // Appends the executable name to the base directory, so a base of bin gives bin followed by
    // the separator and mysqldump. A null base yields no default path.
    return path == null ? null : path + File.separator + "mysqldump";
  }

  @Override
  public @NotNull CliConfiguration.CliSubstitutor getSubstitutor() {
    // The list holds the timestamp placeholder, the data source placeholder, and a database
    // placeholder tied to the MySQL database argument.
    return new CliConfigurationBase.CliSubstitutorBase(this, List.of(
      TIMESTAMP_PLACEHOLDER,
      DATA_SOURCE_PLACEHOLDER,
      new CliConfigurationBase.DatabasePlaceholder(MysqlCliArguments.DATABASE)
    ));
  }

  @Override
  protected @NotNull StringCliArgument getPathArgument() {
    return MysqldumpCliArguments.PATH;
  }

  @Override
  public @NotNull List<String> tweakAutocompletion(@NotNull List<String> variants) {
    variants = super.tweakAutocompletion(variants);
    // The list returned by the base call is changed in place, so it must be modifiable. The bare
    // '--databases=' completion is replaced by every form of the databases option that does not
    // end in '='.
    ContainerUtil.removeAll(variants, "--databases=");
    variants.addAll(ContainerUtil.filter(MysqldumpArguments.DATABASES, s -> !s.endsWith("=")));
    return variants;
  }

  @Override
  public @NotNull String sanitizeArguments(@NotNull Collection<DbElement> elements, @NotNull String text) {
    // Namespace elements are counted here to decide below whether more than one database is
    // selected.
    List<DbElement> databases = ContainerUtil.filter(elements, DasUtil.byClass(DbNamespaceImpl.class));
    text = super.sanitizeArguments(elements, text);
    // Any existing all-databases option is stripped first, so each branch below starts without it
    // and only the data-source branch adds it back.
    List<CliLexeme> lexemes = removeAll(DbCliUtil.rawLexemes(text), MysqldumpArguments.ALL_DATABASES);

    // Only the first element is checked. When it is a data source, the tables and databases
    // options are dropped and the all-databases option is appended. The method then returns early,
    // so the tables rule further down is never applied in this case.
    if (ContainerUtil.getFirstItem(elements) instanceof DbDataSource) {
      // override any databases and tables selection
      lexemes = removeAll(lexemes, "--tables");
      lexemes = removeAll(lexemes, MysqldumpArguments.DATABASES);
      lexemes = addAll(lexemes, text, DbCliUtil.extractNonParameterizable(MysqldumpArguments.ALL_DATABASES));
      return getCommand(lexemes);
    }
    else if(databases.size() > 1) {
      // override any databases and tables selection
      lexemes = removeAll(lexemes, "--tables");
      lexemes = removeAll(lexemes, MysqldumpArguments.DATABASES);
      lexemes = addAll(lexemes, text, DbCliUtil.extractNonParameterizable(MysqldumpArguments.DATABASES));
    }

    List<DbElement> tables = ContainerUtil.filter(elements, DasUtil.byClass(DbTable.class));

    // Tables are forced only while a databases option is present in the lexemes, for example after
    // the multi-database branch above. Selected tables without a databases option leave the text
    // unchanged at this step.
    if (!tables.isEmpty() && ContainerUtil.find(lexemes, DbCliUtil.lexemeFinder(MysqldumpArguments.DATABASES)) != null) {
      // override just tables selection
      lexemes = removeAll(lexemes, "--tables");
      lexemes = addAll(lexemes, text, "--tables");
    }

    return getCommand(lexemes);
  }

  private static @NotNull String getCommand(List<CliLexeme> lexemes) {
    // Lexemes are joined with no separator, so the lexemes' own text, including any whitespace it
    // carries, decides the spacing of the rebuilt command.
    return StringUtil.join(lexemes, CliLexeme::getText, "");
  }

  @Override
  public @NotNull DatabaseObjectsPreparer getObjectsPreparer() {
    // Each selected element gets its schema parent and its database parent appended. When the
    // collection holds more than one database, or else more than one schema, it is filtered to
    // that kind and finished inside that branch. Otherwise the chain finishes with everything
    // collected.
    return super.getObjectsPreparer()
      .mapAppend(e -> DasUtil.getParentOfKind(e, ObjectKind.SCHEMA, false))
      .mapAppend(e -> DasUtil.getParentOfKind(e, ObjectKind.DATABASE, false))
      .onlyIfMoreThanOnce(DasUtil.byKind(ObjectKind.DATABASE)).filter(ObjectKind.DATABASE).finish().endIf()
      .onlyIfMoreThanOnce(DasUtil.byKind(ObjectKind.SCHEMA)).filter(ObjectKind.SCHEMA).finish().endIf()
      .finish();
  }

  @Override
  public @NotNull CliConfiguration.Operation getOperation() {
    return CliConfiguration.Operation.DUMP;
  }

  @Override
  public @NotNull CliDialogValidator getValidator() {
    return new MysqldumpDialogValidator();
  }

  @Override
  public @NotNull List<String> getParameterizableArguments() {
    // The short options -T, -w, -r and -S are placed ahead of the base list of parameterizable
    // arguments.
    return ContainerUtil.concat(Arrays.asList("-T", "-w", "-r", "-S"), super.getParameterizableArguments());
  }

  @Override
  public @NotNull String getPartOfValidationOut() {
    return "mysqldump";
  }

  @Override
  public @NotNull Map<String, String> getInfoMap() {
    // Entries are added on top of the base map. Each put pairs a readable description with the
    // option it explains, using a MysqldumpArguments constant where one exists and a literal
    // option string otherwise.
    Map<String, String> map = super.getInfoMap();

    put(map, "Add DROP DATABASE statements", "--add-drop-database");
    put(map, "Add DROP TABLE statements", "--add-drop-table");
    put(map, "Add DROP TRIGGER statements", "--add-drop-trigger");
    put(map, "Add LOCK/UNLOCK TABLES statements", "--add-locks");
    put(map, "Dump all databases", MysqldumpArguments.ALL_DATABASES);
    put(map, "Add statements for NDBCLUSTER table", MysqldumpArguments.ALL_TABLESPACES);
    put(map, "Permit keywords column names", "--allow-keywords");
    put(map, "For dump produced with --dump-slave", "--apply-slave-statements");
    put(map, "Directory with character sets", MysqldumpArguments.CHAR_SETS_DIR);
    put(map, "Produce more compact output", "--compact");
    put(map, "Produce more other databases compatible output", MysqldumpArguments.COMPATIBLE);
    put(map, "Inserts with column names", MysqldumpArguments.INSERTS_WITH_COLUMNS);
    put(map, "The shared-memory name to use", MysqldumpArguments.SHARED_MEMORY_NAME);
    put(map, "Sets default_character_set", "--set-charset");
    put(map, "CREATE TABLE statements with options", MysqldumpArguments.CREATE_OPTIONS);
    put(map, "Dump several databases", MysqldumpArguments.DATABASES);
    put(map, "Use charset_name as the default character set", MysqldumpArguments.DEFAULT_CHAR_SET);
    put(map, "Second options file", MysqldumpArguments.DEFAULT_EXTRA_FILE);
    put(map, "INSERT DELAYED statements", "--delayed-insert");
    put(map, "PURGE BINARY LOGS statement after dump", "--delete-master-logs");
    put(map, "Disable keys before insert", MysqldumpArguments.DISABLE_KEYS);
    put(map, "Comment with date at the end of the dump", "--dump-date");
    put(map, "Uses a replication slave server", MysqldumpArguments.DUMP_SLAVE);
    put(map, "Include Event Scheduler events", MysqldumpArguments.EVENTS);
    put(map, "Multiple-row inserts", MysqldumpArguments.EXTENDED_INSERTS);
    put(map, "Fields enclose string", MysqldumpArguments.FIELDS_ENCLOSED_BY);
    put(map, "Fields escape string", MysqldumpArguments.FIELDS_ESCAPED_BY);
    put(map, "Optionally fields enclose string", MysqldumpArguments.FIELDS_OPT_ENCLOSED_BY);
    put(map, "Fields separator", MysqldumpArguments.FIELDS_TERMINATED_BY);
    put(map, "Lock all tables (Deprecated)", "--first-slave");
    put(map, "Flush server log files before dump", MysqldumpArguments.FLUSH_LOGS);
    put(map, "Add a FLUSH PRIVILEGES statement", "--flush-privileges");
    put(map, "Hexadecimal notation for blobs", "--hex-blob");
    put(map, "For the CHANGE MASTER TO statement in a slave dump", "--include-master-host-port");
    put(map, "Do not dump the given table", MysqldumpArguments.IGNORE_TABLE);
    put(map, "INSERT IGNORE statements", MysqldumpArguments.INSERT_IGNORE);
    put(map, "Line separator", MysqldumpArguments.LINES_TERMINATED_BY);
    put(map, "Lock all tables", MysqldumpArguments.LOCK_ALL_TABLES);
    put(map, "Lock all tables to be dumped", MysqldumpArguments.LOCK_TABLES);
    put(map, "Log warnings and errors", MysqldumpArguments.LOG_ERROR);
    put(map, "Dump a master replication server", MysqldumpArguments.MASTER_DATA);
    put(map, "Turn off autocommit and add COMMIT statements", "--no-autocommit");
    put(map, "Suppress the CREATE DATABASE statements", MysqldumpArguments.NO_CREATE_DB);
    put(map, "Do not write CREATE TABLE statements", MysqldumpArguments.NO_CREATE_INFO);
    put(map, "Do not dump table contents", MysqldumpArguments.NO_DATA);
    put(map, "Write SET NAMES default_character_set to the output", MysqldumpArguments.NO_SET_NAMES);
    put(map, "Exclude CREATE LOGFILE GROUP and CREATE TABLESPACE", MysqldumpArguments.NO_TABLESPACES);
    put(map, "Shortcut for default options", "--opt");
    put(map, "Sort rows by its primary key or first unique index", "--order-by-primary");
    put(map, "Connect to the server using a named pipe (Windows)", MysqldumpArguments.PIPE);
    put(map, "Quote identifiers", MysqldumpArguments.QUOTE_NAMES);
    put(map, "REPLACE statements", "--replace");
    put(map, "Direct output to the named file", MysqldumpArguments.RESULT_FILE);
    put(map, "Include stored routines", MysqldumpArguments.ROUTINES);
    put(map, "Set REPEATABLE READ isolation mode", "--single-transaction");
    put(map, "Write host, program and server version", "--skip-comments");
    put(map, "Dump only selected by WHERE condition rows", MysqldumpArguments.WHERE);
    put(map, "Disable --opt option", "--skip-opt");
    put(map, "Directory for tab-separated files", MysqldumpArguments.TAB);
    // This description matches sanitizeArguments, which rewrites --tables to override the
    // databases selection when tables are chosen.
    put(map, "Override --databases option", "--tables");
    put(map, "Include triggers", "--triggers");
    put(map, "Set connection time zone to UTC", "--tz-utc");
    put(map, "Add 'SET @@GLOBAL.GTID_PURGED' to the output", MysqldumpArguments.SET_GTID_PURGED);
    put(map, "Disable --add-drop-table", MysqldumpArguments.SKIP_ADD_DROP_TABLE);
    put(map, "Disable --add-locks", MysqldumpArguments.SKIP_ADD_LOCKS);
    put(map, "Disable --create-options", MysqldumpArguments.SKIP_CREATE_OPTIONS);
    put(map, "Disable --disable-keys", MysqldumpArguments.SKIP_DISABLE_KEYS);
    put(map, "Disable --dump-date", MysqldumpArguments.SKIP_DUMP_DATE);
    put(map, "Disable --extended-inserts", MysqldumpArguments.SKIP_EXTENDED_INSERTS);
    put(map, "Disable --lock-tables", MysqldumpArguments.SKIP_LOCK_TABLES);
    put(map, "Disable --quote-names", MysqldumpArguments.SKIP_QUOTE_NAMES);
    put(map, "Disable --set-charset", MysqldumpArguments.SKIP_SET_CHARSET);
    put(map, "Disable --triggers", MysqldumpArguments.SKIP_TRIGGERS);
    put(map, "Disable --tz-utc", MysqldumpArguments.SKIP_TZ_UTC);
    put(map, "Error numbers to be ignored", MysqldumpArguments.IGNORE_ERROR);

    return map;
  }
}
