// Stand-in for the SQL language plugin (it needs the database core's types, so it lives in this part): the SQL language.
package com.intellij.sql.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.sql.SqlFileType;

/** Generic SQL; each DBMS has its own dialect. */
public class SqlLanguage extends Language {
  public static final SqlLanguage INSTANCE = new SqlLanguage("SQL");

  protected SqlLanguage(String id) {
    super(id);
  }

  @Override
  public LanguageFileType getAssociatedFileType() {
    return SqlFileType.INSTANCE;
  }
}
