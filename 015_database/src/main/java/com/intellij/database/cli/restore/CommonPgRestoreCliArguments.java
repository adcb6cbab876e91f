/*
 * Holds the PostgreSQL restore option for single-transaction mode as a shared boolean argument
 * built from the common PostgreSQL argument.
 */
package com.intellij.database.cli.restore;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.cli.argument.BooleanCliArgument;
import com.intellij.database.cli.argument.BooleanCliArgumentImpl;
import com.intellij.database.cli.argument.CommonPgArguments;

public final class CommonPgRestoreCliArguments {
  public static final BooleanCliArgument SINGLE_TX = new BooleanCliArgumentImpl(DatabaseBundle.messagePointer("database.cli.integration.pg.restore.single.tx"), true, CommonPgArguments.SINGLE_TX);

  /**
   * Private so the class is used only for its constant.
   */
  private CommonPgRestoreCliArguments() {
  }
}
