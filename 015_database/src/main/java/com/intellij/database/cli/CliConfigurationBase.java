/*
 * Provides the shared behaviour for database command-line tool integrations, such as dump and
 * restore tools. It covers the flag spellings for connection options, how a command string is
 * assembled from connection parameters, and which database objects an action accepts.
 * CliBuilderBase turns a builder context into a process description. Along the way it optionally
 * rewrites the output file argument through CliSubstitutorBase, which fills in generated
 * placeholders, creates missing parent directories and converts WSL paths. The password goes into
 * an environment variable. CliNotificationManagerBase then streams the tool's output to a reporter
 * through a delayed Alarm queue and raises a notification when the run ends.
 */
package com.intellij.database.cli;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.cli.argument.StringCliArgument;
import com.intellij.database.cli.lexer.DbCliTokenType;
import com.intellij.database.datagrid.DataAuditors.PrintingAdapter;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasTable;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.util.DbUIUtil;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.execution.wsl.WSLDistribution;
import com.intellij.execution.wsl.WslPath;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.platform.eel.EelApi;
import com.intellij.platform.eel.EelDescriptor;
import com.intellij.platform.eel.fs.EelFileSystemApi;
import com.intellij.platform.eel.path.ArrayListEelAbsolutePath;
import com.intellij.platform.eel.path.EelPath;
import com.intellij.platform.eel.provider.EelProviderUtil;
import com.intellij.sql.util.NameTemplate;
import com.intellij.util.Alarm;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import java.io.File;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.database.DatabaseBundle.message;
import static com.intellij.database.DatabaseBundle.messagePointer;
import static com.intellij.database.cli.DbCliUtil.buildCommandLine;
import static com.intellij.database.cli.DbCliUtil.cutParameter;
import static com.intellij.database.cli.DbCliUtil.extractParameterizable;
import static com.intellij.database.cli.DbCliUtil.filteredLexemes;
import static com.intellij.database.cli.DbCliUtil.getCommandLineArguments;
import static com.intellij.database.cli.DbCliUtil.rawLexemes;
import static com.intellij.database.cli.EelFsUtilKt.mkdirs;
import static com.intellij.database.util.DbImplUtilCore.isDataTable;
import static com.intellij.execution.process.ProcessOutputType.isStdout;
import static com.intellij.execution.process.ProcessOutputType.isSystem;
import static com.intellij.openapi.util.text.StringUtil.isEmptyOrSpaces;
import static com.intellij.util.ObjectUtils.notNull;
import static com.intellij.util.ObjectUtils.tryCast;
import static com.intellij.util.containers.ContainerUtil.getFirstItem;
import static com.intellij.util.containers.ContainerUtil.getLastItem;

/**
 * Subclasses supply the flag spellings for each connection option, the argument groups shown in
 * the UI, the password environment variable and the path argument; everything else has a default
 * that can be overridden.
 */
public abstract class CliConfigurationBase implements CliConfiguration {
  /**
   * Groups whose UI components are concatenated, in list order, by createComponents.
   */
  private final List<CliArgumentGroup<?>> myGroups;

  /**
   * Each array lists the spellings of one option; the same array feeds the lexeme indicators and,
   * through extractParameterizable, the flag written by getCommand.
   */
  private final String[] myHostArgs;
  private final String[] myPortArgs;
  private final String[] myUsernameArgs;
  private final String[] myPasswordArgs;
  private final String[] myFileArgs;

  /**
   * The SSL arrays may be null when the tool has no such option; the matching indicator getters
   * then return null.
   */
  private final String[] mySslCaArgs;
  private final String[] mySslCertArgs;
  private final String[] mySslKeyArgs;

  /**
   * Environment variable that receives the password in CliBuilderBase.setPassword; an empty name
   * means the password is never put into the environment.
   */
  private final String myEnvironmentVarName;
  private final String myPropertyKey;
  private final String myName;

  /**
   * Expands to the local date and time at the moment the command is built; the third constructor
   * argument is only the example shown in the template description.
   */
  protected static final GenerativePlaceholder TIMESTAMP_PLACEHOLDER = new GenerativePlaceholder(
    "{timestamp}", messagePointer("sql.code.generation.template.current.timestamp"), "2019-11-19 21:34:51") {
    // DateTimeFormatter is immutable and thread-safe, so one static instance can serve every call.
    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    @Override
    public @NotNull String generate(@NotNull CliBuilderContext context) {
      return FORMATTER.format(LocalDateTime.now());
    }
  };

  /**
   * Expands to the name of the data source the command runs against.
   */
  protected static final GenerativePlaceholder DATA_SOURCE_PLACEHOLDER = new GenerativePlaceholder(
    "{data_source}", messagePointer("sql.code.generation.template.data.source"), "Postgres local") {
    @Override
    public @NotNull String generate(@NotNull CliBuilderContext context) {
      return context.dataSource().getName();
    }
  };

  protected CliConfigurationBase(@NotNull List<CliArgumentGroup<?>> groups,
                                 String @NotNull [] hostArgs,
                                 String @NotNull [] portArgs,
                                 String @NotNull [] usernameArgs,
                                 String @NotNull [] passwordArgs,
                                 String @NotNull [] fileArgs,
                                 @NotNull String environmentVarName,
                                 @NotNull String propertyKey,
                                 @NotNull String name) {
    // Delegates with all three SSL arrays set to null, for tools that expose no SSL options.
    this(groups, hostArgs, portArgs, usernameArgs, passwordArgs, fileArgs, null, null, null, environmentVarName, propertyKey, name);
  }

  protected CliConfigurationBase(@NotNull List<CliArgumentGroup<?>> groups,
                                 String @NotNull [] hostArgs,
                                 String @NotNull [] portArgs,
                                 String @NotNull [] usernameArgs,
                                 String @NotNull [] passwordArgs,
                                 String @NotNull [] fileArgs,
                                 String @Nullable [] sslCaArgs,
                                 String @Nullable [] sslCertArgs,
                                 String @Nullable [] sslKeyArgs,
                                 @NotNull String environmentVarName,
                                 @NotNull String propertyKey,
                                 @NotNull String name) {
    // The arrays and the list are stored by reference, not copied.
    myGroups = groups;
    myHostArgs = hostArgs;
    myPortArgs = portArgs;
    myUsernameArgs = usernameArgs;
    myPasswordArgs = passwordArgs;
    myFileArgs = fileArgs;
    mySslCaArgs = sslCaArgs;
    mySslCertArgs = sslCertArgs;
    mySslKeyArgs = sslKeyArgs;

    myEnvironmentVarName = environmentVarName;
    myPropertyKey = propertyKey;
    myName = name;
  }

  @Override
  public @NotNull List<String> tweakAutocompletion(@NotNull List<String> variants) {
    return variants;
  }

  @Override
  public @NotNull String sanitizeArguments(@NotNull Collection<DbElement> elements, @NotNull String text) {
    // Lexes the raw text and maps each lexeme through convertLineWrapToWhitespace. The texts are
    // concatenated with no separator, so token order and all other characters are kept; the
    // elements argument is not used here.
    List<CliLexeme> lexemes = rawLexemes(text);
    return StringUtil.join(ContainerUtil.map(lexemes, CliLexeme::convertLineWrapToWhitespace), CliLexeme::getText, "");
  }

  @Override
  public @NotNull String getCommand(@NotNull String command, @NotNull Parameters parameters) {
    // Appends one " flag+value" pair per parameter that is set, in a fixed order: username, host,
    // port, SSL CA, cert, key. For example, flag "-h" with host "db" adds " -hdb", so any
    // separator between flag and value must already be part of the flag text.
    return command +
           notNullPair(extractParameterizable(myUsernameArgs), parameters.username) +
           notNullPair(extractParameterizable(myHostArgs), parameters.host) +
           notNullPair(extractParameterizable(myPortArgs), parameters.port) +
           notNullPair(extractParameterizable(mySslCaArgs), parameters.sslCa) +
           notNullPair(extractParameterizable(mySslCertArgs), parameters.sslCert) +
           notNullPair(extractParameterizable(mySslKeyArgs), parameters.sslKey);
  }

  @Override
  public @NotNull String getName() {
    return myName;
  }

  @Override
  public @Nullable String getDefaultSearchPath() {
    // A null result means there is no default location to search, which is the case on any OS
    // other than Linux and macOS.
    if (SystemInfo.isLinux) return "/usr/bin";
    if (SystemInfo.isMac) return "/usr/local/bin";

    return null;
  }

  @Override
  public @NotNull List<CliComponent> createComponents(@NotNull CliModel model) {
    // Flattens the components of every group, keeping group order and then component order.
    return myGroups.stream().flatMap(g -> g.createComponents(model).stream()).collect(Collectors.toList());
  }

  @Override
  public @NotNull String getPropertyKey() {
    return myPropertyKey;
  }

  @Override
  public @NotNull CliParameterSearcher getFileParameterSearcher() {
    // A fresh searcher over the file flag spellings; CliSubstitutorBase uses its searchRange to
    // locate the output path inside the command.
    return new CliParameterSearcherImpl(myFileArgs);
  }

  @Override
  public @NotNull LexemeIndicators getPasswordIndicators() {
    // Built anew on every call from the stored flag array.
    return new LexemeIndicators(myPasswordArgs);
  }

  @Override
  public @NotNull LexemeIndicators getUsernameIndicators() {
    return new LexemeIndicators(myUsernameArgs);
  }

  @Override
  public @NotNull LexemeIndicators getHostIndicators() {
    return new LexemeIndicators(myHostArgs);
  }

  @Override
  public @NotNull LexemeIndicators getPortIndicators() {
    return new LexemeIndicators(myPortArgs);
  }

  @Override
  public @Nullable LexemeIndicators getSslCertIndicators() {
    // Null when the tool was configured without an SSL certificate option.
    return mySslCertArgs == null ? null : new LexemeIndicators(mySslCertArgs);
  }

  @Override
  public @Nullable LexemeIndicators getSslKeyIndicators() {
    return mySslKeyArgs == null ? null : new LexemeIndicators(mySslKeyArgs);
  }

  @Override
  public @Nullable LexemeIndicators getSslCaIndicators() {
    return mySslCaArgs == null ? null : new LexemeIndicators(mySslCaArgs);
  }

  @Override
  public @NotNull String getHelpCommand() {
    // Default flag for showing help; tools with a different convention override it.
    return "--help";
  }

  @Override
  public @NotNull String getValidationCommand() {
    // Flag used to check that the configured executable works.
    return "--version";
  }

  @Override
  public @NotNull CliParameterProcessor getParameterProcessor() {
    // Shared stateless instance that unquotes and unescapes each parameter.
    return CliParameterProcessorBase.INSTANCE;
  }

  @Override
  public @NotNull CliBuilder getCliBuilder(@NotNull Project project) {
    // Passes getSubstitutor(), which is null here, so by default the command is used exactly as
    // typed.
    return new CliBuilderBase(getParameterProcessor(), project, getOperation(), getName(), myEnvironmentVarName, getSubstitutor());
  }

  @Override
  public @NotNull DatabaseObjectsPreparer getObjectsPreparer() {
    // all elements must belong to a single data source
    return DatabaseObjectsPreparer.idle()
      .onlyIf(elements -> JBIterable.from(elements).map(DbElement::getDataSource).unique().size() == 1)
      .filter(element -> ArrayUtil.contains(element.getKind(), ObjectKind.DATABASE, ObjectKind.SCHEMA) ||
                         element instanceof DbDataSource ||
                         isDataTable(tryCast(element, DasTable.class)))
      .requireNotEmpty();
  }

  /**
   * Exposes the password variable name to subclasses that build their own CliBuilder.
   */
  protected @NotNull String getEnvironmentVarName() {
    return myEnvironmentVarName;
  }

  /**
   * Supplies the quoter and unquoter that CliSubstitutorBase applies when it rewrites the output
   * path.
   */
  protected abstract @NotNull StringCliArgument getPathArgument();

  @Override
  public @Nullable CliSubstitutor getSubstitutor() {
    return null;
  }

  private static @NotNull String notNullPair(@NotNull String argument, @Nullable String parameter) {
    // Returns an empty string when the value is absent or the tool has no flag for it (empty
    // argument). Otherwise it returns a leading space, the flag and the value, e.g. "-p" and "15"
    // give " -p15".
    return parameter != null && !argument.isEmpty() ? " " + argument + parameter : "";
  }

  protected static void put(@NotNull Map<String, String> map, @NotNull String text, String @NotNull ... args) {
    // Maps every alias to the same text; an alias already present in the map is overwritten.
    for (String arg : args) map.put(arg, text);
  }

  protected static @NotNull List<CliLexeme> removeAll(@NotNull List<CliLexeme> lexemes, String @NotNull ... args) {
    // Drops every lexeme matched by lexemeFinder for the given spellings and wraps the result in a
    // new ArrayList, so the caller gets a list it can modify.
    return new ArrayList<>(ContainerUtil.filter(lexemes, Conditions.not(DbCliUtil.lexemeFinder(args))));
  }

  /**
   * Appends each argument as a LONG_PARAMETER lexeme after the end of command, mutating and
   * returning the given list. Offsets assume the existing lexemes cover the command text up to
   * command.length().
   */
  protected static @NotNull List<CliLexeme> addAll(@NotNull List<CliLexeme> lexemes, @NotNull String command, String @NotNull ... args) {
    int offset = 0;
    for (String arg : args) {
      // Start position for the next lexeme: the end of the command plus everything appended so
      // far. Example: command "abc" ending in a non-space lexeme, args "--x" and "--yy". This
      // gives a space at 3..4 and "--x" at 4..7 (offset 4), then a space at 7..8 and "--yy" at
      // 8..12 (offset 9).
      int end = command.length() + offset;
      CliLexeme last = getLastItem(lexemes);
      boolean isSpace = last != null && last.isWhitespace();
      // No space is inserted when the last lexeme is already whitespace, so the argument starts
      // right at end.
      int spaceLength = isSpace ? 0 : 1;
      // separate the appended argument from the previous lexeme unless it already ends with whitespace
      if (!isSpace) lexemes.add(new CliLexeme(" ", DbCliTokenType.BAD, end, end + 1));

      CliLexeme lexeme = new CliLexeme(arg, DbCliTokenType.LONG_PARAMETER, end + spaceLength, end + arg.length() + spaceLength);
      offset += arg.length() + spaceLength;

      lexemes.add(lexeme);
    }

    return lexemes;
  }

  /**
   * Turns a builder context into a CliProcessInfo whose process is started later through the
   * context's run target.
   */
  public static class CliBuilderBase implements CliBuilder {
    /**
     * Protected so subclasses can build their own notification manager or command line.
     */
    protected final Project myProject;
    protected final Operation myOperation;
    protected final String myName;

    private final CliParameterProcessor myProcessor;
    private final String myEnvName;
    private final CliSubstitutor mySubstitutor;

    public CliBuilderBase(@NotNull CliParameterProcessor processor,
                          @NotNull Project project,
                          @NotNull Operation operation,
                          @NotNull String name,
                          @NotNull String envName,
                          @Nullable CliSubstitutor substitutor) {
      myProcessor = processor;
      myProject = project;
      myOperation = operation;
      myName = name;
      myEnvName = envName;
      mySubstitutor = substitutor;
    }

    protected @NotNull Pair<GeneralCommandLine, String> prebuild(@NotNull CliBuilderContext context) {
      // Substitution runs first so that the argument list, the command line and the returned text
      // all reflect the final command, including the rewritten file path.
      String finalCommand = mySubstitutor == null ? context.command() : mySubstitutor.substitute(context);
      List<String> args = getArguments(context.parameterizable(), finalCommand);

      GeneralCommandLine line = buildCommandLine(args);
      // The password never appears in the argument list; it is added to the environment after the
      // line is built.
      setPassword(line, context);

      return Pair.create(line, finalCommand);
    }

    @Override
    public @NotNull CliProcessInfo build(@NotNull CliBuilderContext context) {
      Pair<GeneralCommandLine, String> result = prebuild(context);
      GeneralCommandLine commandLine = result.first;

      // The process is not started here; the supplier starts it on demand through the run target,
      // using the already built command line.
      return new CliProcessInfo(commandLine, result.second, () -> context.runTarget().startCliProcess(commandLine));
    }

    private void setPassword(@NotNull GeneralCommandLine line, @NotNull CliBuilderContext context) {
      String password = context.password();
      // With no password nothing is set; with an empty variable name the password is not passed
      // through the environment at all.
      if (password == null) return;
      if (!myEnvName.isEmpty()) line.withEnvironment(myEnvName, password);
    }

    protected @NotNull List<String> getArguments(@NotNull List<String> parameterizable, @NotNull String command) {
      // Splits the command into arguments, running each parameter through the processor.
      return getCommandLineArguments(myProcessor, command, parameterizable);
    }

    @Override
    public @NotNull CliNotificationManager getNotificationManager() {
      // Each call yields a new manager with its own Alarm queue, so one manager serves a single
      // run.
      return new CliNotificationManagerBase(myProject, myOperation, myName);
    }

    @Override
    public void primeProcess(@NotNull OSProcessHandler handler,
                             @NotNull GeneralCommandLine commandLine,
                             @NotNull CliBuilderContext context) { }
  }

  public static class CliParameterProcessorBase implements CliParameterProcessor {
    /**
     * Single shared instance; the class keeps no state.
     */
    private static final CliParameterProcessor INSTANCE = new CliParameterProcessorBase();

    @Override
    public @NotNull String process(@NotNull CliLexeme lexeme, @NotNull String parameter) {
      // Surrounding quotes are removed first and escape sequences are resolved afterwards.
      return DbCliUtil.unescapeAll(StringUtil.unquoteString(parameter));
    }
  }

  /**
   * Finds the value of any of the given flag spellings; search returns the text and searchRange
   * returns its position in the command.
   */
  private static final class CliParameterSearcherImpl implements CliParameterSearcher {
    private final String[] myArgs;

    private CliParameterSearcherImpl(String @NotNull [] args) {
      myArgs = args;
    }

    @Override
    public @Nullable String search(@NotNull String command, @NotNull List<String> parameterizable) {
      return DbCliUtil.getArgumentValue(command, parameterizable, myArgs);
    }

    @Override
    public @Nullable TextRange searchRange(@NotNull String command, @NotNull List<String> parameterizable) {
      return DbCliUtil.getArgumentValueRange(command, parameterizable, myArgs);
    }
  }

  public static class CliNotificationManagerBase implements CliNotificationManager {
    private static final Logger LOG = Logger.getInstance(CliNotificationManagerBase.class);

    /**
     * Delay in milliseconds before each non-first output line and the finish message are run on
     * the queue.
     */
    private static final int DELAY = 50;

    /**
     * Serialises output printing and the finish notification; it is disposed once the run has
     * finished.
     */
    private final Alarm myQueue;
    private final Project myProject;
    private final Operation myOperation;
    private final String myName;

    /**
     * Set in start and read in notifyFinish, so start must be called before finished.
     */
    private DasDataSource mySystem;
    /**
     * True until the first non-blank output line arrives; that line is printed through
     * getCommandText without delay.
     */
    private volatile boolean myFirst;

    public CliNotificationManagerBase(@NotNull Project project, @NotNull Operation operation, @NotNull String name) {
      myProject = project;
      myOperation = operation;
      myName = name;
      myQueue = new Alarm();

      myFirst  = true;
    }

    @Override
    public void start(@NotNull ProgressIndicator indicator, @NotNull DasDataSource system) {
      // Stores the data source, then logs the start text and shows it on the progress indicator.
      mySystem = system;

      String startText = myOperation.getStartText(myName, system.getName());
      LOG.info(startText);
      indicator.setText(startText);
    }

    @Override
    public void update(@NotNull ProgressIndicator indicator, @NotNull PrintingAdapter reporter,
                       @NlsContexts.ProgressDetails @NotNull String text, @NotNull Key outputType) {
      // Output that arrives after cancellation, and blank output, is ignored entirely.
      if (indicator.isCanceled()) return;
      if (isEmptyOrSpaces(text)) return;

      // Chooses the console style from the output channel; text from any channel other than stdout
      // or system is shown as an error.
      ConsoleViewContentType type = getType(outputType);
      notification(reporter, type, text);

      // The indicator's secondary line always shows the latest output line.
      indicator.setText2(text);
    }

    @Override
    public void finished(@NotNull String path, @NotNull PrintingAdapter reporter, boolean cancelled) {
      // On cancellation the queue is disposed first, so queued output is dropped, and the finish
      // message is reported at once on the calling thread.
      if (cancelled) {
        disposeQueue();
        notifyFinish(path, reporter, true);
        return;
      }

      // Queued with the same delay as output lines and after them, so the finish message follows
      // the output already queued; the queue is disposed only after that.
      myQueue.addRequest(() -> {
        notifyFinish(path, reporter, false);
        disposeQueue();
      }, DELAY);
    }

    private void disposeQueue() {
      Disposer.dispose(myQueue);
    }

    private void notifyFinish(@NotNull String path, @NotNull PrintingAdapter reporter, boolean cancelled) {
      // Passes 0 for a cancelled run and 1 for a normal finish as a message argument.
      int state = cancelled ? 0 : 1;
      String message = message("notification.content.choice.process.cancelled.process.finished", myName, state);

      LOG.info(message);
      reporter.print(message);

      // Restore runs get a plain notification; every other operation gets one that links to the
      // output file at path.
      if (myOperation == Operation.RESTORE) {
        DbUIUtil.createNotification(mySystem, message, NotificationType.INFORMATION, "CliNotificationManagerBase.restore.finished")
          .notify(myProject);
        return;
      }

      DbUIUtil.createFileLinkNotification(myProject, mySystem, message, NotificationType.INFORMATION,
                                          path, "CliNotificationManagerBase.dump.finished").notify(myProject);
    }

    private static @NotNull ConsoleViewContentType getType(Key outputType) {
      // Stdout and system output are normal; everything else, such as stderr, is shown as error
      // output.
      return !isStdout(outputType) && !isSystem(outputType) ? ConsoleViewContentType.ERROR_OUTPUT : ConsoleViewContentType.NORMAL_OUTPUT;
    }

    private void notification(@NotNull PrintingAdapter reporter, @NotNull ConsoleViewContentType type, @NlsContexts.NotificationContent @NotNull String text) {
      // The first line is neither logged here nor delayed, and is printed with println after
      // passing through getCommandText; later lines are logged and printed raw after DELAY.
      if (myFirst) {
        myQueue.addRequest(() -> reporter.println(getCommandText(text), type), 0);
        myFirst = false;
        return;
      }

      LOG.info(text);
      myQueue.addRequest(() -> reporter.rawPrint(text, type), DELAY);
    }

    /**
     * Hook for subclasses to reshape the first output line; the base returns it unchanged.
     */
    protected @NlsContexts.NotificationContent @NotNull String getCommandText(@NlsContexts.NotificationContent @NotNull String text) {
      return text;
    }
  }

  /**
   * A template placeholder whose value is computed from the builder context when the command is
   * built.
   */
  public static abstract class GenerativePlaceholder extends NameTemplate.Placeholder {
    protected GenerativePlaceholder(@NotNull String text, @NotNull Supplier<String> desc, @NotNull String example) {
      super(text, desc, example);
    }

    public abstract @NotNull String generate(@NotNull CliBuilderContext context);
  }

  /**
   * Takes its value from an argument already present in the command, falling back to a fixed
   * default when the value cannot be found.
   */
  protected static class ArgumentBasedPlaceholder extends GenerativePlaceholder {
    private final StringCliArgument myArgument;
    private final String myDefaultValue;

    protected ArgumentBasedPlaceholder(@NotNull String text, @NotNull Supplier<String> desc, @NotNull String example,
                                       @NotNull StringCliArgument argument, @NotNull String defaultValue) {
      super(text, desc, example);
      myArgument = argument;
      myDefaultValue = defaultValue;
    }

    private @Nullable TextRange searchRange(@NotNull String command, @NotNull List<String> parameterizable) {
      // A copy is made because the first lexeme may be removed; it is dropped only when
      // isParameter() reports true for it.
      List<CliLexeme> lexemes = new ArrayList<>(filteredLexemes(command, parameterizable));
      CliLexeme executable = getFirstItem(lexemes);
      if (executable != null && executable.isParameter()) lexemes.remove(executable);

      CliContextDescriptor cd = new CliContextDescriptor(lexemes, CliContextDescriptor.Operation.UNKNOWN);
      List<Pair<CliLexeme, CliLexeme>> suitable = new ArrayList<>();
      // Collects every lexeme pair the argument recognises as its own.
      DbCliUtil.iterateOverLexemes(command, lexemes, (cur, next) -> {
        if (myArgument.isMyLexeme(command, cur, next, cd)) suitable.add(Pair.create(cur, next));
      });
      // Zero or several matches both count as not found, so an ambiguous command falls back to the
      // default value.
      if (suitable.size() != 1) return null;

      Pair<CliLexeme, CliLexeme> param = Objects.requireNonNull(getFirstItem(suitable));
      return myArgument.getComponentValueRange(command, param.first, param.second, cd);
    }

    protected @Nullable String search(@NotNull String command, @NotNull List<String> parameterizable) {
      TextRange range = searchRange(command, parameterizable);
      // Cuts the value text out of the command and clears it with the argument's own unquoter.
      return range == null ? null : DbCliUtil.clearString(cutParameter(command, range), myArgument.getUnquoter());
    }

    @Override
    public @NotNull String generate(@NotNull CliBuilderContext context) {
      String command = context.command();
      List<String> parameterizable = context.parameterizable();

      // With no single match the default is used, e.g. "unknown_db" for DatabasePlaceholder.
      return notNull(search(command, parameterizable), myDefaultValue);
    }
  }

  /**
   * Expands to the value of the given database argument, or "unknown_db" when absent.
   */
  public static class DatabasePlaceholder extends ArgumentBasedPlaceholder {
    public DatabasePlaceholder(@NotNull StringCliArgument argument) {
      super("{database}",
            messagePointer("sql.code.generation.template.database"),
            "postgres", argument, "unknown_db");
    }
  }

  /**
   * Expands to the value of the given table argument, or "unknown_table" when absent.
   */
  public static class TablePlaceholder extends ArgumentBasedPlaceholder {
    public TablePlaceholder(@NotNull StringCliArgument argument) {
      super("{table}",
            messagePointer("sql.code.generation.template.table"),
            "postgres", argument, "unknown_table");
    }
  }

  /**
   * Rewrites the file argument of a command: it fills in the supported placeholders, creates any
   * missing parent directories and converts the path for WSL.
   */
  public static class CliSubstitutorBase implements CliSubstitutor {
    private final CliConfigurationBase myConfiguration;

    protected final List<GenerativePlaceholder> mySupportedPlaceholders;

    public CliSubstitutorBase(@NotNull CliConfigurationBase configuration,
                              @NotNull List<GenerativePlaceholder> placeholders) {
      myConfiguration = configuration;
      mySupportedPlaceholders = placeholders;
    }

    /**
     * Leaves the path unchanged when there is no distribution or the distribution gives no WSL
     * form for it.
     */
    private static @NotNull String postprocessPath(@NotNull String path, @Nullable WSLDistribution wslDistribution) {
      if (wslDistribution == null) return path;
      String wslPath = wslDistribution.getWslPath(path);
      return wslPath == null ? path : wslPath;
    }

    /**
     * A Windows UNC path into a WSL distribution becomes its Linux path; any other path is
     * returned unchanged.
     */
    private static @NotNull String adjustEelPath(@NotNull String path) {
      final WslPath wslPath = WslPath.parseWindowsUncPath(path);
      return wslPath != null ? wslPath.getLinuxPath() : path;
    }

    @Override
    public @NotNull String substitute(@NotNull CliBuilderContext context) {
      String command = context.command();
      List<String> parameterizable = context.parameterizable();

      // Without a file argument the command is returned unchanged and no directories are created.
      TextRange fileRange = myConfiguration.getFileParameterSearcher().searchRange(command, parameterizable);
      if (fileRange == null) return command;

      String file = fileRange.substring(command);
      // Trims whitespace inside the found value so that the replacement keeps the surrounding
      // spacing. Example: "  out.sql " gives the range 2..9, i.e. "out.sql".
      TextRange internalFileRange = new TextRange(
        StringUtil.skipWhitespaceOrNewLineForward(file, 0),
        StringUtil.skipWhitespaceOrNewLineBackward(file, file.length()));

      NameTemplate.SubstitutionBuilder substitutionBuilder = new NameTemplate.SubstitutionBuilder(internalFileRange.substring(file));

      for (GenerativePlaceholder placeholder : mySupportedPlaceholders) {
        // Each placeholder is generated on every call, so the timestamp reflects build time; the
        // value is passed through FileUtil.sanitizeFileName before it enters the name.
        substitutionBuilder.substitute(placeholder, FileUtil.sanitizeFileName(placeholder.generate(context)));
      }

      String effectiveFileName = substitutionBuilder.build().trim();

      StringCliArgument pathArgument = myConfiguration.getPathArgument();
      // The path is unquoted here for file-system use and requoted with the matching quoter before
      // being written back.
      String path = pathArgument.getUnquoter().apply(effectiveFileName);
      // The Eel file API is used only when the registry flag is on and the run target is local;
      // otherwise java.io creates the directories.
      if (Registry.is("databases.use.eel") && context.runTarget() instanceof CliLocalRunTarget) {
        final EelDescriptor eelDescriptor = EelProviderUtil.getEelDescriptor(Path.of(path));
        final EelApi eel = EelProviderUtil.toEelApiBlocking(eelDescriptor);
        final EelPath eelPath = ArrayListEelAbsolutePath.Companion.parseOrNull(adjustEelPath(path), eelDescriptor);
        // If the path cannot be parsed as an Eel path, the unquoted text is kept and no
        // directories are created.
        if (eelPath != null) {
          path = eelPath.toString();
          final EelFileSystemApi fs = eel.getFs();
          final EelPath eelParentPath = eelPath.getParent();
          if (eelParentPath != null) {
            mkdirs(eelParentPath, fs);
          }
        }
      } else {
        final File targetFile = new File(path);
        final File parentDir = targetFile.getParentFile();
        // Creates missing parent directories; a path with no parent component needs nothing.
        if (parentDir != null && !parentDir.exists()) {
          parentDir.mkdirs();
        }
      }
      // WSL conversion happens after directory creation, so directories are made using the
      // host-side path while the command receives the converted one.
      path = postprocessPath(path, context.wslDistribution());
      effectiveFileName = pathArgument.getQuoter().apply(path);

      // Replaces the trimmed name inside the file value, then that value inside the whole command.
      return fileRange.replace(command, internalFileRange.replace(file, effectiveFileName));
    }

    @Override
    public @NotNull String getDocumentation() {
      // Lists the text of every supported placeholder, comma-separated, after the pattern message.
      return message("database.cli.integration.substitution.pattern.message.pattern") +
             ": " + StringUtil.join(mySupportedPlaceholders, p -> p.text, ", ");
    }

    @Override
    public @NotNull Collection<String> getDefaultPatterns() {
      // Always the data source and timestamp placeholders, in that order, whatever list this
      // substitutor was given.
      return List.of(DATA_SOURCE_PLACEHOLDER.text, TIMESTAMP_PLACEHOLDER.text);
    }
  }
}
