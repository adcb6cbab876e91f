package com.intellij.database.dataSource.ui;

import com.intellij.database.dbimport.ui.tree.DatabaseChooseByNamePanel;
import com.intellij.database.psi.DbElement;
import com.intellij.database.view.DbNavigationUtils;
import com.intellij.ide.util.gotoByName.ChooseByNamePanel;
import com.intellij.navigation.ChooseByNameContributor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.pom.Navigatable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.util.List;

/** A dialog to choose a database object by name among those the contributor offers (of its kinds, in every data source). */
public class DatabaseTargetChooser {
  private final Project myProject;
  private final String myInitialText;
  private final ChooseByNameContributor myContributor;

  public DatabaseTargetChooser(@NotNull Project project, @NotNull String initialText, @NotNull ChooseByNameContributor contributor) {
    myProject = project;
    myInitialText = initialText;
    myContributor = contributor;
  }

  /** The object chosen, or null when the dialog is cancelled or nothing is chosen. */
  public @Nullable DbElement choose(@NotNull String title) {
    ChooseByNamePanel panel = new DatabaseChooseByNamePanel(
      myProject, new DatabaseChooseByNamePanel.DatabaseChooseByNameModel(myProject, List.of(myContributor)), myInitialText, false, null);
    DialogWrapper dialog = new DialogWrapper(myProject) {
      {
        setTitle(title);
        init();
      }

      @Override
      protected JComponent createCenterPanel() {
        return panel.getPanel();
      }

      @Override
      public JComponent getPreferredFocusedComponent() {
        return panel.getPreferredFocusedComponent();
      }
    };
    if (!dialog.showAndGet()) return null;
    return panel.getChosenElement() instanceof Navigatable item ? DbNavigationUtils.extractDbElement(item) : null;
  }
}
