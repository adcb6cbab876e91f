/*
 * Builds the final command line and password for running a database command-line tool against a
 * local data source. getCommandAndPassword first finds the host and port: an SSH tunnel's local
 * port when one is found, otherwise the first host and port in the JDBC URL. It pairs each
 * connection value with a flag saying whether the user's command already has an argument for it,
 * then settles the credentials, sometimes through a dialog. A username or password changed in that
 * dialog is removed from the command, and the configuration then adds parameters for the values
 * the command does not supply itself.
 */
package com.intellij.database.cli;

import com.intellij.credentialStore.Credentials;
import com.intellij.database.DatabaseBundle;
import com.intellij.database.access.DatabaseCredentials;
import com.intellij.database.console.JdbcDriverManager;
import com.intellij.database.console.ssh.DatabaseSshTunnel;
import com.intellij.database.dataSource.DataSourceSshTunnelConfiguration;
import com.intellij.database.dataSource.DataSourceSslConfiguration;
import com.intellij.database.dataSource.DatabaseConnectionEstablisher;
import com.intellij.database.dataSource.DatabaseConnectionInterceptor;
import com.intellij.database.dataSource.DatabaseCredentialsAuthProvider;
import com.intellij.database.dataSource.DatabaseDriver;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.url.HostPort;
import com.intellij.database.dataSource.url.JdbcUrlParserUtil;
import com.intellij.database.dataSource.url.StatelessJdbcUrlParser;
import com.intellij.database.model.RawConnectionConfig;
import com.intellij.database.run.ConsoleRunConfiguration;
import com.intellij.database.util.AsyncUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.ide.passwordSafe.ui.PasswordPromptComponent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogBuilder;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;

import java.io.Closeable;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CliCredentialsManager implements Closeable {
  private static final Logger LOG = Logger.getInstance(CliCredentialsManager.class);
  private final LocalDataSource myDataSource;
  private final CliConfiguration myConfiguration;
  private final Project myProject;
  private final String myCommand;
  /**
   * Lexemes of the trimmed command, split once in the constructor; indicator lookups and argument
   * reads all run against this list.
   */
  private final List<CliLexeme> myLexemes;

  public CliCredentialsManager(@NotNull LocalDataSource source,
                               @NotNull CliConfiguration configuration,
                               @NotNull Project project,
                               @NotNull String command) {
    myDataSource = source;
    myConfiguration = configuration;
    myProject = project;
    myCommand = StringUtil.trim(command);
    myLexemes = DbCliUtil.rawLexemes(myCommand);
  }


  @NotNull
  public Pair<String, String> getCommandAndPassword(@NotNull CliRunTarget runTarget) {
    HostPort hostPort = getFirstHostPort();
    // cancelDump always throws, so hostPort is non-null from here on.
    if (hostPort == null) cancelDump();

    ConnectionData hostData = getData(myConfiguration.getHostIndicators(), hostPort.getHost());
    ConnectionData portData = getData(myConfiguration.getPortIndicators(), hostPort.getPort());
    DataSourceSslConfiguration sslCfg = myDataSource.getSslCfg();
    // SSL paths are considered only when an SSL configuration exists and is enabled; otherwise the
    // data stays null and getValue yields no SSL parameters.
    ConnectionData caData = sslCfg != null && sslCfg.myEnabled
                            ? getData(myConfiguration.getSslCaIndicators(), sslCfg.myCaCertPath) : null;
    ConnectionData certData = sslCfg != null && sslCfg.myEnabled
                              ? getData(myConfiguration.getSslCertIndicators(), sslCfg.myClientCertPath) : null;
    ConnectionData keyData = sslCfg != null && sslCfg.myEnabled
                             ? getData(myConfiguration.getSslKeyIndicators(), sslCfg.myClientKeyPath) : null;


    CliCredentials credentials = getCredentials(myDataSource);

    ConnectionData usernameData = credentials.getUsername();
    ConnectionData passwordData = credentials.getPassword();

    // A username absent from the command whose stored value is an empty string cancels the run; a
    // null value does not count as empty and passes.
    if (!usernameData.isEnteredByUser() && usernameData.isEmpty()) {
      cancelDump();
    }

    // Arguments the user replaced in the dialog are stripped before the configuration adds its own
    // parameters, so the command does not carry both the old and the new value.
    String command = syncCredentials(myCommand, credentials);
    // Each getValue is null when the command already has that argument or the value is an empty
    // string, and only non-null values become parameters.
    CliConfiguration.Parameters parameters =
      new CliConfiguration.Parameters(getValue(usernameData), getValue(hostData),
                                      runTarget.getPort(getValue(portData)), getValue(caData),
                                      getValue(certData), getValue(keyData));

    String commandAndParameters = myConfiguration.getCommand(command, parameters);

    // The password comes back separately and is null when the command keeps its own password
    // argument or the value is empty.
    return Pair.create(commandAndParameters, getValue(passwordData));
  }

  @Nullable
  private HostPort getFirstHostPort() {
    try {
      DataSourceSshTunnelConfiguration sshConfiguration =
        DataSourceSshTunnelConfiguration.getEnabledSshConfiguration(myDataSource);
      if (sshConfiguration != null) {
        Integer port;
        boolean unitTestMode = ApplicationManager.getApplication().isUnitTestMode();
        // In unit test mode the configured tunnel port is used directly, without going through the
        // driver manager.
        if (unitTestMode) {
          port = sshConfiguration.getLocalPort();
        }
        else {
          JdbcDriverManager manager = JdbcDriverManager.getDriverManager(myProject);
          // getDriver is called before the tunnel list is read; the first tunnel's local port is
          // used, and an empty list gives null, which falls through to the URL.
          manager.getDriver(myDataSource,
                            manager.getDefaultRunConfiguration(myDataSource, DatabaseCredentials.getInstance()));
          List<DatabaseSshTunnel> tunnels = manager.getTunnels(myDataSource);
          port = tunnels.isEmpty() ? null : tunnels.get(0).localPort;
        }
        if (port != null) return new HostPort("localhost", port);
      }
    } catch (Exception e) {
      LOG.warn("Can't create SSH tunnel. Trying to connect with default host and port", e);
    }

    DatabaseDriver driver = myDataSource.getDatabaseDriver();
    RawConnectionConfig config = myDataSource.getConnectionConfig();
    // Without a driver or connection config there is no URL to parse, so the run is cancelled.
    if (driver == null || config == null) cancelDump();

    List<StatelessJdbcUrlParser> parsers = driver.getJDBCUrlParsers();
    String url = config.getUrl();
    // The result may be null when no host and port can be extracted; getCommandAndPassword then
    // cancels.
    return JdbcUrlParserUtil.extractFirstHostPort(parsers, url, Ref.create());
  }

  @Override
  public void close() {}

  @Nullable
  private static String getValue(@Nullable ConnectionData data) {
    // Null is returned for missing data, for values the command already supplies itself, and for
    // empty strings.
    return data == null || data.isEnteredByUser() || data.isEmpty() ? null : data.getValue();
  }

  @NotNull
  private CliCredentials getCredentials(@NotNull LocalDataSource dataSource) {
    String userNameStored = DbCliUtil.getUserName(dataSource);
    String passwordStored = DbCliUtil.getPassword(dataSource);

    ConnectionData usernameData = getData(myConfiguration.getUsernameIndicators(), userNameStored);
    ConnectionData passwordData = getData(myConfiguration.getPasswordIndicators(), passwordStored);

    // Example: the command has a username argument but no password argument, so userDifferent is
    // true; passwordIndicatorSet is true because the password is absent, and userIndicatorSet is
    // true unless the username indicators are suppressed, so the dialog is shown.
    boolean userDifferent = passwordData.isEnteredByUser() != usernameData.isEnteredByUser();
    boolean passwordIndicatorSet =
      !passwordData.isEnteredByUser() || !myConfiguration.getPasswordIndicators().isSuppress();
    boolean userIndicatorSet =
      !usernameData.isEnteredByUser() || !myConfiguration.getUsernameIndicators().isSuppress();
    // An empty stored value whose argument is not in the command also forces the dialog.
    boolean oneIsFromURL = (!passwordData.isEnteredByUser() && passwordData.isEmpty()) ||
                           !usernameData.isEnteredByUser() && usernameData.isEmpty();
    boolean showDialog = (userDifferent && passwordIndicatorSet && userIndicatorSet) || oneIsFromURL;

    // In unit test mode no dialog is shown; the values are used as they are and nothing is removed
    // from the command.
    CliCredentials result = showDialog && !ApplicationManager.getApplication().isUnitTestMode()
               ? askCredentials(myLexemes, dataSource, usernameData, passwordData)
               : new CliCredentials(usernameData, passwordData, false, false);
    return result;
  }

  @NotNull
  private String syncCredentials(@NotNull String command, @NotNull CliCredentials credentials) {
    LexemeIndicators usernameIndicators = myConfiguration.getUsernameIndicators();
    LexemeIndicators passwordIndicators = myConfiguration.getPasswordIndicators();
    String newCommand =
      DbCliUtil.getCommandWithout(command,
                                  credentials.isUsernameRemoveNeeded() ? usernameIndicators : null,
                                  credentials.isPasswordRemoveNeeded() ? passwordIndicators : null);
    return newCommand;
  }

  @NotNull
  private CliCredentials askCredentials(@NotNull List<CliLexeme> lexemes,
                                        @NotNull LocalDataSource source,
                                        @NotNull ConnectionData username,
                                        @NotNull ConnectionData password) {
    // When either value comes from the command, both are asked in a plain prompt; otherwise the
    // data source's own credential prompt is used.
    boolean askBoth = username.isEnteredByUser() || password.isEnteredByUser();
    LexemeIndicators usernameIndicators = myConfiguration.getUsernameIndicators();
    LexemeIndicators passwordIndicators = myConfiguration.getPasswordIndicators();

    // The dialog is prefilled with the value written in the command when the argument is present,
    // or with the stored value otherwise.
    String usernameLabel = username.isEnteredByUser() ? getArgumentValue(lexemes, usernameIndicators) : username.getValue();
    String passwordLabel = password.isEnteredByUser() ? getArgumentValue(lexemes, passwordIndicators) : password.getValue();
    Pair<String, String> credentials = askBoth ? getNoStored(source, usernameLabel, passwordLabel) : getStored(source, usernameLabel);

    if (credentials == null) cancelDump();

    // Example: the command passes username alice and the user enters bob, so removeUsername is
    // true; the alice argument is dropped and bob goes in as a parameter.
    boolean removeUsername = username.isEnteredByUser() && !StringUtil.equals(usernameLabel, credentials.getFirst());
    boolean removePassword = password.isEnteredByUser() && !StringUtil.equals(passwordLabel, credentials.getSecond());
    // An unchanged value that came from the command stays marked as entered by user, so getValue
    // skips it and the command keeps its own argument.
    boolean useOldUsername = !removeUsername && username.isEnteredByUser();
    boolean useOldPassword = !removePassword && password.isEnteredByUser();

    return new CliCredentials(new ConnectionData(credentials.getFirst(), useOldUsername),
                              new ConnectionData(credentials.getSecond(), useOldPassword),
                              removeUsername, removePassword);
  }

  @Nullable
  private static Pair<String, String> getNoStored(@NotNull LocalDataSource source, @Nullable String username, @Nullable String password) {
    return DbImplUtilCore.invokeAndWaitIfNeeded((Computable<Pair<String, String>>)() -> {
      PasswordPromptComponent component = new PasswordPromptComponent(true,
                                                                      DatabaseBundle.message("dialog.message.enter.username.password"), true, null);
      component.setUserName(username);
      component.setPassword(password);
      DialogBuilder builder = new DialogBuilder()
        .centerPanel(component.getComponent())
        .title(DatabaseBundle.message("dialog.title.dumping", source.getName()))
        .okActionEnabled(true);
      builder.addCancelAction();
      builder.addOkAction();
      builder.setPreferredFocusComponent(component.getPreferredFocusedComponent());
      // Cancelling the dialog returns null, which askCredentials turns into a cancelled run.
      if (!builder.showAndGet()) return null;
      return Pair.create(component.getUserName(), String.valueOf(component.getPassword()));
    });
  }

  @Nullable
  private Pair<String, String> getStored(@NotNull LocalDataSource source, @Nullable String username) {
    Credentials credentials = null;
    try {
      DatabaseConnectionInterceptor.ProtoConnection connection =
        DatabaseConnectionEstablisher.createProtoConnection(ConsoleRunConfiguration.newConfiguration(myProject), source, null);
      // This may prompt the user when the stored credentials fail; the result is then read back
      // from the connection.
      DatabaseCredentialsAuthProvider.Companion.askCredentialsWhenFailedSync(
        connection, DatabaseBundle.message("dialog.message.enter.username.password"), null, false);
      credentials = DatabaseCredentialsAuthProvider.extractCredentials(connection);
    }
    catch (Throwable e) {
      // Cancellations propagate as ProcessCanceledException, while other errors are logged and
      // leave credentials null.
      if (AsyncUtil.isCancellation(e)) throw new ProcessCanceledException();
      LOG.error(e);
    }
    // A missing or empty username yields null, which makes the caller cancel.
    return credentials == null || StringUtil.isEmpty(credentials.getUserName())
           ? null
           : Pair.create(credentials.getUserName(), credentials.getPasswordAsString());
  }

  @Nullable
  private static String getArgumentValue(@NotNull List<CliLexeme> lexemes, @NotNull LexemeIndicators indicators) {
    // A suppressed indicator reads as an empty string, and an indicator without a parameter has no
    // value, so it gives null.
    if (indicators.isSuppress()) return "";
    if (!indicators.hasParameter()) return null;
    int index = DbCliUtil.getIndexFromCommand(lexemes, indicators);
    // The value is the lexeme right after the indicator, so an indicator that is missing or comes
    // last yields null.
    if (index == -1 || index == lexemes.size() - 1) return null;
    return StringUtil.trim(lexemes.get(index + 1).getText());
  }

  private static void cancelDump() {
    throw new ProcessCanceledException();
  }

  @NotNull
  private ConnectionData getData(@Nullable LexemeIndicators strategy, @NotNull String data) {
    return new ConnectionData(data, containsIndicator(strategy));
  }

  private boolean containsIndicator(@Nullable LexemeIndicators indicators) {
    // A configuration with no indicators for a value never counts as present in the command.
    if (indicators == null) { return false; }
    return ContainerUtil.find(myLexemes, DbCliUtil.argumentWithParameterFinder(myLexemes, indicators)) != null;
  }

  /**
   * Final username and password data, plus flags saying which of the command's own arguments must
   * be removed because the dialog replaced them.
   */
  private final static class CliCredentials {
    private final ConnectionData myUsername;
    private final ConnectionData myPassword;
    private final boolean myUsernameRemoveNeeded;
    private final boolean myPasswordRemoveNeeded;

    private CliCredentials(@NotNull ConnectionData username,
                           @NotNull ConnectionData password,
                           boolean usernameRemoveNeeded,
                           boolean passwordRemoveNeeded) {
      myUsername = username;
      myPassword = password;
      myUsernameRemoveNeeded = usernameRemoveNeeded;
      myPasswordRemoveNeeded = passwordRemoveNeeded;
    }

    public boolean isPasswordRemoveNeeded() { return myPasswordRemoveNeeded; }

    public boolean isUsernameRemoveNeeded() { return myUsernameRemoveNeeded; }

    @NotNull
    public ConnectionData getPassword() {
      return myPassword;
    }

    @NotNull
    public ConnectionData getUsername() {
      return myUsername;
    }
  }

  /**
   * A value paired with a flag that marks it as already supplied by the command, in which case it
   * is not passed again as a parameter.
   */
  private static class ConnectionData {
    private final String myValue;
    private final boolean myEnteredByUser;

    ConnectionData(@Nullable String value, boolean enteredByUser) {
      myValue = value;
      myEnteredByUser = enteredByUser;
    }

    boolean isEnteredByUser() {
      return myEnteredByUser;
    }

    @Nullable
    String getValue() {
      return myValue;
    }

    /**
     * Only a non-null empty string is empty; a null value returns false here.
     */
    boolean isEmpty() {
      return myValue != null && myValue.isEmpty();
    }
  }
}
