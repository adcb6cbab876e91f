package com.intellij.database.remote.jdbc;

import java.sql.SQLException;

/** The bytes of a BLOB on the server, read by parts (positions from 1). */
public interface RemoteBlob {
  long length() throws SQLException;

  byte[] getBytes(long pos, int length) throws SQLException;

  void free() throws SQLException;
}
