// Stand-in for the SQL language plugin: the script model of an SQL file: its statements are the statements of the file.
package com.intellij.sql.script;

import com.intellij.database.script.ScriptModel;
import com.intellij.lang.Language;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlFile;
import com.intellij.util.Function;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SqlScriptModel<V> extends ScriptModel<V> {
  private static final Pattern PARAMETER = Pattern.compile("\\$\\{(\\w+)}|(?<![:\\w]):(\\w+)|\\?");

  private final SqlFile myFile;
  private final TextRange myRange;
  private final SyntaxTraverser<V> myTraverser;
  private Language myLanguage;

  @SuppressWarnings("unchecked")
  public SqlScriptModel(@NotNull SqlFile file, @Nullable Language language) {
    this(file, language, null, (SyntaxTraverser<V>)SyntaxTraverser.psiTraverser().withRoots(file.getStatements()).expand(e -> false));
  }

  private SqlScriptModel(@NotNull SqlFile file, @Nullable Language language, @Nullable TextRange range, @NotNull SyntaxTraverser<V> traverser) {
    myFile = file;
    myLanguage = language != null ? language : file.getLanguage();
    myRange = range;
    myTraverser = traverser;
  }

  public @NotNull SqlFile getFile() {
    return myFile;
  }

  public void setLanguage(@NotNull Language language) {
    myLanguage = language;
  }

  private final class Statement implements StatementIt<V> {
    private final V myObject;

    Statement(@NotNull V object) {
      myObject = object;
    }

    @Override public @NotNull V object() { return myObject; }
    @Override public @NotNull TextRange range() { return myTraverser.api.rangeOf(myObject); }
    @Override public @NotNull SyntaxTraverser.Api<V> api() { return myTraverser.api; }
    @Override public @Nullable IElementType type() { return myTraverser.api.typeOf(myObject); }

    @Override
    public @NotNull JBIterable<ParamIt<V>> parameters() {
      List<ParamIt<V>> result = new ArrayList<>();
      String text = text();
      int start = range().getStartOffset();
      Matcher m = PARAMETER.matcher(text);
      int index = 0;
      while (m.find()) {
        if (inQuotes(text, m.start())) continue;
        String name = m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : "?" + (++index);
        TextRange r = new TextRange(start + m.start(), start + m.end());
        result.add(new Param(myObject, name, r));
      }
      return JBIterable.from(result);
    }

    @Override public @NotNull JBIterable<ExternalIt<V>> externals() { return JBIterable.empty(); }
  }

  private static boolean inQuotes(@NotNull String text, int offset) {
    boolean quoted = false;
    for (int i = 0; i < offset; i++) if (text.charAt(i) == '\'') quoted = !quoted;
    return quoted;
  }

  private final class Param implements ParamIt<V> {
    private final V myObject;
    private final String myName;
    private final TextRange myRange;

    Param(@NotNull V object, @NotNull String name, @NotNull TextRange range) {
      myObject = object;
      myName = name;
      myRange = range;
    }

    @Override public @NotNull V object() { return myObject; }
    @Override public @NotNull TextRange range() { return myRange; }
    @Override public @NotNull SyntaxTraverser.Api<V> api() { return myTraverser.api; }
    @Override public @NotNull String name() { return myName; }
    @Override public @NotNull String text() { return myName; }
    /** Parameters are found by their markers alone: nothing in the text describes them. */
    @Override public @NotNull java.util.List<String> description() { return java.util.List.of(); }
  }

  @Override
  public @NotNull JBIterable<StatementIt<V>> statements() {
    JBIterable<V> nodes = myTraverser.traverse();
    if (myRange != null) {
      TextRange range = myRange;
      nodes = nodes.filter(n -> {
        TextRange r = myTraverser.api.rangeOf(n);
        return range instanceof PositionRange ? r.getStartOffset() <= range.getStartOffset() && range.getStartOffset() <= r.getEndOffset()
                                              : r.intersects(range);
      });
    }
    return nodes.map(n -> (StatementIt<V>)new Statement(n));
  }

  @Override
  public @NotNull ScriptModel<V> subModel(@Nullable TextRange range) {
    SqlScriptModel<V> model = new SqlScriptModel<>(myFile, myLanguage, range, myTraverser);
    return model;
  }

  @Override
  public @NotNull TextRange getTextRange() {
    return myRange != null ? myRange : myFile.getTextRange();
  }

  @Override
  public @NotNull Language getLanguage() {
    return myLanguage;
  }

  @Override
  public @Nullable VirtualFile getVirtualFile() {
    return myFile.getVirtualFile();
  }

  @Override
  public boolean isActual() {
    // The file's text is the one its document has now (a file of a document that changed is parsed again into another file).
    VirtualFile file = myFile.getVirtualFile();
    com.intellij.openapi.editor.Document document = file == null ? null : com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getDocument(file);
    return myFile.isValid() && (document == null || document.getText().equals(myFile.getText()));
  }

  @Override
  public @NotNull ScriptModel<V> rawTransform(@NotNull Function<SyntaxTraverser<V>, SyntaxTraverser<V>> transform) {
    return new SqlScriptModel<>(myFile, myLanguage, myRange, transform.fun(myTraverser));
  }

  /** The statements of a file as PSI elements. */
  public static @NotNull List<PsiElement> statementsOf(@NotNull PsiFile file) {
    return file instanceof SqlFile f ? new ArrayList<>(f.getStatements()) : List.of();
  }
}
