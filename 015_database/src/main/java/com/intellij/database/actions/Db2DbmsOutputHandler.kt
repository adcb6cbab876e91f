package com.intellij.database.actions

/** DB2 LUW's DBMS_OUTPUT module, called as procedures. */
class Db2DbmsOutputHandler : DbmsOutputHandler() {
  override val cmdEnable = "CALL DBMS_OUTPUT.ENABLE(BUF)"
  override val cmdDisable = "CALL DBMS_OUTPUT.DISABLE()"
  override val cmdGetLine = "CALL DBMS_OUTPUT.GET_LINE(?, ?)"
}
