/*
 * Defines command-line argument kinds whose value is a string taken from the parameter lexeme that
 * follows an option. The base class passes values through unchanged and builds no strings from
 * database elements. The quoted variant quotes and unquotes values, and the element-backed variant
 * builds its value from selected database elements that pass a condition. The last variant also
 * accepts a bare parameter when none of its options is present. The value text and its range are
 * both derived from the same current/next lexeme pair, so the paired methods must stay in step.
 */
package com.intellij.database.cli.argument;

import com.intellij.database.cli.CliContextDescriptor;
import com.intellij.database.cli.CliLexeme;
import com.intellij.database.cli.DbCliUtil;
import com.intellij.database.psi.DbElement;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StringCliArgumentImpl extends CliArgumentImpl implements StringCliArgument {
  public StringCliArgumentImpl(@NotNull Supplier<String> uiName, String @NotNull ... options) {
    super(uiName, options);
  }

  @Override
  public @NotNull String getPrefix() {
    // The prefix is derived from this argument's option names through
    // DbCliUtil.extractParameterizable.
    return DbCliUtil.extractParameterizable(getArguments());
  }

  @Override
  public @NotNull Function<String, String> getQuoter() {
    // Identity quoting means values are written and read back verbatim; subclasses override the
    // quoter and the unquoter together.
    return s -> s;
  }

  @Override
  public @NotNull Function<String, String> getUnquoter() {
    return s -> s;
  }

  @Override
  public @Nullable String getComponentValue(@NotNull String text,
                                                  @NotNull CliLexeme current,
                                                  @NotNull CliLexeme next,
                                                  @NotNull CliContextDescriptor cliContextDescriptor) {
    // The value is the text between the current and next lexemes as cut by DbCliUtil.cutParameter;
    // getComponentValueRange uses the same lexeme pair, so the text and the range agree.
    return DbCliUtil.cutParameter(text, current, next);
  }

  @Override
  public @Nullable TextRange getComponentValueRange(@NotNull String text,
                                                          @NotNull CliLexeme current,
                                                          @NotNull CliLexeme next,
                                                          @NotNull CliContextDescriptor descriptor) {
    return DbCliUtil.asParameterRange(current, next);
  }

  @Override
  public @NotNull List<String> getStringsFromElements(@NotNull Collection<DbElement> elements, @NotNull CliContextDescriptor cd) {
    // A plain string argument cannot be filled from database elements, so the result is always an
    // empty list.
    return ContainerUtil.emptyList();
  }

  /**
   * Same parsing as the base class, but values are quoted with DbCliUtil.quote on the way out and
   * unquoted with StringUtil.unquoteString on the way in.
   */
  public static class QuotedStringArgument extends StringCliArgumentImpl {
    public QuotedStringArgument(@NotNull Supplier<String> uiDescription, String @NotNull ... options) {
      super(uiDescription, options);
    }

    @Override
    public @NotNull Function<String, String> getQuoter() {
      return DbCliUtil::quote;
    }

    @Override
    public @NotNull Function<String, String> getUnquoter() {
      return StringUtil::unquoteString;
    }
  }

  public static class ElementsStringArgument extends QuotedStringArgument {
    /**
     * Decides which of the supplied elements contribute to the generated value string.
     */
    protected final Condition<DbElement> myCondition;

    public ElementsStringArgument(@NotNull Supplier<String> uiName,
                                  @NotNull Condition<DbElement> condition,
                                  String @NotNull ... options) {
      super(uiName, options);
      myCondition = condition;
    }

    @Override
    public @NotNull List<String> getStringsFromElements(@NotNull Collection<DbElement> elements, @NotNull CliContextDescriptor cd) {
      // Elements rejected by myCondition are left out before they are joined into one separated
      // string.
      return DbCliUtil.fromElementsToSeparated(elements, myCondition);
    }
  }

  /**
   * When none of its options is present, an unclaimed parameter lexeme is taken as the value itself.
   */
  public static class MaybeUnnamedArgument extends ElementsStringArgument {

    public MaybeUnnamedArgument(@NotNull Supplier<String> uiName,
                                @NotNull Condition<DbElement> condition,
                                String @NotNull [] options) {
      super(uiName, condition, options);
    }

    @Override
    public boolean isMyLexeme(@NotNull String text,
                              @NotNull CliLexeme current,
                              @NotNull CliLexeme next,
                              @NotNull CliContextDescriptor cliContextDescriptor) {
      // When the context contains this argument's options, normal option matching applies.
      // Otherwise any parameter lexeme is claimed, unless the descriptor already reports this
      // argument as checked out, so it is not claimed a second time.
      return cliContextDescriptor.contains(getArguments()) ? super.isMyLexeme(text, current, next, cliContextDescriptor)
                                                           : current.isParameter() && !cliContextDescriptor.checkedOut(this);
    }

    @Override
    public @Nullable String getComponentValue(@NotNull String text,
                                                   @NotNull CliLexeme current,
                                                   @NotNull CliLexeme next,
                                                   @NotNull CliContextDescriptor cliContextDescriptor) {
      // With options present, only the option lexeme yields a value (the parameter cut after it),
      // and a bare parameter gives null. Without options, the lexeme's own text is the value.
      return cliContextDescriptor.contains(getArguments()) ? (current.isArgument() ? DbCliUtil.cutParameter(text, current,
                                                                                                            next) : null)
                                                           : current.getText();
    }

    @Override
    public @Nullable TextRange getComponentValueRange(@NotNull String text,
                                                           @NotNull CliLexeme current,
                                                           @NotNull CliLexeme next,
                                                           @NotNull CliContextDescriptor cliContextDescriptor) {
      // Mirrors getComponentValue branch for branch: either the parameter range after the option,
      // null for a non-option lexeme, or the bare lexeme's own range.
      return cliContextDescriptor.contains(getArguments()) ? (current.isArgument() ? DbCliUtil.asParameterRange(current, next)
                                                                                   : null) : current.asRange();
    }
  }
}
