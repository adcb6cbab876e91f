// Stand-in for the host platform's terminal (the terminal emulator library): a terminal in a plain Swing text area.
package com.intellij.terminal;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.jediterm.terminal.TerminalStarter;
import com.jediterm.terminal.TtyBasedArrayDataStream;
import com.jediterm.terminal.TtyConnector;
import com.jediterm.terminal.model.JediTerminal;

import java.awt.BorderLayout;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/** A terminal widget: its screen (a read-only text area) shows what the connector it is started with sends. */
public class JBTerminalWidget extends JPanel implements Disposable {
  private final Project project;
  private final JTextArea area = new JTextArea(24, 80);
  private final JediTerminal terminal = new JediTerminal(area);
  private final ExecutorService executorServiceManager = Executors.newCachedThreadPool(r -> {
    Thread t = new Thread(r, "terminal reader");
    t.setDaemon(true);
    return t;
  });
  /** Predicts typed characters; here it only hears that the terminal changed. */
  protected final TypeAheadManager typeAheadManager = new TypeAheadManager();
  private TtyConnector connector;

  public JBTerminalWidget(Project project, JBTerminalSystemSettingsProviderBase settingsProvider, Disposable parent) {
    super(new BorderLayout());
    this.project = project;
    area.setEditable(false);
    add(new JScrollPane(area), BorderLayout.CENTER);
    Disposer.register(parent, this);
  }

  public Project getProject() {
    return project;
  }

  public JediTerminal getTerminal() {
    return terminal;
  }

  public ExecutorService getExecutorServiceManager() {
    return executorServiceManager;
  }

  public TypeAheadManager getTypeAheadManager() {
    return typeAheadManager;
  }

  protected TerminalStarter createTerminalStarter(JediTerminal terminal, TtyConnector connector) {
    return new TerminalStarter(terminal, connector, new TtyBasedArrayDataStream(connector, typeAheadManager::onTerminalStateChanged),
                               typeAheadManager, executorServiceManager);
  }

  /** Connects the terminal to the connector and shows what it sends from now on. */
  public void start(TtyConnector connector) {
    this.connector = connector;
    createTerminalStarter(terminal, connector).start();
  }

  public TtyConnector getTtyConnector() {
    return connector;
  }

  /** What the terminal shows. */
  public String getText() {
    return terminal.getText();
  }

  @Override
  public void dispose() {
    if (connector != null) connector.close();
    executorServiceManager.shutdownNow();
  }

  /** Hears the terminal's changes. */
  public static class TypeAheadManager {
    public void onTerminalStateChanged() {}
  }
}
