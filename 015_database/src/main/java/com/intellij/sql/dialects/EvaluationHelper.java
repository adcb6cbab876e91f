// Stand-in for the SQL language plugin: what the nodes of a script are (statements, blocks run as a batch, the file), by language.
package com.intellij.sql.dialects;

import com.intellij.lang.Language;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlLanguage;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EvaluationHelper {
  /** The helpers by language (one for SQL and its dialects). */
  public static final Registry EP = new Registry();

  public static final class Registry {
    private final EvaluationHelper mySql = new EvaluationHelper();

    private Registry() {
    }

    public @NotNull EvaluationHelper forLanguage(@Nullable Language language) {
      return mySql;
    }
  }

  /** The conditions take Object: a chooser unwraps its targets to plain objects, which are nodes of the api's tree. */
  @SuppressWarnings("unchecked")
  public <E> @NotNull Condition<Object> isStatement(@Nullable SyntaxTraverser.Api<E> api) {
    return e -> {
      IElementType type = api == null ? null : api.typeOf((E)e);
      return type != null && type.getLanguage().isKindOf(SqlLanguage.INSTANCE) && type != SqlCompositeElementTypes.SQL_BLOCK_STATEMENT;
    };
  }

  @SuppressWarnings("unchecked")
  public <E> @NotNull Condition<Object> isBatchBlock(@Nullable SyntaxTraverser.Api<E> api) {
    return e -> api != null && api.typeOf((E)e) == SqlCompositeElementTypes.SQL_BLOCK_STATEMENT;
  }

  public <E> @NotNull Condition<Object> isFile(@Nullable SyntaxTraverser.Api<E> api) {
    return e -> e instanceof PsiFile;
  }
}
