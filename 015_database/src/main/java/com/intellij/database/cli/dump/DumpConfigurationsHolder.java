/*
 * Picks the dump configuration pack for a database type. The `of` method tests each constant's
 * predicate in declaration order and returns the pack of the first match, or null when no
 * predicate accepts the given Dbms.
 */
package com.intellij.database.cli.dump;

import com.intellij.database.Dbms;
import com.intellij.database.cli.CliConfigurationPack;
import com.intellij.openapi.util.Condition;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.database.cli.CliConfigurationPack.MSSQL_BCP_DUMP;
import static com.intellij.database.cli.CliConfigurationPack.MYSQL_DUMP;
import static com.intellij.database.cli.CliConfigurationPack.PG_DUMP;

public enum DumpConfigurationsHolder {
  /**
   * The order of the constants matters. If a Dbms satisfied more than one predicate, `of` would
   * return the pack of the earliest constant.
   */
  POSTGRES(Dbms::isPostgres, PG_DUMP),
  MYSQL(Dbms::isMysql, MYSQL_DUMP),
  MSSQL(Dbms::isMicrosoft, MSSQL_BCP_DUMP);

  private final Condition<Dbms> myCondition;
  private final CliConfigurationPack myPack;

  DumpConfigurationsHolder(@NotNull Condition<Dbms> condition, @NotNull CliConfigurationPack pack) {
    myCondition = condition;
    myPack = pack;
  }

  public static @Nullable CliConfigurationPack of(@NotNull Dbms id) {
    for (DumpConfigurationsHolder factory : values()) {
      if (factory.myCondition.value(id)) return factory.myPack;
    }
    // Null means no dump tool is registered for this database type.
    return null;
  }
}
