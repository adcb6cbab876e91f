// Stand-in for the SQL language plugin: an SQL file: its statements (split at semicolons outside quotes and comments) in
// the SQL dialect mapped to it.
package com.intellij.sql.psi;

import com.intellij.database.Dbms;
import com.intellij.host.HostPsiElement;
import com.intellij.host.HostPsiFile;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.sql.dialects.SqlLanguageDialect;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class SqlFile extends HostPsiFile {
  private volatile List<com.intellij.database.model.DasObject> myDdl;

  public SqlFile(@NotNull Project project, @NotNull String name, @NotNull String text, @NotNull Language language, @Nullable VirtualFile virtualFile) {
    super(project, name, text, language, virtualFile);
    for (int[] r : splitStatements(text)) {
      addChild(com.intellij.sql.psi.impl.SqlSelectParser.statement(text, r[0], r[1]));
    }
  }

  /** The dialect of the file. */
  public @NotNull SqlLanguageDialect getSqlLanguage() {
    Language language = getLanguage();
    if (language instanceof SqlLanguageDialect d) return d;
    return SqlLanguageDialect.EP.forDbms(Dbms.UNKNOWN);
  }

  public @NotNull List<PsiElement> getStatements() {
    return new ArrayList<>(getChildList());
  }

  /**
   * The objects the file's CREATE statements make (tables, views, indexes, schemas), as a DDL data source reads them
   * (SqlDataSource.readDdl); a database object's source file is read in its data source's
   * dialect, an object of no schema in it being in the object's schema.
   */
  public @NotNull List<com.intellij.database.model.DasObject> getDdl() {
    List<com.intellij.database.model.DasObject> ddl = myDdl;
    if (ddl == null) {
      VirtualFile file = getVirtualFile();
      com.intellij.database.util.ObjectPath object = file == null || !com.intellij.database.dataSource.srcStorage.DbSrcUtilsCore.isDbSrcFile(file)
                                                     ? null : com.intellij.database.dataSource.srcStorage.DbSrcUtilsCore.getFullPath(file.getPath());
      com.intellij.database.util.ObjectPath schema = object == null ? null : object.findParent(com.intellij.database.model.ObjectKind.SCHEMA, false);
      com.intellij.database.psi.DbDataSource dataSource = object == null ? null : com.intellij.database.psi.DbPsiFacade.getInstance(getProject())
        .findDataSource(com.intellij.database.dataSource.srcStorage.DbSrcUtilsCore.getDataSource(file));
      Dbms dbms = dataSource != null ? dataSource.getDbms() : getSqlLanguage().getDbms();
      myDdl = ddl = com.intellij.sql.database.SqlDataSource.readDdl(dbms, getText(), schema == null ? "public" : schema.getName());
    }
    return ddl;
  }

  /** The ranges of the statements of the text: split at semicolons outside quotes and comments, blank ones left out. */
  public static @NotNull List<int[]> splitStatements(@NotNull String text) {
    List<int[]> result = new ArrayList<>();
    int n = text.length();
    int start = 0;
    int i = 0;
    while (i < n) {
      char c = text.charAt(i);
      if (c == '\'' || c == '"' || c == '`') {
        int end = text.indexOf(c, i + 1);
        i = end < 0 ? n : end + 1;
        continue;
      }
      if (c == '-' && i + 1 < n && text.charAt(i + 1) == '-') {
        int end = text.indexOf('\n', i);
        i = end < 0 ? n : end + 1;
        continue;
      }
      if (c == '/' && i + 1 < n && text.charAt(i + 1) == '*') {
        int end = text.indexOf("*/", i + 2);
        i = end < 0 ? n : end + 2;
        continue;
      }
      if (c == ';') {
        add(result, text, start, i);
        start = i + 1;
      }
      i++;
    }
    add(result, text, start, n);
    return result;
  }

  private static void add(@NotNull List<int[]> result, @NotNull String text, int from, int to) {
    int s = skipBlankAndComments(text, from, to);
    int e = to;
    while (e > s && Character.isWhitespace(text.charAt(e - 1))) e--;
    if (s < e) result.add(new int[]{s, e});
  }

  private static int skipBlankAndComments(@NotNull String text, int from, int to) {
    int i = from;
    while (i < to) {
      char c = text.charAt(i);
      if (Character.isWhitespace(c)) {
        i++;
      }
      else if (c == '-' && i + 1 < to && text.charAt(i + 1) == '-') {
        int end = text.indexOf('\n', i);
        i = end < 0 || end >= to ? to : end + 1;
      }
      else if (c == '/' && i + 1 < to && text.charAt(i + 1) == '*') {
        int end = text.indexOf("*/", i + 2);
        i = end < 0 || end + 2 > to ? to : end + 2;
      }
      else {
        break;
      }
    }
    return i;
  }

  /** The statement that contains the offset. */
  public @Nullable PsiElement findStatementAt(int offset) {
    for (HostPsiElement e : getChildList()) {
      if (e.getTextRange().getStartOffset() <= offset && offset <= e.getTextRange().getEndOffset()) return e;
    }
    return null;
  }

  /** Parses *.sql files (the host's file parser): in the dialect mapped to the file, else the project's default one. */
  public static final class Parser implements com.intellij.host.HostFileParser {
    @Override
    public HostPsiFile parse(Project project, VirtualFile file, String text) {
      SqlPsiFacade facade = SqlPsiFacade.getInstance(project);
      SqlLanguageDialect dialect = facade.getDialectMapping(file);
      return new SqlFile(project, file.getName(), text, dialect != null ? dialect : facade.getDefaultDialect(), file);
    }
  }
}
