package com.intellij.database.view.ui;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.dataSource.validation.DataSourceProblem;
import com.intellij.database.dataSource.validation.DataSourceProblemsHolder;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.components.JBScrollPane;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Problems page of the Data Sources and Drivers dialog: the problems found in what the dialog edits, their links run as the
 * dialog's actions. The owner hears each change of the problems.
 */
public final class DataSourceErrorsConfigurable implements Configurable, DataSourceProblemsHolder {
  private final DatabaseConfigEditor myEditor;
  private final Runnable myOnChange;
  private final Set<DataSourceProblem> myProblems = new LinkedHashSet<>();
  private final List<Object> myActions = new ArrayList<>();
  private JEditorPane myText;

  public DataSourceErrorsConfigurable(@NotNull DatabaseConfigEditor editor, @NotNull Runnable onChange) {
    myEditor = editor;
    myOnChange = onChange;
  }

  @Override
  public void addError(@NotNull DataSourceProblem problem) {
    if (myProblems.add(problem)) changed();
  }

  @Override
  public void removeError(@NotNull DataSourceProblem problem) {
    if (myProblems.remove(problem)) changed();
  }

  public int getErrorsCount() {
    return (int)myProblems.stream().filter(p -> p.getLevel() == DataSourceProblem.Level.ERROR).count();
  }

  private void changed() {
    if (myText != null) myText.setText(toHtml());
    myOnChange.run();
  }

  private @NotNull String toHtml() {
    StringBuilder html = new StringBuilder("<html><body>");
    myActions.clear();
    for (DataSourceProblem problem : myProblems) {
      if (problem.getLevel() == DataSourceProblem.Level.SILENT) continue;
      DataSourceProblem.HyperText text = problem.getText();
      html.append("<p><b>").append(StringUtil.escapeXmlEntities(text.getTitle())).append("</b><br>");
      DataSourceProblem.formatText(html, myActions, text.getDescription(), text.getLinkActions());
      html.append("</p>");
    }
    return html.append("</body></html>").toString();
  }

  @Override
  public String getDisplayName() {
    return DatabaseBundle.message("DataSourceErrorsConfigurable.display.name");
  }

  @Override
  public @Nullable JComponent createComponent() {
    myText = new JEditorPane("text/html", toHtml());
    myText.setEditable(false);
    myText.addHyperlinkListener(e -> {
      if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED) return;
      Object action = DataSourceProblem.extractAction(e.getDescription(), myActions);
      if (action != null) myEditor.processAction(action);
    });
    return new JBScrollPane(myText);
  }

  @Override
  public boolean isModified() {
    return false;
  }

  @Override
  public void apply() {
  }

  @Override
  public void disposeUIResources() {
    myText = null;
  }
}
