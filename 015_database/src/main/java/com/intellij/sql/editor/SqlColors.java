package com.intellij.sql.editor;

import com.intellij.openapi.editor.colors.TextAttributesKey;

/** The colours of SQL text's tokens in a colour scheme. */
public final class SqlColors {
  public static final TextAttributesKey SQL_IDENT = TextAttributesKey.createTextAttributesKey("SQL_IDENT");
  public static final TextAttributesKey SQL_LABEL = TextAttributesKey.createTextAttributesKey("SQL_LABEL");
  public static final TextAttributesKey SQL_LOCAL_ALIAS = TextAttributesKey.createTextAttributesKey("SQL_LOCAL_ALIAS");
  public static final TextAttributesKey SQL_TYPE = TextAttributesKey.createTextAttributesKey("SQL_TYPE");
  public static final TextAttributesKey SQL_COMMENT = TextAttributesKey.createTextAttributesKey("SQL_COMMENT");

  private SqlColors() {
  }
}
