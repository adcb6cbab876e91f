/*
 * Restore-side validator that uses the source file as its file argument.
 */
package com.intellij.database.cli.bcp;

public class MssqlBcpRestoreDialogValidator extends MssqlBcpDialogValidatorBase {
  public MssqlBcpRestoreDialogValidator() {
    super(MssqlBcpArguments.SOURCE_FILE);
  }
}
