package com.intellij.database;

import com.intellij.database.access.DatabaseCredentials;
import com.intellij.database.connection.throwable.info.ErrorInfo;
import com.intellij.database.dataSource.ui.DataSourceTestConnectionManager;
import com.intellij.database.util.ErrorHandler;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;
import com.intellij.database.cloud.jba.CloudCommunicator;
import com.intellij.database.cloud.jba.CloudCommunicatorProvider;
import com.intellij.database.cloud.jba.DataSourceTemplate;
import com.intellij.database.cloud.jba.DatabaseCloudSendMessage;
import com.intellij.database.cloud.jba.DatabaseCloudSendResult;
import com.intellij.database.cloud.jba.DatabaseCloudUpdateMessage;
import com.intellij.database.view.ui.cloud.jba.FacadeActions;
import kotlin.coroutines.Continuation;
import com.intellij.database.view.ui.cloud.jba.ApplyCommit;
import com.intellij.database.view.ui.cloud.jba.CloudCommunicatorUI;
import com.intellij.database.view.ui.cloud.jba.CloudCommunicatorUIBridge;
import com.intellij.database.view.ui.cloud.jba.CloudCommunicatorUIBridgeApplySender;
import com.intellij.database.view.ui.cloud.jba.TemplateConflictResolution;
import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.GlobalScope;
import org.jetbrains.annotations.NotNull;
import com.intellij.database.cloud.jba.DataSourceTemplateUpdateMessage;
import com.intellij.database.cloud.jba.DatabaseCloudUpdateResult;
import com.intellij.database.cloud.jba.MessageContent;
import com.intellij.database.dataSource.DataSourceStorage;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.idea.Main;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.junit.jupiter.api.Test;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static com.intellij.database.DatabaseJobsTest.MARIA_URL;
import static com.intellij.database.DatabaseJobsTest.NAME;
import static com.intellij.database.DatabaseJobsTest.PASSWORD;
import static com.intellij.database.DatabaseJobsTest.PG_URL;
import static com.intellij.database.DatabaseJobsTest.run;
import static com.intellij.database.DatabaseJobsTest.sh;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Cloud and account, the data source page's leftovers, the dialects' fixes on DatabaseJobsTest's servers. */
class CloudJobsTest extends ServersTestBase {
  /**
   * Connection Templates' cloud is the account's: the registered communicator (as the Data Sources dialog's templates tab takes
   * it) is not signed in, since the host's account service never is; the sign-in (its question takes OK, as a message box does
   * in the tests' headless JVM) fails, and the cloud answers that.
   */
  @Test
  void connectionTemplatesCloudReportsTheAccountIsNotSignedIn() throws Exception {
    project = Main.start(folder);
    List<CloudCommunicatorProvider> providers = CloudCommunicatorProvider.Companion.getEP_COLLECTOR().forKey(MessageContent.DATASOURCE_TEMPLATE);
    assertEquals(1, providers.size());
    CloudCommunicator communicator = providers.get(0).getCommunicator();
    assertFalse(communicator.isLoggedIn());
    boolean signedIn = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> communicator.login(new JPanel(), c));
    assertFalse(signedIn);
    assertFalse(communicator.isLoggedIn());
    Object update = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                                           (scope, c) -> communicator.receiveUpdates(new DataSourceTemplateUpdateMessage(project), c));
    assertEquals(new DatabaseCloudUpdateResult.Error("Not signed in to an account"), update);
  }

  /**
   * Replace Cloud Version after a conflict pushes by force: a push the cloud does not take (here it answers not signed in)
   * applies nothing locally and leaves the settings dialog open.
   */
  @Test
  void forcedPushTheCloudDoesNotTakeAppliesNothingLocally() throws Exception {
    project = Main.start(folder);
    CloudCommunicator communicator = CloudCommunicatorProvider.Companion.getEP_COLLECTOR().forKey(MessageContent.DATASOURCE_TEMPLATE).get(0).getCommunicator();
    CloudCommunicatorUIBridge bridge = new CloudCommunicatorUIBridge(project, new CloudCommunicatorUI() {
      @Override public @NotNull CoroutineScope getCoroutineScope() { return GlobalScope.INSTANCE; }
      @Override public @NotNull JComponent getComponentOwner() { return new JPanel(); }
      @Override public void refill(@NotNull TemplateConflictResolution resolution) {}
    }, communicator);
    DataSourceTemplate<?> template = DataSourceTemplate.Companion.fromDataSource(new LocalDataSource());
    List<Object> applied = new ArrayList<>();
    ApplyCommit commit = new ApplyCommit(new ArrayList<>(List.of(new ApplyCommit.CommitEntry(template, template, ApplyCommit.EntryState.MODIFIED))),
                                         null, entry -> { applied.add(entry); return Unit.INSTANCE; });
    AtomicReference<Boolean> canClose = new AtomicReference<>(false);
    BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> new CloudCommunicatorUIBridgeApplySender(bridge, commit, canClose).invoke(scope, c));
    assertEquals(List.of(), applied);
    assertFalse(canClose.get());
  }

  /**
   * Connection Templates, signed in to a cloud that answers that the templates file was deleted from the server: the sign-in
   * reloads the templates and the tab is shown with no templates.
   */
  @Test
  void templatesFileDeletedFromTheCloudShowsNoTemplates() throws Exception {
    project = Main.start(folder);
    CloudCommunicator communicator = new CloudCommunicator() {
      @Override public @NotNull MessageContent getMessageContent() { return MessageContent.DATASOURCE_TEMPLATE; }
      @Override public <T> Object receiveUpdates(@NotNull DatabaseCloudUpdateMessage<T> message, @NotNull Continuation<? super DatabaseCloudUpdateResult> c) {
        return DatabaseCloudUpdateResult.FileDeletedFromServer.INSTANCE;
      }
      @Override public Object send(@NotNull DatabaseCloudSendMessage message, String knownVersion, boolean force, @NotNull Continuation<? super DatabaseCloudSendResult> c) {
        return null;
      }
      @Override public Object login(@NotNull JComponent component, @NotNull Continuation<? super Boolean> c) { return true; }
      @Override public boolean isLoggedIn() { return true; }
      @Override public void logout() {}
      @Override public void dispose() {}
    };
    CloudCommunicatorUIBridge bridge = new CloudCommunicatorUIBridge(project, new CloudCommunicatorUI() {
      @Override public @NotNull CoroutineScope getCoroutineScope() { return GlobalScope.INSTANCE; }
      @Override public @NotNull JComponent getComponentOwner() { return new JPanel(); }
      @Override public void refill(@NotNull TemplateConflictResolution resolution) {}
    }, communicator);
    boolean signedIn = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> bridge.login(c));
    assertTrue(signedIn);
    assertEquals(List.of(), ((FacadeActions.ShowTemplates)bridge.refillAction$015_database()).getTemplates());
  }

  /**
   * The data source page's Advanced tab is the driver properties table: the properties the PostgreSQL driver reports (read
   * through the driver as the page is shown), whose values set in the Data Sources and Drivers dialog are kept by the data source.
   */
  @Test
  void driverPropertiesTableListsTheDriversPropertiesAndKeepsTheValuesSet() throws Exception {
    project = Main.start(folder);
    run(project, "datasource add " + PG_URL + " " + NAME + " " + PASSWORD + " pg");
    run(project, "select Database pg");
    run(project, "dialog ApplicationName=cloudjobs; ok");
    String answered = run(project, "action DatabaseView.PropertiesAction");
    assertFalse(answered.contains("no field"), answered);
    LocalDataSource ds = DataSourceStorage.getProjectStorage(project).getDataSources().get(0);
    assertEquals("cloudjobs", ds.getDriverProperties().get("ApplicationName"), answered);
    assertTrue(Files.readString(folder.resolve(".idea/dataSources.xml")).contains("<property name=\"ApplicationName\" value=\"cloudjobs\"/>"));
  }

  /** A value kept for a property the driver reports stays kept when its cell is edited and left at that value. */
  @Test
  void driverPropertyValueStaysWhenItsCellIsLeftAtIt() throws Exception {
    project = Main.start(folder);
    run(project, "datasource add " + PG_URL + " " + NAME + " " + PASSWORD + " pg");
    LocalDataSource ds = DataSourceStorage.getProjectStorage(project).getDataSources().get(0);
    ds.getDriverProperties().put("ApplicationName", "cloudjobs");
    run(project, "select Database pg");
    run(project, "dialog ApplicationName=cloudjobs; connectTimeout=7; ok");
    String answered = run(project, "action DatabaseView.PropertiesAction");
    assertEquals(Map.of("ApplicationName", "cloudjobs", "connectTimeout", "7"), ds.getDriverProperties(), answered);
  }

  /**
   * Scripted Extensions (in the explorer's menu): a schema script of the extensions folder runs on the selected objects in the engine
   * of its language (Groovy), with the project, the selection, the clipboard, the log and the files bound; this one writes the names.
   */
  @Test
  void schemaScriptRunsOnTheExplorersSelection() throws Exception {
    Path scripts = Files.createDirectories(config.resolve("extensions/com.intellij.database/schema"));
    Files.writeString(scripts.resolve("Names.groovy"), "new File(PROJECT.basePath, 'names.txt').text = SELECTION.collect { it.name }.join(',')");
    project = Main.start(folder);
    run(project, "datasource add " + PG_URL + " " + NAME + " " + PASSWORD + " pg");
    run(project, "tree pg");
    run(project, "select Database pg/" + NAME + "/public/tables/items");
    String menu = run(project, "menu DatabaseView.RunExtensionScript -> Names.groovy");
    Path names = folder.resolve("names.txt");
    for (int i = 0; i < 100 && (!Files.exists(names) || Files.size(names) == 0); i++) Thread.sleep(100);
    assertTrue(Files.exists(names), menu);
    assertEquals("items", Files.readString(names));
  }

  /**
   * A MariaDB user whose password expired connects, but its keep-alive query fails ("You must SET PASSWORD"): Test Connection
   * offers Change Password and the driver's keep-alive query (DatabaseFixFactoryImpl); Change Password asks for the new
   * password, sets it (SET PASSWORD, the script generator's
   * alteration of the login) and keeps it; the next Test Connection succeeds.
   */
  @Test
  void expiredPasswordIsChangedByTheTestConnectionsFix() throws Exception {
    String user = NAME + "x";
    sh("mysql", "-e", "CREATE USER '" + user + "'@'%' IDENTIFIED BY 'old'; GRANT ALL ON " + NAME + ".* TO '" + user + "'@'%';" +
                      " ALTER USER '" + user + "'@'%' PASSWORD EXPIRE");
    try {
      expiredPasswordIsChanged(user);
    }
    finally {
      sh("mysql", "-e", "DROP USER '" + user + "'@'%'");
    }
  }

  private void expiredPasswordIsChanged(String user) throws Exception {
    project = Main.start(folder);
    run(project, "datasource add " + MARIA_URL + " " + user + " old exp");
    LocalDataSource ds = DataSourceStorage.getProjectStorage(project).getDataSources().stream()
      .filter(d -> d.getName().equals("exp")).findFirst().orElseThrow();
    DataSourceTestConnectionManager.ProcessedTestConnectionResult failed = testConnection(ds);
    assertTrue(failed.getSummary().contains("You must SET PASSWORD"), failed.getSummary());
    List<ErrorInfo.Fix> fixes = failed.getFixes();
    assertEquals(List.of("Change password", "Change the keep-alive query of the driver"), fixes.stream().map(ErrorInfo.Fix::getName).toList());

    run(project, "dialog New password=new1; Confirm password=new1; ok");
    fixes.get(0).apply(SimpleDataContext.builder().add(CommonDataKeys.PROJECT, project).build());
    for (int i = 0; i < 100 && !"new1".equals(String.valueOf(DatabaseCredentials.getInstance().loadPassword(ds))); i++) Thread.sleep(100);
    assertEquals("new1", String.valueOf(DatabaseCredentials.getInstance().loadPassword(ds)));
    try (Connection c = DriverManager.getConnection(MARIA_URL, user, "new1")) {
      assertTrue(c.createStatement().execute("SELECT 1"));
    }
    DataSourceTestConnectionManager.ProcessedTestConnectionResult succeeded = testConnection(ds);
    assertTrue(succeeded.getFixes().isEmpty() && !succeeded.getSummary().contains("error"), succeeded.getSummary());
  }

  private DataSourceTestConnectionManager.ProcessedTestConnectionResult testConnection(LocalDataSource ds) throws Exception {
    ErrorHandler handler = new ErrorHandler();
    DataSourceTestConnectionManager.TestConnectionResult result = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) ->
      DataSourceTestConnectionManager.Companion.performTestConnection(project, ds, DatabaseCredentials.getInstance(), handler, false, c));
    return DataSourceTestConnectionManager.Companion.processTestConnectionResult(result, ds, handler);
  }
}
