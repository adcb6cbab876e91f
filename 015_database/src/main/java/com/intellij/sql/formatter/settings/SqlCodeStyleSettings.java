// Stand-in for the SQL language plugin: the SQL code style: letter case of keywords and names, the name templates of keys and indices.
package com.intellij.sql.formatter.settings;

import org.jetbrains.annotations.NotNull;

public class SqlCodeStyleSettings {
  public static final int TO_UPPER = 1;
  public static final int TO_LOWER = 2;
  public static final int AS_IS = 0;

  public int KEYWORD_CASE = TO_UPPER;
  public int IDENTIFIER_CASE = AS_IS;
  public String INDEX_NAME_TEMPLATE = "${table}_${columns}_index";
  public String PRIMARY_KEY_NAME_TEMPLATE = "${table}_pk";
  public String FOREIGN_KEY_NAME_TEMPLATE = "${table}_${ref_table}_${ref_columns}_fk";

  public @NotNull SqlCodeStyleSettings copy() {
    SqlCodeStyleSettings s = new SqlCodeStyleSettings();
    s.KEYWORD_CASE = KEYWORD_CASE;
    s.IDENTIFIER_CASE = IDENTIFIER_CASE;
    s.INDEX_NAME_TEMPLATE = INDEX_NAME_TEMPLATE;
    s.PRIMARY_KEY_NAME_TEMPLATE = PRIMARY_KEY_NAME_TEMPLATE;
    s.FOREIGN_KEY_NAME_TEMPLATE = FOREIGN_KEY_NAME_TEMPLATE;
    return s;
  }
}
