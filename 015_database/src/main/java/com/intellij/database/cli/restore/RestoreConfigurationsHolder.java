/*
 * Maps a database system to the CLI configuration pack used to restore it, with one constant per
 * supported engine.
 */
package com.intellij.database.cli.restore;

import com.intellij.database.Dbms;
import com.intellij.database.cli.CliConfigurationPack;
import com.intellij.openapi.util.Condition;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum RestoreConfigurationsHolder {
  POSTGRES(it -> it.isPostgres(), CliConfigurationPack.PG_RESTORE),
  MYSQL(it -> it.isMysql(), CliConfigurationPack.MYSQL_RESTORE),
  MSSQL(it -> it.isMicrosoft(), CliConfigurationPack.MSSQL_BCP_RESTORE);

  private final Condition<Dbms> myCondition;
  private final CliConfigurationPack myPack;

  RestoreConfigurationsHolder(@NotNull Condition<Dbms> condition, @NotNull CliConfigurationPack pack) {
    myCondition = condition;
    myPack = pack;
  }

  @Nullable
  public static CliConfigurationPack of(@NotNull Dbms id) {
    // Constants are tested in declaration order and the first match wins, so a Dbms for which only
    // isMysql is true gives MYSQL_RESTORE. If nothing matches, the result is null.
    return Arrays.stream(values()).filter(it -> it.myCondition.value(id)).findFirst().map(it -> it.myPack).orElse(null);
  }
}
