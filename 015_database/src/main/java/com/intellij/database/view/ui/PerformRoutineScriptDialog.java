package com.intellij.database.view.ui;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.console.JdbcConsole;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.util.SearchPath;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.NlsContexts;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;

/**
 * Shows the script that calls a routine before it runs: the script may be edited, and one of the data source's consoles
 * chosen to run it in (or a new session, the first choice). A description and warnings, when given, are shown above it.
 */
public class PerformRoutineScriptDialog extends DialogWrapper {
  private final SqlPreviewComponent myPreview;
  private final JComboBox<Object> myOwners;
  private final String myDescription;
  private final List<?> myWarnings;

  public PerformRoutineScriptDialog(@NotNull Project project,
                                    @NotNull DbDataSource dataSource,
                                    @Nullable SearchPath searchPath,
                                    @NlsContexts.DialogTitle @NotNull String title,
                                    @NotNull String description,
                                    @NotNull String script,
                                    @NotNull List<?> warnings,
                                    @NotNull List<JdbcConsole> owners) {
    super(project);
    myDescription = description;
    myWarnings = warnings;
    myPreview = new SqlPreviewComponent(project, dataSource, searchPath, script, false);
    myOwners = new JComboBox<>();
    myOwners.addItem(DatabaseBundle.message("new.session"));
    for (JdbcConsole owner : owners) myOwners.addItem(owner);
    myOwners.setRenderer(new DefaultListCellRenderer() {
      @Override
      public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
        return super.getListCellRendererComponent(list, value instanceof JdbcConsole c ? c.getTitle() : value, index, selected, focus);
      }
    });
    setTitle(title);
    init();
  }

  @Override
  protected JComponent createCenterPanel() {
    JPanel panel = new JPanel(new BorderLayout());
    JPanel top = new JPanel();
    top.setLayout(new BoxLayout(top, BoxLayout.Y_AXIS));
    if (!myDescription.isEmpty()) top.add(new JLabel(myDescription));
    for (Object warning : myWarnings) top.add(new JLabel(String.valueOf(warning)));
    panel.add(top, BorderLayout.NORTH);
    panel.add(myPreview.getEditor(), BorderLayout.CENTER);
    if (myOwners.getItemCount() > 1) {
      JPanel bottom = new JPanel(new BorderLayout());
      bottom.add(new JLabel(DatabaseBundle.message("label.run.in")), BorderLayout.WEST);
      bottom.add(myOwners, BorderLayout.CENTER);
      panel.add(bottom, BorderLayout.SOUTH);
    }
    return panel;
  }

  /** The script as the dialog shows it (edited or not). */
  public @NotNull String getStatement() {
    return myPreview.getQuery();
  }

  /** The console chosen to run the script in, or null for a new session. */
  public @Nullable JdbcConsole getForcedOwner() {
    return myOwners.getSelectedItem() instanceof JdbcConsole c ? c : null;
  }
}
