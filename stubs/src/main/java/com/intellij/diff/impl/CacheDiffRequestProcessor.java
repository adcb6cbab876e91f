// Stand-in for the host platform: a panel that shows the diff request its provider gives: the texts of a content diff's documents
// side by side, read-only; empty for any other request. updateRequest loads the current provider's request anew.
package com.intellij.diff.impl;

import com.intellij.diff.contents.DiffContent;
import com.intellij.diff.contents.DocumentContent;
import com.intellij.diff.requests.ContentDiffRequest;
import com.intellij.diff.requests.DiffRequest;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import java.awt.GridLayout;
import java.util.List;

public abstract class CacheDiffRequestProcessor<T> implements Disposable {
  private final Project myProject;
  private final JTextArea[] mySides = {new JTextArea(), new JTextArea()};
  private final JPanel myPanel = new JPanel(new GridLayout(1, 2));

  protected CacheDiffRequestProcessor(@Nullable Project project, @NotNull String place) {
    myProject = project;
    for (JTextArea side : mySides) {
      side.setEditable(false);
      myPanel.add(new JScrollPane(side));
    }
  }

  public @Nullable Project getProject() {
    return myProject;
  }

  public @NotNull JComponent getComponent() {
    return myPanel;
  }

  protected abstract @Nullable String getRequestName(@NotNull T provider);

  protected abstract @Nullable T getCurrentRequestProvider();

  protected abstract @NotNull DiffRequest loadRequest(@NotNull T provider, @NotNull ProgressIndicator indicator) throws Throwable;

  public void updateRequest() {
    updateRequest(false);
  }

  public void updateRequest(boolean force) {
    T provider = getCurrentRequestProvider();
    DiffRequest request;
    try {
      request = provider == null ? null : loadRequest(provider, new EmptyProgressIndicator());
    }
    catch (Throwable e) {
      request = null;
    }
    List<DiffContent> contents = request instanceof ContentDiffRequest content ? content.getContents() : List.of();
    for (int i = 0; i < mySides.length; i++) {
      DiffContent c = i < contents.size() ? contents.get(i) : null;
      mySides[i].setText(c instanceof DocumentContent d && d.getDocument() != null ? d.getDocument().getText() : "");
    }
  }

  @Override
  public void dispose() {
  }
}
