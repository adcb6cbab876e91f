/*
 * Holds the Oracle PL/SQL blocks that DbmsOutputHandler runs to enable, disable and read server
 * output.
 */
package com.intellij.database.actions

class OracleDbmsOutputHandler : DbmsOutputHandler() {
  override val cmdEnable = "begin sys.dbms_output.enable(BUF); end;"
  override val cmdDisable = "begin sys.dbms_output.disable; end;"
  override val cmdGetLine = "begin sys.dbms_output.get_line(?, ?); end;"
}
