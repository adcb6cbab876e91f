// Stand-in for the host platform.
package com.intellij.execution.impl;

import com.intellij.execution.filters.ConsoleDependentFilterProvider;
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

/** A console: a panel with a read-only text area that shows what is printed to it and what an attached process prints. */
public class ConsoleViewImpl extends JPanel implements ConsoleView {
  private final UserDataHolderBase userData = new UserDataHolderBase();
  private final Project project;
  private final GlobalSearchScope scope;
  private final boolean viewer;
  private final List<Filter> filters = new ArrayList<>();
  private final StringBuilder text = new StringBuilder();
  /** The links the filters found in the complete lines printed so far. */
  private final List<Filter.ResultItem> hyperlinks = new ArrayList<>();
  /** Where the first line the filters have not seen starts. */
  private int filteredUpTo;
  private List<Filter> providedFilters;
  private JTextArea textArea;

  public ConsoleViewImpl(Project project, boolean viewer) {
    this(project, GlobalSearchScope.allScope(project), viewer, true);
  }

  public ConsoleViewImpl(Project project, GlobalSearchScope searchScope, boolean viewer, boolean usePredefinedMessageFilter) {
    super(new BorderLayout());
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

  /** The links found in the printed lines, by the filters added to the console and those the registered providers give it. */
  public synchronized List<Filter.ResultItem> getHyperlinks() {
    return List.copyOf(hyperlinks);
  }

  /** Runs the filters over each line completed since the last call. */
  private void filterCompleteLines() {
    if (providedFilters == null) {
      providedFilters = new ArrayList<>();
      for (ConsoleDependentFilterProvider provider : ConsoleDependentFilterProvider.EP_NAME.getExtensionList()) {
        providedFilters.addAll(List.of(provider.getDefaultFilters(this, project, scope)));
      }
    }
    int end;
    while ((end = text.indexOf("\n", filteredUpTo)) >= 0) {
      String line = text.substring(filteredUpTo, end + 1);
      for (Filter filter : filters) addLinks(filter, line, end + 1);
      for (Filter filter : providedFilters) addLinks(filter, line, end + 1);
      filteredUpTo = end + 1;
    }
  }

  private void addLinks(Filter filter, String line, int entireLength) {
    Filter.Result result = filter.applyFilter(line, entireLength);
    if (result != null) hyperlinks.addAll(result.getResultItems());
  }

  @Override
  public void print(String s, ConsoleViewContentType contentType) {
    synchronized (this) {
      text.append(s);
      filterCompleteLines();
    }
    if (textArea != null) SwingUtilities.invokeLater(() -> textArea.append(s));
  }

  @Override
  public void clear() {
    synchronized (this) {
      text.setLength(0);
      hyperlinks.clear();
      filteredUpTo = 0;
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

  /** The console itself, its text area added on first use. */
  @Override
  public synchronized JComponent getComponent() {
    if (textArea == null) {
      textArea = new JTextArea(getText());
      textArea.setEditable(false);
      add(new JScrollPane(textArea), BorderLayout.CENTER);
    }
    return this;
  }

  @Override
  public <T> T getUserData(Key<T> key) {
    return userData.getUserData(key);
  }

  @Override
  public <T> void putUserData(Key<T> key, T value) {
    userData.putUserData(key, value);
  }

  @Override
  public void dispose() {
  }

  private boolean emulateCarriageReturn = true;

  public void setEmulateCarriageReturn(boolean emulate) {
    emulateCarriageReturn = emulate;
  }

  /** The console's editor (the console has none: its text is kept as a string). */
  public com.intellij.openapi.editor.Editor getEditor() {
    return null;
  }

  /** Scrolls the console's text to its end. */
  public void requestScrollingToEnd() {
    JTextArea area = textArea;
    if (area != null) SwingUtilities.invokeLater(() -> area.setCaretPosition(area.getDocument().getLength()));
  }

  /** A component over the console's text (a placeholder). */
  public void addLayerToPane(javax.swing.JComponent layer) {
    add(layer, java.awt.BorderLayout.NORTH);
  }
}
