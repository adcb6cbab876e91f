package com.intellij.database.remote.jdbc;

import java.sql.SQLException;

/** The text of a CLOB on the server, read by parts (positions from 1). */
public interface RemoteClob {
  long length() throws SQLException;

  String getSubString(long pos, int length) throws SQLException;

  void free() throws SQLException;
}
