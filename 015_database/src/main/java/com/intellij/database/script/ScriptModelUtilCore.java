// Stand-in for the SQL language plugin: helpers of script models that need no editor.
package com.intellij.database.script;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.util.Function;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ScriptModelUtilCore {
  private ScriptModelUtilCore() {
  }

  public static final Function<ScriptModel.ModelIt<?>, Object> TO_OBJECT = ScriptModel.ModelIt::object;
  public static final Function<ScriptModel.ModelIt<?>, TextRange> TO_RANGE = ScriptModel.ModelIt::range;
  public static final Function<ScriptModel.ModelIt<?>, String> TO_TEXT = ScriptModel.ModelIt::text;
  public static final Function<ScriptModel.StatementIt<?>, String> TO_QUERY = it -> it.text();

  /** Things whose range contains the offset (its end included). */
  public static @NotNull Condition<ScriptModel.ModelIt<?>> AT_OFFSET2(int offset) {
    return it -> it.range().getStartOffset() <= offset && offset <= it.range().getEndOffset();
  }

  /** The text of statements with the values of their parameters put in. */
  public static @NotNull String statementText(@NotNull ScriptModel.PStorage storage, @NotNull Iterable<? extends ScriptModel.ParamIt<?>> parameters,
                                              @NotNull Iterable<? extends ScriptModel.ExternalIt<?>> externals, @NotNull String text, int textOffset) {
    StringBuilder sb = new StringBuilder();
    int pos = 0;
    for (ScriptModel.ParamIt<?> p : parameters) {
      Object value = storage.getValue(p.name());
      if (value == null) continue;
      int from = p.range().getStartOffset() - textOffset;
      int to = p.range().getEndOffset() - textOffset;
      if (from < pos || to > text.length() || from < 0) continue;
      sb.append(text, pos, from).append(value);
      pos = to;
    }
    sb.append(text.substring(Math.min(pos, text.length())));
    return sb.toString();
  }

  /** The JavaScript language (MongoDB scripts) when it is installed: not here. */
  public static @Nullable Language getJSLanguage() {
    return Language.findLanguageByID("JavaScript");
  }

  public static boolean isJSFile(@Nullable PsiFile file) {
    Language js = getJSLanguage();
    return file != null && js != null && file.getLanguage().isKindOf(js);
  }

  public static boolean isJSFile(@NotNull Project project, @Nullable VirtualFile file) {
    return file != null && ("js".equals(file.getExtension()) || "mongo".equals(file.getExtension())) && getJSLanguage() != null;
  }
}
