package com.intellij.database.cli;

import com.intellij.database.cli.bcp.MssqlBcpDumpConfiguration;
import com.intellij.database.cli.bcp.MssqlBcpRestoreConfiguration;
import com.intellij.database.cli.dump.mysql.MysqldumpConfiguration;
import com.intellij.database.cli.dump.pg.PgDumpConfiguration;
import com.intellij.database.cli.restore.mysql.MysqlConfiguration;
import com.intellij.database.cli.restore.pg.PgRestoreConfiguration;
import com.intellij.database.cli.restore.pg.PsqlConfiguration;
import com.intellij.database.psi.DbElement;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The tools that dump (or restore) a kind of database, one card each in the tool's dialog; the key names the last one used. */
public final class CliConfigurationPack {
  public static final CliConfigurationPack PG_DUMP = new CliConfigurationPack("PG_DUMP", PgDumpConfiguration.INSTANCE);
  public static final CliConfigurationPack PG_RESTORE = new CliConfigurationPack("PG_RESTORE", PgRestoreConfiguration.INSTANCE, PsqlConfiguration.INSTANCE);
  public static final CliConfigurationPack MYSQL_DUMP = new CliConfigurationPack("MYSQL_DUMP", MysqldumpConfiguration.INSTANCE);
  public static final CliConfigurationPack MYSQL_RESTORE = new CliConfigurationPack("MYSQL_RESTORE", MysqlConfiguration.INSTANCE);
  public static final CliConfigurationPack MSSQL_BCP_DUMP = new CliConfigurationPack("MSSQL_BCP_DUMP", MssqlBcpDumpConfiguration.INSTANCE);
  public static final CliConfigurationPack MSSQL_BCP_RESTORE = new CliConfigurationPack("MSSQL_BCP_RESTORE", MssqlBcpRestoreConfiguration.INSTANCE);

  private final String myKey;
  private final List<CliConfiguration> myConfigurations;

  private CliConfigurationPack(@NotNull String key, @NotNull List<CliConfiguration> configurations) {
    myKey = key;
    myConfigurations = configurations;
  }

  private CliConfigurationPack(@NotNull String key, CliConfiguration @NotNull ... configurations) {
    this(key, List.of(configurations));
  }

  public @NotNull String getKey() {
    return myKey;
  }

  public @NotNull List<CliConfiguration> getConfigurations() {
    return myConfigurations;
  }

  /** The tools that take the selection (their objects preparer doesn't refuse it). */
  public @NotNull CliConfigurationPack filtered(@NotNull Collection<DbElement> elements) {
    return new CliConfigurationPack(myKey, ContainerUtil.filter(myConfigurations, c -> c.getObjectsPreparer().prepare(elements).isPresent()));
  }

  public boolean isEmpty() {
    return myConfigurations.isEmpty();
  }

  public boolean isSingleConfiguration() {
    return myConfigurations.size() == 1;
  }

  public @Nullable CliConfiguration first() {
    return ContainerUtil.getFirstItem(myConfigurations);
  }
}
