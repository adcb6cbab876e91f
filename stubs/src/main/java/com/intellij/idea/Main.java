// Stand-in for the host platform.
package com.intellij.idea;

import com.intellij.host.HostApplication;
import com.intellij.host.HostProject;
import com.intellij.host.PluginRegistry;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The program's start: loads the plugins, opens the project folder named on the command line, runs the startup
 * activities, then reads typed commands from standard input, one a line.
 */
public final class Main {
  /** A typed command: the open project, the rest of the line, and where to print. */
  public interface Command {
    void run(HostProject project, String argument, PrintStream out) throws Exception;
  }

  public static final Map<String, Command> COMMANDS = new LinkedHashMap<>();
  /** What the data context of an action run by a command holds, by data id, besides the project. */
  public static final Map<String, Object> CONTEXT = new ConcurrentHashMap<>();

  static {
    COMMANDS.put("actions", (project, argument, out) -> ActionManager.getInstance().getActionIdList("").forEach(out::println));
    COMMANDS.put("sleep", (project, argument, out) -> Thread.sleep(Long.parseLong(argument)));
    COMMANDS.put("action", Main::runAction);
    COMMANDS.put("keystroke", com.intellij.host.HostActionManager::keystroke);
    COMMANDS.put("statusbar", com.intellij.host.HostUi::statusbar);
    COMMANDS.put("banner", com.intellij.host.HostUi::banner);
    COMMANDS.put("intentions", com.intellij.host.HostUi::listIntentions);
    COMMANDS.put("intention", com.intellij.host.HostUi::intention);
    COMMANDS.put("popup", com.intellij.host.HostUi::popup);
    COMMANDS.put("search", com.intellij.ide.actions.searcheverywhere.SearchEverywhereManager::command);
    COMMANDS.put("clipboard", com.intellij.host.HostUi::clipboard);
    COMMANDS.put("statistics", com.intellij.host.HostStatistics::print);
    COMMANDS.put("macro-tester", com.intellij.host.HostCommands.byName("org.ixbetec.ide.actions.macroTester.MacroTesterBackendStandIn", "command"));
    COMMANDS.put("rs-problem", com.intellij.host.HostCommands.byName("org.ixbetec.ide.highlight.multispot.RsMultispotBackendStandIn", "command"));
    COMMANDS.put("inlay-settings", com.intellij.codeInsight.hints.settings.InlaySettingsKt::inlaySettingsCommand);
    COMMANDS.put("caret", com.intellij.host.HostEditorCommands::caret);
    COMMANDS.put("selection", com.intellij.host.HostEditorCommands::selection);
    COMMANDS.put("markup", com.intellij.host.HostEditorCommands::markup);
    COMMANDS.put("windows", com.intellij.host.HostEditorCommands::windows);
    COMMANDS.put("projectview", com.intellij.host.HostProjectView::command);
    COMMANDS.put("toolwindow", com.intellij.host.HostCommands.byName("com.intellij.host.HostToolWindows", "command"));
    COMMANDS.put("select", com.intellij.host.HostCommands.byName("com.intellij.host.HostToolWindows", "select"));
    COMMANDS.put("notifications", com.intellij.host.HostNotifications::command);
    COMMANDS.put("starter", com.intellij.host.HostAppStarters::command);
    COMMANDS.put("welcome", com.intellij.host.HostWelcomeScreen::command);
    COMMANDS.put("importconfig", com.intellij.host.HostConfigImport::command);
    COMMANDS.put("open", com.intellij.host.HostEditorArea::open);
    COMMANDS.put("endpoints", com.intellij.host.HostMicroservices::endpoints);
    COMMANDS.put("url", com.intellij.host.HostMicroservices::url);
    COMMANDS.put("references", com.intellij.host.HostMicroservices::references);
    COMMANDS.put("linemarkers", com.intellij.host.HostMicroservices::lineMarkers);
    COMMANDS.put("inlays", com.intellij.host.HostMicroservices::inlays);
    COMMANDS.put("client", com.intellij.host.HostMicroservices::client);
    COMMANDS.put("type", com.intellij.host.HostEditorArea::type);
    COMMANDS.put("evaluation", org.ixbetec.debugger.RsDebuggerBackendStandIn::command);
    COMMANDS.put("menu", com.intellij.host.HostMenus::command);
    COMMANDS.put("promoters", com.intellij.host.HostStartPage::command);
    COMMANDS.put("connect", com.intellij.platform.frontend.split.link.ConnectionCommands::connect);
    COMMANDS.put("flow", com.intellij.platform.frontend.split.link.ConnectionCommands::flow);
    COMMANDS.put("disconnect", com.intellij.platform.frontend.split.link.ConnectionCommands::disconnect);
    COMMANDS.put("drop", com.intellij.platform.frontend.split.link.ConnectionCommands::drop);
    COMMANDS.put("backend", com.intellij.platform.frontend.split.link.ConnectionCommands::backend);
    COMMANDS.put("debug", com.intellij.host.HostDebugger::debug);
    COMMANDS.put("break", com.intellij.host.HostDebugger::breakpoint);
    COMMANDS.put("breakpoints", com.intellij.host.HostDebugger::breakpoints);
    COMMANDS.put("unbreak", com.intellij.host.HostDebugger::unbreak);
    COMMANDS.put("continue", com.intellij.host.HostDebugger::resume);
    COMMANDS.put("step", com.intellij.host.HostDebugger::stepInto);
    COMMANDS.put("next", com.intellij.host.HostDebugger::stepOver);
    COMMANDS.put("finish", com.intellij.host.HostDebugger::stepOut);
    COMMANDS.put("pause", com.intellij.host.HostDebugger::pause);
    COMMANDS.put("stop", com.intellij.host.HostDebugger::stop);
    COMMANDS.put("threads", com.intellij.host.HostDebugger::threads);
    COMMANDS.put("frames", com.intellij.host.HostDebugger::frames);
    COMMANDS.put("frame", com.intellij.host.HostDebugger::frame);
    COMMANDS.put("variables", com.intellij.host.HostDebugger::variables);
    COMMANDS.put("evaluate", com.intellij.host.HostDebugger::evaluate);
    COMMANDS.put("evaluated", com.intellij.host.HostEvaluations::command);
    COMMANDS.put("session", com.intellij.host.HostDebugger::sessions);
    COMMANDS.put("console", com.intellij.host.HostDebugger::console);
    COMMANDS.put("tab", com.intellij.host.HostSessionTabs::command);
    COMMANDS.put("dialog", com.intellij.host.HostDialogs::command);
    COMMANDS.put("window", com.intellij.host.HostDialogs::window);
    COMMANDS.put("link", com.intellij.host.HostDialogs::link);
    COMMANDS.put("services", com.intellij.host.HostServices::command);
    COMMANDS.put("configurations", com.intellij.host.HostRunCommands::configurations);
    COMMANDS.put("targets", com.intellij.host.HostRunCommands::targets);
    COMMANDS.put("run", com.intellij.host.HostRunCommands::run);
    COMMANDS.put("runsettings", com.intellij.host.HostRunCommands::runSettings);
    COMMANDS.put("settings", com.intellij.host.HostRunCommands::settings);
    COMMANDS.put("editor", com.intellij.host.HostEditorCommands::editor);
    COMMANDS.put("editortab", com.intellij.host.HostEditorCommands::tab);
    COMMANDS.put("complete", com.intellij.host.HostEditorCommands::complete);
    COMMANDS.put("datasource", com.intellij.host.HostCommands.byName("com.intellij.database.DatabaseTypedCommands", "datasource"));
    COMMANDS.put("testconnection", com.intellij.host.HostCommands.byName("com.intellij.database.DatabaseTypedCommands", "testconnection"));
    COMMANDS.put("tree", com.intellij.host.HostCommands.byName("com.intellij.database.DatabaseTypedCommands", "tree"));
    COMMANDS.put("dbconsole", com.intellij.host.HostCommands.byName("com.intellij.database.DatabaseTypedCommands", "dbconsole"));
    COMMANDS.put("sql", com.intellij.host.HostCommands.byName("com.intellij.database.DatabaseTypedCommands", "sql"));
    COMMANDS.put("table", com.intellij.host.HostCommands.byName("com.intellij.database.DatabaseTypedCommands", "table"));
    COMMANDS.put("grid", com.intellij.host.HostCommands.byName("com.intellij.database.DatabaseTypedCommands", "grid"));
  }

  private Main() {}

  public static void main(String[] args) throws Exception {
    if (args.length > 0 && com.intellij.host.HostAppStarters.find(args[0]) != null) {
      com.intellij.host.HostAppStarters.runAndExit(args);
      return;
    }
    if (args.length != 1 || !Files.isDirectory(Path.of(args[0]))) {
      System.err.println("usage: Main PROJECT_FOLDER");
      System.exit(2);
    }
    input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
    HostProject project = start(Path.of(args[0]));
    for (String line; (line = input.readLine()) != null; ) {
      line = line.trim();
      if (line.isEmpty()) continue;
      if (line.equals("quit")) break;
      execute(project, line, System.out);
    }
    quit(project);
  }

  /** Where the typed commands are read from: standard input once the program's start reads it; none where a test runs commands itself. */
  private static BufferedReader input;

  private static void quit(HostProject project) {
    HostApplication.getInstance().getMessageBus().syncPublisher(com.intellij.ide.AppLifecycleListener.TOPIC).appClosing();
    // As the host does on exit, the open documents are saved and the project is closed (its closing listeners run, its components
    // save their state) first.
    com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().saveAllDocuments();
    project.close();
    com.intellij.host.HostStateStore.saveAll();
    System.exit(0);
  }

  /** Loads the plugins and opens the folder as the project. */
  private static boolean appStarted;

  public static HostProject start(Path folder) {
    PluginRegistry registry = PluginRegistry.getInstance();
    HostApplication.getInstance();
    System.out.println("loaded " + registry.pluginIds.size() + " plugins");
    if (!appStarted) {
      appStarted = true;
      HostApplication.getInstance().getMessageBus().syncPublisher(com.intellij.ide.AppLifecycleListener.TOPIC).appStarted();
    }
    // What the commands on an earlier project put in the actions' context (its editor, console, session) is not this project's.
    CONTEXT.clear();
    HostProject project = HostProject.open(folder);
    System.out.println("opened " + project.getBasePath());
    return project;
  }

  /** Runs one typed command; an error is printed, not thrown. */
  public static void execute(HostProject project, String line, PrintStream out) {
    int space = line.indexOf(' ');
    String name = space < 0 ? line : line.substring(0, space);
    String argument = space < 0 ? "" : line.substring(space + 1).trim();
    Command command = COMMANDS.get(name);
    if (command == null) {
      out.println("unknown command: " + name + " (commands: " + String.join(", ", COMMANDS.keySet()) + ", quit)");
      return;
    }
    try {
      command.run(project, argument, out);
    }
    catch (Throwable e) {
      out.println("error: " + e);
      e.printStackTrace(out);
    }
    out.flush();
  }

  /**
   * The data context of a command's action: the project and what the earlier commands put in CONTEXT; a file's tree as its text is
   * now (typed into since, say), as the host's editors give it.
   */
  public static DataContext dataContext(HostProject project) {
    return com.intellij.ide.DataManager.withRules(
      dataId -> CommonDataKeys.PROJECT.is(dataId) ? project
                : CommonDataKeys.PSI_FILE.is(dataId) && CONTEXT.get(dataId) instanceof com.intellij.psi.PsiFile f && f.getVirtualFile() != null
                  ? com.intellij.psi.PsiManager.getInstance(project).findFile(f.getVirtualFile()) : CONTEXT.get(dataId));
  }

  private static void runAction(HostProject project, String id, PrintStream out) {
    AnAction action = ActionManager.getInstance().getAction(id);
    if (action == null) {
      out.println("no action " + id);
      return;
    }
    AnActionEvent event = AnActionEvent.createFromAnAction(action, null, "Main", dataContext(project));
    boolean[] enabled = {false};
    java.util.concurrent.FutureTask<Void> run = new java.util.concurrent.FutureTask<>(() -> {
      action.update(event);
      enabled[0] = event.getPresentation().isEnabledAndVisible();
      if (enabled[0]) {
        com.intellij.openapi.actionSystem.ex.ActionManagerEx.getInstanceEx().setLastPreformedActionId(id);
        action.actionPerformed(event);
      }
    }, null);
    if (javax.swing.SwingUtilities.isEventDispatchThread()) run.run();
    else HostApplication.getInstance().invokeLater(run);
    await(project, run);
    out.println((enabled[0] ? "performed " : "disabled ") + id);
  }

  /**
   * Waits for the work to end. A modal dialog it shows holds it until answered, as the dialog's own event loop runs the user's
   * clicks: meanwhile the typed commands go on being read and run (the dialog answered by "window", listed by "windows"; "quit",
   * or the input's end, ends the program).
   */
  public static void await(HostProject project, java.util.concurrent.Future<?> work) {
    try {
      while (true) {
        try {
          work.get(50, java.util.concurrent.TimeUnit.MILLISECONDS);
          return;
        }
        catch (java.util.concurrent.TimeoutException e) {
          if (input == null || java.util.Arrays.stream(java.awt.Window.getWindows()).noneMatch(w -> w.isShowing() && w instanceof java.awt.Dialog d && d.isModal())) continue;
          String line = input.readLine();
          if (line == null || line.trim().equals("quit")) quit(project);
          else if (!line.isBlank()) execute(project, line.trim(), System.out);
        }
      }
    }
    catch (java.util.concurrent.ExecutionException e) {
      if (e.getCause() instanceof RuntimeException re) throw re;
      if (e.getCause() instanceof Error error) throw error;
      throw new RuntimeException(e.getCause());
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new RuntimeException(e);
    }
    catch (java.io.IOException e) {
      throw new java.io.UncheckedIOException(e);
    }
  }
}
