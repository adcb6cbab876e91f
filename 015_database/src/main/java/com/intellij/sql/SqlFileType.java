// Stand-in for the SQL language plugin (it needs the database core's types, so it lives in this part): the SQL file type.
package com.intellij.sql;

import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.sql.psi.SqlLanguage;

/** Files of SQL: *.sql. */
public final class SqlFileType extends LanguageFileType {
  public static final SqlFileType INSTANCE = new SqlFileType();

  private SqlFileType() {
    super(SqlLanguage.INSTANCE);
  }

  @Override
  public String getName() {
    return "SQL";
  }

  public String getDefaultExtension() {
    return "sql";
  }

  public String getDescription() {
    return "SQL";
  }
}
