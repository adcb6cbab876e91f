/*
 * Splits a database command-line string into lexemes with DbCliLexerAdapter and turns them into
 * argument lists, parameter values and edited command text. Most callers lex the raw text, drop
 * whitespace, bad tokens and parameter values with filterLexemes, and then walk each kept lexeme
 * together with the one after it. The text between such a pair is the lexeme's parameter. After
 * the last lexeme, an empty BAD lexeme at the end of the query closes the final gap. Further
 * helpers quote object names, read user and password for a data source, and build a process
 * command line, rewriting WSL UNC executable paths.
 */
package com.intellij.database.cli;

import com.intellij.credentialStore.Credentials;
import com.intellij.database.cli.argument.CliArgument;
import com.intellij.database.cli.lexer.DbCliLexerAdapter;
import com.intellij.database.cli.lexer.DbCliTokenType;
import com.intellij.database.dataSource.DatabaseCredentialsAuthProvider;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.url.JdbcUrlParser;
import com.intellij.database.dataSource.url.JdbcUrlParserUtil;
import com.intellij.database.model.DasNamed;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbTable;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.ObjectPaths;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.wsl.WSLCommandLineOptions;
import com.intellij.execution.wsl.WslPath;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DbCliUtil {
  private DbCliUtil() {
  }

  /**
   * One-element argument array holding the "<" token, which isParameterizable also treats as
   * taking a parameter.
   */
  public static final String[] INPUT = {"<"};

  /**
   * The parameter is the trimmed text between the end of current and the start of next. For "-h
   * host -p 5", "-h" ends at 2 and "-p" starts at 8, so the substring " host " gives "host".
   */
  public static @NotNull String cutParameter(@NotNull String query, @NotNull CliLexeme current, @NotNull CliLexeme next) {
    return cutParameter(query, asParameterRange(current, next));
  }

  public static @NotNull String cutParameter(@NotNull String query, @NotNull TextRange parameterRange) {
    return StringUtil.trim(parameterRange.substring(query));
  }

  /**
   * Relies on the two lexemes being in text order, so that current ends no later than next starts.
   */
  public static @NotNull TextRange asParameterRange(@NotNull CliLexeme current, @NotNull CliLexeme next) {
    return new TextRange(current.getEnd(), next.getStart());
  }

  public static @NotNull List<CliLexeme> filteredLexemes(@NotNull String query, @NotNull List<String> parameterizable) {
    return filterLexemes(rawLexemes(query), parameterizable);
  }

  /**
   * Keeps only the (lexeme, following lexeme) pairs that the component recognises, in the order of
   * the filtered list.
   */
  public static @NotNull List<Pair<CliLexeme, CliLexeme>> lexemePairs(@NotNull CliContextDescriptor cd,
                                                                      @NotNull List<? extends CliLexeme> filteredLexemes,
                                                                      @NotNull String query,
                                                                      @NotNull CliComponent component) {
    List<Pair<CliLexeme, CliLexeme>> results = new ArrayList<>();
    for (int i = 0; i < filteredLexemes.size(); i++) {
      CliLexeme current = filteredLexemes.get(i);
      // The last lexeme is paired with an empty lexeme at the end of the query, so its parameter
      // runs to the end of the text.
      CliLexeme next = i < filteredLexemes.size() - 1 ? filteredLexemes.get(i + 1) : getLastCharacterLexeme(query);
      if (component.isMyLexeme(query, current, next, cd)) {
        results.add(Pair.create(current, next));
      }
    }
    return results;
  }

  public static @NotNull String clearString(@NotNull String text, @NotNull Function<? super String, String> unquoter) {
    return unescapeAll(unquoter.apply(text));
  }

  /**
   * Builds the argument vector for a process. Each filtered lexeme becomes one or two entries
   * through appendArgument, and parameter values come from the gaps between lexemes.
   */
  public static @NotNull List<String> getCommandLineArguments(@NotNull CliConfiguration.CliParameterProcessor processor,
                                                                         @NotNull String query,
                                                                         @NotNull List<String> parameterizable) {
    var result = new ArrayList<String>();
    var lexemes = filteredLexemes(query, parameterizable);
    for (int i = 0; i < lexemes.size(); i++) {
      var current = lexemes.get(i);
      var next = i < lexemes.size() - 1 ? lexemes.get(i + 1) : getLastCharacterLexeme(query);
      // The filtered list can still end with a BAD lexeme, because getCurrentLexemeWithOffset
      // never skips the final element. BAD lexemes add no argument.
      if (current.isBad()) continue;
      appendArgument(query, current, next, processor, parameterizable, result);
    }
    return result;
  }

  public static @NotNull Condition<? super CliLexeme> lexemeFinder(@NotNull String value) {
    return it -> StringUtil.equals(it.getText(), value);
  }

  public static @NotNull Condition<CliArgument> argumentFinder(@NotNull String query, @NotNull CliLexeme current, @NotNull CliLexeme next, @NotNull CliContextDescriptor cd) {
    return it -> it.isMyLexeme(query, current, next, cd);
  }

  /**
   * Matches an argument lexeme whose text is one of the indicator's names. If the indicator takes
   * a parameter, the lexeme must also be followed by a parameter, either directly or after one
   * whitespace lexeme.
   */
  public static @NotNull Condition<? super CliLexeme> argumentWithParameterFinder(@NotNull List<? extends CliLexeme> rawLexemes, @NotNull LexemeIndicators indicator) {
    return cliLexeme -> {
      if (!cliLexeme.isArgument()) return false;
      if (ContainerUtil.find(indicator.getArgs(), stringFinder(cliLexeme)) == null) return false;
      return hasParameterAfterArgument(rawLexemes, cliLexeme, indicator);
    };
  }

  /**
   * True when the lexeme text exactly equals any of the given values.
   */
  public static @NotNull Condition<? super CliLexeme> lexemeFinder(@NotNull String[] values) {
    return it -> ContainerUtil.find(values, stringFinder(it)) != null;
  }

  public static @NotNull Condition<String> stringFinder(@NotNull CliLexeme lexeme) {
    return it -> StringUtil.equals(lexeme.getText(), it);
  }

  public static @NotNull List<String> fromElementsToSeparated(@NotNull Collection<? extends DbElement> elements,
                                                              @NotNull Condition<? super DbElement> filteringCondition) {
    return ContainerUtil.map(ContainerUtil.filter(elements, filteringCondition), DasNamed::getName);
  }

  public static @NotNull List<String> fromElementsFQNToSeparated(@NotNull Collection<? extends DbElement> elements,
                                                                 @NotNull Condition<? super DbElement> filteringCondition) {
    return ContainerUtil.map(ContainerUtil.filter(elements, filteringCondition),
                             it -> ObjectPaths.of(it).getDisplayName());
  }

  /**
   * Only DbTable elements are kept. Each becomes a schema-qualified, quoted name through
   * getTableName.
   */
  public static @NotNull List<String> getTablesNames(@NotNull Collection<DbElement> selectedScope) {
    return JBIterable.from(selectedScope).filter(DasUtil.byClass(DbTable.class)).map(it -> (DbTable)it)
      .map(DbCliUtil::getTableName).toList();
  }

  public static @NotNull String getCommandWithout(@NotNull String query, LexemeIndicators... indicators) {
    List<CliLexeme> lexemes = rawLexemes(query);
    for (LexemeIndicators indicator : indicators) {
      // A null entry in the varargs is ignored.
      if (indicator == null) continue;
      // Searches again after every removal because indices shift; it stops when nothing matches. A
      // match with a parameter always has that parameter after it, so removing it can never run
      // past the end.
      for (int index = getIndexFromCommand(lexemes, indicator);
           index != -1;
           index = getIndexFromCommand(lexemes, indicator)) {
        lexemes.remove(index);
        if (indicator.hasParameter()) {
          //delete all whitespaces if any
          while (lexemes.get(index).isWhitespace()) lexemes.remove(index);
          //delete parameter
          lexemes.remove(index);
        }
      }
    }
    // Joining the remaining raw lexemes rebuilds the command text without the removed arguments
    // and their parameters.
    return joinLexemes(lexemes);
  }

  /**
   * Takes the user name from the stored credentials first, then from the "user" parameter of the
   * parsed JDBC URL, and otherwise returns an empty string.
   */
  public static @NotNull String getUserName(@NotNull LocalDataSource localDataSource) {
    return getCredentialProperty(localDataSource, Credentials::getUserName, "user");
  }

  public static @NotNull String getPassword(@NotNull LocalDataSource localDataSource) {
    return getCredentialProperty(localDataSource, Credentials::getPasswordAsString, "password");
  }

  public static @NotNull String joinLexemes(@NotNull List<? extends CliLexeme> lexemes) {
    return StringUtil.join(lexemes, CliLexeme::getText, "");
  }

  /**
   * Finds the last matching argument, so getCommandWithout removes occurrences from the end
   * backwards.
   */
  static int getIndexFromCommand(@NotNull List<? extends CliLexeme> lexemes, @NotNull LexemeIndicators indicator) {
    return ContainerUtil.lastIndexOf(lexemes, argumentWithParameterFinder(lexemes, indicator));
  }

  private static @NotNull String getCredentialProperty(@NotNull LocalDataSource localDataSource,
                                                       @NotNull Function<? super Credentials, String> propGetter,
                                                       @NotNull String parameterName) {
    Credentials credentials = DatabaseCredentialsAuthProvider.getCredentials(localDataSource);
    String prop = credentials == null ? null : propGetter.apply(credentials);
    // An empty stored value counts as missing, so the URL parameter is tried next.
    if (StringUtil.isNotEmpty(prop)) return prop;

    JdbcUrlParser parsed = JdbcUrlParserUtil.parsed(localDataSource);
    return StringUtil.notNullize(parsed == null ? null : parsed.getParameter(parameterName));
  }

  /**
   * Gives the table name prefixed by its schema name, with each part quoted only when needed. For
   * schema "public" and table "t1", the digit forces quoting, which gives public."t1".
   */
  private static @NotNull String getTableName(@NotNull DbTable table) {
    DasObject schema = DasUtil.getParentOfKind(table, ObjectKind.SCHEMA, true);
    String schemaName = schema == null ? "" : quote(schema.getName()) + ".";
    return schemaName + quote(table.getName());
  }

  private static boolean hasParameterAfterArgument(@NotNull List<? extends CliLexeme> lexemes,
                                                   @NotNull CliLexeme cliLexeme,
                                                   @NotNull LexemeIndicators indicator) {
    // Searches the same list the condition was built from, so the lexeme is normally found.
    int index = lexemes.indexOf(cliLexeme);
    if (index == -1) return false; //impossible
    if (!indicator.hasParameter()) return true;
    // The first test checks index+1 against the size and the second checks index+2, so neither get
    // can go out of bounds.
    return lexemes.size() - 1 > index
           && lexemes.get(index + 1).isParameter()
           ||
           lexemes.size() - 2 > index
           && lexemes.get(index + 1).isWhitespace()
           && lexemes.get(index + 2).isParameter();
  }

  /**
   * Lexes the text but drops BAD and VALUE tokens, keeping only the remaining lexemes.
   */
  public static @NotNull List<CliLexeme> extractArguments(@NotNull String args) {
    return getLexemes(args, DbCliUtil::index);
  }

  /**
   * Keeps every token the lexer yields, which is what lets joinLexemes rebuild the text.
   */
  public static @NotNull List<CliLexeme> rawLexemes(@NotNull String query) {
    return getLexemes(query, (lexemes, lexer) -> lexemes.add(lexeme(lexer)));
  }

  public static @NotNull CliLexeme createLexeme(@NotNull CliComponent component, @NotNull CliContextDescriptor cd) {
    return createLexeme(component, cd, false);
  }

  public static @NotNull CliLexeme createLexeme(@NotNull CliComponent component,
                                                @NotNull CliContextDescriptor cd,
                                                boolean spaceAfter) {
    // Pads the component's full argument with a space on each side. createLexeme then removes one
    // of the two spaces.
    String result = " " + component.getFullArgument(cd) + " ";
    return createLexeme(result, spaceAfter);
  }

  public static @NotNull CliLexeme createLexeme(@NotNull String result, boolean spaceAfter) {
    // With spaceAfter, " --x " becomes "--x "; otherwise it becomes " --x ". The -1 offsets give
    // the lexeme no position in any query.
    return new CliLexeme(spaceAfter ? StringUtil.trimLeading(result) : StringUtil.trimTrailing(result),
                         DbCliTokenType.SYNTHETIC, -1, -1);
  }

  public static <T extends CliArgument> @NotNull List<CliComponent> createComponents(@NotNull CliArgumentGroup<T> group,
                                                                                     @NotNull Function<? super T, ? extends CliComponent> create) {
    return Arrays.stream(group.getArguments()).map(create).collect(Collectors.toList());
  }

  /**
   * Returns the first name ending in "=" or equal to "<", and otherwise the first name. For {"-U",
   * "--user", "--user="} the result is "--user=".
   */
  public static @NotNull String extractParameterizable(@Nullable String... parameterizeble) {
    return extract(it -> StringUtil.endsWith(it, "=") || StringUtil.equals("<", it),
                   parameterizeble);
  }

  /**
   * Returns the first name that does not end in "=". For {"--user=", "-U"} the result is "-U".
   */
  public static @NotNull String extractNonParameterizable(@Nullable String... properties) {
    return extract(it -> !StringUtil.endsWith(it, "="), properties);
  }

  private static @NotNull String extract(@NotNull Condition<? super String> condition, @Nullable String... arg) {
    if (arg == null || arg.length == 0) return "";
    var result = ContainerUtil.find(arg, condition);
    // If nothing matches, the first element is used. notNullize turns a null element into an empty
    // string.
    return StringUtil.notNullize(result == null ? ArrayUtil.getFirstElement(arg) : result);
  }

  public static @NotNull String pgQuote(@NotNull String s) {
    // Wraps the quote result in single quotes. "my t" becomes '"my t"', while "abc" becomes 'abc'.
    return "'" + quote(s) + "'";
  }

  public static @NotNull String quote(@NotNull String s) {
    // Double-quotes any name containing a character that is not a letter, such as a digit,
    // underscore or space. Backslashes and both kinds of quote inside the name are escaped with a
    // backslash first.
    return containsNonAlphaCharacters(s) ? StringUtil.wrapWithDoubleQuote(escapeAllQuotes(s)) : s;
  }

  public static @NotNull String unescapeAll(@NotNull String s) {
    // Removes the escaping backslash before double quotes, then before single quotes, then before
    // backslashes.
    return StringUtil.unescapeChar(
      StringUtil.unescapeChar(
        StringUtil.unescapeChar(s, '"'),
        '\''),
      '\\');
  }

  public static @NotNull String fromListToArgument(@NotNull List<String> list,
                                                   @NotNull String argument,
                                                   @NotNull Function<? super String, String> mapper) {
    // The argument and the mapped value are joined with no space between them. For ["a","b"] and
    // "-t", the result is "-ta -tb".
    return StringUtil.join(ContainerUtil.map(list, it -> argument + mapper.apply(it)), " ");
  }

  public static @Nullable String getArgumentValue(@NotNull String query, @NotNull List<String> parameterizable, @NotNull String[] argument) {
    TextRange range = getArgumentValueRange(query, parameterizable, argument);
    return range == null ? null : cutParameter(query, range);
  }

  public static @Nullable TextRange getArgumentValueRange(@NotNull String query, @NotNull List<String> parameterizable, @NotNull String[] argument) {
    List<CliLexeme> lexemes = filteredLexemes(query, parameterizable);
    // Uses the last occurrence of any of the given argument names. Its value is the gap up to the
    // next filtered lexeme, or up to the end of the query.
    int index = ContainerUtil.lastIndexOf(lexemes, lexemeFinder(argument));
    if (index == -1) return null;
    var current = lexemes.get(index);
    var next = index == lexemes.size() - 1 ? getLastCharacterLexeme(query) : lexemes.get(index + 1);
    return asParameterRange(current, next);
  }

  /**
   * Appends an "="-suffixed copy of every long "--" name after the originals. {"-U","--user"}
   * becomes {"-U","--user","--user="}.
   */
  public static @NotNull String[] withEquality(@NotNull String... strings) {
    List<String> longArgs = ContainerUtil.findAll(strings, it -> StringUtil.startsWith(it, "--"));
    var result = new String[strings.length + longArgs.size()];
    System.arraycopy(strings, 0, result, 0, strings.length);
    for (int i = 0; i < longArgs.size(); i++) {
      result[strings.length + i] = longArgs.get(i) + "=";
    }
    return result;
  }

  /**
   * @param query      complete query.
   * @param lexemes    filtered lexemes from the query.
   * @param rowHandler for each lexeme (along with the next).
   */
  public static void iterateOverLexemes(@NotNull String query, @NotNull List<CliLexeme> lexemes, @NotNull CliLexemeConsumer rowHandler) {
    // Pairs each lexeme with its successor, in the same way as lexemePairs, but passes every pair
    // to the handler without any filtering.
    for (int i = 0; i < lexemes.size(); i++) {
      var current = lexemes.get(i);
      var next = i < lexemes.size() - 1 ? lexemes.get(i + 1) : getLastCharacterLexeme(query);
      rowHandler.consume(current, next);
    }
  }

  static @NotNull CliLexeme getLastCharacterLexeme(@NotNull String query) {
    // Empty BAD lexeme at offset query.length(). Used as the following lexeme after the last real
    // one, so the final gap reaches the end of the text.
    return new CliLexeme("", DbCliTokenType.BAD, query.length(), query.length());
  }

  private static void appendArgument(@NotNull String query,
                                     @NotNull CliLexeme current,
                                     @NotNull CliLexeme next,
                                     @NotNull CliConfiguration.CliParameterProcessor parameterProcessor,
                                     @NotNull List<String> parameterizable,
                                     @NotNull List<String> result) {
    // A lexeme that takes a parameter is emitted together with the processed gap text. Any other
    // lexeme is emitted as its own text, unquoted and unescaped.
    if (isParameterizable(current, parameterizable)) {
      appendArgumentWithParameter(query, current, next, parameterProcessor, result);
    }
    else {
      result.add(unescapeAll(StringUtil.unquoteString(current.getText())));
    }
  }

  private static void appendArgumentWithParameter(@NotNull String query,
                                                  @NotNull CliLexeme current,
                                                  @NotNull CliLexeme next,
                                                  @NotNull CliConfiguration.CliParameterProcessor parameterProcessor,
                                                  @NotNull List<String> result) {
    String parameter = cutParameter(query, current, next);
    String argument = current.getText();
    String processedParameter = parameterProcessor.process(current, parameter);
    // A long parameter that does not already end in "=" is joined to a non-empty value with "=",
    // so "--port 5432" becomes "--port=5432".
    boolean longToEqualize = current.getType() == DbCliTokenType.LONG_PARAMETER && !argument.endsWith("=");
    //short parameters not have argument, but have value
    //--parameter not have value
    if (longToEqualize && !StringUtil.isEmpty(unescapeAll(StringUtil.unquoteString(parameter)))) {
      result.add(argument + "=" + processedParameter);
    }
    else if (!StringUtil.startsWith(argument, "-")) {
      result.add(argument);
      result.add(processedParameter);
    }
    else {
      // Short options and "="-ended long options are concatenated with the value, so "-p 5432"
      // becomes "-p5432". A long option with an empty value is emitted unchanged.
      result.add(argument + processedParameter);
    }
  }

  private static @NotNull String escapeAllQuotes(@NotNull String s) {
    return StringUtil.escapeChars(s, '\\', '\"', '\'');
  }

  private static void index(@NotNull Collection<? super CliLexeme> lexemes, @NotNull Lexer lexer) {
    // Token types are compared by identity. BAD and VALUE tokens are not collected.
    Collection<IElementType> tokenTypesToSkip = Arrays.asList(DbCliTokenType.BAD, DbCliTokenType.VALUE);
    if (ContainerUtil.containsIdentity(tokenTypesToSkip, Objects.requireNonNull(lexer.getTokenType()))) {
      return;
    }
    lexemes.add(lexeme(lexer));
  }

  private static @NotNull CliLexeme lexeme(@NotNull Lexer lexer) {
    // Called only while the lexer has a current token, so requireNonNull does not fail on the
    // type.
    return new CliLexeme(lexer.getTokenText(),
                         Objects.requireNonNull(lexer.getTokenType()),
                         lexer.getTokenStart(),
                         lexer.getTokenEnd());
  }

  private static boolean containsNonAlphaCharacters(@NotNull String value) {
    for (int i = 0; i < value.length(); i++) {
      // Uses Character.isLetter, so non-ASCII letters do not trigger quoting.
      if (!Character.isLetter(value.charAt(i))) return true;
    }
    return false;
  }

  private static @NotNull List<CliLexeme> getLexemes(@NotNull String query, @NotNull BiConsumer<? super List<CliLexeme>, ? super Lexer> consumer) {
    List<CliLexeme> cliTokens = new ArrayList<>();
    Lexer lexer = new DbCliLexerAdapter();
    lexer.start(query);
    // The lexer is exhausted when its token type becomes null. The consumer decides which tokens
    // to collect.
    while (lexer.getTokenType() != null) {
      consumer.accept(cliTokens, lexer);
      lexer.advance();
    }
    // Results are sorted by CliLexeme's own ordering before they are returned.
    Collections.sort(cliTokens);
    return cliTokens;
  }

  //skip whitespace and bad lexemes, and drop non-argument lexemes that follow a parameterizable one
  public static @NotNull List<CliLexeme> filterLexemes(@NotNull List<? extends CliLexeme> arguments, @NotNull List<String> parameterizable) {
    List<CliLexeme> resultLexemes = new ArrayList<>();
    int index = 0;
    while (index < arguments.size()) {
      // Gets the next lexeme that is not whitespace or bad, plus the number of lexemes skipped
      // before it.
      Pair<CliLexeme, Integer> pair = getCurrentLexemeWithOffset(arguments, index);
      CliLexeme argument = pair.getFirst();
      // Because index advances past each consumed lexeme, index-1 is the previous significant
      // lexeme. At the very start, an empty BAD lexeme is used instead, and it is never
      // parameterizable.
      var prev = index == 0 ? new CliLexeme("", DbCliTokenType.BAD, 0, 0) : arguments.get(index - 1);
      boolean isParameterizablePrev = isParameterizable(prev, parameterizable);
      index += pair.getSecond() + 1;

      // A non-argument lexeme after a parameterizable one is that parameter's value, so it is
      // dropped. For "-h host" with "-h" parameterizable, and "host" not an argument lexeme, only
      // "-h" survives and "host" is read back from the gap.
      if (!argument.isArgument() && isParameterizablePrev) continue;
      resultLexemes.add(argument);
    }
    return resultLexemes;
  }

  private static @NotNull Pair<CliLexeme, Integer> getCurrentLexemeWithOffset(List<? extends CliLexeme> arguments, int index) {
    //skip empty and bad lexemes in between
    int offset = 0;
    // The loop never moves past the last element, so a trailing whitespace or bad lexeme is still
    // returned. The caller must pass an index inside the list.
    while (index < arguments.size() - 1 && arguments.get(index).isWhitespaceOrBad()) {
      index++;
      offset++;
    }
    return Pair.create(arguments.get(index), offset);
  }

  private static boolean isParameterizable(@NotNull CliLexeme prev, @NotNull List<String> parameterizable) {
    // A lexeme takes a parameter if it is a "<" or ">" redirection, an argument ending in "=", or
    // a name in the parameterizable list.
    return ArrayUtil.contains(prev.getText(), new String[]{"<", ">"}) ||
           prev.isArgument() && prev.getText().endsWith("=") ||
           parameterizable.contains(prev.getText());
  }

  public static GeneralCommandLine buildCommandLine(List<String> cmd) {
    // With the registry flag on, the command is used as given. Otherwise a WSL UNC executable path
    // is rewritten to its Linux path, and the command is patched to run in that distribution
    // without a shell.
    if (Registry.is("databases.use.eel")) {
      return new GeneralCommandLine(cmd);
    }
    else {
      GeneralCommandLine commandLine = new GeneralCommandLine(cmd);
      WslPath wslPath = WslPath.parseWindowsUncPath(commandLine.getExePath());
      if (wslPath != null) {
        commandLine = commandLine.withExePath(wslPath.getLinuxPath());
        try {
          commandLine = wslPath.getDistribution().patchCommandLine(commandLine, null, new WSLCommandLineOptions().setExecuteCommandInShell(false));
        }
        catch (ExecutionException ignore) { }
      }
      return commandLine;
    }
  }

  @FunctionalInterface
  public interface CliLexemeConsumer {
    /**
     * Receives each lexeme together with its following lexeme. For the last one, the following
     * lexeme is the empty end-of-query lexeme.
     */
    void consume(@NotNull CliLexeme current, @NotNull CliLexeme next);
  }
}
