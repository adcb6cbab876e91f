/*
 * Dump-side validator that uses the target file as its file argument.
 */
package com.intellij.database.cli.bcp;

public class MssqlBcpDumpDialogValidator extends MssqlBcpDialogValidatorBase {
  public MssqlBcpDumpDialogValidator() {
    super(MssqlBcpArguments.TARGET_FILE);
  }
}
