package com.intellij.database.actions

class OracleDbmsOutputHandler : DbmsOutputHandler() {
  /**
   * BUF appears inside the enable command as text to be replaced, not as a bind parameter.
   */
  private val cmdEnable = "begin sys.dbms_output.enable(BUF); end;"
  private val cmdDisable = "begin sys.dbms_output.disable; end;"
  /**
   * The two placeholders are bound by the base handler when it reads each output line.
   */
  private val cmdGetLine = "begin sys.dbms_output.get_line(?, ?); end;"

  override fun getCmdEnable(): String {
    return cmdEnable
  }

  override fun getCmdDisable(): String {
    return cmdDisable
  }

  override fun getCmdGetLine(): String {
    return cmdGetLine
  }
}
