package com.intellij.database.cli.dump.mysql;

import com.intellij.database.cli.SimpleCliDialogValidator;
import com.intellij.database.cli.argument.CommonMysqlArguments;

/** mysqldump's dialog: the result file is given, no empty password. */
public class MysqldumpDialogValidator extends SimpleCliDialogValidator {
  public MysqldumpDialogValidator() {
    super(MysqldumpArguments.RESULT_FILE, CommonMysqlArguments.PASSWORD);
  }
}
