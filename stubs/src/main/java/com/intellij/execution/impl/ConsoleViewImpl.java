// Stand-in for the host platform.
package com.intellij.execution.impl;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.search.GlobalSearchScope;
import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/** A console: a read-only text area that shows what is printed to it and what an attached process prints. */
public class ConsoleViewImpl extends UserDataHolderBase implements ConsoleView {
  private final Project project;
  private final GlobalSearchScope scope;
  private final boolean viewer;
  private final List<Filter> filters = new ArrayList<>();
  private final StringBuilder text = new StringBuilder();
  private JPanel component;
  private JTextArea textArea;

  public ConsoleViewImpl(Project project, boolean viewer) {
    this(project, GlobalSearchScope.allScope(project), viewer, true);
  }

  public ConsoleViewImpl(Project project, GlobalSearchScope searchScope, boolean viewer, boolean usePredefinedMessageFilter) {
    this.project = project;
    this.scope = searchScope;
    this.viewer = viewer;
  }

  public Project getProject() {
    return project;
  }

  public boolean isViewer() {
    return viewer;
  }

  public void addMessageFilter(Filter filter) {
    filters.add(filter);
  }

  /** Everything printed so far. */
  public synchronized String getText() {
    return text.toString();
  }

  @Override
  public void print(String s, ConsoleViewContentType contentType) {
    synchronized (this) {
      text.append(s);
    }
    if (textArea != null) SwingUtilities.invokeLater(() -> textArea.append(s));
  }

  @Override
  public void clear() {
    synchronized (this) {
      text.setLength(0);
    }
    if (textArea != null) SwingUtilities.invokeLater(() -> textArea.setText(""));
  }

  @Override
  public void attachToProcess(ProcessHandler processHandler) {
    processHandler.addProcessListener(new ProcessListener() {
      @Override
      public void onTextAvailable(ProcessEvent event, Key outputType) {
        print(event.getText(), outputType == ProcessOutputTypes.STDERR ? ConsoleViewContentType.ERROR_OUTPUT
                               : outputType == ProcessOutputTypes.SYSTEM ? ConsoleViewContentType.SYSTEM_OUTPUT
                               : ConsoleViewContentType.NORMAL_OUTPUT);
      }
    });
  }

  @Override
  public synchronized JComponent getComponent() {
    if (component == null) {
      textArea = new JTextArea(getText());
      textArea.setEditable(false);
      component = new JPanel(new BorderLayout());
      component.add(new JScrollPane(textArea), BorderLayout.CENTER);
    }
    return component;
  }

  @Override
  public void dispose() {
  }
}
