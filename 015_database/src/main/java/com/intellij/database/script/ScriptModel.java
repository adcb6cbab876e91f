// Stand-in for the SQL language plugin: the statements of a script (a file or a part of it), their parameters (?, :name,
// ${name}) and the ranges they take, over a syntax tree of the script.
package com.intellij.database.script;

import com.intellij.lang.Language;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.Function;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ScriptModel<V> implements com.intellij.openapi.Disposable {
  /** A range chosen by the user (among the statements offered). */
  public static class ChosenRange extends TextRange {
    public ChosenRange(@NotNull TextRange range) {
      super(range.getStartOffset(), range.getEndOffset());
    }
  }

  /** A range that is a caret position: the statement around it is meant. */
  public static class PositionRange extends TextRange {
    public PositionRange(int offset) {
      super(offset, offset);
    }
  }

  /** Something of the model: its node, its range, its text. */
  public interface ModelIt<V> {
    @NotNull V object();

    @NotNull TextRange range();

    /** How far the model's ranges are from the document's (a script in an injected fragment). */
    default long rangeOffset() {
      return 0;
    }

    @NotNull SyntaxTraverser.Api<V> api();

    default @NotNull String text() {
      return api().textOf(object()).toString();
    }
  }

  public interface StatementIt<V> extends ModelIt<V> {
    @Nullable IElementType type();

    @NotNull JBIterable<ParamIt<V>> parameters();

    @NotNull JBIterable<ExternalIt<V>> externals();

    /** The text of the statement as sent to the database: the values of the parameters put in. */
    default @NotNull String consoleQuery(@NotNull PStorage storage, @NotNull Condition<? super ParamIt<V>> skip) {
      String text = text();
      int start = range().getStartOffset();
      StringBuilder sb = new StringBuilder();
      int pos = 0;
      for (ParamIt<V> p : parameters()) {
        Object value = storage.getValue(p.name());
        if (value == null || skip.value(p)) continue;
        int from = p.range().getStartOffset() - start;
        int to = p.range().getEndOffset() - start;
        if (from < pos || to > text.length()) continue;
        sb.append(text, pos, from).append(value);
        pos = to;
      }
      sb.append(text.substring(pos));
      return sb.toString();
    }
  }

  public interface ParamIt<V> extends ModelIt<V> {
    @NotNull String name();

    /** What the script tells of the parameter (such as the parts of a comment that describes it); empty when nothing. */
    @NotNull java.util.List<String> description();
  }

  /** A reference to something outside the script (a client variable). */
  public interface ExternalIt<V> extends ModelIt<V> {
    @NotNull String name();
  }

  /** The values given to the parameters of scripts, by name. */
  public static final class PStorage {
    private final Map<String, Object> myValues = new LinkedHashMap<>();

    private PStorage() {
    }

    public static @NotNull PStorage newStorage() {
      return new PStorage();
    }

    public synchronized @Nullable Object getValue(@NotNull String name) {
      return myValues.get(name);
    }

    /** Sets the value; the previous value is returned. */
    public synchronized @Nullable Object putValue(@NotNull String name, @Nullable Object value) {
      return value == null ? myValues.remove(name) : myValues.put(name, value);
    }

    public synchronized @NotNull Map<String, Object> getValues() {
      return new LinkedHashMap<>(myValues);
    }

    public synchronized void copyFrom(@NotNull PStorage other) {
      myValues.putAll(other.getValues());
    }
  }

  public abstract @NotNull JBIterable<StatementIt<V>> statements();

  public @NotNull JBIterable<ParamIt<V>> parameters() {
    return statements().flatten(StatementIt::parameters);
  }

  public @NotNull JBIterable<ExternalIt<V>> externals() {
    return statements().flatten(StatementIt::externals);
  }

  /** The part of the model in the range (the statements it touches; at a position: the statement around it); null: all. */
  public abstract @NotNull ScriptModel<V> subModel(@Nullable TextRange range);

  /** The range the model stands for (a selection, a caret position, the whole text). */
  public abstract @NotNull TextRange getTextRange();

  public abstract @NotNull Language getLanguage();

  public abstract VirtualFile getVirtualFile();

  /** Whether the text has not changed since the model was made. */
  public abstract boolean isActual();

  /** A model holds nothing to release. */
  @Override
  public void dispose() {
  }

  /** The model with the traverser of its nodes changed (filtered). */
  public abstract @NotNull ScriptModel<V> rawTransform(@NotNull Function<SyntaxTraverser<V>, SyntaxTraverser<V>> transform);
}
