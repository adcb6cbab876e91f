package com.intellij.database.util;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.DatabaseDialectEx;
import com.intellij.database.dialects.DatabaseDialects;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Writes SQL text piece by piece: keywords, symbols, names quoted the way the database system wants, comments. */
public class DdlBuilder {
  protected final StringBuilder mySb;
  private @NotNull DatabaseDialectEx myDialect = DatabaseDialects.getGenericDialect();
  private boolean myQualifyReferences = true;

  private int myIdentifierCase = com.intellij.sql.formatter.settings.SqlCodeStyleSettings.AS_IS;

  public DdlBuilder() {
    this(new StringBuilder());
  }

  public DdlBuilder(@NotNull StringBuilder sb) {
    mySb = sb;
  }

  /** A builder that writes into the same text as the other one, with its dialect. */
  protected DdlBuilder(@NotNull DdlBuilder other) {
    mySb = other.mySb;
    myDialect = other.myDialect;
  }

  /** Writes names the way the database system of the object wants. */
  public @NotNull DdlBuilder configureFor(@Nullable DasObject object) {
    Dbms dbms = DbImplUtilCore.getDbms(object);
    return withDialect(DatabaseDialects.forDbms(dbms));
  }

  public @NotNull DdlBuilder withDialect(@NotNull DatabaseDialectEx dialect) {
    myDialect = dialect;
    return this;
  }

  /** Writes the way the project's code style wants for the SQL dialect: names quoted as its database system wants. */
  public @NotNull DdlBuilder applyCodeStyle(@NotNull com.intellij.openapi.project.Project project,
                                            @Nullable com.intellij.sql.dialects.SqlLanguageDialect dialect) {
    Dbms dbms = dialect != null ? dialect.getDbms() : null;
    return dbms == null ? this : withDialect(DatabaseDialects.forDbms(dbms));
  }

  public @NotNull DatabaseDialectEx getDialect() {
    return myDialect;
  }

  public @NotNull DdlBuilder keyword(@NotNull String keyword) {
    mySb.append(keyword);
    return this;
  }

  public @NotNull DdlBuilder keywords(@NotNull String @NotNull ... keywords) {
    for (int i = 0; i < keywords.length; i++) {
      if (i > 0) space();
      keyword(keywords[i]);
    }
    return this;
  }

  public @NotNull DdlBuilder symbol(@NotNull String symbol) {
    mySb.append(symbol);
    return this;
  }

  public @NotNull DdlBuilder plain(@NotNull String text) {
    mySb.append(text);
    return this;
  }

  public @NotNull DdlBuilder space() {
    if (mySb.length() > 0 && !Character.isWhitespace(mySb.charAt(mySb.length() - 1))) mySb.append(' ');
    return this;
  }

  public @NotNull DdlBuilder newLine() {
    mySb.append('\n');
    return this;
  }

  /** Writes the names of objects not taken as written in the letter case the SQL code style settings say. */
  public @NotNull DdlBuilder configureBuilder(@NotNull com.intellij.sql.formatter.settings.SqlCodeStyleSettings settings) {
    myIdentifierCase = settings.IDENTIFIER_CASE;
    return this;
  }

  /** The object's name (in the configured case unless it is taken as written), quoted when it has to be. */
  public @NotNull DdlBuilder identifier(@Nullable DasObject object, @NotNull String name) {
    if (object == null || DbSqlUtilCore.isQuoted(object)) return identifier(name);
    return identifier(myIdentifierCase == com.intellij.sql.formatter.settings.SqlCodeStyleSettings.TO_UPPER ? name.toUpperCase(java.util.Locale.ROOT)
                      : myIdentifierCase == com.intellij.sql.formatter.settings.SqlCodeStyleSettings.TO_LOWER ? name.toLowerCase(java.util.Locale.ROOT) : name);
  }

  /** A name, quoted when it has to be. */
  public @NotNull DdlBuilder identifier(@NotNull String name) {
    mySb.append(myDialect.quoteIdentifier(name));
    return this;
  }

  public @NotNull DdlBuilder columnRef(@NotNull String column) {
    return identifier(column);
  }

  /** Whether {@link #qualifiedRef} qualifies names by their schema (it does unless told not to). */
  public @NotNull DdlBuilder qualifyReferences(boolean qualify) {
    myQualifyReferences = qualify;
    return this;
  }

  /** Ends the statement written so far (a script's statements are separated by semicolons). */
  public @NotNull DdlBuilder newStatement() {
    mySb.append(';');
    return this;
  }

  /** The object's name, qualified by its schema (and database, for the systems that have several). */
  public @NotNull DdlBuilder qualifiedRef(@NotNull DasObject object) {
    DasObject schema = DasUtil.getParentOfKind(object, ObjectKind.SCHEMA, true);
    if (myQualifyReferences && schema != null && myDialect.supportsQualificationBySchema()) identifier(schema.getName()).symbol(".");
    return identifier(object.getName());
  }

  /** A placeholder of a parameter. */
  public @NotNull DdlBuilder placeholder() {
    mySb.append('?');
    return this;
  }

  /** A comment: each line of the text as a line comment. */
  public @NotNull DdlBuilder comment(@NotNull String text) {
    int start = 0;
    while (start < text.length()) {
      int end = text.indexOf('\n', start);
      String line = end < 0 ? text.substring(start) : text.substring(start, end);
      mySb.append("-- ").append(line);
      if (end < 0) break;
      mySb.append('\n');
      start = end + 1;
    }
    if (text.endsWith("\n")) mySb.append('\n');
    return this;
  }

  /** The text the builder writes into, as the class asked for (null when it is none). */
  public <T> T cast(@NotNull Class<T> clazz) {
    return clazz.isInstance(mySb) ? clazz.cast(mySb) : null;
  }

  /** The position the next piece goes to. */
  public int length() {
    return mySb.length();
  }

  public @NotNull String getStatement() {
    return mySb.toString();
  }

  @Override
  public String toString() {
    return getStatement();
  }
}
