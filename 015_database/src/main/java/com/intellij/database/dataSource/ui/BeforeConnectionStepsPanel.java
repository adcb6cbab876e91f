package com.intellij.database.dataSource.ui;

import com.intellij.execution.BeforeRunTask;
import com.intellij.openapi.project.Project;
import com.intellij.ui.CollectionListModel;
import com.intellij.ui.ToolbarDecorator;
import com.intellij.ui.components.JBList;
import org.jetbrains.annotations.NotNull;

import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

/** The steps a data source runs before it connects (running a configuration, say): a list the user orders and prunes. */
public final class BeforeConnectionStepsPanel extends JPanel {
  private final Project myProject;
  private final CollectionListModel<BeforeRunTask<?>> myModel = new CollectionListModel<>();

  public BeforeConnectionStepsPanel(@NotNull Project project) {
    super(new BorderLayout());
    myProject = project;
    JBList<BeforeRunTask<?>> list = new JBList<>(myModel);
    add(ToolbarDecorator.createDecorator(list).disableAddAction().createPanel(), BorderLayout.CENTER);
  }

  public @NotNull List<BeforeRunTask<?>> getTasks() {
    return new ArrayList<>(myModel.getItems());
  }

  public void doReset(@NotNull List<? extends BeforeRunTask<?>> tasks) {
    myModel.replaceAll(new ArrayList<>(tasks));
  }
}
